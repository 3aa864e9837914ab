// Stands in for the host platform: a new caption for one item of a combo field.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItemUpdateDto {

    private final String value;
    private LocaleString caption;

    public ComboItemUpdateDto(String value) {
        this.value = value;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    @Override
    public String toString() {
        return value + "=" + caption;
    }
}
