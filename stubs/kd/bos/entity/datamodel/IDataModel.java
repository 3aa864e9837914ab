// Stands in for the host platform: the data model of a form: its field values, typed by the form's view file; a change fires propertyChanged to the form's plugins.
package kd.bos.entity.datamodel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class IDataModel {

    private final Properties view;
    private final List<AbstractFormPlugin> plugins;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private boolean dataChanged;

    public IDataModel(Properties view, List<AbstractFormPlugin> plugins) {
        this.view = view;
        this.plugins = plugins;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, Object value) {
        String type = view.getProperty("field." + key, "");
        if (value instanceof String && type.equals("int")) {
            value = Integer.valueOf((String) value);
        } else if (value instanceof String && type.equals("boolean")) {
            value = Boolean.valueOf((String) value);
        }
        if (Objects.equals(values.get(key), value) && values.containsKey(key)) {
            return;
        }
        values.put(key, value);
        dataChanged = true;
        for (AbstractFormPlugin plugin : plugins) {
            plugin.propertyChanged(new PropertyChangedArgs(key));
        }
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }
}
