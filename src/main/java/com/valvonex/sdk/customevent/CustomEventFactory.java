/*
 * Creates custom event objects by reflection from a config's class name. Each typed getter
 * delegates to one shared lookup with its own AdType and casts the result, so a class that does
 * not implement the requested interface fails with ClassCastException.
 */
package com.valvonex.sdk.customevent;

import com.valvonex.sdk.ad.AdType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CustomEventFactory {

    public static CustomEventBanner getCustomEventBanner(CustomEventConfig customEventConfig) throws ClassNotFoundException,
            NoSuchMethodException,
            InvocationTargetException,
            IllegalAccessException {

        return (CustomEventBanner) getCustomEvent(customEventConfig, AdType.BANNER);
    }

    public static CustomEventInterstitial getCustomEventInterstitial(CustomEventConfig customEventConfig) throws ClassNotFoundException,
            NoSuchMethodException,
            InvocationTargetException,
            IllegalAccessException {

        return (CustomEventInterstitial) getCustomEvent(customEventConfig, AdType.INTERSTITIAL);
    }

    public static CustomEventDigitalAudio getCustomEventDigitalAudio(CustomEventConfig customEventConfig) throws ClassNotFoundException,
            NoSuchMethodException,
            InvocationTargetException,
            IllegalAccessException {

        return (CustomEventDigitalAudio) getCustomEvent(customEventConfig, AdType.DIGITAL_AUDIO);
    }

    private static CustomEvent getCustomEvent(CustomEventConfig customEventConfig, AdType adType) throws ClassNotFoundException,
            NoSuchMethodException,
            InvocationTargetException,
            IllegalAccessException {

        // Class.forName throws ClassNotFoundException for an unknown name, and that exception
        // reaches the caller.
        Class<?> klass = Class.forName(customEventConfig.getClassName());
        if (klass != null) {
            try {
                // getMethod finds only public methods, and invoke with a null receiver requires
                // getInstance to be static. The two-argument form receives the ad type as well as
                // the data string.
                Method method = klass.getMethod("getInstance", AdType.class, String.class);
                return (CustomEvent) method.invoke(null, adType, customEventConfig.getData());
            } catch (NoSuchMethodException e) {

                // fall back to a getInstance that takes only the data string
                Method method = klass.getMethod("getInstance", String.class);
                // When this one-argument form is also missing, the getMethod call just above
                // throws NoSuchMethodException outside the try, and it reaches the caller.
                return (CustomEvent) method.invoke(null, customEventConfig.getData());
            }
        }

        return null;
    }
}
