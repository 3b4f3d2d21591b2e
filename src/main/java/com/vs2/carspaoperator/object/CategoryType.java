/*
 * Pairs a category type id with its name and parses both from JSON. getCategoryTypeFromJson reads
 * a single object, and getCategoryTypeListFromJSON reads a whole array. Category also uses
 * getCategoryTypeFromJson for its nested categoryType object.
 */
package com.vs2.carspaoperator.object;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryType implements Serializable
{
    private int categoryTypeId;
    private String categoryTypeName;

    public int getCategoryTypeId() {
        return categoryTypeId;
    }

    public void setCategoryTypeId(int categoryTypeId) {
        this.categoryTypeId = categoryTypeId;
    }

    public String getCategoryTypeName() {
        return categoryTypeName;
    }

    public void setCategoryTypeName(String categoryTypeName) {
        this.categoryTypeName = categoryTypeName;
    }

    public static CategoryType getCategoryTypeFromJson(JSONObject jsonObject)
    {
        CategoryType categoryType=new CategoryType();
        try{
            if(jsonObject != null)
            {
                // The JSON keys are Id and name. A failing Id read stops before name and leaves
                // both at defaults, and a null object gives id 0 and a null name.
                if(jsonObject.has("Id") && jsonObject.get("Id") != null)
                    categoryType.setCategoryTypeId(jsonObject.getInt("Id"));
                if(jsonObject.has("name") && jsonObject.get("name") != null)
                    categoryType.setCategoryTypeName(jsonObject.getString("name"));
            }
        }
       catch (JSONException je)
       {
       }
        return categoryType;
    }

    public static ArrayList<CategoryType> getCategoryTypeListFromJSON(JSONArray jsonArray)
    {
        ArrayList<CategoryType> categoryTypes=new ArrayList<>();
        // Unlike the Category and CarType lists, no prompt entry is added. A null or empty array
        // yields an empty list, and a non-object element at index j ends the loop with elements 0
        // to j-1 kept.
        if(jsonArray != null)
        {
            try
            {
                for(int j=0;j<jsonArray.length();j++)
                {
                    categoryTypes.add(CategoryType.getCategoryTypeFromJson(jsonArray.getJSONObject(j)));
                }
            }
            catch (JSONException je)
            {
            }
        }
        return categoryTypes;
    }
}
