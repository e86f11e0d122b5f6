/*
 * Discovers devices on the local network over UDP. run sends the probe text five times to port
 * 6001 (broadcast by default), then loops receiving on port 6000. Each reply of at least eight
 * lines from a not-yet-seen sender IP becomes a DeviceBean, which is posted to the handler as
 * message 1001 under the key "BEAN". Call startSearch to begin. stopSearch clears the loop flag
 * and sends a loopback datagram containing stop_search to port 6000, which releases the blocked
 * receive.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.renlalia.wanyoucloud.data.DeviceBean;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class SearchThread extends Thread {
    public static final String TAG = "SearchThread";
    /**
     * Sender IPs already reported. Being static, it is shared by every instance; it is cleared
     * only after each run's probes are sent.
     */
    static List<String> list = new ArrayList<>();
    final int SEND_TARGET_PORT = 6001;// 发送端口
    final int RECEIVE_WATCH_PORT = 6000;// 接收端口
    private static String MESSAGE_FORMAT = "Message UNAS_Finding:";
    /**
     * Static, so stopping one instance also clears the flag for every other instance.
     */
    private static boolean isResearch = true;
    // 用于接收返回消息
    private DatagramPacket recvDP = null;
    // 用来存储接收到的数据
    private byte[] recvDate = null;
    // 接收端
    DatagramSocket recvDS = null;
    // 发送端
    DatagramSocket sendDS = null;
    private Handler mHandler;

    public SearchThread(Handler handler) {
        // 创建一个空的DatagramPacket对象
        this.recvDate = new byte[4096];
        // The same packet is reused for each receive; datagrams longer than 4096 bytes are cut to
        // that size.
        this.recvDP = new DatagramPacket(recvDate, recvDate.length);
        mHandler = handler;
    }

    public void run() {
        try {
            // The socket is created unbound so that address reuse can be enabled before the bind
            // to port 6000.
            recvDS = new DatagramSocket(null);
            recvDS.setReuseAddress(true);
            recvDS.bind(new InetSocketAddress(RECEIVE_WATCH_PORT));
            sendDS = new DatagramSocket();
            byte[] sendBuf = MESSAGE_FORMAT.getBytes();
            DatagramPacket sendDP = new DatagramPacket(sendBuf, sendBuf.length,
                    InetAddress.getByName(System.getProperty("wanyoucloud.discovery_address", "255.255.255.255")), SEND_TARGET_PORT);
            for (int i = 0; i < 5; i++) {
                // 发送消息
                sendDS.send(sendDP);
            }
            list.clear();
            while (isResearch) {
                recvDS.receive(recvDP);
                String ipAddress = recvDP.getAddress().getHostAddress();
                String str = new String(recvDP.getData(), 0, recvDP.getLength());
                // Datagrams whose text is exactly the probe are skipped.
                if (MESSAGE_FORMAT.equals(str)) {
                    continue;
                }
                // This matches the datagram stopSearch sends and ends the loop.
                if (str.contains("stop_search")) {
                    break;
                }
                String[] splits = str.split("\n");
                // The lines used are: host name at 0, buy at 1, MAC at 2, UID at 3 and product at
                // 5.
                if (splits.length >= 8) {
                    if (!list.contains(ipAddress)) {
                        list.add(ipAddress);
                        String hostName = splits[0];
                        String buy = splits[1];
                        String macAddress = splits[2];
                        String uID = splits[3];
                        String httpPort = splits[4];
                        List<String> ipList = new ArrayList<String>();
                        String product = splits[5];
                        String sDK_version = splits[7];
                        String sslPort = "443";
                        // An optional ninth line overrides the SSL port only if every character is
                        // a digit. For example, "8443" is used, while "abc" or a missing line
                        // keeps "443".
                        if (splits.length >= 9 && isNumber(splits[8])) {
                            sslPort = splits[8];
                        }
                        DeviceBean bean = new DeviceBean(hostName, ipAddress,
                                "", "", "", false, macAddress, uID, product, buy, sslPort);

                        // Obtaining the message with the handler sets it as the target that
                        // sendMessage delivers to.
                        Message message = Message.obtain(mHandler);
                        message.what = 1001;
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("BEAN", bean);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                }
            }

        } catch (IOException e) {
            // Any socket error ends the search; both sockets are then closed in finally.
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        } finally {
            if (sendDS != null) {
                sendDS.close();
            }
            if (recvDS != null) {
                recvDS.close();
            }
        }
    }

    public void startSearch() {
        isResearch = true;
        start();
    }

    /**
     * The send runs on its own thread because Android rejects network I/O on the main thread. It
     * is skipped if run has not yet created sendDS.
     */
    public void stopSearch() {
        isResearch = false;
        new Thread() {
            @Override
            public void run() {
                if (sendDS != null) {
                    byte[] sendbuf = "name:服务器:msg:stop_search:type:stop"
                            .getBytes();
                    DatagramPacket sendDP = null;
                    try {
                        sendDP = new DatagramPacket(sendbuf, sendbuf.length,
                                InetAddress.getByName("localhost"),
                                RECEIVE_WATCH_PORT);
                        if (!sendDS.isClosed()) {
                            sendDS.send(sendDP);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        isResearch = false;
                    }
                }
            }

        }.start();
    }

    /**
     * Returns false for null or empty text. Character.isDigit also accepts non-ASCII Unicode
     * digits.
     */
    public boolean isNumber(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        for (int i = 0; i < ip.length(); i++) {
            System.out.println(ip.charAt(i));
            if (!Character.isDigit(ip.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
