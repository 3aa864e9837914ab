// Stands in for the host platform: the service factory: the log prints each entry, and Arabic is written right to left.
package kd.bos.service;

import kd.bos.inte.api.IInteService;
import kd.bos.log.api.ILogService;

public class ServiceFactory {

    public static <T> T getService(Class<T> type) {
        Object service = type == ILogService.class ? (ILogService) info -> System.out.println("log: " + info)
                : (IInteService) lang -> lang.startsWith("ar") ? "rtl" : "ltr";
        return type.cast(service);
    }
}
