// Stands in for the host platform: the view of an open form, built from its view file (formId.properties on the class path): its plugin, model, page cache and controls; it prints what it shows.
package kd.bos.form;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

public class IFormView {

    private final Properties viewFile = new Properties();
    private final FormShowParameter formShowParameter = new FormShowParameter();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final IDataModel model = new IDataModel(viewFile, plugins);
    private final Map<String, String> pageCache = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, List<AbstractFormPlugin>> listeners = new HashMap<>();
    private final Map<String, Boolean> visible = new TreeMap<>();
    private FormShowParameter shownForm;
    private ConfirmCallBackListener confirmListener;

    public IFormView(String formId) throws IOException, ReflectiveOperationException {
        try (Reader reader = new InputStreamReader(IFormView.class.getClassLoader().getResourceAsStream(formId + ".properties"), StandardCharsets.UTF_8)) {
            viewFile.load(reader);
        }
        formShowParameter.setFormId(formId);
        AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(viewFile.getProperty("plugin")).getDeclaredConstructor().newInstance();
        plugin.setView(this);
        plugins.add(plugin);
    }

    public Properties getViewFile() {
        return viewFile;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public IDataModel getModel() {
        return model;
    }

    public Map<String, String> getPageCache() {
        return pageCache;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public String getEntityId() {
        return formShowParameter.getFormId();
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            try {
                return (Control) Class.forName(viewFile.getProperty("control." + k, Control.class.getName()))
                        .getConstructor(String.class).newInstance(k);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public void addListeners(String kind, AbstractFormPlugin plugin, String... keys) {
        for (String key : keys) {
            listeners.computeIfAbsent(kind + ":" + key, k -> new ArrayList<>()).add(plugin);
        }
    }

    /** The plugins that registered this kind of listener ("click" or "item") for the key. */
    public List<AbstractFormPlugin> getListeners(String kind, String key) {
        return listeners.getOrDefault(kind + ":" + key, List.of());
    }

    public Map<String, Boolean> getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    public FormShowParameter getShownForm() {
        return shownForm;
    }

    /**
     * showForm only records the parameter for getShownForm and prints it, where the host platform
     * opens the form on the client.
     */
    public void showForm(FormShowParameter parameter) {
        shownForm = parameter;
        System.out.println("form shown: " + parameter.getFormId() + " " + parameter.getOpenStyle().getShowType() + " " + parameter.getCustomParams());
    }

    public ConfirmCallBackListener getConfirmListener() {
        return confirmListener;
    }

    /**
     * The options and type are ignored and no dialog appears, unlike the host platform; only the
     * listener is kept, for getConfirmListener.
     */
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        confirmListener = listener;
        System.out.println("confirm: " + message);
    }

    public void showTipNotification(String message) {
        System.out.println("tip: " + message);
    }

    public void showSuccessNotification(String message) {
        System.out.println("success: " + message);
    }

    public void showSuccessNotification(String message, int duration) {
        showSuccessNotification(message);
    }

    /**
     * Any requested type gets a proxy that prints each call, and any type other than
     * IClientViewProxy throws ClassCastException, unlike the host platform, which returns the
     * service asked for.
     */
    public <T> T getService(Class<T> type) {
        IClientViewProxy proxy = (key, methodName, args) -> System.out.println("preview " + key + "." + methodName + ": "
                + SerializationUtils.toJsonString(args.length == 1 ? args[0] : args));
        return type.cast(proxy);
    }
}
