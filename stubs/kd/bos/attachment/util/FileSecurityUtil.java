// Stands in for the host platform: closing of streams without an error.
package kd.bos.attachment.util;

import java.io.Closeable;
import java.io.IOException;

public class FileSecurityUtil {

    public static void safeClose(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // nothing more can be done with a stream that fails to close
        }
    }
}
