/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which is not served here.
 * Written from the app's callers; no network: its registry holds the stand-in renderers of
 * org.fourthline.cling.standin.StandInNetwork.
 */
package org.fourthline.cling.standin;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fourthline.cling.model.action.ActionArgumentValue;
import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Action;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.RemoteService;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.support.model.TransportState;

/**
 * A DLNA media renderer with the AVTransport and RenderingControl services, applying the actions
 * it is sent to its state: the media URI, the transport state (NO_MEDIA_PRESENT, STOPPED, PLAYING,
 * PAUSED_PLAYBACK), the position (it advances in real time while playing, and the renderer stops
 * at the end of a track of known length), the volume (0-100) and the mute flag.
 *
 * The track length comes from the duration attribute of the DIDL-Lite metadata sent with the URI,
 * else from {@link #setDefaultDurationSeconds(long)}; unknown, it is reported as 00:00:00.
 * On Play it reads the start of the media with an HTTP GET (Range), as a renderer does, from a
 * loopback address only; {@link #getFetchStatus()} tells the answer.
 */
public class StandInRenderer implements ActionHandler {

    private static final Pattern DURATION = Pattern.compile("duration\\s*=\\s*\"([^\"]+)\"");

    private final RemoteDevice device;
    private final List<String> receivedActions = new ArrayList<>();

    private String uri;
    private TransportState state = TransportState.NO_MEDIA_PRESENT;
    private long positionMillis;
    private long playingSinceNanos;
    private long durationSeconds;
    private long defaultDurationSeconds;
    private int volume = 50;
    private boolean mute;
    private volatile int fetchStatus;
    private volatile long fetchedBytes;

    public StandInRenderer(String friendlyName) {
        UDN udn = new UDN(UUID.nameUUIDFromBytes(friendlyName.getBytes(StandardCharsets.UTF_8)));
        URL base;
        try {
            base = new URL("http://127.0.0.1:49152/" + udn.getIdentifierString() + "/");
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        device = new RemoteDevice(new DeviceIdentity(udn),
                new DeviceDetails(base, friendlyName, "Stand-in", "Media Renderer"),
                new RemoteService[]{
                        service("AVTransport", "SetAVTransportURI", "Play", "Pause", "Stop", "Seek",
                                "GetPositionInfo", "GetTransportInfo"),
                        service("RenderingControl", "SetVolume", "GetVolume", "SetMute")
                });
    }

    @SuppressWarnings("unchecked")
    private RemoteService service(String type, String... actionNames) {
        Action<RemoteService>[] actions = new Action[actionNames.length];
        for (int i = 0; i < actionNames.length; i++) {
            actions[i] = new Action<>(actionNames[i]);
        }
        return new RemoteService(new UDAServiceType(type), actions, this);
    }

    public RemoteDevice getDevice() {
        return device;
    }

    // ---- state, as a test reads it ----

    public synchronized String getUri() {
        return uri;
    }

    public synchronized TransportState getTransportState() {
        advance();
        return state;
    }

    public synchronized long getPositionSeconds() {
        advance();
        return currentPositionMillis() / 1000;
    }

    public synchronized long getDurationSeconds() {
        return durationSeconds;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized boolean isMute() {
        return mute;
    }

    /** The names of the actions received, oldest first. */
    public synchronized List<String> getReceivedActions() {
        return new ArrayList<>(receivedActions);
    }

    /** HTTP status of the media read started by the last Play; 0 before any, -1 when it failed. */
    public int getFetchStatus() {
        return fetchStatus;
    }

    /** Bytes of media read by the last Play (at most 64 KiB). */
    public long getFetchedBytes() {
        return fetchedBytes;
    }

    /** Length to assume for a track whose metadata tells none. */
    public synchronized void setDefaultDurationSeconds(long seconds) {
        defaultDurationSeconds = seconds;
    }

    /** Back to a renderer with no media, volume 50, not muted, no actions received. */
    public synchronized void reset() {
        uri = null;
        state = TransportState.NO_MEDIA_PRESENT;
        positionMillis = 0;
        durationSeconds = 0;
        defaultDurationSeconds = 0;
        volume = 50;
        mute = false;
        receivedActions.clear();
        fetchStatus = 0;
        fetchedBytes = 0;
    }

    // ---- actions ----

    @Override
    public synchronized void invoke(ActionInvocation invocation) throws ActionException {
        String name = invocation.getAction().getName();
        receivedActions.add(name);
        advance();
        switch (name) {
            case "SetAVTransportURI":
                setUri(input(invocation, "CurrentURI"), input(invocation, "CurrentURIMetaData"));
                break;
            case "Play":
                if (uri == null) throw new ActionException(701, "Transition not available");
                if (state != TransportState.PLAYING) {
                    state = TransportState.PLAYING;
                    playingSinceNanos = System.nanoTime();
                    fetch(uri);
                }
                break;
            case "Pause":
                if (state != TransportState.PLAYING) throw new ActionException(701, "Transition not available");
                positionMillis = currentPositionMillis();
                state = TransportState.PAUSED_PLAYBACK;
                break;
            case "Stop":
                if (uri == null) throw new ActionException(701, "Transition not available");
                state = TransportState.STOPPED;
                positionMillis = 0;
                break;
            case "Seek":
                seek(input(invocation, "Unit"), input(invocation, "Target"));
                break;
            case "GetPositionInfo":
                invocation.setOutput("TrackDuration", toTimeString(durationSeconds));
                invocation.setOutput("TrackURI", uri);
                invocation.setOutput("RelTime", toTimeString(currentPositionMillis() / 1000));
                break;
            case "GetTransportInfo":
                invocation.setOutput("CurrentTransportState", state.name());
                break;
            case "SetVolume":
                long desired = number(input(invocation, "DesiredVolume"));
                if (desired < 0 || desired > 100) throw new ActionException(402, "Invalid Args");
                volume = (int) desired;
                break;
            case "GetVolume":
                invocation.setOutput("CurrentVolume", volume);
                break;
            case "SetMute":
                String desiredMute = input(invocation, "DesiredMute");
                mute = "1".equals(desiredMute) || Boolean.parseBoolean(desiredMute);
                break;
            default:
                throw new ActionException(401, "Invalid Action");
        }
    }

    private void setUri(String newUri, String metadata) throws ActionException {
        if (newUri == null || newUri.isEmpty()) throw new ActionException(402, "Invalid Args");
        uri = newUri;
        durationSeconds = defaultDurationSeconds;
        if (metadata != null) {
            Matcher m = DURATION.matcher(metadata);
            if (m.find() && toSeconds(m.group(1)) >= 0) durationSeconds = toSeconds(m.group(1));
        }
        state = TransportState.STOPPED;
        positionMillis = 0;
    }

    private void seek(String unit, String target) throws ActionException {
        if (uri == null) throw new ActionException(701, "Transition not available");
        if (!"REL_TIME".equals(unit)) throw new ActionException(710, "Seek mode not supported");
        long seconds = toSeconds(target);
        if (seconds < 0 || (durationSeconds > 0 && seconds > durationSeconds)) {
            throw new ActionException(711, "Illegal seek target");
        }
        positionMillis = seconds * 1000;
        playingSinceNanos = System.nanoTime();
    }

    private long currentPositionMillis() {
        if (state != TransportState.PLAYING) return positionMillis;
        return positionMillis + (System.nanoTime() - playingSinceNanos) / 1_000_000;
    }

    /** A playing track of known length that has reached its end stops. */
    private void advance() {
        if (state == TransportState.PLAYING && durationSeconds > 0
                && currentPositionMillis() >= durationSeconds * 1000) {
            state = TransportState.STOPPED;
            positionMillis = 0;
        }
    }

    private static String input(ActionInvocation invocation, String name) {
        ActionArgumentValue value = invocation.getInput(name);
        return value == null || value.getValue() == null ? null : value.getValue().toString();
    }

    private static long number(String value) throws ActionException {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new ActionException(402, "Invalid Args");
        }
    }

    /** "H:MM:SS" (with fractions of a second or not) to seconds; -1 when it is no such time. */
    private static long toSeconds(String time) {
        if (time == null) return -1;
        String[] parts = time.trim().split(":");
        if (parts.length != 3) return -1;
        try {
            return Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60
                    + (long) Double.parseDouble(parts[2]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String toTimeString(long seconds) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /** Reads the start of the media as a renderer would; only from this machine. */
    private void fetch(final String mediaUri) {
        fetchStatus = 0;
        fetchedBytes = 0;
        Thread thread = new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(mediaUri);
                if (!"http".equals(url.getProtocol()) || !InetAddress.getByName(url.getHost()).isLoopbackAddress()) {
                    fetchStatus = -1;
                    return;
                }
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestProperty("Range", "bytes=0-65535");
                int status = connection.getResponseCode();
                long read = 0;
                if (status < 400) {
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while (read < 65536 && (n = in.read(buffer)) > 0) {
                            read += n;
                        }
                    }
                }
                fetchedBytes = read;
                fetchStatus = status;
            } catch (Exception e) {
                fetchStatus = -1;
            } finally {
                if (connection != null) connection.disconnect();
            }
        }, "cling-standin-renderer-fetch");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public String toString() {
        return "(StandInRenderer) " + device.getDetails().getFriendlyName();
    }
}
