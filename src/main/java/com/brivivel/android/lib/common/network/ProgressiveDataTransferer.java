/*
 * Contract for transfers that take progress listeners: callers add one, add a whole collection at
 * once, or remove one.
 */
package com.brivivel.android.lib.common.network;

import java.util.Collection;

public interface ProgressiveDataTransferer {

    void addDatatransferProgressListener(OnDatatransferProgressListener listener);

    void addDatatransferProgressListeners(Collection<OnDatatransferProgressListener> listeners);

    void removeDatatransferProgressListener(OnDatatransferProgressListener listener);
}
