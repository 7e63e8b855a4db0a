// Stand-in for the Maticoo ad SDK (an ad SDK, not rebuilt): the ids of an ad.
package com.zmaticoo.sdk.base.common;

public class MaticooIds {
    private final String unitId;

    public MaticooIds(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }
}
