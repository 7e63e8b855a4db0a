/*
 * Carries what is needed to create and run one custom ad event: a class name, a data string for
 * that class, three tracking URL lists, an optional AdEngine, timing values and the ad size.
 * CustomEventConfigFactory builds instances, and CustomEventFactory later reads the class name and
 * data to create the event by reflection. equals compares most fields by value, and hashCode uses
 * a subset of those fields.
 */
package com.valvonex.sdk.customevent;

import com.valvonex.sdk.ad.AdEngine;
import com.valvonex.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CustomEventConfig {
    private String className = null;
    private String data = null;
    /**
     * Each list is created here and filled in the constructor by copying the caller's entries, so
     * later changes to the caller's list do not reach it. The getters return these same list
     * objects, so a caller that modifies one changes this config.
     */
    private List<String> adRequestedTrackingUrlList = new ArrayList<>();
    private List<String> adReceivedTrackingUrlList = new ArrayList<>();
    private List<String> adUsedTrackingUrlList = new ArrayList<>();
    private boolean isMediatedAd = false;
    private AdEngine adEngine = null;
    /**
     * The constructor does not set the request token, expiration time or passback timeout. They
     * start as null or 0 and change only through their setters.
     */
    private String requestToken = null;
    private long expirationTime = 0;
    private long customJsPassbackTimeout = 0;
    /**
     * The only constructor assigns this field, so this initial value is replaced on every
     * instance.
     */
    private long loadCustomEventTimeout = 6000; // 6 seconds
    private double adWidth;
    private double adHeight;

    public CustomEventConfig(String className,
                             String data,
                             List<String> requestedTrackingUrlList,
                             List<String> receivedTrackingUrlList,
                             List<String> usedTrackingUrlList,
                             AdEngine adEngine,
                             long loadCustomEventTimeout,
                             double adWidth,
                             double adHeight) {
        this.className = className;
        this.data = data;
        // addAll throws NullPointerException for a null list argument, so callers must pass an
        // empty list for any tracking type they lack.
        this.adRequestedTrackingUrlList.addAll(requestedTrackingUrlList);
        this.adReceivedTrackingUrlList.addAll(receivedTrackingUrlList);
        this.adUsedTrackingUrlList.addAll(usedTrackingUrlList);
        this.adEngine = adEngine;
        this.loadCustomEventTimeout = loadCustomEventTimeout;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List<String> getAdRequestedTrackingUrlList() {
        return adRequestedTrackingUrlList;
    }

    public List<String> getAdReceivedTrackingUrlList() {
        return adReceivedTrackingUrlList;
    }

    public List<String> getAdUsedTrackingUrlList() {
        return adUsedTrackingUrlList;
    }

    public AdEngine getAdEngine() {
        return adEngine;
    }

    public String getRequestToken() {
        return requestToken;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public long getCustomJsPassbackTimeout() {
        return customJsPassbackTimeout;
    }

    public void setCustomJsPassbackTimeout(long customJsPassbackTimeout) {
        this.customJsPassbackTimeout = customJsPassbackTimeout;
    }

    public long getLoadCustomEventTimeout() {
        return loadCustomEventTimeout;
    }

    public void setLoadCustomEventTimeout(long loadCustomEventTimeout) {
        this.loadCustomEventTimeout = loadCustomEventTimeout;
    }

    public double getAdWidth() {
        return adWidth;
    }

    public void setAdWidth(double adWidth) {
        this.adWidth = adWidth;
    }

    public double getAdHeight() {
        return adHeight;
    }

    public void setAdHeight(double adHeight) {
        this.adHeight = adHeight;
    }

    /**
     * Compares the flag, the three timing values, the name, the data, the three tracking lists and
     * the request token. adEngine, adWidth and adHeight are left out, so configs that differ only
     * in engine or size are equal.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CustomEventConfig that = (CustomEventConfig) o;
        return isMediatedAd == that.isMediatedAd &&
                expirationTime == that.expirationTime &&
                customJsPassbackTimeout == that.customJsPassbackTimeout &&
                loadCustomEventTimeout == that.loadCustomEventTimeout &&
                Util.objectEquals(className, that.className) &&
                Util.objectEquals(data, that.data) &&
                Util.objectEquals(adRequestedTrackingUrlList, that.adRequestedTrackingUrlList) &&
                Util.objectEquals(adReceivedTrackingUrlList, that.adReceivedTrackingUrlList) &&
                Util.objectEquals(adUsedTrackingUrlList, that.adUsedTrackingUrlList) &&
                Util.objectEquals(requestToken, that.requestToken);
    }

    /**
     * Mixes only className and data, both of which equals also compares, so equal configs hash
     * alike. For className "A" and data null the result is 31 * (31 * 7 + 65) + 0 = 31 * 282 =
     * 8742.
     */
    @Override
    public int hashCode() {
        int result = 7;
        result = 31 * result + (className == null ? 0 : className.hashCode());
        result = 31 * result + (data == null ? 0 : data.hashCode());
        return result;
    }
}
