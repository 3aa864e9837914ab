// Stands in for the host platform: a panel control; prints the controls added to it.
package kd.bos.form.container;

import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {

    public Container(String key) {
        super(key);
    }

    public void addControls(List<Map<String, Object>> items) {
        System.out.println("controls added to " + getKey() + ": " + items);
    }
}
