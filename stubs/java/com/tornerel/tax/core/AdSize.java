// Stand-in for the TorneRel ad SDK's public API (com.tornerel.tax.core; an ad SDK, not rebuilt): a banner size.
package com.tornerel.tax.core;

public enum AdSize {
    Banner_320_50(320, 50),
    Banner_300_250(300, 250);

    public final int width;
    public final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
