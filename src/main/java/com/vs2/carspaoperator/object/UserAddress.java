/*
 * Stores a saved address with its id and coordinates, and builds lists of them from a JSONArray
 * with one getAddressFromJSON call per element.
 */
package com.vs2.carspaoperator.object;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAddress implements Serializable{
	private int id;
	private String address;
	/**
	 * Both default to 0.0 when the JSON lacks latitude or longitude, so a missing coordinate
	 * cannot be told apart from a real 0.0.
	 */
	private double latitude,longitude;
	
	
	public void setId(int id) {
		this.id = id;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public int getId() {
		return id;
	}
	public String getAddress() {
		return address;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	/**
	 * The array must not be null: there is no null check, so null throws NullPointerException,
	 * which the JSONException handler does not catch. A non-object element stops the loop and
	 * keeps the earlier addresses.
	 */
	public static ArrayList<UserAddress> getAddressesFromJSON(JSONArray array) {
		ArrayList<UserAddress> addressTmp = new ArrayList<UserAddress>();
		
		try {
			for (int i = 0; i < array.length(); i++) {
				addressTmp.add(getAddressFromJSON(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
		}
		return addressTmp;
	}
	/**
	 * Null input gives an address with defaults; a JSONException stops at the failing key, and the
	 * partly filled address is returned.
	 */
	public static UserAddress getAddressFromJSON(JSONObject jsonObject) {
		UserAddress address=new UserAddress();
		if (jsonObject != null) {
			try {
				if (jsonObject.has("Id") && jsonObject.get("Id") != null)
					address.setId(jsonObject.getInt("Id"));
				if (jsonObject.has("address") && jsonObject.get("address") != null)
					address.setAddress(jsonObject.getString("address"));
				if (jsonObject.has("latitude") && jsonObject.get("latitude") != null)
					address.setLatitude(jsonObject.getDouble("latitude"));
				if (jsonObject.has("longitude") && jsonObject.get("longitude") != null)
					address.setLongitude(jsonObject.getDouble("longitude"));
			} catch (JSONException e) {
			}
		}
		return address;
	}
	
}
