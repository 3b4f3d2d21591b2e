/*
 * Holds one service line of an appointment: its name, price, icon, duration, status, reason, and
 * start and end times. getRequestServiceFromJson fills one from a JSON object, and
 * getRequestServicesFromJSON runs it over an array. Request.getRequestFromJson calls the latter
 * for its "services" key. Fields the JSON lacks keep 0 or null.
 */
package com.vs2.carspaoperator.object;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestService implements Serializable {

    /**
     * Read from the JSON key "Id".
     */
    private int requestServiceId;
    private String name;
    private double amount;
    private String icon;
    private int duration;
    private int status;
    private String reason;
    /**
     * Read from "serviceStartTime"; endTime comes from "serviceEndTime".
     */
    private String startTime;
    private String endTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getRequestServiceId() {
        return requestServiceId;
    }

    public void setRequestServiceId(int requestServiceId) {
        this.requestServiceId = requestServiceId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns a new RequestService in every case; a null argument gives one with all defaults.
     * Keys are read in the order below. A JSONException at any of them ends parsing, and the
     * fields set so far are kept.
     */
    public static RequestService getRequestServiceFromJson(JSONObject requestServiceJson) {
        RequestService requestService = new RequestService();

        if (requestServiceJson != null) {
            try {
                // org.json's get never returns Java null: a JSON null comes back as the
                // JSONObject.NULL object, so it passes this test. For a numeric key such as "Id",
                // getInt on that value then throws JSONException, and parsing stops here with no
                // field set.
                if (requestServiceJson.has("Id") && requestServiceJson.get("Id") != null) {
                    requestService.setRequestServiceId(requestServiceJson.getInt("Id"));
                }
                if (requestServiceJson.has("status") && requestServiceJson.get("status") != null){
                    requestService.setStatus(requestServiceJson.getInt("status"));
                }
                if (requestServiceJson.has("reason") && requestServiceJson.get("reason") != null){
                    requestService.setReason(requestServiceJson.getString("reason"));
                }
                if (requestServiceJson.has("serviceStartTime") && requestServiceJson.get("serviceStartTime") != null){
                    requestService.setStartTime(requestServiceJson.getString("serviceStartTime"));
                }
                if (requestServiceJson.has("serviceEndTime") && requestServiceJson.get("serviceEndTime") != null){
                    requestService.setEndTime(requestServiceJson.getString("serviceEndTime"));
                }
                if (requestServiceJson.has("name") && requestServiceJson.get("name") != null) {
                    requestService.setName(requestServiceJson.getString("name"));
                }
                if (requestServiceJson.has("icon") && requestServiceJson.get("icon") != null) {
                    requestService.setIcon(requestServiceJson.getString("icon"));
                }
                if (requestServiceJson.has("duration") && requestServiceJson.get("duration") != null) {
                    // getInt truncates a fractional value, so a duration of 30.5 is stored as 30.
                    requestService.setDuration(requestServiceJson.getInt("duration"));
                }
                if (requestServiceJson.has("amount") && requestServiceJson.get("amount") != null) {
                    // amount is read last, so a failure at any key above leaves it at 0.0.
                    requestService.setAmount(requestServiceJson.getDouble("amount"));
                }
            } catch (JSONException e) {
            }
        }

        return requestService;
    }

    /**
     * Returns an empty list for a null array. An element that is not an object throws and ends the
     * loop, so only the services before it are returned.
     */
    public static ArrayList<RequestService> getRequestServicesFromJSON(JSONArray requestServiceArray) {
        ArrayList<RequestService> requestServices = new ArrayList<>();

        if (requestServiceArray != null) {
            try {
                for (int i = 0; i < requestServiceArray.length(); i++) {
                    RequestService requestService = getRequestServiceFromJson(requestServiceArray.getJSONObject(i));
                    requestServices.add(requestService);
                }

            } catch (JSONException e) {
            }
        }

        return requestServices;
    }
}
