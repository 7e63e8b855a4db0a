// Stand-in for ironSource LevelPlay (an ad mediation host, not rebuilt): the kinds of load failure an adapter reports.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public enum AdapterErrorType {
    ADAPTER_ERROR_TYPE_NO_FILL,
    ADAPTER_ERROR_TYPE_INTERNAL
}
