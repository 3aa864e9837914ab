// Stands in for the host platform: the URL service: the domain context URL is the system property bos.domainContextUrl, else the file: URL of stubs/web/.
package kd.bos.url;

import java.nio.file.Paths;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("bos.domainContextUrl", Paths.get("stubs/web/").toUri().toString());
    }
}
