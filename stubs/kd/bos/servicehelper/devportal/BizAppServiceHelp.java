// Stands in for the host platform: the app service of the developer portal, read from bos_form.
package kd.bos.servicehelper.devportal;

import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

public class BizAppServiceHelp {

    public static String getAppIdByFormNum(String number) {
        return MetadataDao.readMeta(MetadataDao.getIdByNumber(number, MetaCategory.Entity), MetaCategory.Entity).getBizappId();
    }
}
