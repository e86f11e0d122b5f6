package com.renlalia.wanyoucloud.avutil.upnp.service.manager;

import com.renlalia.wanyoucloud.avutil.upnp.entity.ClingDevice;

/**
 * Holds the renderer the user chose to cast to. ClingUpnpService.LocalBinder reads and writes
 * its selected device here too, so there is one selection for the whole app.
 */
public class ClingManager {

    private static final ClingManager INSTANCE = new ClingManager();

    private volatile ClingDevice selectedDevice;

    private ClingManager() {
    }

    public static ClingManager getInstance() {
        return INSTANCE;
    }

    public ClingDevice getSelectedDevice() {
        return selectedDevice;
    }

    public void setSelectedDevice(ClingDevice selectedDevice) {
        this.selectedDevice = selectedDevice;
    }
}
