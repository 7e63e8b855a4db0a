// Stand-in for the YSO Network SDK (com.ysocorp.ysonetwork; an ad SDK, not rebuilt):
package com.ysocorp.ysonetwork.enums;

public enum YNEnumActionError {
    None,
    NoFill,
    Network,
    Internal
}
