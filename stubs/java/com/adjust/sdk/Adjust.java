// Replacement for the Adjust SDK (com.adjust.sdk; not served): it keeps what it was asked to send.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    /** Every third-party sharing sent, oldest first. */
    public static final List<AdjustThirdPartySharing> thirdPartySharings = new ArrayList<>();
    /** The stores whose install referrer was read. */
    public static final List<String> referrersRead = new ArrayList<>();

    public static void trackThirdPartySharing(AdjustThirdPartySharing thirdPartySharing) {
        thirdPartySharings.add(thirdPartySharing);
    }
}
