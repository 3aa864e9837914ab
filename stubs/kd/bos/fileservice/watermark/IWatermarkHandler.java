// Stands in for the host platform: the watermark handler; only its temp folder.
package kd.bos.fileservice.watermark;

public interface IWatermarkHandler {

    String TEMP_DIR = System.getProperty("java.io.tmpdir");
}
