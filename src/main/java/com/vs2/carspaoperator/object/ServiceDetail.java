/*
 * Holds one per-car-type price and duration entry of a service and parses it from JSON, handing
 * the nested "carType" object to CarType.getCarTypeFromJson. A JSONException stops filling the
 * current object or the list, and what was built so far is returned.
 */
package com.vs2.carspaoperator.object;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDetail implements Serializable{
	/**
	 * amount is an int here, while Service keeps its amount as a double.
	 */
	private int detailId, amount;
	private int duration;
	private CarType carType;

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setCarType(CarType carType) {
		this.carType = carType;
	}

	public void setDetailId(int detailId) {
		this.detailId = detailId;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public CarType getCarType() {
		return carType;
	}

	public int getAmount() {
		return amount;
	}

	public int getDetailId() {
		return detailId;
	}
	public int getDuration() {
		return duration;
	}

	/**
	 * Reads Id, amount, duration, then carType; an exception on one key skips the rest, and null
	 * input returns all defaults.
	 */
	public static ServiceDetail getServiceDetailFromJson(JSONObject serviceDetail) {
		ServiceDetail detailTmp = new ServiceDetail();
		if (serviceDetail != null) {
			try {
				if (serviceDetail.has("Id") && serviceDetail.get("Id") != null)
					detailTmp.setDetailId(serviceDetail.getInt("Id"));
				if (serviceDetail.has("amount")
						&& serviceDetail.get("amount") != null)
					detailTmp.setAmount(serviceDetail
							.getInt("amount"));
				if (serviceDetail.has("duration")
						&& serviceDetail.get("duration") != null)
					detailTmp.setDuration(
								serviceDetail.getInt("duration"));
				
				if (serviceDetail.has("carType")
						&& serviceDetail.get("carType") != null) {
					detailTmp.setCarType(CarType
							.getCarTypeFromJson(serviceDetail
									.getJSONObject("carType")));
				}
			} catch (JSONException e) {
			}
		}
		return detailTmp;
	}

	/**
	 * A null array gives an empty list; a non-object element ends the loop, keeping the entries
	 * parsed before it.
	 */
	public static ArrayList<ServiceDetail> getServiceDetailsFromJSON(
			JSONArray serviceDetials) {
		ArrayList<ServiceDetail> servicesDetails = new ArrayList<ServiceDetail>();
		if (serviceDetials != null)
			try {
				for (int i = 0; i < serviceDetials.length(); i++) {
					servicesDetails.add(getServiceDetailFromJson(serviceDetials
							.getJSONObject(i)));
				}
			} catch (JSONException e) {
			}
		return servicesDetails;
	}

}
