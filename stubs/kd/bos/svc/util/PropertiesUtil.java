// Stands in for the host platform: the properties reader: resource + ".properties" from the class path.
package kd.bos.svc.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class PropertiesUtil {

    public static String getProperty(String resource, String key) {
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(PropertiesUtil.class.getClassLoader().getResourceAsStream(resource + ".properties"), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return properties.getProperty(key);
    }
}
