// Stands in for the host platform: the event in which a custom watermark plugin sets the watermark.
package kd.bos.form.events;

import kd.bos.form.watermark.WaterMark;

public class LoadWaterMarkInfoEventArgs {

    private WaterMark waterMark;

    public WaterMark getWaterMark() {
        return waterMark;
    }

    public void setWaterMark(WaterMark waterMark) {
        this.waterMark = waterMark;
    }
}
