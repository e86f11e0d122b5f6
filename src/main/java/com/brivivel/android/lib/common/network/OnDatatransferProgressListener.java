package com.brivivel.android.lib.common.network;

public interface OnDatatransferProgressListener {

    /**
     * @param progressRate          bytes moved since the previous call
     * @param totalTransferredSoFar bytes moved so far by this transfer
     * @param totalToTransfer       full size of the file
     * @param fileAbsoluteName      local file path, or "" when there is none
     */
    void onTransferProgress(long progressRate, long totalTransferredSoFar, long totalToTransfer,
                            String fileAbsoluteName);
}
