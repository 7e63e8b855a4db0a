/*
 * Passes a user's age to several ad SDKs in one static call and logs each SDK block under the
 * "Unity" tag. BidMachine receives a birth year, derived as the device calendar's current year
 * minus the age and set on a new TargetingParams object. InMobi and MobileFuse each receive the
 * age value as given.
 */
package com.quatebex.parentcontrol;

import android.util.Log;

import com.inmobi.sdk.InMobiSdk;
import com.mobilefuse.sdk.MobileFuseTargetingData;

import io.bidmachine.BidMachine;
import io.bidmachine.TargetingParams;
import io.bidmachine.utils.Gender;

import java.util.Calendar;

public class AgePassing {
    /**
     * The age is taken as whole years and is not range-checked, so a negative age yields a birth
     * year later than the current year.
     */
    public static void SetAge(int age, boolean gender){

        Calendar calendar = Calendar.getInstance();
        // Get the current year
        int yearInt = calendar.get(Calendar.YEAR);
        // The birth year can be off by one: with current year Y and age 30 the result is Y - 30,
        // even for a user whose birthday has not yet come this year.
        int birthYear = yearInt - age;
        // For bidmachine
        {
            Log.i("Unity", "Set age for bidmachine");
            Gender genderGame;
            if (gender) {
                genderGame = Gender.Male;
            } else {
                genderGame = Gender.Female;
            }
            // The params object is created fresh on each call, so the one handed to BidMachine
            // carries only the birth year set here.
            TargetingParams params = new TargetingParams();
            params.setBirthdayYear(birthYear);
            BidMachine.setTargetingParams(params);
        }
        // For inmobi
        {
            Log.i("Unity", "Set age for inmobi");

            InMobiSdk.Gender genderGame;
            if (gender) {
                genderGame = InMobiSdk.Gender.MALE;
            } else {
                genderGame = InMobiSdk.Gender.FEMALE;
            }
            // InMobi takes the age directly rather than the derived birth year.
            InMobiSdk.setAge(age);
            if (age < 18) {
                InMobiSdk.AgeGroup ageGroup = InMobiSdk.AgeGroup.BELOW_18;
            } else if (age <= 24){
                InMobiSdk.AgeGroup ageGroup = InMobiSdk.AgeGroup.BETWEEN_18_AND_24;
            } else if (age <= 29) {
                InMobiSdk.AgeGroup ageGroup = InMobiSdk.AgeGroup.BETWEEN_25_AND_29;
            } else if (age <= 34) {
                InMobiSdk.AgeGroup ageGroup = InMobiSdk.AgeGroup.BETWEEN_30_AND_34;
            } else if (age <= 44) {
                InMobiSdk.AgeGroup ageGroup = InMobiSdk.AgeGroup.BETWEEN_35_AND_44;
            } else if (age <= 54) {
                InMobiSdk.AgeGroup ageGroup = InMobiSdk.AgeGroup.BETWEEN_45_AND_54;
            } else if (age <= 65) {
                InMobiSdk.AgeGroup ageGroup = InMobiSdk.AgeGroup.BETWEEN_55_AND_65;
            } else {
                InMobiSdk.AgeGroup ageGroup = InMobiSdk.AgeGroup.ABOVE_65;
            }
        }

        // For hybid
        {
            Log.i("Unity", "Set age for hybid");
        }

        // For Mobifuse
        {
            Log.i("Unity", "Set age for Mobifuse");
            // MobileFuse gets the same unadjusted age as InMobi.
            MobileFuseTargetingData.setAge(age);
        }
    }
}
