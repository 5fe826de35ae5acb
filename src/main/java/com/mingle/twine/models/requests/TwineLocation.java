/*
 * Location request with coordinates, place names, zip code, country code and a faked-location
 * flag, on top of the base device fields. It can be filled through setters or copied from a
 * ManualLocation. isLocationValid decides whether the request holds enough to send.
 */
package com.mingle.twine.models.requests;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.mingle.twine.models.ManualLocation;

public class TwineLocation extends Base {
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("location")
    private String location;
    @SerializedName("city")
    private String city;
    @SerializedName("state")
    private String state;
    @SerializedName("zip_code")
    private String zipCode;
    @SerializedName("country_code")
    private String countryCode;
    @SerializedName("location_faked")
    private boolean isLocationFaked;

    public TwineLocation(Context context) {
        super(context);
    }

    /**
     * manualLocation must not be null. state and isLocationFaked are not copied, so they keep null
     * and false.
     */
    public TwineLocation(Context context, ManualLocation manualLocation) {
        super(context);
        this.countryCode = manualLocation.countryCode;
        this.location = manualLocation.location;
        this.longitude = manualLocation.longitude;
        this.latitude = manualLocation.latitude;
        this.zipCode = manualLocation.zipCode;
        this.city = manualLocation.city;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public boolean isLocationFaked() {
        return isLocationFaked;
    }

    public void setLocationFaked(boolean locationFaked) {
        isLocationFaked = locationFaked;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * Only the location text and country code are checked; coordinates are not. For example,
     * latitude 0 and longitude 0 still pass if both strings are non-empty.
     */
    public boolean isLocationValid() {
        return !TextUtils.isEmpty(location) && !TextUtils.isEmpty(countryCode);
    }
}
