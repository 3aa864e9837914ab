/*
 * Builds the watermark for the current user's form by loading that user's record and combining the
 * name, the phone number's last four characters and fixed text. It then picks a random layout type
 * and a random color and hands the result to the event. When the user id is not positive, an empty
 * WaterMark is still set.
 */
package kd.bos.form.testplugin;

import java.security.SecureRandom;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.LoadWaterMarkInfoEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IWaterMarkPlugin;
import kd.bos.form.watermark.WaterMark;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class WaterMarkerCustomPluginTest extends AbstractFormPlugin implements IWaterMarkPlugin {

    private String[] colorArray = new String[] {"#333","#D0010A","#F09913","#FDF31C","#149117","#1998F1"};
    private String[] typeArray = new String[] {"0","1","2","3","4"};

    @Override
    public void setWaterMarkInfo(final LoadWaterMarkInfoEventArgs e) {
        WaterMark waterMark = new WaterMark();
        long userId = RequestContext.get().getCurrUserId();
        // Only a positive id loads the user record.
        if(userId > 0) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
            String name = dynamicObject.getString("name");
            String phone = dynamicObject.getString("phone");
            if (StringUtils.isNotBlank(phone)) {
                // keep only the last four characters of the phone number
                phone = phone.substring(Math.max(0, phone.length() - 4));
            }
            // For example, phone 13800001234 becomes 1234, giving three lines of text: name, 1234,
            // fixed text.
            waterMark.setText(name + "\n" + phone + "\n" + "watermark test txt");
            waterMark.setFontSize("12px");
            waterMark.setTextType("1");
            // nextInt(5) returns 0 to 4, so every type code can be chosen.
            waterMark.setType(typeArray[new SecureRandom().nextInt(typeArray.length)]);
            waterMark.setGlobalAlpha(50);
            waterMark.setPicture("/images/pc/other/orange.png");
            waterMark.setColor(colorArray[new SecureRandom().nextInt(colorArray.length)]);
            waterMark.setAddDownloadWatermark(true);
            waterMark.setAddImageDownloadWatermark(true);
        }
        e.setWaterMark(waterMark);
    }
}
