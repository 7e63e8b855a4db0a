/*
 * Supplies the LevelPlay SDK version used in the mediation metadata.
 */
package com.ironsource.adapters.custom.ascendx;

import com.unity3d.mediation.LevelPlay;

public class Utils {

    static String getLevelPlaySdkVersion() {
        return LevelPlay.getSdkVersion();
    }
}
