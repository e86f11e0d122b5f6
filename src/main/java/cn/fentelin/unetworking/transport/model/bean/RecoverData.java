/*
 * Plain holder for a restore response: a permission flag, a result code with its message, and the
 * recycle and parent node paths, with only getters and setters and no checks.
 */
package cn.fentelin.unetworking.transport.model.bean;

public class RecoverData {

    private int hasPermission;
    /**
     * Result and resultMessage hold whatever was set; nothing here checks them against
     * Res_code_success or any other code.
     */
    private int result;
    private String nodeRecyclePath;
    private String nodeParentPath;
    private String  resultMessage;

    public int getHasPermission() {
        return hasPermission;
    }

    public void setHasPermission(int hasPermission) {
        this.hasPermission = hasPermission;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getNodeRecyclePath() {
        return nodeRecyclePath;
    }

    public void setNodeRecyclePath(String nodeRecyclePath) {
        this.nodeRecyclePath = nodeRecyclePath;
    }

    public String getNodeParentPath() {
        return nodeParentPath;
    }

    public void setNodeParentPath(String nodeParentPath) {
        this.nodeParentPath = nodeParentPath;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }
}
