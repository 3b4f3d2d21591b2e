/*
 * Holds a van owner's contact details, tax settings and POS flag, and parses them from JSON one
 * key at a time inside a single try block, so the first JSONException leaves every later key at
 * its default. getvanOwnersFromJSON runs that parser over each array element.
 */
package com.vs2.carspaoperator.object;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VanOwner implements Serializable{
	/**
	 * isAllowPos and isAppliedForTax are int values copied as-is from JSON; no range is enforced
	 * here.
	 */
	private int id,isAllowPos,isAppliedForTax;
	private float taxPercentage;
	private String name,email,mobileNumber,address;
	
	
	public int getIsAppliedForTax() {
		return isAppliedForTax;
	}
	public void setIsAppliedForTax(int isAppliedForTax) {
		this.isAppliedForTax = isAppliedForTax;
	}
	public float getTaxPercentage() {
		return taxPercentage;
	}
	public void setTaxPercentage(float taxPercentage) {
		this.taxPercentage = taxPercentage;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMobileNumber() {
		return mobileNumber;
	}
	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
	public int getIsAllowPos() {
		return isAllowPos;
	}
	public void setIsAllowPos(int isAllowPos) {
		this.isAllowPos = isAllowPos;
	}
	public static VanOwner getVanOwnerFromJson(JSONObject owner) {
		VanOwner vanOwner = new VanOwner();
		if (owner != null) {
			try {
				if (owner.has("Id") && owner.get("Id") != null)
					vanOwner.setId(owner.getInt("Id"));
				if (owner.has("isAppliedForTax")
						&& owner.get("isAppliedForTax") != null)
					vanOwner.setIsAppliedForTax(owner
							.getInt("isAppliedForTax"));
				// Read as a double and narrowed to float, so 18.0 is kept exactly while 0.1
				// becomes the nearest float value.
				if (owner.has("taxPercentage")
						&& owner.get("taxPercentage") != null)
					vanOwner.setTaxPercentage((float) owner
							.getDouble("taxPercentage"));
				if (owner.has("name") && owner.get("name") != null)
					vanOwner.setName(owner.getString("name"));
				if (owner.has("email") && owner.get("email") != null)
					vanOwner.setEmail(owner.getString("email"));
				if (owner.has("mobileNumber")
						&& owner.get("mobileNumber") != null)
					vanOwner.setMobileNumber(owner.getString("mobileNumber"));
				if (owner.has("address") && owner.get("address") != null)
					vanOwner.setAddress(owner.getString("address"));
				// Read last and tested with isNull, so a JSON null here is skipped. An exception
				// on any earlier key means this key is never read, and isAllowPos stays 0.
				if(owner.has("isAllowPos") && !owner.isNull("isAllowPos"))
					vanOwner.setIsAllowPos(owner.getInt("isAllowPos"));
			} catch (JSONException e) {
			}
		}
		return vanOwner;
	}

	/**
	 * A null array gives an empty list; a non-object element stops the loop, keeping the owners
	 * parsed before it.
	 */
	public static ArrayList<VanOwner> getvanOwnersFromJSON(
			JSONArray vanOwnersJSON) {

		ArrayList<VanOwner> vanOwners = new ArrayList<VanOwner>();
		if (vanOwnersJSON != null)
			try {
				for (int i = 0; i < vanOwnersJSON.length(); i++) {
					vanOwners.add(getVanOwnerFromJson(vanOwnersJSON
							.getJSONObject(i)));
				}
			} catch (JSONException e) {
			}
		return vanOwners;
	}

	
}
