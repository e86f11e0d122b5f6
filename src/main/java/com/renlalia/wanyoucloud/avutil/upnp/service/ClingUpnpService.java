/*
 * Runs a Cling UPnP control point for as long as the service exists and keeps a de-duplicated list
 * of the renderers that BrowseRegistryListener reports. Commands go to whichever renderer
 * ClingManager has selected. Clients drive it through LocalBinder, where each command is an
 * asynchronous action. Its callbacks run on the control point's threads, where they update the
 * shared volatile url and state fields or send broadcasts. Once playNew's URI is accepted, or play
 * succeeds, a main-thread poll repeats every second until stop or onDestroy, asking the renderer
 * for its transport state and position.
 */
package com.renlalia.wanyoucloud.avutil.upnp.service;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.renlalia.wanyoucloud.avutil.upnp.entity.ClingDevice;
import com.renlalia.wanyoucloud.avutil.upnp.entity.IDevice;
import com.renlalia.wanyoucloud.avutil.upnp.listener.BrowseRegistryListener;
import com.renlalia.wanyoucloud.avutil.upnp.listener.DeviceListChangedListener;
import com.renlalia.wanyoucloud.avutil.upnp.service.manager.ClingManager;
import com.renlalia.wanyoucloud.avutil.upnp.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.UpnpServiceImpl;
import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.support.avtransport.callback.GetPositionInfo;
import org.fourthline.cling.support.avtransport.callback.GetTransportInfo;
import org.fourthline.cling.support.avtransport.callback.Pause;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.avtransport.callback.Seek;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.fourthline.cling.support.avtransport.callback.Stop;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.renderingcontrol.callback.GetVolume;
import org.fourthline.cling.support.renderingcontrol.callback.SetMute;
import org.fourthline.cling.support.renderingcontrol.callback.SetVolume;

/**
 * Bound service running a UPnP control point: it lists the media renderers on the network and
 * casts to the selected one (ClingManager). While a cast runs it asks the renderer for its state
 * every second and broadcasts it (only to this app):
 * <ul>
 * <li>ACTION_PLAY_UPDATE with the strings TrackDuration, RelTime ("hh:mm:ss") and NowUrl;</li>
 * <li>ACTION_PLAY, ACTION_PAUSE, ACTION_STOP when the renderer's state changes;</li>
 * <li>ACTION_TRANSPORT_INFO (playURI, name) when a new URL is sent;</li>
 * <li>ACTION_VIDEO_PLAY_ERROR / ACTION_AUDIO_PLAY_ERROR when the renderer refuses it, and
 * ACTION_CONNECTION_FAILED when another command fails.</li>
 * </ul>
 */
public class ClingUpnpService extends android.app.Service {

    /** No cast has been started. */
    public static final int STATE_IDLE = 0;
    /**
     * These three mirror the renderer's PLAYING, PAUSED_PLAYBACK and STOPPED or NO_MEDIA_PRESENT
     * transport states, as mapped in poll.
     */
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;
    /** The renderer is loading the media. */
    public static final int STATE_TRANSITIONING = 4;
    /** The renderer could not be reached or refused the media. */
    public static final int STATE_ERROR = 5;

    public static final String ACTION_PLAY_UPDATE = "com.zxt.droiddlna.action.play.update";
    public static final String ACTION_PLAY = "com.zxt.droiddlna.action.play";
    public static final String ACTION_PAUSE = "com.zxt.droiddlna.action.pause";
    public static final String ACTION_STOP = "com.zxt.droiddlna.action.stop";
    public static final String ACTION_TRANSPORT_INFO = "com.transport.info";
    public static final String ACTION_CONNECTION_FAILED = "com.connection.failed";
    public static final String ACTION_VIDEO_PLAY_ERROR = "com.zxt.droiddlna.action.video.play.error";
    public static final String ACTION_AUDIO_PLAY_ERROR = "com.zxt.droiddlna.action.audio.play.error";

    /** playNew's type for a video; any other value is taken as audio. */
    public static final int TYPE_VIDEO = 1;

    /**
     * Volume and mute commands go to this service; a renderer without it makes them broadcast
     * ACTION_CONNECTION_FAILED.
     */
    private static final UDAServiceType RENDERING_CONTROL_SERVICE = new UDAServiceType("RenderingControl");
    private static final long POLL_INTERVAL_MS = 1000;
    /**
     * Change per addVolume or subVolume call on the renderer's 0-100 scale.
     */
    private static final int VOLUME_STEP = 5;

    private final LocalBinder binder = new LocalBinder();
    /**
     * Copy-on-write because the registry listener adds and removes entries on the UPnP library's
     * thread, while binder calls read and copy the list from other threads.
     */
    private final List<ClingDevice> devices = new CopyOnWriteArrayList<>();
    private final BrowseRegistryListener registryListener = new BrowseRegistryListener();
    /**
     * Main-looper handler, so every poll runs on the main thread whichever callback thread called
     * startPolling.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UpnpService upnpService;

    /**
     * Volatile because these are written by control-point callbacks and binder calls and read from
     * other threads.
     */
    private volatile String url = "";
    private volatile int state = STATE_IDLE;
    /**
     * pollTask checks this flag, so a run already dequeued after stopPolling does nothing and does
     * not reschedule itself.
     */
    private volatile boolean polling;

    /**
     * Re-posts itself after each poll, giving one poll per second; it does not wait for the
     * previous poll's answers.
     */
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (!polling) {
                return;
            }
            poll();
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Deduplicates by the wrapped Device, so each renderer keeps the first ClingDevice stored
        // even though BrowseRegistryListener makes a new wrapper for every event.
        registryListener.setOnDeviceListChangedListener(new DeviceListChangedListener() {
            @Override
            public void onDeviceAdded(IDevice device) {
                // The casts hold because the only caller is registryListener, which always passes
                // a ClingDevice around a Cling Device.
                if (find((Device) device.getDevice()) == null) {
                    devices.add((ClingDevice) device);
                }
            }

            @Override
            public void onDeviceRemoved(IDevice device) {
                // The stored instance is removed, not the incoming wrapper, because ClingDevice
                // does not override equals and list removal therefore compares by identity.
                ClingDevice known = find((Device) device.getDevice());
                if (known != null) {
                    devices.remove(known);
                }
            }
        });
        // The listener is attached before the registry's current devices are replayed and before
        // the search. This way renderers already known and those answering the search both reach
        // the list, and a device reported twice is dropped by the dedupe.
        upnpService = new UpnpServiceImpl();
        Registry registry = upnpService.getRegistry();
        registry.addListener(registryListener);
        for (Device device : registry.getDevices()) {
            registryListener.deviceAdded(registry, device);
        }
        // Sends a network search; answers arrive later through registryListener.
        upnpService.getControlPoint().search();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Polling is stopped first so that no queued pollTask reaches a control point that has
        // been shut down.
        stopPolling();
        upnpService.getRegistry().removeListener(registryListener);
        upnpService.shutdown();
        super.onDestroy();
    }

    /**
     * Linear search by Device.equals; returns null for an unknown device.
     */
    private ClingDevice find(Device device) {
        for (ClingDevice known : devices) {
            if (known.getDevice().equals(device)) {
                return known;
            }
        }
        return null;
    }

    /**
     * Null whenever ClingManager has nothing selected; every command then takes its no-service
     * path.
     */
    private Device selectedDevice() {
        ClingDevice selected = ClingManager.getInstance().getSelectedDevice();
        return selected == null ? null : selected.getDevice();
    }

    /**
     * Null when no renderer is selected or the selected one lacks AVTransport.
     */
    private Service avTransport() {
        Device device = selectedDevice();
        return device == null ? null : device.findService(BrowseRegistryListener.AV_TRANSPORT_SERVICE);
    }

    private Service renderingControl() {
        Device device = selectedDevice();
        return device == null ? null : device.findService(RENDERING_CONTROL_SERVICE);
    }

    private void broadcast(Intent intent) {
        // setPackage limits delivery to receivers in this app.
        sendBroadcast(intent.setPackage(getPackageName()));
    }

    /**
     * The new state is always stored, but a broadcast is sent only when it changes to playing,
     * paused or stopped. A change to transitioning or error is stored silently. For example, two
     * polls in a row reporting PLAYING send ACTION_PLAY once.
     */
    private void setStateAndNotify(int newState) {
        int old = state;
        state = newState;
        if (old == newState) {
            return;
        }
        if (newState == STATE_PLAYING) {
            broadcast(new Intent(ACTION_PLAY));
        } else if (newState == STATE_PAUSED) {
            broadcast(new Intent(ACTION_PAUSE));
        } else if (newState == STATE_STOPPED) {
            broadcast(new Intent(ACTION_STOP));
        }
    }

    /**
     * Clearing pending callbacks first stops a repeated start from running two poll chains; the
     * first poll comes one interval later.
     */
    private void startPolling() {
        polling = true;
        handler.removeCallbacks(pollTask);
        handler.postDelayed(pollTask, POLL_INTERVAL_MS);
    }

    private void stopPolling() {
        polling = false;
        handler.removeCallbacks(pollTask);
    }

    /** Runs on the main thread; the answers arrive on the control point's thread. */
    private void poll() {
        // With no usable renderer this tick is skipped, but pollTask still reschedules.
        Service service = avTransport();
        if (service == null) {
            return;
        }
        // Two independent actions are sent, and their answers may arrive in either order.
        execute(new GetTransportInfo(service) {
            @Override
            public void received(ActionInvocation invocation, TransportInfo transportInfo) {
                // Any other transport state leaves state as it was.
                switch (transportInfo.getCurrentTransportState()) {
                    case PLAYING:
                        setStateAndNotify(STATE_PLAYING);
                        break;
                    case PAUSED_PLAYBACK:
                        setStateAndNotify(STATE_PAUSED);
                        break;
                    case TRANSITIONING:
                        setStateAndNotify(STATE_TRANSITIONING);
                        break;
                    case STOPPED:
                    case NO_MEDIA_PRESENT:
                        setStateAndNotify(STATE_STOPPED);
                        break;
                    default:
                        break;
                }
            }

            // A failed query is ignored, so state and position keep their last values until a
            // later poll succeeds.
            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            }
        });
        execute(new GetPositionInfo(service) {
            @Override
            public void received(ActionInvocation invocation, PositionInfo positionInfo) {
                // The values are passed on as the renderer reports them; NowUrl lets receivers
                // compare what is playing with getUrl.
                broadcast(new Intent(ACTION_PLAY_UPDATE)
                        .putExtra("TrackDuration", positionInfo.getTrackDuration())
                        .putExtra("RelTime", positionInfo.getRelTime())
                        .putExtra("NowUrl", positionInfo.getTrackURI()));
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
            }
        });
    }

    private void execute(ActionCallback callback) {
        // Returns at once; the callback's success, received and failure methods run later on the
        // control point's threads.
        upnpService.getControlPoint().execute(callback);
    }

    private void connectionFailed() {
        broadcast(new Intent(ACTION_CONNECTION_FAILED));
    }

    /**
     * Escapes the five XML special characters, with & first so that the entities added afterwards
     * are not escaped again; null becomes "". For example, "A&B<1>" becomes "A&amp;B&lt;1&gt;".
     */
    private static String escapeXml(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Builds the DIDL-Lite metadata sent with SetAVTransportURI: a single restricted item titled
     * name, with a video or music-track class chosen by type and one resource, url, with a
     * wildcard protocolInfo.
     */
    private static String metadata(String url, String name, int type) {
        String upnpClass = type == TYPE_VIDEO ? "object.item.videoItem" : "object.item.audioItem.musicTrack";
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"1\" parentID=\"0\" restricted=\"1\">"
                + "<dc:title>" + escapeXml(name) + "</dc:title>"
                + "<upnp:class>" + upnpClass + "</upnp:class>"
                + "<res protocolInfo=\"http-get:*:*:*\">" + escapeXml(url) + "</res>"
                + "</item></DIDL-Lite>";
    }

    /**
     * Handed to bound clients. Its methods only read the volatile fields, copy the list or send
     * asynchronous actions, so results arrive later through broadcasts.
     */
    public class LocalBinder extends Binder {

        /** The URL last sent to the renderer, "" before the first cast. */
        public String getUrl() {
            return url;
        }

        /** One of the STATE_ constants. */
        public int getState() {
            return state;
        }

        public void setState(int newState) {
            // Stored directly, with no broadcast.
            state = newState;
        }

        /** The renderers known now; the same object stands for the same renderer every time. */
        public List<ClingDevice> getDevices() {
            // A snapshot copy, so callers can iterate over it while discovery keeps changing the
            // list.
            return new ArrayList<>(devices);
        }

        public Device getSelectedDevice() {
            return selectedDevice();
        }

        public void setSelectedDevice(Device device) {
            // A known renderer reuses its stored wrapper, so the selection is the same object as
            // in getDevices; an unknown device gets a new wrapper.
            ClingDevice known = find(device);
            ClingManager.getInstance().setSelectedDevice(known != null ? known : new ClingDevice(device));
        }

        /**
         * Sends url to the selected renderer and starts it playing.
         *
         * @param type TYPE_VIDEO for a video, any other value for audio
         */
        public void playNew(final String newUrl, final String name, final int type) {
            final Service service = avTransport();
            if (service == null) {
                // With nothing usable selected, this sets STATE_ERROR and broadcasts a connection
                // failure; url is left unchanged.
                state = STATE_ERROR;
                connectionFailed();
                return;
            }
            // url and state change before the renderer answers, so readers see the new URL as
            // transitioning at once.
            url = newUrl;
            state = STATE_TRANSITIONING;
            broadcast(new Intent(ACTION_TRANSPORT_INFO).putExtra("playURI", newUrl).putExtra("name", name));
            // Play is sent only after the renderer accepts the URI; if either step fails, the play
            // error for type is broadcast.
            execute(new SetAVTransportURI(service, newUrl, metadata(newUrl, name, type)) {
                @Override
                public void success(ActionInvocation invocation) {
                    execute(new Play(service) {
                        @Override
                        public void success(ActionInvocation invocation) {
                            setStateAndNotify(STATE_PLAYING);
                        }

                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            playFailed(type);
                        }
                    });
                    // Polling starts as soon as the URI is accepted, alongside Play, and from then
                    // on keeps state in line with what the renderer reports.
                    startPolling();
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    playFailed(type);
                }
            });
        }

        private void playFailed(int type) {
            // State is set directly, so no state broadcast goes out, only the typed error.
            state = STATE_ERROR;
            broadcast(new Intent(type == TYPE_VIDEO ? ACTION_VIDEO_PLAY_ERROR : ACTION_AUDIO_PLAY_ERROR));
        }

        /** Plays, or pauses while the renderer plays: DesktopContorl's one play/pause button. */
        public void play() {
            // The toggle relies on the last known state: while transitioning, stopped or in error
            // it sends Play.
            if (state == STATE_PLAYING) {
                pause();
                return;
            }
            Service service = avTransport();
            if (service == null) {
                connectionFailed();
                return;
            }
            execute(new Play(service) {
                @Override
                public void success(ActionInvocation invocation) {
                    setStateAndNotify(STATE_PLAYING);
                    // Polling is restarted here as well, since stop ends it.
                    startPolling();
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    connectionFailed();
                }
            });
        }

        public void pause() {
            Service service = avTransport();
            if (service == null) {
                connectionFailed();
                return;
            }
            execute(new Pause(service) {
                @Override
                public void success(ActionInvocation invocation) {
                    setStateAndNotify(STATE_PAUSED);
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    connectionFailed();
                }
            });
        }

        public void stop() {
            // Polling ends before Stop is sent, so no further polls happen even when Stop fails or
            // nothing is selected.
            stopPolling();
            Service service = avTransport();
            if (service == null) {
                connectionFailed();
                return;
            }
            execute(new Stop(service) {
                @Override
                public void success(ActionInvocation invocation) {
                    setStateAndNotify(STATE_STOPPED);
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    connectionFailed();
                }
            });
        }

        /** Seeks to the given second of the track. */
        public void seek(int seconds) {
            Service service = avTransport();
            if (service == null) {
                connectionFailed();
                return;
            }
            // The target is passed to Utils.getStringTime in milliseconds; for example, 90 seconds
            // becomes 90000.
            execute(new Seek(service, Utils.getStringTime(seconds * 1000)) {
                @Override
                public void success(ActionInvocation invocation) {
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    connectionFailed();
                }
            });
        }

        public void addVolume() {
            changeVolume(VOLUME_STEP);
        }

        public void subVolume() {
            changeVolume(-VOLUME_STEP);
        }

        /** Reads the renderer's volume (0-100) and sets it delta higher, kept within 0-100. */
        private void changeVolume(final int delta) {
            // The volume is read before it is set because the change is relative to the renderer's
            // current volume.
            final Service service = renderingControl();
            if (service == null) {
                connectionFailed();
                return;
            }
            execute(new GetVolume(service) {
                @Override
                public void received(ActionInvocation actionInvocation, int currentVolume) {
                    // For example, 3 plus -5 gives -2, which is clamped to 0, and 97 plus 5 is
                    // clamped to 100.
                    long volume = Math.max(0, Math.min(100, currentVolume + delta));
                    execute(new SetVolume(service, volume) {
                        @Override
                        public void success(ActionInvocation invocation) {
                        }

                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            connectionFailed();
                        }
                    });
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    connectionFailed();
                }
            });
        }

        public void mute(boolean mute) {
            // Turns mute on or off on the selected renderer's RenderingControl; success is silent
            // and failure broadcasts ACTION_CONNECTION_FAILED.
            Service service = renderingControl();
            if (service == null) {
                connectionFailed();
                return;
            }
            execute(new SetMute(service, mute) {
                @Override
                public void success(ActionInvocation invocation) {
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    connectionFailed();
                }
            });
        }
    }
}
