// Stands in for the host platform: a label control; prints the text it is given.
package kd.bos.form.control;

public class Label extends Control {

    public Label(String key) {
        super(key);
    }

    public void setText(String text) {
        System.out.println("label " + getKey() + ": " + text);
    }
}
