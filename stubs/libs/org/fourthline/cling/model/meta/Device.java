/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which is not served here.
 * Written from the app's callers; no network: its registry holds the stand-in renderers of
 * org.fourthline.cling.standin.StandInNetwork.
 */
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceType;

/** A UPnP device: identity (UDN), details and services. Equal when the identities are. */
public abstract class Device<DI extends DeviceIdentity, D extends Device, S extends Service> {

    private final DI identity;
    private final DeviceDetails details;
    private final S[] services;

    public Device(DI identity, DeviceDetails details, S[] services) {
        this.identity = identity;
        this.details = details;
        this.services = services;
    }

    public DI getIdentity() {
        return identity;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    /** The first service of that type (or a later version of it), null when there is none. */
    public S findService(ServiceType serviceType) {
        for (S service : services) {
            if (service.getServiceType().implementsVersion(serviceType)) return service;
        }
        return null;
    }

    /** Manufacturer and model name, or the friendly name when those are unknown. */
    public String getDisplayString() {
        StringBuilder sb = new StringBuilder();
        if (details.getManufacturer() != null) sb.append(details.getManufacturer());
        if (details.getModelName() != null) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(details.getModelName());
        }
        if (sb.length() == 0 && details.getFriendlyName() != null) sb.append(details.getFriendlyName());
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && identity.equals(((Device) o).identity);
    }

    @Override
    public int hashCode() {
        return identity.hashCode();
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + identity;
    }
}
