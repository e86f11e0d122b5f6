package cn.fentelin.unetworking.transport.carddav.model;

/**
 * A vCard file on the server: href and fileId name it, modifyTime and fileLength come from the
 * listing. used marks a file already paired with an unchanged local contact.
 */
public class VCardInfo {

    private String href;
    private String fileId;
    private long modifyTime;
    private long fileLength;
    private boolean used;

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }
}
