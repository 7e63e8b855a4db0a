// Stand-in for the IAB OM SDK partner build (com.iab.omid.library.vrtcal; not served): records what it is told.
package com.iab.omid.library.vrtcal.adsession;

import android.view.View;

import com.iab.omid.library.vrtcal.Omid;

import java.util.ArrayList;
import java.util.List;

/**
 * Each session only records calls: events go as text to log and views to fields, which the OM
 * SDK's session does not expose; nothing is measured.
 */
public class AdSession {
    /** Every session created in this process, oldest first. */
    public static final List<AdSession> sessions = new ArrayList<>();

    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;
    public final List<String> log = new ArrayList<>();
    public View adView;
    public final List<View> friendlyObstructions = new ArrayList<>();

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        AdSession session = new AdSession(configuration, context);
        synchronized (sessions) {
            sessions.add(session);
        }
        return session;
    }

    public void registerAdView(View view) {
        if (view == null) {
            throw new IllegalArgumentException("AdView is null");
        }
        adView = view;
        log.add("registerAdView " + view.getClass().getSimpleName());
    }

    public void start() {
        log.add("start");
    }

    public void finish() {
        log.add("finish");
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        friendlyObstructions.add(view);
        log.add("addFriendlyObstruction " + purpose);
    }

    public void removeFriendlyObstruction(View view) {
        friendlyObstructions.remove(view);
        log.add("removeFriendlyObstruction");
    }
}
