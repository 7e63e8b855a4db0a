/*
 * Looks up and calls public methods by name through Java reflection, so an API that may be missing
 * at runtime can be checked and used without a compile-time link. hasApi only checks that a method
 * exists, invoke calls a method on an instance, and invokeStatic loads a class by name and calls a
 * static method. Each returns a boolean and catches every failure instead of throwing.
 */
package com.applovin.mediation.adapters.tornerel;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * File-scope :
 * 用反射方式访问 TaurusXSDK
 */
public final class TorneRelReflectionUtils {
    private static final String TAG = "TorneRelMediationAdapter";

    private TorneRelReflectionUtils() {
    }

    /**
     * getMethod matches only public methods, inherited ones included, with exactly these parameter
     * types. A missing method is an expected result and returns false without logging; any other
     * Throwable is logged at debug level.
     */
    public static boolean hasApi(Object target, String methodName, Class<?>... parameterTypes) {
        if (target == null || methodName == null || methodName.length() == 0) {
            return false;
        }

        try {
            target.getClass().getMethod(methodName, parameterTypes);
            return true;
        } catch (NoSuchMethodException noSuchMethodException) {
            return false;
        } catch (Throwable throwable) {
            Log.d(TAG, "Check api failed: " + target.getClass().getName() + "#" + methodName, throwable);
            return false;
        }
    }

    public static boolean invoke(Object target, String methodName, Class<?>[] parameterTypes, Object... args) {
        if (target == null) {
            return false;
        }

        try {
            Method method = target.getClass().getMethod(methodName, parameterTypes);
            // The return value is discarded, so true only means the call finished. An exception
            // thrown inside the target arrives wrapped in InvocationTargetException and is logged
            // below.
            method.invoke(target, args);
            return true;
        } catch (NoSuchMethodException noSuchMethodException) {
            return false;
        } catch (Throwable throwable) {
            Log.d(TAG, "Invoke api failed: " + target.getClass().getName() + "#" + methodName, throwable);
            return false;
        }
    }

    public static boolean invokeStatic(String className, String methodName, Class<?>[] parameterTypes, Object... args) {
        if (className == null || className.length() == 0 || methodName == null || methodName.length() == 0) {
            return false;
        }

        try {
            // Class.forName loads and initializes the class; a missing class or method returns
            // false without logging.
            Class<?> targetClass = Class.forName(className);
            Method method = targetClass.getMethod(methodName, parameterTypes);
            method.invoke(null, args);
            return true;
        } catch (ClassNotFoundException | NoSuchMethodException ignored) {
            return false;
        } catch (Throwable throwable) {
            Log.d(TAG, "Invoke static api failed: " + className + "#" + methodName, throwable);
            return false;
        }
    }
}
