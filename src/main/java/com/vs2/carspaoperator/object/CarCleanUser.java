/*
 * Holds a user's profile, contact, status and location data and builds it from a JSON object in
 * getUserFromJSON, the only parsing entry point here. Other readers such as AppointmentStatus pass
 * nested objects to it. A key is copied only when has() finds it, and any JSONException ends
 * parsing and returns the partly filled user.
 */
package com.vs2.carspaoperator.object;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CarCleanUser implements Serializable {
    private int id;
    private String fullName;
    private String email;
    private int socialType;
    /**
     * A long read with getLong, so ids beyond the int range fit.
     */
    private long socialId;
    private String fileUrl;
    private String thumbUrl;
    /**
     * An int read with getInt, while mobileNumber is kept as a string.
     */
    private int countryCode;
    private String mobileNumber;
    private String dateTime;
    private int status;
    /**
     * Coordinates read with getDouble. They stay 0.0 when the keys are absent, which cannot be
     * told apart from a real zero coordinate.
     */
    private double longitude;
    private double latitude;

    public int getCountryCode() {
        return countryCode;
    }
    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSocialType(int socialType) {
        this.socialType = socialType;
    }

    public void setSocialId(long socialId) {
        this.socialId = socialId;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public int getSocialType() {
        return socialType;
    }

    public int getStatus() {
        return status;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public long getSocialId() {
        return socialId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getEmail() {
        return email;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFullName() {
        return fullName;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * jsonObject is not checked for null, so a null argument throws a NullPointerException out of
     * this method, and callers must pass a real object. Keys are read in the order Id, fullName,
     * email, socialType, socialId, fileUrl, thumbUrl, countryCode, mobileNumber, dateTime, status,
     * longitude, latitude. The first read that throws ends parsing: a non-numeric countryCode
     * keeps Id through thumbUrl and leaves mobileNumber onward at defaults.
     */
    public static CarCleanUser getUserFromJSON(JSONObject jsonObject)
    {
        CarCleanUser carCleanUser=new CarCleanUser();
        try
        {
            if(jsonObject.has("Id") && jsonObject.get("Id") !=null)
                carCleanUser.setId(jsonObject.getInt("Id"));
            if(jsonObject.has("fullName") && jsonObject.get("fullName") !=null)
                carCleanUser.setFullName(jsonObject.getString("fullName"));
            if(jsonObject.has("email") && jsonObject.get("email") !=null)
                carCleanUser.setEmail(jsonObject.getString("email"));
            if(jsonObject.has("socialType") && jsonObject.get("socialType") !=null)
                carCleanUser.setSocialType(jsonObject.getInt("socialType"));
            if(jsonObject.has("socialId") && jsonObject.get("socialId") !=null)
                carCleanUser.setSocialId(jsonObject.getLong("socialId"));
            if(jsonObject.has("fileUrl") && jsonObject.get("fileUrl") !=null)
                carCleanUser.setFileUrl(jsonObject.getString("fileUrl"));
            if(jsonObject.has("thumbUrl") && jsonObject.get("thumbUrl") !=null)
                carCleanUser.setThumbUrl(jsonObject.getString("thumbUrl"));
            if(jsonObject.has("countryCode") && jsonObject.get("countryCode") !=null)
                carCleanUser.setCountryCode(jsonObject.getInt("countryCode"));
            if(jsonObject.has("mobileNumber") && jsonObject.get("mobileNumber") !=null)
                carCleanUser.setMobileNumber(jsonObject.getString("mobileNumber"));
            // The key here is dateTime in camel case, while the other classes read datetime in
            // lower case; JSONObject keys are case-sensitive, so a lower-case datetime key is not
            // picked up here.
            if(jsonObject.has("dateTime") && jsonObject.get("dateTime") !=null)
                carCleanUser.setDateTime(jsonObject.getString("dateTime"));
            if(jsonObject.has("status") && jsonObject.get("status") !=null)
                carCleanUser.setStatus(jsonObject.getInt("status"));
            // longitude is read before latitude, so a failure on longitude also leaves latitude at
            // 0.0.
            if(jsonObject.has("longitude") && jsonObject.get("longitude") !=null)
                carCleanUser.setLongitude(jsonObject.getDouble("longitude"));
            if(jsonObject.has("latitude") && jsonObject.get("latitude") !=null)
                carCleanUser.setLatitude(jsonObject.getDouble("latitude"));
        }
        catch (JSONException je)
        {
        }
        return carCleanUser;
    }
}
