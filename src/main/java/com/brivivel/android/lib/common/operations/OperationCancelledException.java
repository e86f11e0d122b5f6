package com.brivivel.android.lib.common.operations;

/**
 * Thrown or reported when a remote operation was cancelled before it finished.
 */
public class OperationCancelledException extends Exception {

    public OperationCancelledException() {
        super();
    }
}
