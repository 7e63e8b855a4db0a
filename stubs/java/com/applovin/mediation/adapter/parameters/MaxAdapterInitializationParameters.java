// Stand-in for the AppLovin MAX SDK (an ad mediation host, not rebuilt): what MAX hands an adapter at init.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public interface MaxAdapterInitializationParameters {
    Bundle getServerParameters();

    Boolean isAgeRestrictedUser();
}
