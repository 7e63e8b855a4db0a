// Stand-in for the IAB OM SDK partner build (com.iab.omid.library.vrtcal; not served): records what it is told.
package com.iab.omid.library.vrtcal.adsession;

public enum ImpressionType {
    DEFINED_BY_JAVASCRIPT, UNSPECIFIED, LOADED, BEGIN_TO_RENDER, ONE_PIXEL, VIEWABLE, AUDIBLE, OTHER
}
