// Stand-in for the MobileFuse SDK (an ad SDK, not rebuilt): the targeting it keeps.
package com.mobilefuse.sdk;

public class MobileFuseTargetingData {
    public static Integer age;

    public static void setAge(int age) {
        MobileFuseTargetingData.age = age;
    }
}
