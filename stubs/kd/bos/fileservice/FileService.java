// Stands in for the host platform: the file service; the console hands in one that reads local files.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.OutputStream;

public interface FileService {

    void download(String path, OutputStream out, String userAgent) throws IOException;
}
