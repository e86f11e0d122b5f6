package com.renlalia.wanyoucloud.transfers;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The host's network between the app and the server stand-in (both on 127.0.0.1): its speed, and whether it is up. */
final class SlowLink implements Closeable {
    private final ServerSocket listener;
    private final int target;
    private final List<Socket> open = new CopyOnWriteArrayList<>();
    /** Bytes per second each way; 0 is as fast as the machine goes. */
    volatile int rate;
    private volatile boolean up = true;

    SlowLink(int target, int rate) throws IOException {
        this.target = target;
        this.rate = rate;
        listener = new ServerSocket();
        listener.setReceiveBufferSize(16 * 1024); // so the link, not the machine's buffers, sets the pace
        listener.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        Thread t = new Thread(this::accept, "slow-link");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return listener.getLocalPort();
    }

    /** Down cuts every connection and refuses new ones until up again. */
    void setUp(boolean up) {
        this.up = up;
        if (!up) for (Socket s : open) close(s);
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                Socket in = listener.accept();
                if (!up) {
                    in.close();
                    continue;
                }
                Socket out = new Socket(InetAddress.getLoopbackAddress(), target);
                open.add(in);
                open.add(out);
                pump(in, out);
                pump(out, in);
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void pump(Socket from, Socket to) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[8192];
            try (InputStream i = from.getInputStream(); OutputStream o = to.getOutputStream()) {
                for (int n; (n = i.read(buf)) > 0; ) {
                    o.write(buf, 0, n);
                    o.flush();
                    int r = rate;
                    if (r > 0) Thread.sleep(n * 1000L / r);
                }
            } catch (IOException | InterruptedException e) {
                // cut
            } finally {
                close(from);
                close(to);
            }
        }, "slow-link-pump");
        t.setDaemon(true);
        t.start();
    }

    private void close(Socket s) {
        open.remove(s);
        try {
            s.close();
        } catch (IOException e) {
            // gone
        }
    }

    @Override public void close() {
        up = false;
        try {
            listener.close();
        } catch (IOException e) {
            // gone
        }
        for (Socket s : open) close(s);
    }
}
