// Stand-in for the IAB OM SDK partner build (com.iab.omid.library.vrtcal; not served): records what it is told.
package com.iab.omid.library.vrtcal.adsession.media;

import com.iab.omid.library.vrtcal.adsession.AdSession;

public final class MediaEvents {
    private final AdSession adSession;

    private MediaEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    /**
     * Unlike the OM SDK, the session's media events owner is not checked.
     */
    public static MediaEvents createMediaEvents(AdSession adSession) {
        return new MediaEvents(adSession);
    }

    public void start(float duration, float mediaPlayerVolume) {
        // Duration and volume go unchecked here, unlike the OM SDK.
        adSession.log.add("media start " + duration + " " + mediaPlayerVolume);
    }

    public void firstQuartile() {
        adSession.log.add("media firstQuartile");
    }

    public void midpoint() {
        adSession.log.add("media midpoint");
    }

    public void thirdQuartile() {
        adSession.log.add("media thirdQuartile");
    }

    public void complete() {
        adSession.log.add("media complete");
    }

    public void pause() {
        adSession.log.add("media pause");
    }

    public void resume() {
        adSession.log.add("media resume");
    }

    public void skipped() {
        adSession.log.add("media skipped");
    }

    public void bufferStart() {
        adSession.log.add("media bufferStart");
    }

    public void bufferFinish() {
        adSession.log.add("media bufferFinish");
    }
}
