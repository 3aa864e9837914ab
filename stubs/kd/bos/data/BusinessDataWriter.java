// Stands in for the host platform: the business data writer of the in-memory store.
package kd.bos.data;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BusinessDataWriter {

    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    /** Stores each object; one without an id gets a new one. */
    public static void save(MainEntityType type, Object[] objects) {
        for (Object item : objects) {
            DynamicObject object = (DynamicObject) item;
            if (object.get("id") == null) {
                object.set("id", String.valueOf(NEXT_ID.incrementAndGet()));
            }
            delete(type, new Object[] { object.get("id") });
            BusinessDataServiceHelper.rows(type.getName()).add(new LinkedHashMap<>(object.getValues()));
        }
    }

    public static void delete(MainEntityType type, Object[] ids) {
        List<Map<String, Object>> rows = BusinessDataServiceHelper.rows(type.getName());
        for (Object id : ids) {
            rows.removeIf(new QFilter("id", "=", id)::test);
        }
    }
}
