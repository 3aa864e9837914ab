// Stands in for the host platform: the event of a confirmation answered.
package kd.bos.form.events;

import kd.bos.form.MessageBoxResult;

public class MessageBoxClosedEvent {

    private final MessageBoxResult result;

    public MessageBoxClosedEvent(MessageBoxResult result) {
        this.result = result;
    }

    public MessageBoxResult getResult() {
        return result;
    }
}
