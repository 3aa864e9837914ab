// Stands in for the host platform: a custom watermark plugin.
package kd.bos.form.plugin;

import kd.bos.form.events.LoadWaterMarkInfoEventArgs;

public interface IWaterMarkPlugin {

    void setWaterMarkInfo(LoadWaterMarkInfoEventArgs e);
}
