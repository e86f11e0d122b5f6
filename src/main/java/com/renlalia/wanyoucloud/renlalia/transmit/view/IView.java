package com.renlalia.wanyoucloud.renlalia.transmit.view;

/**
 * Marker for a view that a presenter serves.
 */
public interface IView {
}
