// Stand-in for the IAB OM SDK partner build (com.iab.omid.library.vrtcal; not served): records what it is told.
package com.iab.omid.library.vrtcal.adsession;

import com.iab.omid.library.vrtcal.adsession.media.VastProperties;

public final class AdEvents {
    private final AdSession adSession;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        return new AdEvents(adSession);
    }

    public void loaded() {
        adSession.log.add("loaded");
    }

    public void loaded(VastProperties vastProperties) {
        adSession.log.add("loaded " + vastProperties);
    }

    public void impressionOccurred() {
        adSession.log.add("impressionOccurred");
    }
}
