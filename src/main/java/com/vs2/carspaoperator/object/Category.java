/*
 * Models a category with id, name, description, value, discount, status, timestamp and a nested
 * CategoryType, and parses it from JSON. getCategoriesFromJSON puts a prompt entry first, then
 * converts each array element through getCategoryFromJson. That method in turn hands the
 * categoryType object to CategoryType.getCategoryTypeFromJson.
 */
package com.vs2.carspaoperator.object;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Serializable
{
    private int categoryId;
    private String categoryName;
    private String description;
    private int value;
    private float discount;
    private int status;
    private String dateTime;
    /**
     * Filled from the nested categoryType object. CategoryType is Serializable, so it is
     * serialized along with the category.
     */
    private CategoryType categoryType;

    public CategoryType getCategoryType() {
        return categoryType;
    }


    public void setCategoryType(CategoryType categoryType) {
        this.categoryType = categoryType;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getDateTime() {
        return dateTime;
    }

    public int getStatus() {
        return status;
    }

    public float getDiscount() {
        return discount;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getValue() {
        return value;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getDescription() {
        return description;
    }


    /**
     * Keys are read in the order Id, name, value, description, discount, status, datetime,
     * categoryType. A JSONException stops the remaining ones, so a non-numeric value keeps id and
     * name but leaves the rest at defaults.
     */
    public static Category getCategoryFromJson(JSONObject jsonObject)
    {
        Category category=new Category();
        try{
            if(jsonObject != null)
            {
                if(jsonObject.has("Id") && jsonObject.get("Id") != null)
                    category.setCategoryId(jsonObject.getInt("Id"));
                if(jsonObject.has("name") && jsonObject.get("name") != null)
                    category.setCategoryName(jsonObject.getString("name"));
                if(jsonObject.has("value") && jsonObject.get("value") != null)
                    category.setValue(jsonObject.getInt("value"));
                if(jsonObject.has("description") && jsonObject.get("description") != null)
                    category.setDescription(jsonObject.getString("description"));
                // discount is read as a string and then parsed, so "12.5" becomes 12.5f.
                // Float.parseFloat throws NumberFormatException on text such as "abc". That
                // exception is not a JSONException, so it propagates out of this method and out of
                // getCategoriesFromJSON.
                if(jsonObject.has("discount") && jsonObject.get("discount") != null)
                    category.setDiscount(Float.parseFloat(jsonObject.getString("discount")));
                if(jsonObject.has("status") && jsonObject.get("status") != null)
                    category.setStatus(jsonObject.getInt("status"));
                if(jsonObject.has("datetime") && jsonObject.get("datetime") != null)
                    category.setDateTime(jsonObject.getString("datetime"));
                if(jsonObject.has("categoryType") && jsonObject.get("categoryType") !=null)
                    category.setCategoryType(CategoryType.getCategoryTypeFromJson(jsonObject.getJSONObject("categoryType")));
            }
        }
        catch (JSONException je)
        {
        }
        return category;
    }

    public static ArrayList<Category> getCategoriesFromJSON(JSONArray jsonArray)
    {
        ArrayList<Category> categories=new ArrayList<>();
        // The prompt entry comes first, with categoryId 0 and no CategoryType, so the list has one
        // more entry than the array and array element k is at index k+1. Null or empty input
        // returns just the prompt.
        Category category=new Category();
        category.setCategoryName("Select Category");
        categories.add(category);
        if(jsonArray!= null)
        {
            try
            {
                for(int i=0;i<jsonArray.length();i++)
                {
                    categories.add(Category.getCategoryFromJson(jsonArray.getJSONObject(i)));
                }
            }
            catch (JSONException jse)
            {
            }
        }
        return categories;
    }
}
