/*
 * Holds one status change: its id, status, reason, time and the operator who made it.
 * getRequestStatusActionFromJson builds one from JSON and parses the nested "ActionBy" object with
 * Operator.getOperatorFromJSON. getRequestStatusActionListFromJSON runs it over an array. In this
 * document, Request fills its status history through AppointmentStatus, not through this class.
 */
package com.vs2.carspaoperator.object;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestStatusAction implements Serializable {

    private int id;
    private int status;
    private String reason;
    private String dateTime;
    /**
     * Built from the "ActionBy" object; null when that key is absent.
     */
    private Operator actionByOperator;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public Operator getActionByOperator() {
        return actionByOperator;
    }

    public void setActionByOperator(Operator actionByOperator) {
        this.actionByOperator = actionByOperator;
    }

    /**
     * Returns a new instance in every case; a null argument gives one with defaults only. As in
     * RequestService, the get() != null tests let a JSON null through. Any JSONException ends
     * parsing, and earlier fields are kept.
     */
    public static RequestStatusAction getRequestStatusActionFromJson(JSONObject requestStatusActionJson) {
        RequestStatusAction requestStatusAction = new RequestStatusAction();

        if (requestStatusActionJson != null) {
            try {
                if (requestStatusActionJson.has("Id") && requestStatusActionJson.get("Id") != null) {
                    requestStatusAction.setId(requestStatusActionJson.getInt("Id"));
                }

                if (requestStatusActionJson.has("status") && requestStatusActionJson.get("status") != null) {
                    requestStatusAction.setStatus(requestStatusActionJson.getInt("status"));
                }

                if (requestStatusActionJson.has("reason") && requestStatusActionJson.get("reason") != null) {
                    requestStatusAction.setReason(requestStatusActionJson.getString("reason"));
                }

                // The time is read from the lowercase key "datetime".
                if (requestStatusActionJson.has("datetime") && requestStatusActionJson.get("datetime") != null) {
                    requestStatusAction.setDateTime(requestStatusActionJson.getString("datetime"));
                }

                // A JSON null here is not a JSONObject, so getJSONObject throws; since this is the
                // last key, the other four fields stay set. Errors inside the nested object are
                // swallowed by Operator.getOperatorFromJSON and never reach this catch.
                if (requestStatusActionJson.has("ActionBy") && requestStatusActionJson.get("ActionBy") != null) {
                    requestStatusAction.setActionByOperator(Operator.getOperatorFromJSON(requestStatusActionJson.getJSONObject("ActionBy")));
                }
            } catch (JSONException e) {
            }
        }

        return requestStatusAction;
    }

    /**
     * Returns an empty list for a null array. An element that is not an object ends the loop, and
     * the actions before it are kept.
     */
    public static ArrayList<RequestStatusAction> getRequestStatusActionListFromJSON(JSONArray requestStatusActionArray) {
        ArrayList<RequestStatusAction> requestStatusActionList = new ArrayList<>();

        if (requestStatusActionArray != null) {
            try {
                for (int i = 0; i < requestStatusActionArray.length(); i++) {
                    RequestStatusAction requestStatusAction = getRequestStatusActionFromJson(requestStatusActionArray.getJSONObject(i));
                    requestStatusActionList.add(requestStatusAction);
                }
            } catch (JSONException e) {
            }
        }

        return requestStatusActionList;
    }
}
