// Stand-in for the InMobi SDK (an ad SDK, not rebuilt): the targeting it keeps.
package com.inmobi.sdk;

public class InMobiSdk {
    public enum Gender {
        MALE,
        FEMALE
    }

    public enum AgeGroup {
        BELOW_18,
        BETWEEN_18_AND_24,
        BETWEEN_25_AND_29,
        BETWEEN_30_AND_34,
        BETWEEN_35_AND_44,
        BETWEEN_45_AND_54,
        BETWEEN_55_AND_65,
        ABOVE_65
    }

    public static Integer age;

    public static void setAge(int age) {
        InMobiSdk.age = age;
    }
}
