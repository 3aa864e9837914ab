// Stands in for the host platform: the internationalisation service.
package kd.bos.inte.api;

public interface IInteService {

    String queryDirectionByLang(String lang);
}
