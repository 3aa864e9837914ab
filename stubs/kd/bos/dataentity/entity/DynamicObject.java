// Stands in for the host platform: one record of an entity, its fields by name.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;

public class DynamicObject {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(MainEntityType type) {
    }

    public DynamicObject(MainEntityType type, Map<String, Object> values) {
        this(type);
        this.values.putAll(values);
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object get(String name) {
        return values.get(name);
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public int getInt(String name) {
        Object value = values.get(name);
        return value == null ? 0 : Integer.parseInt(value.toString());
    }

    public boolean getBoolean(String name) {
        return Boolean.parseBoolean(String.valueOf(values.get(name)));
    }
}
