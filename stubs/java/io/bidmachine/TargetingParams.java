// Stand-in for the BidMachine SDK (an ad SDK, not rebuilt): targeting parameters.
package io.bidmachine;

public class TargetingParams {
    private Integer birthdayYear;

    public TargetingParams setBirthdayYear(int birthdayYear) {
        this.birthdayYear = birthdayYear;
        return this;
    }

    public Integer getBirthdayYear() {
        return birthdayYear;
    }
}
