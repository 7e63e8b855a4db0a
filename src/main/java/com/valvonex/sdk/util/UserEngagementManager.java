/*
 * Sensors are registered once, by init: every recognised continuous sensor, plus trigger sensors
 * that re-arm after each firing. Their readings are throttled per type and stored in a bounded
 * queue per type. getLatestData takes the newest stored reading of each type, adds /proc/meminfo
 * figures and the last location, and format turns that list into a JSON string. One shared
 * instance, created lazily by getInstance, holds all of this state.
 */
package com.valvonex.sdk.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.location.Location;

import com.valvonex.sdk.model.SensorData;
import com.valvonex.sdk.model.SensorType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Samples the device's sensors every Config.getSensorSamplingInterval() ms, keeping the last few
 * readings of each, and adds memory figures and the last location when an ad request asks for them.
 */
public class UserEngagementManager implements SensorEventListener {
    private static final String LOG_TAG = "UserEngagementManager";
    /**
     * Capacity given to each sensor type's queue.
     */
    private static final int SAMPLES_KEPT = 10;

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static UserEngagementManager instance;

    /**
     * Concurrent maps, because sensor callbacks write to them while an ad request may be reading
     * the samples.
     */
    private final Map<SensorType, FixedSizeQueue<SensorData>> samples = new ConcurrentHashMap<>();
    /**
     * Time in ms of the last kept reading for each type; onSensorChanged uses it to drop readings
     * that arrive too soon.
     */
    private final Map<SensorType, Long> lastSampleTime = new ConcurrentHashMap<>();
    /**
     * Application context; it is non-null once init has run, so it also marks init as done.
     */
    private Context context;

    public static synchronized UserEngagementManager getInstance() {
        if (instance == null) {
            instance = new UserEngagementManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        // Only the first call does anything. The context is set before the sensor-manager check,
        // so a device without a sensor manager is not retried either.
        if (this.context != null) {
            return;
        }
        // Keeps the application context, so a short-lived activity is not retained.
        this.context = context.getApplicationContext();
        final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        // The interval is in ms but the API takes microseconds, so an interval of 200 ms becomes
        // 200000 µs.
        int samplingPeriodUs = (int) (Config.getSensorSamplingInterval() * 1000);
        for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
            SensorType sensorType = SensorType.findByHardwareId(sensor.getType());
            // One-shot trigger sensors are skipped here; the loop below arms them with
            // requestTriggerSensor.
            if (sensorType != null && !sensorType.isTriggerSensor()) {
                sensorManager.registerListener(this, sensor, samplingPeriodUs);
            }
        }
        // Only the default sensor of each trigger type is armed.
        for (SensorType sensorType : SensorType.findTriggerSensors()) {
            final Sensor sensor = sensorManager.getDefaultSensor(sensorType.getHardwareId());
            if (sensor != null) {
                sensorManager.requestTriggerSensor(new TriggerEventListener() {
                    @Override
                    public void onTrigger(TriggerEvent event) {
                        // Copies the values, so the stored reading does not share the event's
                        // array.
                        record(new SensorData(SensorType.findByHardwareId(event.sensor.getType()), event.values.clone()));
                        // A trigger sensor disarms after firing; arm it again.
                        sensorManager.requestTriggerSensor(this, sensor);
                    }
                }, sensor);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorType sensorType = SensorType.findByHardwareId(event.sensor.getType());
        if (sensorType == null) {
            return;
        }
        long now = System.currentTimeMillis();
        Long last = lastSampleTime.get(sensorType);
        // The requested rate is only a hint to the system, so readings closer than the interval to
        // the last kept one are dropped. With 200 ms and a reading kept at 1000, a reading at 1150
        // is dropped and one at 1200 is kept.
        if (last != null && now - last < Config.getSensorSamplingInterval()) {
            return;
        }
        lastSampleTime.put(sensorType, now);
        record(new SensorData(sensorType, event.values.clone()));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * A type's first reading creates its queue with SAMPLES_KEPT capacity; later readings go into
     * that same queue.
     */
    private void record(SensorData sensorData) {
        FixedSizeQueue<SensorData> queue = samples.get(sensorData.getSensorType());
        if (queue == null) {
            queue = new FixedSizeQueue<>(SAMPLES_KEPT);
            samples.put(sensorData.getSensorType(), queue);
        }
        queue.add(sensorData);
    }

    /**
     * @return the newest reading of each sensor, the memory figures and, unless suppressed, the
     * last location
     */
    public List<SensorData> getLatestData(boolean locationSuppressed) {
        List<SensorData> data = new ArrayList<>();
        for (FixedSizeQueue<SensorData> queue : samples.values()) {
            // Index 0 from the tail is taken as the newest reading; types with nothing stored
            // there are skipped.
            SensorData latest = queue.getFromTail(0);
            if (latest != null) {
                data.add(latest);
            }
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // A /proc/meminfo line looks like "MemTotal:  2048 kB". The text before the colon
                // picks the memory type and the trimmed rest, "2048 kB", becomes its value. A
                // colon at index 0 or no colon at all skips the line.
                SensorType sensorType = colon > 0 ? SensorType.findMemSensorTypeByKey(line.substring(0, colon)) : null;
                if (sensorType != null) {
                    data.add(new SensorData(sensorType, line.substring(colon + 1).trim()));
                }
            }
        } catch (Exception e) {
            // A read failure only leaves out the memory figures; sensor and location data are
            // still returned.
            Vlog.d(LOG_TAG, "Memory info not available: " + e);
        }
        // Location is added only when the caller does not suppress it and init has already set the
        // context.
        if (!locationSuppressed && context != null) {
            Location location = LocationManager.getLastLocation(context);
            if (location != null) {
                data.add(new SensorData(SensorType.LOCATION_LATITUDE, location.getLatitude()));
                data.add(new SensorData(SensorType.LOCATION_LONGITUDE, location.getLongitude()));
                data.add(new SensorData(SensorType.LOCATION_ACCURACY, location.getAccuracy()));
                data.add(new SensorData(SensorType.LOCATION_PROVIDER, location.getProvider()));
            }
        }
        return data;
    }

    /** @return the data as JSON: each sensor's id mapped to its values */
    public static String format(List<SensorData> data) {
        JSONObject json = new JSONObject();
        for (SensorData sensorData : data) {
            try {
                JSONArray values = new JSONArray();
                for (Object value : sensorData.getValues()) {
                    values.put(value);
                }
                // Each entry's values become a JSON array under its type id. A later entry with
                // the same id replaces an earlier one, and an empty list yields "{}".
                json.put(sensorData.getSensorType().getId(), values);
            } catch (Exception e) {
                // An entry that fails to convert is skipped, and the remaining entries are still
                // written.
                Vlog.d(LOG_TAG, "Skipping sensor data: " + e);
            }
        }
        return json.toString();
    }
}
