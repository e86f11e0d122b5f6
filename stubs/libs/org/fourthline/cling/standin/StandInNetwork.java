/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which is not served here.
 * Written from the app's callers; no network: its registry holds the stand-in renderers of
 * org.fourthline.cling.standin.StandInNetwork.
 */
package org.fourthline.cling.standin;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.Registry;

/**
 * The stand-in's whole "network": the devices that answer a search, the registries that hear
 * announcements, and the one worker thread on which searches, announcements and actions run
 * (the real stack runs them asynchronously too).
 *
 * It starts with one renderer, {@link #getRenderer()}. A test reads that renderer's state
 * (URI, transport state, position, volume, mute, actions received) after the app acted on it,
 * having waited with {@link #awaitIdle(long)} for the actions sent so far. {@link #addRenderer}
 * and {@link #removeRenderer} make renderers join and leave, as their alive/byebye announcements
 * would.
 */
public final class StandInNetwork {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "cling-standin-network");
        thread.setDaemon(true);
        return thread;
    });
    private static final List<StandInRenderer> RENDERERS = new CopyOnWriteArrayList<>();
    private static final List<WeakReference<Registry>> REGISTRIES = new CopyOnWriteArrayList<>();

    static {
        RENDERERS.add(new StandInRenderer("Stand-in renderer"));
    }

    private StandInNetwork() {
    }

    /** The renderer present from the start. */
    public static StandInRenderer getRenderer() {
        return RENDERERS.isEmpty() ? null : RENDERERS.get(0);
    }

    /** The devices that answer a search. */
    public static List<RemoteDevice> getDevices() {
        List<RemoteDevice> devices = new ArrayList<>();
        for (StandInRenderer renderer : RENDERERS) {
            devices.add(renderer.getDevice());
        }
        return devices;
    }

    /** The renderer joins the network and announces itself to every running registry. */
    public static void addRenderer(final StandInRenderer renderer) {
        RENDERERS.add(renderer);
        submit(() -> {
            for (Registry registry : registries()) {
                registry.addDevice(renderer.getDevice());
            }
        });
    }

    /** The renderer leaves the network (byebye): every registry drops it. */
    public static void removeRenderer(final StandInRenderer renderer) {
        RENDERERS.remove(renderer);
        submit(() -> {
            for (Registry registry : registries()) {
                registry.removeDevice(renderer.getDevice());
            }
        });
    }

    /** Called by a registry when its stack starts. */
    public static void join(Registry registry) {
        REGISTRIES.add(new WeakReference<>(registry));
    }

    /** Called by a registry when its stack shuts down. */
    public static void leave(Registry registry) {
        for (WeakReference<Registry> ref : REGISTRIES) {
            if (ref.get() == null || ref.get() == registry) REGISTRIES.remove(ref);
        }
    }

    private static List<Registry> registries() {
        List<Registry> live = new ArrayList<>();
        for (WeakReference<Registry> ref : REGISTRIES) {
            Registry registry = ref.get();
            if (registry == null) REGISTRIES.remove(ref);
            else live.add(registry);
        }
        return live;
    }

    /** Runs the task on the network's worker thread. */
    public static Future<?> submit(Runnable task) {
        return WORKER.submit(task);
    }

    /** Waits until every task submitted so far has run; false when the time ran out. */
    public static boolean awaitIdle(long timeoutMillis) {
        try {
            WORKER.submit(() -> { }).get(timeoutMillis, TimeUnit.MILLISECONDS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
