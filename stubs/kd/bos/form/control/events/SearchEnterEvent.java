// Stands in for the host platform: the event of a search text entered.
package kd.bos.form.control.events;

public class SearchEnterEvent {

    private final String text;

    public SearchEnterEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
