/*
 * Holds one operator's profile and moves it between server JSON and the app's shared preferences.
 * getOperatorFromJSON builds an Operator field by field from a JSON object, and
 * getOperatorsFromJSON runs it over each element of an array. saveOperatorToPreference then copies
 * only the fields that hold values into PreferenceData's file. Its guards therefore depend on the
 * defaults an unset field keeps: 0 for numbers and null for strings. Latitude and longitude are
 * parsed but never written to preferences.
 */
package com.vs2.carspaoperator.object;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is a primitive or a String, so Java serialization of an Operator needs no other
 * Serializable type.
 */
public class Operator implements Serializable {

    private int Id;
    private String fullName;
    private String address;
    private String email;
    private String fileUrl;
    private String thumbUrl;
    private int countryCode;
    private String mobileNumber;
    private String dateTime;
    private int status;
    private double latitude, longitude;
    /**
     * Read from the JSON key "handle", and saved by saveOperatorToPreference under KEY_SESSION_ID
     * rather than under a key of its own name.
     */
    private String handle;

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    // Setter methods

    public void setId(int Id) {
        this.Id = Id;

    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    // Getter methods
    public int getId() {
        return Id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getFullName() {
        return fullName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getDateTime() {
        return dateTime;
    }

    public int getStatus() {
        return status;
    }

    public String getAddress() {
        return address;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    /**
     * Returns a non-null Operator, and jsonObject itself must not be null because it is used
     * without a check. Keys are read in the order below. A JSONException at any key ends the try
     * block, so fields after it keep their defaults while those before it stay set. For example,
     * {"Id":"abc","fullName":"x"} fails in getInt on "Id" and yields an operator with Id 0 and
     * fullName null.
     */
    public static Operator getOperatorFromJSON(JSONObject jsonObject) {
        Operator operator = new Operator();

        try {
            if (jsonObject.has("Id")) {
                operator.setId(jsonObject.getInt("Id"));
            }

            if (jsonObject.has("fullName")) {
                operator.setFullName(jsonObject.getString("fullName"));
            }

            if (jsonObject.has("address")) {
                operator.setAddress(jsonObject.getString("address"));
            }

            if (jsonObject.has("email")) {
                operator.setEmail(jsonObject.getString("email"));
            }

            if (jsonObject.has("fileUrl")) {

                operator.setFileUrl(jsonObject.getString("fileUrl"));
            }

            if (jsonObject.has("thumbUrl")) {
                operator.setThumbUrl(jsonObject.getString("thumbUrl"));
            }

            if (jsonObject.has("countryCode")) {

                operator.setCountryCode(jsonObject.getInt("countryCode"));
            }

            if (jsonObject.has("mobileNumber")) {
                operator.setMobileNumber(jsonObject.getString("mobileNumber"));
            }

            if (jsonObject.has("dateTime")) {
                operator.setDateTime(jsonObject.getString("dateTime"));
            }

            if (jsonObject.has("status")) {
                operator.setStatus(jsonObject.getInt("status"));
            }

            if (jsonObject.has("longitude")) {
                operator.setLongitude(jsonObject.getDouble("longitude"));
            }

            if (jsonObject.has("latitude")) {
                operator.setLatitude(jsonObject.getDouble("latitude"));
            }

            // Only this key also checks isNull, so a JSON null leaves handle null, and
            // saveOperatorToPreference then skips the session key.
            if (jsonObject.has("handle")) {
                if (!jsonObject.isNull("handle"))
                    operator.setHandle(jsonObject.getString("handle"));
            }

        } catch (JSONException e) {
        }

        return operator;
    }

    /**
     * Writes each field through its own PreferenceData setter, and each setter commits separately.
     * A field that fails its guard is skipped, not removed, so a value stored earlier under that
     * key stays in place. operator must not be null.
     */
    public static void saveOperatorToPreference(Operator operator, Context context) {
        // Id 0, the default when the JSON had no "Id", fails this test and leaves any stored id
        // unchanged.
        if (operator.getId() > 0)
            PreferenceData.setIntPref(PreferenceData.KEY_OPERATOR_ID, context, operator.getId());

        if (operator.getFullName() != null)
            PreferenceData.setStringPref(PreferenceData.KEY_OPERATOR_NAME, context, operator.getFullName());

        if (operator.getEmail() != null)
            PreferenceData.setStringPref(PreferenceData.KEY_EMAIL, context, operator.getEmail());

        // Unlike the id test, this accepts 0. An operator parsed without a "status" key therefore
        // still stores status 0 over any earlier value.
        if (operator.getStatus() >= 0)
            PreferenceData.setIntPref(PreferenceData.KEY_STATUS, context, operator.getStatus());

        if (operator.getAddress() != null)
            PreferenceData.setStringPref(PreferenceData.KEY_ADDRESSS, context, operator.getAddress());

        // Country code 0, the unset default, is not written.
        if (operator.getCountryCode() > 0)
            PreferenceData.setIntPref(PreferenceData.KEY_COUNTRY_CODE, context, operator.getCountryCode());

        if (operator.getMobileNumber() != null)
            PreferenceData.setStringPref(PreferenceData.KEY_MOBILE_NO, context, operator.getMobileNumber());

        if (operator.getFileUrl() != null)
            PreferenceData.setStringPref(PreferenceData.KEY_IMAGE_URL, context, operator.getFileUrl());

        if (operator.getThumbUrl() != null)
            PreferenceData.setStringPref(PreferenceData.KEY_THUMB_URL, context, operator.getThumbUrl());

        if (operator.getDateTime() != null)
            PreferenceData.setStringPref(PreferenceData.KEY_DATE_TIME, context, operator.getDateTime());


        if (operator.getHandle() != null)
            PreferenceData.setStringPref(PreferenceData.KEY_SESSION_ID, context, operator.getHandle());
    }

    /**
     * Returns an empty list for a null array, never null. An element that is not a JSON object
     * throws in getJSONObject and ends the loop, so only the elements before it are kept: for
     * [{...}, 5, {...}] the list has one operator.
     */
    public static ArrayList<Operator> getOperatorsFromJSON(JSONArray jsonArray) {
        ArrayList<Operator> operators = new ArrayList<>();

        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Operator operator = getOperatorFromJSON(jsonArray.getJSONObject(i));
                    operators.add(operator);
                }
            } catch (JSONException e) {
            }
        }

        return operators;
    }
}
