// Stands in for the host platform: a combo field; prints the item captions it is given.
package kd.bos.form.field;

import java.util.List;

import kd.bos.form.control.Control;

public class ComboEdit extends Control {

    public ComboEdit(String key) {
        super(key);
    }

    public void updateComboItems(List<ComboItemUpdateDto> items) {
        System.out.println("combo " + getKey() + " captions: " + items);
    }
}
