/*
 * Describes a car type by id, name and timestamp and parses it from JSON. getCarsFromJSON builds a
 * selection list by placing a prompt entry first, then converts each array element with
 * getCarTypeFromJson.
 */
package com.vs2.carspaoperator.object;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarType implements Serializable {

    private int carId;
    private String name;
    private String dateTime;

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setCarName(String name)
    {
        this.name=name;
    }

    public void setCarId(int carID)
    {
        this.carId=carID;
    }

    public int getCarId()
    {
        return carId;
    }

    public String getCarName()
    {
        return name;
    }

    public static  CarType getCarTypeFromJson(JSONObject carTypeObj)
    {
        CarType carType = new CarType();
        try {
            if(carTypeObj != null)
            {
                // Reads name before Id, so a bad Id still leaves the name set but skips datetime.
                if(carTypeObj.has("name") && carTypeObj.get("name") != null)
                    carType.setCarName(carTypeObj.getString("name"));
                if(carTypeObj.has("Id") && carTypeObj.get("Id") != null)
                    carType.setCarId(carTypeObj.getInt("Id"));
                if(carTypeObj.has("datetime") && carTypeObj.get("datetime") !=null)
                    carType.setDateTime(carTypeObj.getString("datetime"));

            }

        }
        catch (JSONException je)
        {
        }
        return carType;
    }
    public static ArrayList<CarType> getCarsFromJSON(JSONArray jsonArray)
    {
        ArrayList<CarType> carTypes = new ArrayList<>();
        // The first list entry is a prompt with carId 0 and a null dateTime. The list is therefore
        // one longer than the array, and array element k sits at list index k+1: three car types
        // give four entries. A null array still returns the prompt alone.
        CarType carType=new CarType();
        carType.setCarName("Select Car Type");
        carTypes.add(carType);
        if(jsonArray != null)
        {
            try
            {
                for(int i=0;i<jsonArray.length();i++)
                {
                    carTypes.add(CarType.getCarTypeFromJson(jsonArray.getJSONObject(i)));
                }
            }
            catch (JSONException je)
            {
            }
        }
        return carTypes;
    }
}
