/*
 * Reads the Android connectivity and Wi-Fi services to classify the link as Wi-Fi, mobile or none,
 * and to report the SSID, LAN address, netmask and gateway. getNetworkState and isNetworkConnected
 * write the shared volatile networkState that the transmit checks read, so one of them must run
 * before those checks reflect the current link. Addresses from DhcpInfo are byte-reversed by
 * getAdjustedLANAddressValue, then printed as dotted quads by getIPFormat. readArp parses the
 * kernel ARP table file, and sendArpBroadcast sends a fixed UDP payload to one host.
 */
package com.renlalia.wanyoucloud.renlalia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class NetworkUtil {
    /**
     * 表示当当前网络不可用
     */
    public static final int NETWORK_NONE = 2;
    /**
     * 表示当前是Wifi网络
     */
    public static final int NETWORK_WIFI = 0;
    /**
     * 表示当前是移动网络
     */
    public static final int NETWORK_MOBILE = 1;

    /**
     * Last known link type, one of the three constants above. It starts as NETWORK_NONE and
     * changes only when getNetworkState or isNetworkConnected runs; volatile lets threads calling
     * the transmit checks see the latest write.
     */
    public static volatile int networkState = NETWORK_NONE;

    /**
     * True on Wi-Fi, otherwise only if the mobile-data setting allows it. While networkState is
     * still NETWORK_NONE, this rests on the setting alone.
     */
    public static boolean shouldAllowTransmit() {
        return networkState == NETWORK_WIFI || Configurations.isMobileDataAllowed();
    }

    public static boolean shouldAllowTransmitBackUp() {
        return networkState == NETWORK_WIFI || Configurations.isMobileDataAllowedForBackup();
    }

    /**
     * Answers connected-or-not without writing networkState, and gives false when the connectivity
     * service is missing.
     */
    public static boolean networkAvailable2(Context context) {
        ConnectivityManager connManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return false;
        }
        NetworkInfo mobInfo = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((wifiInfo != null && wifiInfo.isConnected())
                || (mobInfo != null && mobInfo.isConnected())) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 更新当前网络状态
     */
    public static void getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = cm.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo =
                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Wi-Fi is tested first, so when Wi-Fi and mobile both report connected the state becomes
        // NETWORK_WIFI.
        if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
            networkState = NETWORK_WIFI;
        } else if (mobNetInfo != null && mobNetInfo.isConnected()) {
            networkState = NETWORK_MOBILE;
        } else {
            networkState = NETWORK_NONE;
        }
    }

    /**
     * 更新当前网络状态，并返回网络是否已连接
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = cm.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo =
                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
            networkState = NETWORK_WIFI;
        } else if (mobNetInfo != null && mobNetInfo.isConnected()) {
            networkState = NETWORK_MOBILE;
        } else {
            networkState = NETWORK_NONE;
        }
        // The result is read from the state just written, so NETWORK_WIFI and NETWORK_MOBILE both
        // count as connected.
        return (networkState != NETWORK_NONE);
    }

    /**
     * 判断Wifi是否连接
     */
    public static boolean isWifiAvailable(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // A disabled radio gives false at once; only an enabled one has its Wi-Fi NetworkInfo
        // asked whether it is connected.
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            ConnectivityManager connManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return mWifi.isConnected();
        }
        return false;
    }

    public static String getWifiName(Context context) {
        Context application = context.getApplicationContext();
        ConnectivityManager connMgr =
                (ConnectivityManager) application
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wiFiNetInfo = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String ssid = wiFiNetInfo.getExtraInfo();

        // A null extra info becomes "<unknown>"; otherwise one leading and one trailing double
        // quote are stripped, so a quoted "Home" comes back as Home.
        if (ssid == null) {
            ssid = "<unknown>";
        } else if (ssid.startsWith("\"")) {
            ssid = ssid.substring(1, ssid.length());
        }
        if (ssid.endsWith("\"")) {
            ssid = ssid.substring(0, ssid.length() - 1);
        }
        return ssid;
    }

    public static int getNetMask(Context context) {
        // From API 23 the mask comes from the active network's link properties; earlier releases
        // read the DHCP netmask. Both branches return the DhcpInfo byte order, so
        // getNetMaskAddressString reverses either one the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context application = context.getApplicationContext();
            ConnectivityManager manager = (ConnectivityManager) application
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = manager.getActiveNetwork();
            LinkProperties p = manager.getLinkProperties(network);
            String lanAddress = getLANAddressString(context);
            // If no link address matches the LAN address, 32 is kept and the mask is all ones.
            int prefixLength = 32;
            for (LinkAddress addressInfo :
                    p.getLinkAddresses()) {
                // InetAddress.toString() may put a host-name part and a slash before the address,
                // hence endsWith against the dotted LAN address rather than equals.
                if (addressInfo.getAddress().toString()
                        .endsWith(lanAddress)) {
                    prefixLength = addressInfo.getPrefixLength();
                    break;
                }
            }
            // Shift binds looser than subtraction, so all ones are shifted left by 32 -
            // prefixLength. For prefix 24 that is 0xFFFFFF00, which the byte reversal turns into
            // 0x00FFFFFF to match the DhcpInfo layout.
            return getAdjustedLANAddressValue(0xFFFFFFFF << 32 - prefixLength);
        } else {
            WifiManager wifiManager = (WifiManager) context
                    .getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            DhcpInfo INFO = wifiManager.getDhcpInfo();
            return INFO.netmask;
        }
    }

    public static int getGateway(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        DhcpInfo INFO = wifiManager.getDhcpInfo();
        return INFO.gateway;
    }

    public static int getLANAddressValue(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        DhcpInfo INFO = wifiManager.getDhcpInfo();
        // Unlike getGateway and getNetMask, this returns the already reversed value, so
        // getLANAddressString formats it without a second reversal.
        return getAdjustedLANAddressValue(INFO.ipAddress);
    }

    public static String getLANAddressString(Context context) {
        return getIPFormat(getLANAddressValue(context));
    }

    public static String getNetMaskAddressString(Context context) {
        return getIPFormat(getAdjustedLANAddressValue(getNetMask(context)));
    }

    public static String getGatewayAddressString(Context context) {
        return getIPFormat(getAdjustedLANAddressValue(getGateway(context)));
    }

    /**
     * Prints the most significant byte first. Each shifted value is masked with 0xFF so sign
     * extension from the arithmetic shift cannot leak in; for example, 0xC0A80105 gives
     * 192.168.1.5.
     */
    public static String getIPFormat(int value) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(String.valueOf(value >> 24 & 0xFF)).append('.')
                .append(String.valueOf(value >> 16 & 0xFF)).append('.')
                .append(String.valueOf(value >> 8 & 0xFF)).append('.')
                .append(String.valueOf(value & 0xFF));
        return buffer.toString();
    }

    /**
     * 扫描所有ip。
     *
     * @return 扫描到的ip列表。
     */
    public static List<String> readArp() {
        List<String> result = new ArrayList<>();
        String flag;
        String ip;
        String mac;
        try {
            BufferedReader bufferedReader =
                    new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                try {
                    // Lines are parsed by fixed columns. Lines shorter than 63 characters and the
                    // header containing IP are skipped; the address is taken from columns 0-17,
                    // the flags from 29-32 and the hardware address from 41-63.
                    line = line.trim();
                    if (line.length() < 63) {
                        continue;
                    }
                    if (line.toUpperCase(Locale.US).contains("IP")) {
                        continue;
                    }
                    ip = line.substring(0, 17).trim();
                    flag = line.substring(29, 32).trim();
                    mac = line.substring(41, 63).trim();
                    // Entries whose hardware address is all zeros are left out; for the rest only
                    // the address is collected.
                    if (mac.contains("00:00:00:00:00:00")) {
                        continue;
                    } else {
                        Log.e("scanner", "readArp: mac= " + mac + " ; ip= " + ip + " ;flag= " + flag);
                        result.add(ip);
                    }
                } catch (Exception e) {
                    // A malformed line is skipped. If the file cannot be opened or read, the scan
                    // ends and whatever was collected is returned, possibly an empty list.
                    continue;
                }
            }
            bufferedReader.close();
        } catch (Exception e) {
        }
        return result;
    }

    public static final byte[] NBREQ = {
            (byte) 0x82, (byte) 0x28, 0, 0,
            0, 0x01, 0, 0, 0, 0, 0, 0, (byte) 0x20, (byte) 0x43, (byte) 0x4b,
            (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41,
            (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41,
            (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41,
            (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41,
            (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41,
            (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41,
            (byte) 0x41, (byte) 0x41, (byte) 0x00,
            0, (byte) 0x21, 0, 0x01};

    public static final short NBUDPP = 137;

    /**
     * Sends NBREQ to UDP port NBUDPP on the given host and waits at most 200 ms for one reply of
     * up to 256 bytes. The reply is not inspected, every failure including the timeout is
     * swallowed, and the socket is closed in finally however the call ends.
     */
    public static void sendArpBroadcast(String ip) {
        DatagramSocket socket = null;

        try {
            InetAddress address = InetAddress.getByName(ip);
            DatagramPacket packet =
                    new DatagramPacket(NBREQ, NBREQ.length, address, NBUDPP);
            socket = new DatagramSocket();
            socket.setSoTimeout(200);// 设置接收端UDP等待时间

            socket.send(packet);
            byte[] bytes = new byte[256];
            DatagramPacket receivePacket =
                    new DatagramPacket(bytes, bytes.length);
            socket.receive(receivePacket);
            receivePacket.toString();
        } catch (SocketException e) {
        } catch (UnknownHostException e) {
        } catch (IOException e) {
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * Reverses the four bytes; for example, 0x0501A8C0 becomes 0xC0A80105. The masked parts occupy
     * disjoint bits, so adding them equals OR-ing them, and applying the method twice gives back
     * the input.
     */
    private static int getAdjustedLANAddressValue(int value) {
        return ((value & 0x000000FF) << 24) + ((value & 0x0000FF00) << 8) +
                ((value & 0x00FF0000) >> 8) + (value >> 24 & 0xFF);
    }
}
