package com.brivivel.android.lib.resources.files;

/**
 * One entry of a PROPFIND answer.
 */
public class RemoteFile {

    private final String mRemotePath;
    private final String mMimeType;
    private final boolean mFolder;
    private final long mLength;
    private final long mModifiedTimestamp;

    /**
     * @param remotePath        decoded path below the WebDAV root; folders end with "/" when the
     *                          server sends it so
     * @param modifiedTimestamp last modification, in milliseconds (0 when unknown)
     */
    public RemoteFile(String remotePath, String mimeType, boolean folder, long length, long modifiedTimestamp) {
        mRemotePath = remotePath;
        mMimeType = mimeType;
        mFolder = folder;
        mLength = length;
        mModifiedTimestamp = modifiedTimestamp;
    }

    public String getRemotePath() {
        return mRemotePath;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public boolean isFolder() {
        return mFolder;
    }

    public long getLength() {
        return mLength;
    }

    public long getModifiedTimestamp() {
        return mModifiedTimestamp;
    }
}
