// Stands in for the host platform: the designer metadata store, read from bos_form.
package kd.bos.metadata.dao;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MetadataDao {

    public static String getIdByNumber(String number, MetaCategory category) {
        DynamicObject form = BusinessDataServiceHelper.loadSingleFromCache("bos_form", "id",
                new QFilter[] { new QFilter("number", "=", number) });
        return form == null ? null : form.getString("id");
    }

    public static AbstractMetadata readMeta(String id, MetaCategory category) {
        DynamicObject form = BusinessDataServiceHelper.loadSingle(id, "bos_form");
        return new AbstractMetadata(form == null ? null : form.getString("app"));
    }
}
