/*
 * Builds a fixed-style watermark showing the current user's name and number and the current time
 * to the second, then sets it on the event. The user record is loaded without checking the id
 * first.
 */
package kd.bos.form.testplugin;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.LoadWaterMarkInfoEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IWaterMarkPlugin;
import kd.bos.form.watermark.WaterMark;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class WaterMarkerCustomPluginTestsjk extends AbstractFormPlugin implements IWaterMarkPlugin {
    @Override
    public void setWaterMarkInfo(LoadWaterMarkInfoEventArgs e) {
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject user = BusinessDataServiceHelper.loadSingle(userId,"bos_user");
        // SimpleDateFormat is not thread-safe, so a new instance is created for each call.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        WaterMark waterMark = new WaterMark();
        waterMark.setType("1"); // 水印类型
        // The time is read once, when the event fires, so it shows load time rather than viewing
        // time.
        waterMark.setText(user.get("name") + " " + user.get("number") + " " + sdf.format(new Date())); // 水印文本内容
        waterMark.setFontSize("12"); // 水印文本字体大小
        waterMark.setColor("#333"); // 水印文本颜色
        waterMark.setGlobalAlpha(60); // 统一透明度
        waterMark.setAddPreviewWatermark(false); // 不加预览水印
        waterMark.setAddDownloadWatermark(false); // 不加下载水印
        e.setWaterMark(waterMark); // 通过表单事件设置自定义水印
    }
}
