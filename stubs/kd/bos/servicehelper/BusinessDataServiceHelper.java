// Stands in for the host platform: the business data service: an in-memory store seeded from stubs/bos-data.json (system property bos.data may name another file).
package kd.bos.servicehelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private static Map<String, List<Map<String, Object>>> store;

    /** The rows of an entity, in store order; the store is read on first use. */
    public static synchronized List<Map<String, Object>> rows(String entity) {
        if (store == null) {
            try {
                store = new ObjectMapper().readValue(new File(System.getProperty("bos.data", "stubs/bos-data.json")),
                        new TypeReference<Map<String, List<Map<String, Object>>>>() { });
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return store.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    /**
     * The fields argument is ignored, so each matching row is loaded whole, where the host
     * platform loads only the named fields.
     */
    public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (Map<String, Object> row : rows(entity)) {
            if (Stream.of(filters).allMatch(filter -> filter.test(row))) {
                result.put(row.get("id"), new DynamicObject(EntityMetadataCache.getDataEntityType(entity), row));
            }
        }
        return result;
    }

    public static DynamicObject loadSingleFromCache(String entity, String fields, QFilter[] filters) {
        return loadFromCache(entity, fields, filters).values().stream().findFirst().orElse(null);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return loadSingleFromCache(entity, "id", new QFilter[] { new QFilter("id", "=", pk) });
    }
}
