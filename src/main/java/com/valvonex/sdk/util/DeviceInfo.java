/*
 * Collects static device and app facts: build fields at class load, and package name, version
 * code, carrier and advertising info during init. init runs only once per process. It reads
 * package data on the calling thread, then runs a background task that fetches the advertising ID
 * and limit-ad-tracking flag by reflection, reads the network operator name, and schedules a
 * shared Timer to refresh the advertising info every minute. If the reflective lookup ever fails,
 * the timer is canceled and dropped, stopping all later refreshes.
 */
package com.valvonex.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.valvonex.sdk.exception.ValvonexException;
import com.valvonex.sdk.task.BackgroundTask;
import com.valvonex.sdk.task.TaskResult;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class DeviceInfo {
    private static final String LOG_TAG = "DeviceInfo";
    /**
     * One minute, used both as the timer period and as the minimum gap between refresh attempts.
     */
    private static final long ADVERTISING_INFO_RETRIEVAL_INTERVAL = 1000 * 60;
    private static String manufacturer = Build.MANUFACTURER;
    private static String model = Build.MODEL;
    private static String os = "Android";
    private static String osVersion = Build.VERSION.RELEASE;
    private static String carrier = null;

    private static String adid = null;
    private static Boolean isLimitAdTrackingEnabled = null;
    /**
     * Static and never recreated: once refreshAdvertisingInfo cancels and nulls it, no periodic
     * refresh can be scheduled again.
     */
    private static Timer timer = new Timer();
    /**
     * Starts at 0, so the first refresh is never skipped by the interval check.
     */
    private static AtomicLong lastAdvertisingInfoAttemptTime = new AtomicLong(0L);
    private static AtomicBoolean hasInitialized = new AtomicBoolean(false);
    private static String packageName = null;
    private static Long appVersionCode = null;

    public static void init(final Context context) {
        // getAndSet lets only the first call proceed; a concurrent second call returns at once,
        // even while the first is still working.
        if (hasInitialized.getAndSet(true)) {
            Vlog.v(LOG_TAG,"DeviceInfo was previously initialized.  Skip re-initialization.");
            return;
        }

        try {
            packageName = context.getApplicationContext().getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // API 28 and up provides the full 64-bit version code; older releases have only the
            // int field, widened here.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                appVersionCode = packageInfo.getLongVersionCode();
            } else {
                appVersionCode = (long) packageInfo.versionCode;
            }
        } catch (Exception e) {
            Vlog.i(LOG_TAG, "Exception getting package name or version: " + e.toString());
        }

        BackgroundTask<Void> task = new BackgroundTask<Void>("DeviceInfo_init") {
            @Override
            protected void doWork() throws ValvonexException {
                refreshAdvertisingInfo(context);

                carrier = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();

                // refreshAdvertisingInfo above may already have nulled the timer after a failed
                // lookup, in which case no periodic refresh is scheduled.
                if (DeviceInfo.timer != null) {
                    // Schedule periodic advertising info refresh
                    DeviceInfo.timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            refreshAdvertisingInfo(context);
                        }
                    }, ADVERTISING_INFO_RETRIEVAL_INTERVAL, ADVERTISING_INFO_RETRIEVAL_INTERVAL);
                }

                setResult(TaskResult.ok((Void) null));
            }
        };
        task.run();
        task.waitForResult();
    }

    public static String getManufacturer() {
        return manufacturer;
    }

    public static String getModel() {
        return model;
    }

    public static String getOs() {
        return os;
    }

    public static String getOsVersion() {
        return osVersion;
    }

    public static String getCarrier() {
        return carrier;
    }

    public static String getAdid() {
        return adid;
    }

    public static void setAdid(String adid_) {
        adid = adid_;
    }

    public static boolean getIsLimitAdTrackingEnabled() {
        // An unknown flag counts as limited tracking, so before any successful lookup this returns
        // true.
        return isLimitAdTrackingEnabled == null ? true : isLimitAdTrackingEnabled;
    }

    public static void setIsLimitAdTrackingEnabled(Boolean isLimitAdTrackingEnabled_) {
        isLimitAdTrackingEnabled = isLimitAdTrackingEnabled_;
    }

    public static boolean supportsSendSms(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean supportsCallPhone(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean supportsReadAndWriteCalendar(Context context) {
        int readCalendarPermission = ActivityCompat.checkSelfPermission(
                context, Manifest.permission.READ_CALENDAR);
        int writeCalendarPermission = ActivityCompat.checkSelfPermission(
                context, Manifest.permission.WRITE_CALENDAR);

        // Both calendar permissions must be granted; either one alone gives false.
        return readCalendarPermission == PackageManager.PERMISSION_GRANTED &&
                writeCalendarPermission == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean supportsWriteExternalStorage(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static Long getAppVersionCode() {
        return appVersionCode;
    }

    private static void refreshAdvertisingInfo(Context context) {
        Object info = null;
        long lastAttemptTime = lastAdvertisingInfoAttemptTime.get();

        // Skips attempts made less than 59999 ms after the previous one; the one-millisecond slack
        // lets a timer firing at exactly 60000 ms still pass. Example: last attempt at 1000 and a
        // check at 61000 gives 60000, which proceeds.
        if (System.currentTimeMillis() - lastAttemptTime < ADVERTISING_INFO_RETRIEVAL_INTERVAL - 1) {
            Vlog.v(LOG_TAG, "Advertising info retrieved too frequently.  Skipping current attempt.");
            return;
        }

        // Recorded before the lookup, so a failing attempt also counts toward the interval.
        lastAdvertisingInfoAttemptTime.set(System.currentTimeMillis());

        // Use reflection to try to get advertising info without forcing a dependency on google
        // play services.  If the library is available, we'll get the info.  Otherwise we'll log
        // and gracefully continue.
        try{
            Class AdvertisingIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdvertisingIdInfo = AdvertisingIdClient.getMethod("getAdvertisingIdInfo", Context.class);
            // Invoked as a static method, hence the null target.
            Object info2 = getAdvertisingIdInfo.invoke(null, context);
            info = info2;

            Class Info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
            Method getId = Info.getMethod("getId");
            Method isLatEnabled = Info.getMethod("isLimitAdTrackingEnabled");

            adid = (String) getId.invoke(info);
            Vlog.h(LOG_TAG,"Retrieved adid is " + adid);
            isLimitAdTrackingEnabled = (Boolean) isLatEnabled.invoke(info);
            Vlog.h(LOG_TAG,"Retrieved isLimitAdTrackingEnabled is " + isLimitAdTrackingEnabled);
        } catch (Exception e) {
            Vlog.i(LOG_TAG, "Unable to get advertising info: " + e.toString() +
                    ".  Stopping further attempts.");

            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }
}
