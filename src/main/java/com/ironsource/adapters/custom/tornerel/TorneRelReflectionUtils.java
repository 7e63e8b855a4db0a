/*
 * Calls optional TorneRel SDK methods through reflection, so the adapters run whether or not a
 * given SDK build declares them. Callers check with hasApi first, then call invoke with the same
 * name and parameter types.
 */
package com.ironsource.adapters.custom.tornerel;

import android.util.Log;

import java.lang.reflect.Method;

final class TorneRelReflectionUtils {

    private static final String TAG = "TaurusXISAdapter";

    private TorneRelReflectionUtils() {

    }

    static boolean hasApi(Object object, String methodName, Class<?>... parameterTypes) {
        // Null or empty input counts as "no such API" rather than as an error.
        if (object == null || methodName == null || methodName.length() == 0) {
            return false;
        }
        try {
            Class<?> cls = object.getClass();
            // getMethod finds only public methods, including inherited ones, that match the exact
            // parameter types.
            cls.getMethod(methodName, parameterTypes);
            return true;
        } catch (NoSuchMethodException ignored) {

        } catch (Throwable t) {
            Log.d(TAG, "Check api failed: " + object.getClass().getName() + "#" + methodName, t);
        }
        return false;
    }

    static boolean invoke(Object object, String methodName, Class<?>[] parameterTypes, Object... args) {
        if (object == null) {
            return false;
        }
        try {
            Class<?> cls = object.getClass();
            Method method = cls.getMethod(methodName, parameterTypes);
            // An exception thrown by the target method arrives wrapped in
            // InvocationTargetException, is caught and logged below, and leads to a false return.
            method.invoke(object, args);
            return true;
        } catch (NoSuchMethodException ignored) {

        } catch (Throwable t) {
            Log.d(TAG, "Invoke api failed: " + object.getClass().getName() + "#" + methodName, t);
        }
        return false;
    }
}
