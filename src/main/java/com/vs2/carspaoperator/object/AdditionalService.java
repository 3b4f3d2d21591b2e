/*
 * Holds one additional service entry (id, name, duration, price and a timestamp string) and builds
 * it from JSON. getAdditionalServicesFromJSON walks a JSONArray and hands each element to
 * getAdditionalServiceFromJson, which copies each present, non-null key onto a fresh instance.
 * Neither reader lets a JSONException escape: a parse failure ends reading early, and whatever was
 * filled so far is returned.
 */
package com.vs2.carspaoperator.object;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdditionalService implements Serializable
{
    private int id;
    private String name;
    private float duration;
    private float price;
    private String dateTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Keys are read in the order Id, name, datetime, price, duration, and a failing read stops the
     * rest. With {"Id":4,"name":"Wax","price":"abc"}, getDouble throws on price, so id 4 and name
     * Wax are kept while price and duration stay 0. A null object yields an instance with every
     * field at its default.
     */
    public static AdditionalService getAdditionalServiceFromJson(JSONObject object)
    {
        AdditionalService additionalService=new AdditionalService();
        try {
            if(object != null)
            {
                if(object.has("Id") && !object.isNull("Id"))
                    additionalService.setId(object.getInt("Id"));
                if(object.has("name") && !object.isNull("name"))
                    additionalService.setName(object.getString("name"));
                if(object.has("datetime") && !object.isNull("datetime"))
                    additionalService.setDateTime(object.getString("datetime"));
                if(object.has("price") && !object.isNull("price"))
                    additionalService.setPrice((float) object.getDouble("price"));
                if(object.has("duration") && !object.isNull("duration"))
                    additionalService.setDuration((float) object.getDouble("duration"));
            }
        }
        catch (JSONException je)
        {
        }
        return additionalService;

    }

    public static ArrayList<AdditionalService> getAdditionalServicesFromJSON(JSONArray jsonArray)
    {
        ArrayList<AdditionalService>services=new ArrayList<>();
        // Null or empty input gives an empty list. The single-object reader catches its own
        // errors, so the catch here only fires when element i is not a JSON object; the loop then
        // stops and the list holds only elements 0 to i-1.
        if(jsonArray!= null && jsonArray.length()>0)
        {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    services.add(AdditionalService.getAdditionalServiceFromJson(jsonArray.getJSONObject(i)));
                }
            }
            catch (JSONException jse)
            {
            }
        }
        return services;
    }
}
