// Stands in for the host platform: the designer metadata of a form; only its app id.
package kd.bos.metadata;

public class AbstractMetadata {

    private final String bizappId;

    public AbstractMetadata(String bizappId) {
        this.bizappId = bizappId;
    }

    public String getBizappId() {
        return bizappId;
    }
}
