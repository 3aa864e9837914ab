// Stands in for the host platform: the resource manager; texts are given back as written.
package kd.bos.dataentity.resource;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;

public class ResManager {

    public static String loadKDString(String text, String key, String project) {
        return text;
    }

    public static LocaleString getLocaleString(String text, String key, String project) {
        return new LocaleString(text);
    }

    /** The request language in "zh-CN" style. */
    public static String getLanguage() {
        return RequestContext.get().getLang().name().replace('_', '-');
    }
}
