// Stand-in for the IAB OM SDK partner build (com.iab.omid.library.vrtcal; not served): a media ad's properties, as
// the session log records them.
package com.iab.omid.library.vrtcal.adsession.media;

public final class VastProperties {
    private final boolean isAutoPlay;
    private final Position position;

    private VastProperties(boolean isAutoPlay, Position position) {
        this.isAutoPlay = isAutoPlay;
        this.position = position;
    }

    public static VastProperties createVastPropertiesForNonSkippableMedia(boolean isAutoPlay, Position position) {
        return new VastProperties(isAutoPlay, position);
    }

    @Override
    public String toString() {
        return "non-skippable " + position + (isAutoPlay ? " autoplay" : "");
    }
}
