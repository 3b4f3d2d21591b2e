/*
 * Models one service as a serializable bean and builds it from org.json data. getServicesFromJSON
 * walks a JSONArray and hands each object to getServiceFromJson. That method copies known keys
 * into setters and passes the "details" and "additionalService" arrays to the ServiceDetail and
 * AdditionalService parsers. No JSONException reaches the caller: a failure stops filling the
 * current object or list, and what was built so far is returned. getStringFromArray is a separate
 * helper that joins strings with commas.
 */
package com.vs2.carspaoperator.object;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Service implements Serializable{
	private String name,description, datetime, reason, serviceStartTime,
			serviceEndTime;
	private int status,serviceId,duration ;
	private double amount;
	private boolean checked;
	/**
	 * Filled from the "details" array by getServiceFromJson; stays null when that key is absent.
	 */
	private ArrayList<ServiceDetail> detail;
	/**
	 * getServiceFromJson does not set this; it stays null unless setServiceDetal is called.
	 */
	private ServiceDetail serviceDetal;
	private ArrayList<AdditionalService> additionalServiceList;

	public ArrayList<AdditionalService> getAdditionalServiceList() {
		return additionalServiceList;
	}

	public void setAdditionalServiceList(
			ArrayList<AdditionalService> additionalServiceList) {
		this.additionalServiceList = additionalServiceList;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getServiceStartTime() {
		return serviceStartTime;
	}

	public void setServiceStartTime(String serviceStartTime) {
		this.serviceStartTime = serviceStartTime;
	}

	public String getServiceEndTime() {
		return serviceEndTime;
	}

	public void setServiceEndTime(String serviceEndTime) {
		this.serviceEndTime = serviceEndTime;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public ServiceDetail getServiceDetal() {
		return serviceDetal;
	}

	public void setServiceDetal(ServiceDetail serviceDetal) {
		this.serviceDetal = serviceDetal;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public void setDetail(ArrayList<ServiceDetail> detail) {
		this.detail = detail;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public int getStatus() {
		return status;
	}

	public ArrayList<ServiceDetail> getDetail() {
		return detail;
	}

	public int getServiceId() {
		return serviceId;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getName() {
		return name;
	}

	/**
	 * Keys are read in a fixed order inside one try block, so a JSONException from one key (for
	 * example a value of the wrong type) skips every key after it, and the partly filled Service
	 * is still returned. A null argument gives a Service with all defaults. amount and
	 * serviceDetal are not read from JSON here.
	 */
	public static Service getServiceFromJson(JSONObject service) {
		Service serviceTemp = new Service();
		if (service != null) {
			try {
				if (service.has("Id") && service.get("Id") != null)
					serviceTemp.setServiceId(service.getInt("Id"));
				if (service.has("name") && service.get("name") != null)
					serviceTemp.setName(service.getString("name"));
				if (service.has("description")
						&& service.get("description") != null)
					serviceTemp.setDescription(service
							.getString("description"));
				if (service.has("status") && service.get("status") != null)
					serviceTemp.setStatus(service.getInt("status"));
				if (service.has("duration") && service.get("duration") != null)
					serviceTemp.setDuration(service
							.getInt("duration"));
				if (service.has("details") && service.get("details") != null)
					serviceTemp.setDetail(ServiceDetail
							.getServiceDetailsFromJSON(service
									.getJSONArray("details")));
				if (service.has("reason") && service.get("reason") != null)
					serviceTemp.setReason(service
							.getString("reason"));
				if (service.has("serviceStartTime") && service.get("serviceStartTime") != null)
					serviceTemp.setServiceStartTime(service
							.getString("serviceStartTime"));
				if (service.has("serviceEndTime") && service.get("serviceEndTime") != null)
					serviceTemp.setServiceEndTime(service
							.getString("serviceEndTime"));
				// Unlike the keys above, only presence is tested, so a value that is not an array
				// throws JSONException at getJSONArray and ends parsing here.
				if (service.has("additionalService"))
					serviceTemp.setAdditionalServiceList(AdditionalService
							.getAdditionalServicesFromJSON(service
									.getJSONArray("additionalService")));

				// Every returned Service is unchecked: if an exception skips this line, the
				// boolean field still holds its default of false.
				serviceTemp.setChecked(false);
			} catch (JSONException e) {
			}
		}
		return serviceTemp;
	}

	/**
	 * A null array yields an empty list. If element i is not a JSON object, getJSONObject throws,
	 * the loop ends and only elements 0 to i-1 are returned.
	 */
	public static ArrayList<Service> getServicesFromJSON(JSONArray services) {
		ArrayList<Service> servicesTmp = new ArrayList<Service>();
		if (services != null)
			try {
				for (int i = 0; i < services.length(); i++) {
					servicesTmp
							.add(getServiceFromJson(services.getJSONObject(i)));
				}
			} catch (JSONException e) {
			}
		return servicesTmp;
	}
	/**
	 * Joins with commas and no trailing separator: {"a","b","c"} gives "a,b,c", and an empty array
	 * gives "". A null array throws NullPointerException at length, and null elements are appended
	 * as the text "null".
	 */
	public static String getStringFromArray(String[] arrayString) {
		StringBuilder sb = new StringBuilder(2 * arrayString.length);	
		for(int i=0;i<arrayString.length;i++){
			sb.append(arrayString[i]);
			if(i!=arrayString.length-1){
				sb.append(",");
			}	
		}
		return sb.toString();
	}

}
