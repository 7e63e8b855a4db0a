// Stand-in for the YSO Network SDK (com.ysocorp.ysonetwork; an ad SDK, not rebuilt): an ad load's result.
package com.ysocorp.ysonetwork.enums;

public enum YNEnumActionError {
    None,
    NoFill
}
