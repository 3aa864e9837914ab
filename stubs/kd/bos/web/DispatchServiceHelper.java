// Stands in for the host platform: the BOS service dispatcher; it serves the attachment service's getAttachmentWaterMark(formNumber).
package kd.bos.web;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.LoadWaterMarkInfoEventArgs;
import kd.bos.form.plugin.IWaterMarkPlugin;
import kd.bos.form.watermark.WaterMark;
import kd.bos.form.watermark.WaterMarkCache;

public class DispatchServiceHelper {

    /**
     * The form's setting; type "5" runs each listed plugin and takes the WaterMark it sets. No
     * setting gives an empty map.
     */
    public static Object invokeBOSService(String serviceName, String methodName, Object[] params) {
        // serviceName and methodName are ignored, so every call serves the watermark, unlike the
        // host platform, which dispatches to the named service method.
        Map<String, Object> map = new HashMap<>();
        WaterMark waterMark = WaterMarkCache.getWaterMark((String) params[0]);
        if (waterMark == null) {
            return map;
        }
        if ("5".equals(waterMark.getType()) && StringUtils.isNotBlank(waterMark.getPlugin())) {
            LoadWaterMarkInfoEventArgs args = new LoadWaterMarkInfoEventArgs();
            for (Map<?, ?> plugin : SerializationUtils.fromJsonStringToList(waterMark.getPlugin(), Map.class)) {
                try {
                    ((IWaterMarkPlugin) Class.forName((String) plugin.get("className")).getDeclaredConstructor().newInstance()).setWaterMarkInfo(args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            waterMark = args.getWaterMark();
        }
        WaterMarkCache.setWaterMarkText(waterMark);
        map.put("type", waterMark.getType());
        map.put("visible", true);
        map.put("text", waterMark.getText());
        map.put("picture", waterMark.getPicture());
        map.put("fontSize", waterMark.getFontSize());
        map.put("globalAlpha", waterMark.getGlobalAlpha());
        map.put("color", waterMark.getColor());
        map.put("density", waterMark.getDensity());
        map.put("addpreviewwatermark", waterMark.getAddPreviewWatermark());
        map.put("adddownloadwatermark", waterMark.getAddDownloadWatermark());
        map.put("addimagedownloadwatermark", waterMark.getAddImageDownloadWatermark());
        return map;
    }
}
