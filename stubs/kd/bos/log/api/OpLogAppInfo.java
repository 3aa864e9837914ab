// Stands in for the host platform: an operation log entry.
package kd.bos.log.api;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public class OpLogAppInfo {

    private String bizAppID;
    private String bizObjID;
    private MultiLangEnumBridge opName;
    private MultiLangEnumBridge opDesc;

    public void setBizAppID(String bizAppID) {
        this.bizAppID = bizAppID;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }

    public void setOpName(String opKey, MultiLangEnumBridge opName) {
        this.opName = opName;
    }

    public void setOpDesc(MultiLangEnumBridge opDesc) {
        this.opDesc = opDesc;
    }

    @Override
    public String toString() {
        return opName + ": " + opDesc + " (app " + bizAppID + ", form " + bizObjID + ")";
    }
}
