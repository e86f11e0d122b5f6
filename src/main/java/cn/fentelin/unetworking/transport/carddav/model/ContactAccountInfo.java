package cn.fentelin.unetworking.transport.carddav.model;

/**
 * A contact backup target: the saved server string, an id (matched against the user tag of local
 * contacts), the address book path by name and by id, the phone model, the time of the last
 * backup and a text shown for it.
 */
public class ContactAccountInfo {

    private int id;
    private String serverString;
    private String namePath;
    private String idPath;
    private String modelName;
    private String modelId;
    private long lastUpdate;
    private String displayMsg;

    public ContactAccountInfo() {
    }

    public ContactAccountInfo(String serverString, int id, String namePath, String idPath,
                              String modelName, String modelId, long lastUpdate, String displayMsg) {
        this.serverString = serverString;
        this.id = id;
        this.namePath = namePath;
        this.idPath = idPath;
        this.modelName = modelName;
        this.modelId = modelId;
        this.lastUpdate = lastUpdate;
        this.displayMsg = displayMsg;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getServerString() {
        return serverString;
    }

    public void setServerString(String serverString) {
        this.serverString = serverString;
    }

    public String getNamePath() {
        return namePath;
    }

    public void setNamePath(String namePath) {
        this.namePath = namePath;
    }

    public String getIdPath() {
        return idPath;
    }

    public void setIdPath(String idPath) {
        this.idPath = idPath;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getDisplayMsg() {
        return displayMsg;
    }

    public void setDisplayMsg(String displayMsg) {
        this.displayMsg = displayMsg;
    }
}
