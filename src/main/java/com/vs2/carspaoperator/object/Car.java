/*
 * Represents a car by id, brand, model and plate number and reads it from JSON. getCarsFromJSON
 * feeds each array element to getCarFromJSON, which fills a new Car from the keys it finds.
 * JSONExceptions are caught in both, so failures show up as default fields or a shorter list.
 */
package com.vs2.carspaoperator.object;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Car implements Serializable {
    private int id;
    private String brand;
    private String model;
    private String plateNumber;

    public void setId(int id) {
        this.id = id;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public int getId() {
        return id;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    //Deserialisation of Car list
    public static ArrayList<Car> getCarsFromJSON(JSONArray jsonArray)
    {
        // jsonArray is used without a null check, so a null argument raises a
        // NullPointerException, which the JSONException catch does not handle. An empty array
        // gives an empty list, and a non-object element at index i stops the loop, keeping cars 0
        // to i-1.
        ArrayList<Car> carArrayList=new ArrayList<>();
        try
        {
            for(int i=0;i<jsonArray.length();i++)
            {
                carArrayList.add(Car.getCarFromJSON(jsonArray.getJSONObject(i)));
            }
        }
        catch (JSONException je)
        {
        }
        return carArrayList;
    }


    /**** Deserialisation of Individual Car Object*****/

    public static Car getCarFromJSON(JSONObject jsonObject)
    {
        Car car=new Car();
        try
        {
            if(jsonObject != null)
            {
                // A failing read stops the remaining keys; for example, a non-numeric Id leaves
                // brand, model and plateNumber null.
                if(jsonObject.has("Id") && jsonObject.get("Id") !=null)
                   car.setId(jsonObject.getInt("Id"));
                if(jsonObject.has("brand") && jsonObject.get("brand") !=null)
                    car.setBrand(jsonObject.getString("brand"));
                if(jsonObject.has("model") && jsonObject.get("model") !=null)
                    car.setModel(jsonObject.getString("model"));
                if(jsonObject.has("plateNumber") && jsonObject.get("plateNumber") !=null)
                    car.setPlateNumber(jsonObject.getString("plateNumber"));
            }
        }
        catch (JSONException je)
        {
        }
        return car;
    }
}
