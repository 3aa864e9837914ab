/*
 * One watermark setting as the preview, the attachment service and the custom plugins pass it on.
 */
package kd.bos.form.watermark;

/**
 * A plain bean whose getter and setter pairs let SerializationUtils write it to JSON and read it
 * back, which is how WaterMarkCache stores it. Every field is a String or a wrapper type, so the
 * alpha and the three flags can stay null when their record columns are empty.
 */
public class WaterMark {

    /**
     * Type code as stored in the record. WaterMarkCache treats a blank type as no setting at all,
     * so a record without one never becomes a WaterMark.
     */
    private String type;
    /**
     * Holds the typed text until WaterMarkCache.setWaterMarkText replaces it with the user's name
     * for text type 2, or the name and number for type 3.
     */
    private String text;
    /**
     * Kept as a string with its unit; the tests see "12px".
     */
    private String fontSize;
    private String textType;
    private String color;
    private String picture;
    /**
     * In the settings form tests this holds a JSON list such as [{"className":"a.B"}].
     */
    private String plugin;
    private String density;
    /**
     * Null when the record's column is null; the tests see values such as 10, 50 and 60.
     */
    private Integer globalAlpha;
    /**
     * Each flag is a Boolean cast straight from the record, so null means the column was empty,
     * not false.
     */
    private Boolean addPreviewWatermark;
    private Boolean addDownloadWatermark;
    private Boolean addImageDownloadWatermark;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public String getTextType() {
        return textType;
    }

    public void setTextType(String textType) {
        this.textType = textType;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPlugin() {
        return plugin;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }

    public String getDensity() {
        return density;
    }

    public void setDensity(String density) {
        this.density = density;
    }

    public Integer getGlobalAlpha() {
        return globalAlpha;
    }

    public void setGlobalAlpha(Integer globalAlpha) {
        this.globalAlpha = globalAlpha;
    }

    public Boolean getAddPreviewWatermark() {
        return addPreviewWatermark;
    }

    public void setAddPreviewWatermark(Boolean addPreviewWatermark) {
        this.addPreviewWatermark = addPreviewWatermark;
    }

    public Boolean getAddDownloadWatermark() {
        return addDownloadWatermark;
    }

    public void setAddDownloadWatermark(Boolean addDownloadWatermark) {
        this.addDownloadWatermark = addDownloadWatermark;
    }

    public Boolean getAddImageDownloadWatermark() {
        return addImageDownloadWatermark;
    }

    public void setAddImageDownloadWatermark(Boolean addImageDownloadWatermark) {
        this.addImageDownloadWatermark = addImageDownloadWatermark;
    }
}
