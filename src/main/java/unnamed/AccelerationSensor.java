package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Acceleration of the device for sport mode, in g, without gravity. Gravity (with the tilt of the
 * mount) is measured by a calibration while the device is still: every sample after
 * startCalibration() is averaged into it, and later samples are measured against it.
 */
public class AccelerationSensor implements SensorEventListener {

    private final SensorManager sensorManager;
    private final Sensor sensor;
    private final int samplingPeriodUs;
    private final float[] gravity = {0.0F, 0.0F, 0.0F};
    private int calibrationSamples = 0;
    private volatile long calibrationStartMillis = Long.MAX_VALUE;
    private volatile double acceleration = 0.0;
    private boolean registered = false;
    private volatile boolean paused = false;

    /**
     * @param samplingPeriodMs time between samples in milliseconds
     */
    public AccelerationSensor(Context context, int samplingPeriodMs) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
        samplingPeriodUs = samplingPeriodMs * 1000;
    }

    public boolean isAvailable() {
        return sensor != null;
    }

    public void register() {
        paused = false;
        if (!registered && sensor != null) {
            registered = sensorManager.registerListener(this, sensor, samplingPeriodUs);
        }
    }

    public void unregister() {
        paused = false;
        if (registered) {
            sensorManager.unregisterListener(this);
            registered = false;
        }
        calibrationStartMillis = Long.MAX_VALUE;
        calibrationSamples = 0;
        acceleration = 0.0;
    }

    /** While paused, samples are ignored but the listener and the calibration are kept. */
    public void pause(boolean pause) {
        paused = pause;
    }

    public void startCalibration() {
        calibrationSamples = 0;
        gravity[0] = 0.0F;
        gravity[1] = 0.0F;
        gravity[2] = 0.0F;
        calibrationStartMillis = System.currentTimeMillis();
    }

    /**
     * Milliseconds since startCalibration(), counted from the first sample; Long.MAX_VALUE when
     * the calibration has not started.
     */
    public long getCalibrationTime() {
        long start = calibrationStartMillis;
        if (start == Long.MAX_VALUE) {
            return Long.MAX_VALUE;
        }
        return calibrationSamples == 0 ? 0L : System.currentTimeMillis() - start;
    }

    /** Current acceleration without gravity, in g. */
    public double getAcceleration() {
        return acceleration;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (paused || calibrationStartMillis == Long.MAX_VALUE) {
            return;
        }
        float[] v = event.values;
        // Samples of the first 100 ms after the calibration start make the gravity average.
        if (calibrationSamples == 0 || System.currentTimeMillis() - calibrationStartMillis < 100L) {
            calibrationSamples++;
            for (int i = 0; i < 3; i++) {
                gravity[i] += (v[i] - gravity[i]) / calibrationSamples;
            }
            acceleration = 0.0;
            return;
        }
        double x = v[0] - gravity[0];
        double y = v[1] - gravity[1];
        double z = v[2] - gravity[2];
        acceleration = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
