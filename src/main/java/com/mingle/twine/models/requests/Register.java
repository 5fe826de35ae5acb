/*
 * Registration request that holds the new user's account, profile and location fields on top of
 * the base device fields. Each setter stores its value as given, except the email, which is
 * lower-cased, and the age, which becomes a year of birth. require_email and the five load and
 * support flags default to true, and no setter here changes them.
 */
package com.mingle.twine.models.requests;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Locale;

public class Register extends Base {

    private String email;
    private String phone_number;
    private String country_code;
    private String gender;
    private String looking_for;
    private int year_of_birth;
    private String name;
    private String password;
    private String zip_code;
    private double longitude;
    private double latitude;
    private String id_token;
    private String location;
    private String city;
    private String state;
    private String timezone;
    /**
     * This is written under location_faked, not the Java field name.
     */
    @SerializedName("location_faked")
    private boolean isLocationFaked;

    /**
     * Unlike the flags below, this one is not final, but this class offers no setter for it.
     */
    private boolean require_email = true;
    @SerializedName("load_campaign")
    private final boolean loadSaleEventCampaign = true;
    @SerializedName("load_my_fans_count")
    private final boolean loadMyFansCount = true;
    @SerializedName("load_who_viewed_me_count")
    private final boolean loadWhoViewedMeCount = true;
    @SerializedName("support_on_off_unlocked_fans_by_coin")
    private final boolean supportOnOffUnlockFansByCoin = true;
    @SerializedName("support_random_sample_photo")
    private final boolean supportRandomSamplePhoto = true;

    public Register(Context context) {
        super(context);
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setAge(int age) {
        // Only the year is stored: with current year Y and age 30, year_of_birth is Y − 30.
        // Someone whose birthday has not yet come this year was actually born in Y − 31.
        this.year_of_birth = (Calendar.getInstance().get(Calendar.YEAR) - age);
    }

    public void setPhoneNumber(String value) {
        this.phone_number = value;
    }

    public void setEmail(String value) {
        // Lower-cased with Locale.US, so no device language changes a letter; null passes through
        // unchanged.
        this.email = value != null ? value.toLowerCase(Locale.US) : value;
    }

    public void setGender(String value) {
        this.gender = value;
    }

    public void setLookingFor(String value) {
        this.looking_for = value;
    }

    public void setCountryCode(String value) {
        this.country_code = value;
    }

    public void setZipCode(String value) {
        this.zip_code = value;
    }

    public void setIdToken(String value) {
        this.id_token = value;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLocationFaked(boolean locationFaked) {
        isLocationFaked = locationFaked;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCity(String value) {
        this.city = value;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTimezone(String value) {
        this.timezone = value;
    }
}
