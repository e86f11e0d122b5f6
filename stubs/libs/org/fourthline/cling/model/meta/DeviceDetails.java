/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which is not served here.
 * Written from the app's callers; no network: its registry holds the stand-in renderers of
 * org.fourthline.cling.standin.StandInNetwork.
 */
package org.fourthline.cling.model.meta;

import java.net.URL;

/** The human-readable part of a device description. */
public class DeviceDetails {

    private final URL baseURL;
    private final String friendlyName;
    private final String manufacturer;
    private final String modelName;

    public DeviceDetails(URL baseURL, String friendlyName, String manufacturer, String modelName) {
        this.baseURL = baseURL;
        this.friendlyName = friendlyName;
        this.manufacturer = manufacturer;
        this.modelName = modelName;
    }

    public URL getBaseURL() {
        return baseURL;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    String getManufacturer() {
        return manufacturer;
    }

    String getModelName() {
        return modelName;
    }
}
