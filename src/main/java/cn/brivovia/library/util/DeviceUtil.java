/*
 * Each getter asks one source on its own: TelephonyManager and WifiManager for identifiers, sysfs
 * and /proc for CPU and RAM, StatFs for storage, NetworkInterface for the IP address, and
 * ActivityManager and WindowManager for memory and screen. The identifier getters turn a null
 * value or a SecurityException into "". The file and StatFs readers turn read or parse failures
 * into 0.
 */
package cn.brivovia.library.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Facts about the device. Identifiers the system withholds (no permission) are "".
 * Sizes are in bytes, the CPU frequency in kHz.
 */
public class DeviceUtil {

    public static String getImei(Context context) {
        try {
            // getDeviceId needs phone-state permission; without it the call throws the
            // SecurityException caught below.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // A null connection info or null address both become "".
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }

    public static int getCpuCores() {
        // This is the number of processors the VM can use right now, which can be lower than the
        // number of cores on the chip.
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The first CPU's highest frequency in kHz, 0 when the system doesn't tell it.
     */
    public static long getCpuFrequency() {
        String value = readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        try {
            // trim strips the trailing newline. Example: "1800000" gives 1800000 kHz, which is 1.8
            // GHz.
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * MemTotal of /proc/meminfo in bytes, 0 when it can't be read.
     */
    public static long getTotalRam() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Example: "MemTotal:        3882412 kB" gives parts[0] = "3882412", and
                    // 3882412 * 1024 = 3975589888 bytes.
                    String[] parts = line.substring("MemTotal:".length()).trim().split("\\s+");
                    return Long.parseLong(parts[0]) * 1024L;
                }
            }
        } catch (IOException e) {
            return 0;
        } catch (NumberFormatException e) {
            return 0;
        } finally {
            IoUtil.closeQuietly(reader);
        }
        // Reached when the file has no MemTotal line.
        return 0;
    }

    public static long getExternalStorageSize() {
        return getTotalSize(Environment.getExternalStorageDirectory());
    }

    public static long getInternalStorageSize() {
        return getTotalSize(Environment.getDataDirectory());
    }

    public static long getTotalStorageSize() {
        return getExternalStorageSize() + getInternalStorageSize();
    }

    /**
     * The first IPv4 address of an interface that is up and not the loopback, "" when there is none.
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces are visited in the order the system lists them, so when several are up,
            // which address is returned depends on that order.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped, and so is any loopback address found on an
                    // interface that isn't itself marked as loopback.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            return "";
        }
        return "";
    }

    public static long getTotalMemory(Context context) {
        // Total RAM as ActivityManager reports it, in bytes; a separate source from the
        // /proc/meminfo reading in getTotalRam.
        return getMemoryInfo(context).totalMem;
    }

    public static long getFreeMemory(Context context) {
        return getMemoryInfo(context).availMem;
    }

    public static int getRealScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    public static int getRealScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    private static long getTotalSize(File path) {
        try {
            StatFs statFs = new StatFs(path.getPath());
            // Capacity, not free space: block count times block size. For example, 1000000 blocks
            // of 4096 bytes give 4096000000.
            return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    private static String readFirstLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            // Only the first line is read. An empty file gives null, which getCpuFrequency maps to
            // 0.
            return reader.readLine();
        } catch (IOException e) {
            return null;
        } finally {
            IoUtil.closeQuietly(reader);
        }
    }
}
