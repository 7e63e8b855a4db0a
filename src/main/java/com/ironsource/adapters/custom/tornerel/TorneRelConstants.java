package com.ironsource.adapters.custom.tornerel;

/**
 * Constants shared by the TorneRel adapter classes.
 */
public final class TorneRelConstants {

    // Channel name reported to the TorneRel SDK
    public static final String CHANNEL = "IronSource";

    /**
     * TorneRelConstants constructor.
     */
    private TorneRelConstants() {
        // empty constructor
    }
}
