/*
 * Models one status entry of an appointment, together with the user who acted, and builds it from
 * JSON. getRequestStatusActionListFromJSON maps each array element through
 * getRequestStatusActionFromJson. That method copies Id, status, reason and datetime, and turns
 * the nested ActionBy object into a user through CarCleanUser.getUserFromJSON. Parse errors are
 * swallowed, so callers get an object or list back, possibly only partly filled, rather than a
 * JSONException.
 */
package com.vs2.carspaoperator.object;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentStatus implements Serializable {
    private int id;
    private int status;
    private String reason;
    private String dateTime;
    /**
     * Because the class is Serializable, this field is written along with it, which works since
     * CarCleanUser implements Serializable too.
     */
    private CarCleanUser actionByUser;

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

    public CarCleanUser getActionByUser() {
        return actionByUser;
    }

    public void setActionByUser(CarCleanUser actionByUser) {
        this.actionByUser = actionByUser;
    }

    /**
     * A key is only read when has() reports it. A JSONException on any key, for instance a
     * non-numeric status, skips the keys after it in the order Id, status, reason, datetime,
     * ActionBy, and leaves them at their defaults.
     */
    public static AppointmentStatus getRequestStatusActionFromJson(JSONObject jsonObject)
    {
        AppointmentStatus requestStatusAction=new AppointmentStatus();
        try
        {
            if(jsonObject != null)
            {
                if(jsonObject.has("Id") && jsonObject.get("Id") != null)
                    requestStatusAction.setId(jsonObject.getInt("Id"));
                if(jsonObject.has("status") && jsonObject.get("status") !=null)
                    requestStatusAction.setStatus(jsonObject.getInt("status"));
                if(jsonObject.has("reason") && jsonObject.get("reason") !=null)
                    requestStatusAction.setReason(jsonObject.getString("reason"));
                if(jsonObject.has("datetime") && jsonObject.get("datetime") !=null)
                    requestStatusAction.setDateTime(jsonObject.getString("datetime"));
                // getJSONObject throws rather than returning null when ActionBy is not an object.
                // getUserFromJSON does not check its argument for null, and it never receives null
                // from here.
                if(jsonObject.has("ActionBy") && jsonObject.get("ActionBy") !=null)
                    requestStatusAction.setActionByUser(CarCleanUser.getUserFromJSON(jsonObject.getJSONObject("ActionBy")));
            }
        }
        catch (JSONException je)
        {
        }
        return requestStatusAction;
    }

    public static ArrayList<AppointmentStatus> getRequestStatusActionListFromJSON(JSONArray jsonArray)
    {
        ArrayList<AppointmentStatus> requestStatusActionArrayList=new ArrayList<>();
        // Null or empty arrays give an empty list; a non-object element at index i ends the loop
        // with entries 0 to i-1 kept.
        if(jsonArray != null && jsonArray.length()>0)
        {
            try
            {
                for(int i=0;i<jsonArray.length();i++)
                {
                    requestStatusActionArrayList.add(AppointmentStatus.getRequestStatusActionFromJson(jsonArray.getJSONObject(i)));
                }
            }
            catch (JSONException je)
            {
            }
        }
        return requestStatusActionArrayList;
    }
}
