// Stand-in for the AppLovin MAX SDK (an ad mediation host, not rebuilt): what MAX hands an adapter with each ad request.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public interface MaxAdapterResponseParameters {
    Bundle getCustomParameters();

    String getAdUnitId();
}
