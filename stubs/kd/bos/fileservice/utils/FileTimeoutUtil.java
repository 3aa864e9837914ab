// Stands in for the host platform: removal of temporary files after a time, or when the program ends before it.
package kd.bos.fileservice.utils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class FileTimeoutUtil {

    private static final Timer TIMER = new Timer("file-timeout", true);

    public static void removeFile(String path, Object owner, long millis) {
        new File(path).deleteOnExit();
        TIMER.schedule(new TimerTask() {
            @Override
            public void run() {
                new File(path).delete();
            }
        }, millis);
    }
}
