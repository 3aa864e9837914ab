/*
 * Where an attachment is being served from; it decides which of a setting's flags applies.
 */
package kd.bos.model;

public enum WaterMarkSource {
    ATTACHMENT_PREVIEW, ATTACHMENT_DOWNLOAD, IMAGE_DOWNLOAD
}
