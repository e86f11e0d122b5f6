/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which is not served here.
 * Written from the app's callers; no network: its registry holds the stand-in renderers of
 * org.fourthline.cling.standin.StandInNetwork.
 */
package org.fourthline.cling.support.model;

/** The answer of GetPositionInfo; times are "HH:MM:SS". */
public class PositionInfo {

    private final String trackDuration;
    private final String trackURI;
    private final String relTime;

    public PositionInfo(String trackDuration, String trackURI, String relTime) {
        this.trackDuration = trackDuration;
        this.trackURI = trackURI;
        this.relTime = relTime;
    }

    public String getTrackDuration() {
        return trackDuration;
    }

    public String getTrackURI() {
        return trackURI;
    }

    public String getRelTime() {
        return relTime;
    }
}
