/*
 * Holds the pieces of a video ad: the media URL, the tracker events, the click-through target, an
 * optional end card with its own click-through, and a sound flag. Every field starts null except
 * the tracker list, which starts empty, and isSoundOn, which starts false. All fields are filled
 * through setters.
 */
package com.valvonex.sdk.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Vast {
    private Uri videoUrl;
    private List<VastTrackerEvent> trackerEventList = new ArrayList<>();
    private Uri videoClickthroughUrl;
    private Uri endCardUrl;
    private Uri endCardClickthroughUrl;
    private Boolean isSoundOn = false;

    public Uri getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(Uri videoUrl) {
        this.videoUrl = videoUrl;
    }

    public List<VastTrackerEvent> getTrackerEventList() {
        // Returns the live list, so adding events to it changes this object.
        return trackerEventList;
    }

    /**
     * Replaces the list reference outright. Passing null here makes getTrackerEventList return
     * null.
     */
    public void setTrackerEventList(List<VastTrackerEvent> trackerEventList) {
        this.trackerEventList = trackerEventList;
    }

    public Uri getVideoClickthroughUrl() {
        return videoClickthroughUrl;
    }

    public void setVideoClickthroughUrl(Uri videoClickthroughUrl) {
        this.videoClickthroughUrl = videoClickthroughUrl;
    }

    public Uri getEndCardUrl() {
        return endCardUrl;
    }

    public void setEndCardUrl(Uri endCardUrl) {
        this.endCardUrl = endCardUrl;
    }

    public Uri getEndCardClickthroughUrl() {
        return endCardClickthroughUrl;
    }

    public void setEndCardClickthroughUrl(Uri endCardClickthroughUrl) {
        this.endCardClickthroughUrl = endCardClickthroughUrl;
    }

    public Boolean getIsSoundOn() {
        return isSoundOn;
    }

    /**
     * The flag is a boxed Boolean and accepts null, so callers that unbox getIsSoundOn must handle
     * a null value.
     */
    public void setIsSoundOn(Boolean isSoundOn) {
        this.isSoundOn = isSoundOn;
    }
}
