// Stands in for the host platform: a link control; prints the link it is given.
package kd.bos.form.control;

public class Hyperlink extends Control {

    public Hyperlink(String key) {
        super(key);
    }

    public void setUrl(String url) {
        System.out.println("link " + getKey() + ": " + url);
    }
}
