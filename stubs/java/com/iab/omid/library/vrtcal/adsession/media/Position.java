// Stand-in for the IAB OM SDK partner build (com.iab.omid.library.vrtcal; not served): where a media ad plays.
package com.iab.omid.library.vrtcal.adsession.media;

public enum Position {
    PREROLL, MIDROLL, POSTROLL, STANDALONE
}
