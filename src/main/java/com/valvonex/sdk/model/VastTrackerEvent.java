package com.valvonex.sdk.model;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracker URLs to hit once playback reaches a fraction of the video (0 start, 0.25 ... 1 complete).
 */
public class VastTrackerEvent {
    private final float offsetPct;
    private final List<String> urlList = new ArrayList<>();

    /**
     * @throws NullPointerException when urls is null (the group is absent)
     * @throws JSONException        when an entry is not a string
     */
    public VastTrackerEvent(float offsetPct, JSONArray urls) throws JSONException {
        this.offsetPct = offsetPct;
        for (int i = 0; i < urls.length(); i++) {
            urlList.add(urls.getString(i));
        }
    }

    public float getOffsetPct() {
        return offsetPct;
    }

    public List<String> getUrlList() {
        return urlList;
    }
}
