/*
 * Holds the device status reply as read-only values. No setter or constructor exists, so the
 * fields are filled from outside these methods. Any field never filled keeps 0 or null, so callers
 * should null-check uptime, network and both lists before use.
 */
package com.renlalia.wanyoucloud.renlalia.bean;

import java.util.List;

/**
 * Reply of deviceBaseinfo/getOtherInfo: the device's running state.
 */
public class DeviceOtherInfoBean {
    private int cpu;
    private int memory;
    /**
     * Uptime split into parts; a reader has to combine days, hours, minutes and seconds itself.
     */
    private UptimeBean uptime;
    private NetworkBean network;
    private String labelSystemStatus;
    private String fanStatus;
    private List<DiskInfoBean> diskInfo;
    private List<OnlineUserBean> onlineuser;

    public int getCpu() {
        return cpu;
    }

    public int getMemory() {
        return memory;
    }

    public UptimeBean getUptime() {
        return uptime;
    }

    public NetworkBean getNetwork() {
        return network;
    }

    public String getLabelSystemStatus() {
        return labelSystemStatus;
    }

    public String getFanStatus() {
        return fanStatus;
    }

    public List<DiskInfoBean> getDiskInfo() {
        return diskInfo;
    }

    public List<OnlineUserBean> getOnlineuser() {
        return onlineuser;
    }

    public static class UptimeBean {
        private int days;
        private int hours;
        private int minutes;
        /**
         * Unlike the other parts this is a double, so it can carry a fraction of a second.
         */
        private double seconds;

        public int getDays() {
            return days;
        }

        public int getHours() {
            return hours;
        }

        public int getMinutes() {
            return minutes;
        }

        public double getSeconds() {
            return seconds;
        }
    }

    /**
     * Each speed is a pair of strings, a value and its unit, e.g. outSpeedVal with outSpeedUnit.
     * Nothing here parses or converts them, so they are shown or compared only as text.
     */
    public static class NetworkBean {
        private String outSpeedVal;
        private String outSpeedUnit;
        private String inputSpeedVal;
        private String inputSpeedUnit;

        public String getOutSpeedVal() {
            return outSpeedVal;
        }

        public String getOutSpeedUnit() {
            return outSpeedUnit;
        }

        public String getInputSpeedVal() {
            return inputSpeedVal;
        }

        public String getInputSpeedUnit() {
            return inputSpeedUnit;
        }
    }

    public static class DiskInfoBean {
        private String name;
        /**
         * The temperature is kept as text, as received, not as a number.
         */
        private String temp;

        public String getName() {
            return name;
        }

        public String getTemp() {
            return temp;
        }
    }

    /**
     * A user currently online, identified by name and mobile number strings.
     */
    public static class OnlineUserBean {
        private String username;
        private String mobile;

        public String getUsername() {
            return username;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
