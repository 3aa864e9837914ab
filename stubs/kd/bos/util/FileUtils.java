// Stands in for the host platform: the file path check: a path with a ".." segment is refused.
package kd.bos.util;

import java.util.Arrays;

public class FileUtils {

    public static String checkFileUrl(String path) {
        if (Arrays.asList(path.split("[/\\\\]")).contains("..")) {
            throw new IllegalArgumentException("illegal file path: " + path);
        }
        return path;
    }
}
