// Stand-in for the Five ad SDK (com.five_corp.ad; an ad SDK, not rebuilt): an ad's state.
package com.five_corp.ad;

public enum FiveAdState {
    NOT_LOADED,
    LOADING,
    LOADED,
    SHOWING,
    CLOSED,
    ERROR
}
