// Stand-in for the BidMachine SDK (an ad SDK, not rebuilt).
package io.bidmachine.utils;

public enum Gender {
    Male,
    Female,
    Omitted
}
