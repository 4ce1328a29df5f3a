package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Reads the CPU temperature (the highest thermal zone of the kernel) and the battery temperature,
 * both in °C, off the main thread, and hands them to the callback on the main thread. A reading
 * that can't be made is -1.
 */
public final class CpuThermalReader {

    public interface TemperatureCallback {
        void onValuesReceived(float cpuTemperature, float batteryTemperature);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    public CpuThermalReader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void readTemperature(TemperatureCallback callback) {
        cancelled = false;
        new Thread(() -> {
            float cpu = readCpuTemperature();
            float battery = readBatteryTemperature();
            mainHandler.post(() -> {
                if (!cancelled) {
                    callback.onValuesReceived(cpu, battery);
                }
            });
        }, "CpuThermalReader").start();
    }

    /** Drops the reading in progress. */
    public void cancel() {
        cancelled = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private static float readCpuTemperature() {
        float highest = -1f;
        File[] zones = new File("/sys/class/thermal").listFiles((dir, name) -> name.startsWith("thermal_zone"));
        if (zones == null) {
            return highest;
        }
        for (File zone : zones) {
            try (BufferedReader reader = new BufferedReader(new FileReader(new File(zone, "temp")))) {
                float value = Float.parseFloat(reader.readLine().trim());
                // Zones report millidegrees, a few report degrees.
                highest = Math.max(highest, value > 1000 ? value / 1000f : value);
            } catch (Exception ignored) {
            }
        }
        return highest;
    }

    private float readBatteryTemperature() {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null || !battery.hasExtra(BatteryManager.EXTRA_TEMPERATURE)) {
            return -1f;
        }
        return battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }
}
