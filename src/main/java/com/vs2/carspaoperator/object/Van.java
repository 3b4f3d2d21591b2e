/*
 * Models a van with its services, operators and owner, and builds it from JSON by passing nested
 * arrays and objects to the Service, Operator and VanOwner parsers. getVansFromJSON applies
 * getVanFromJson to each array element.
 */
package com.vs2.carspaoperator.object;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Van implements Serializable{
	private int id,type,status;
	private String name,datetime;
	/**
	 * getVanFromJson never sets this field; the JSON "owner" object goes into vanOwner instead, so
	 * getOwner returns null unless setOwner is called.
	 */
	private VanOwner owner;
	private VanOwner vanOwner;
	/**
	 * Null when the JSON lacks a non-null "services" key; an empty array gives an empty list.
	 */
	private ArrayList<Service> services;
	private ArrayList<Operator> operators;
	
	public VanOwner getVanOwner() {
		return vanOwner;
	}
	public void setVanOwner(VanOwner vanOwner) {
		this.vanOwner = vanOwner;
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
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public VanOwner getOwner() {
		return owner;
	}
	public void setOwner(VanOwner owner) {
		this.owner = owner;
	}
	public ArrayList<Service> getServices() {
		return services;
	}
	public void setServices(ArrayList<Service> services) {
		this.services = services;
	}
	public ArrayList<Operator> getOperator() {
		return operators;
	}
	public void setOperator(ArrayList<Operator> operators) {
		this.operators = operators;
	}

	/**
	 * Null input gives an empty Van, and keys holding JSON null are skipped. The first
	 * JSONException leaves every later field at its default.
	 */
	public static Van getVanFromJson(JSONObject myVan) {
		Van van = new Van();
		if (myVan != null) {
			try {
				if (myVan.has("Id") && !myVan.isNull("Id"))
					van.setId(myVan.getInt("Id"));
				if (myVan.has("name") && !myVan.isNull("name"))
					van.setName(myVan.getString("name"));
				if (myVan.has("type") && !myVan.isNull("type"))
					van.setType(myVan.getInt("type"));
				if (myVan.has("status") && !myVan.isNull("status"))
					van.setStatus(myVan.getInt("status"));
				if (myVan.has("datetime") && !myVan.isNull("datetime"))
					van.setDatetime(myVan.getString("datetime"));
				// Service.getServicesFromJSON catches its own per-element JSONExceptions, so a bad
				// service entry shortens the list without ending this parse. Only a non-array
				// value here throws, which skips owner and operators.
				if (myVan.has("services") && !myVan.isNull("services"))
				van.setServices(Service.getServicesFromJSON(myVan
						.getJSONArray("services")));
				if (myVan.has("owner") && !myVan.isNull("owner"))
				van.setVanOwner(VanOwner
						.getVanOwnerFromJson(myVan.getJSONObject("owner")));
				if (myVan.has("operators") && !myVan.isNull("operators"))
				van.setOperator(Operator.getOperatorsFromJSON(myVan
						.getJSONArray("operators")));

			} catch (JSONException e) {
			}
		}
		return van;
	}

	/**
	 * A null array gives an empty list; a non-object element stops the loop, keeping the vans
	 * parsed before it.
	 */
	public static ArrayList<Van> getVansFromJSON(JSONArray vansJson) {
		ArrayList<Van> vansTemp = new ArrayList<Van>();
		if (vansJson != null)
			try {
				for (int i = 0; i < vansJson.length(); i++) {
					vansTemp.add(getVanFromJson(vansJson.getJSONObject(i)));
				}
			} catch (JSONException e) {
			}
		return vansTemp;
	}

	
}
