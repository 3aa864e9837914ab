// Stands in for the host platform: the app metadata cache, read from bos_app.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AppMetadataCache {

    public static AppInfo getAppInfo(String appNumber) {
        DynamicObject app = BusinessDataServiceHelper.loadSingleFromCache("bos_app", "id",
                new QFilter[] { new QFilter("number", "=", appNumber) });
        return app == null ? null : new AppInfo(app.getString("id"));
    }
}
