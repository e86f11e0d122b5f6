package com.renlalia.wanyoucloud.avutil.upnp.entity;

/**
 * A device found on the network, wrapping the UPnP library's own device object.
 */
public interface IDevice<T> {
    T getDevice();
}
