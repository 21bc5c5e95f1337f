package com.meltezo.stepcounter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts today's steps from the device's step sensor while something is bound to it, and keeps
 * the count across restarts of the service for the rest of the day.
 * With TYPE_STEP_COUNTER (steps since boot) today's count is the counter minus its value at the
 * day's first reading; a counter that goes back (the device rebooted) restarts from the count so
 * far. Without it, each TYPE_STEP_DETECTOR event is one step. Without either, the count stays 0.
 */
public class TodayStepService extends Service implements SensorEventListener {

    private static final String PREF_NAME = "today_step";
    private static final String KEY_DATE = "date";
    private static final String KEY_STEPS = "steps";
    /** The counter value that today's steps are measured from; -1 before the day's first reading. */
    private static final String KEY_BASE = "counter_base";

    private SensorManager sensorManager;
    private SharedPreferences prefs;
    private int todaySteps;
    private long counterBase;

    private final StepCounterBinder.Stub binder = new StepCounterBinder.Stub() {
        @Override
        public int getTodaySteps() {
            synchronized (TodayStepService.this) {
                checkNewDay();
                return todaySteps;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        todaySteps = prefs.getInt(KEY_STEPS, 0);
        counterBase = prefs.getLong(KEY_BASE, -1);
        checkNewDay();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor counter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            Sensor detector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            if (counter != null) {
                sensorManager.registerListener(this, counter, SensorManager.SENSOR_DELAY_NORMAL);
            } else if (detector != null) {
                sensorManager.registerListener(this, detector, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        super.onDestroy();
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        checkNewDay();
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            long counter = (long) event.values[0];
            if (counterBase == -1 || counter - counterBase < todaySteps) {
                counterBase = counter - todaySteps;
            }
            todaySteps = (int) (counter - counterBase);
        } else if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            todaySteps++;
        }
        save();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * On the first reading of a new day the count starts from 0 again.
     */
    private void checkNewDay() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (!today.equals(prefs.getString(KEY_DATE, null))) {
            todaySteps = 0;
            counterBase = -1;
            prefs.edit().putString(KEY_DATE, today).apply();
            save();
        }
    }

    private void save() {
        prefs.edit().putInt(KEY_STEPS, todaySteps).putLong(KEY_BASE, counterBase).apply();
    }
}
