/*
 * Models one appointment as received from the server, with its car, address, user, category,
 * services, van, bill, coupon and status history. getRequestFromJson fills the scalar fields
 * itself and hands each nested object or array to the parser of its type. getRequestsFromJSON runs
 * it over an array. A key that is absent or JSON null leaves its field at the default: null for
 * objects and lists, 0 for numbers. appointmentSortingIdWise orders parsed requests by appointment
 * id, highest first. The parser does not fill operatorList; only setOperatorList sets it.
 */
package com.vs2.carspaoperator.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request implements Serializable {
    /**
     * appointmentId is read from the JSON key "Id" and requestId from "requestId"; they are
     * separate values.
     */
    private int appointmentId, requestId, status;
    private String suffix, reason, statusTime, appointmentDateTime, operatorDateTime, destinationAddress;
    /**
     * 0.0 here means the JSON gave no usable destination coordinate.
     */
    private double destinaltionLatitude, destinationLongitude;
    private Car car;
    private Coupon coupon;
    private Category category;
    private CarType carType;
    private UserAddress userAddress;
    private CarCleanUser user;
    /**
     * Null when the JSON had no "services" key; an empty JSON array gives an empty list instead.
     */
    private ArrayList<RequestService> requestserviceList;
    private ArrayList<Operator> operatorList;
    private Van van;
    private Bill bill;
    private ArrayList<AppointmentStatus> appointmentStatusActionList;

    /**
     * Read from the key "requestdatetime", which is all lowercase.
     */
    private String requestDateTime;

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public double getDestinaltionLatitude() {
        return destinaltionLatitude;
    }

    public void setDestinationLatitude(double destinaltionLatitude) {
        this.destinaltionLatitude = destinaltionLatitude;
    }

    public double getDestinationLongitude() {
        return destinationLongitude;
    }

    public void setDestinationLongitude(double destinationLongitude) {
        this.destinationLongitude = destinationLongitude;
    }

    public Van getVan() {
        return van;
    }

    public String getOperatorDateTime() {
        return operatorDateTime;
    }

    public void setOperatorDateTime(String operatorDateTime) {
        this.operatorDateTime = operatorDateTime;
    }

    public void setVan(Van van) {
        this.van = van;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(int appointmentId) {
        this.appointmentId = appointmentId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getStatusTime() {
        return statusTime;
    }

    public void setStatusTime(String statusTime) {
        this.statusTime = statusTime;
    }

    public String getAppointmentDateTime() {
        return appointmentDateTime;
    }

    public void setAppointmentDateTime(String appointmentDateTime) {
        this.appointmentDateTime = appointmentDateTime;
    }

    public CarType getCarType() {
        return carType;
    }

    public void setCarType(CarType carType) {
        this.carType = carType;
    }

    public Car getCar() {
        return car;
    }

    public void setCar(Car car) {
        this.car = car;
    }

    public UserAddress getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(UserAddress userAddress) {
        this.userAddress = userAddress;
    }

    public CarCleanUser getUser() {
        return user;
    }

    public void setUser(CarCleanUser user) {
        this.user = user;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public ArrayList<RequestService> getRequestServiceList() {
        return requestserviceList;
    }

    public void setRequestServiceList(ArrayList<RequestService> requestserviceList) {
        this.requestserviceList = requestserviceList;
    }

    public ArrayList<Operator> getOperatorList() {
        return operatorList;
    }

    public void setOperatorList(ArrayList<Operator> operatorList) {
        this.operatorList = operatorList;
    }

    public Bill getBill() {
        return bill;
    }

    public void setBill(Bill bill) {
        this.bill = bill;
    }

    public ArrayList<AppointmentStatus> getAppointmentStatusActionList() {
        return appointmentStatusActionList;
    }

    public void setAppointmentStatusActionList(ArrayList<AppointmentStatus> appointmentStatusActionList) {
        this.appointmentStatusActionList = appointmentStatusActionList;
    }

    public String getRequestDateTime() {
        return requestDateTime;
    }

    public void setRequestDateTime(String requestDateTime) {
        this.requestDateTime = requestDateTime;
    }

    /**
     * Returns a new Request in every case; a null argument gives one with all defaults. Each key
     * is read only when present and not JSON null. A JSONException at any step ends the try block,
     * so fields parsed before it are kept and later ones stay at their defaults. For example, if
     * "car" holds a string, getJSONObject throws there, and address, user, services and everything
     * after stay unset.
     */
    public static Request getRequestFromJson(JSONObject requestJson) {
        Request request = new Request();

        if (requestJson != null) {
            try {
                // The top-level "Id" is the appointment id, which appointmentSortingIdWise sorts
                // on.
                if (requestJson.has("Id") && !requestJson.isNull("Id")) {
                    request.setAppointmentId(requestJson.getInt("Id"));
                }
                if (requestJson.has("suffix") && !requestJson.isNull("suffix")) {
                    request.setSuffix(requestJson.getString("suffix"));
                }
                if (requestJson.has("requestId") && !requestJson.isNull("requestId")) {
                    request.setRequestId(requestJson.getInt("requestId"));
                }
                if (requestJson.has("status") && !requestJson.isNull("status")) {
                    request.setStatus(requestJson.getInt("status"));
                }
                if (requestJson.has("reason") && !requestJson.isNull("reason")) {
                    request.setReason(requestJson.getString("reason"));
                }
                if (requestJson.has("statusTime") && !requestJson.isNull("statusTime")) {
                    request.setStatusTime(requestJson.getString("statusTime"));
                }
                if (requestJson.has("appointmentDatetime") && !requestJson.isNull("appointmentDatetime")) {
                    request.setAppointmentDateTime(requestJson.getString("appointmentDatetime"));
                }
                if (requestJson.has("operatorDatetime") && !requestJson.isNull("operatorDatetime")) {
                    request.setOperatorDateTime(requestJson.getString("operatorDatetime"));
                }
                // Each nested value goes to its own type's parser. getJSONObject throws if the
                // value is not an object, which ends parsing at this key.
                if (requestJson.has("carType") && !requestJson.isNull("carType")) {
                    request.setCarType(CarType.getCarTypeFromJson(requestJson.getJSONObject("carType")));
                }
                if (requestJson.has("car") && !requestJson.isNull("car")) {
                    request.setCar(Car.getCarFromJSON(requestJson.getJSONObject("car")));
                }
                if (requestJson.has("address") && !requestJson.isNull("address")) {
                    request.setUserAddress(UserAddress.getAddressFromJSON(requestJson.getJSONObject("address")));
                }
                if (requestJson.has("user") && !requestJson.isNull("user")) {
                    request.setUser(CarCleanUser.getUserFromJSON(requestJson.getJSONObject("user")));
                }
                if (requestJson.has("category") && !requestJson.isNull("category")) {
                    request.setCategory(Category.getCategoryFromJson(requestJson.getJSONObject("category")));
                }
                if (requestJson.has("services") && !requestJson.isNull("services")) {
                    // The array goes to RequestService.getRequestServicesFromJSON, which maps each
                    // element through getRequestServiceFromJson.
                    request.setRequestServiceList(RequestService.getRequestServicesFromJSON(requestJson.getJSONArray("services")));
                }
                // An empty or JSON null address is not stored, so the field stays null.
                if (requestJson.has("destinationAddress") && !requestJson.isNull("destinationAddress") && !requestJson.getString("destinationAddress").equals("")) {
                    request.setDestinationAddress(requestJson.getString("destinationAddress"));
                }
                // A coordinate of exactly 0.0 is not set, so the field keeps its default of 0.0. A
                // missing key, a JSON null and a zero value read the same.
                if (requestJson.has("destinationLatitude") && !requestJson.isNull("destinationLatitude") && requestJson.getDouble("destinationLatitude") != 0.0) {
                    request.setDestinationLatitude(requestJson.getDouble("destinationLatitude"));
                }
                if (requestJson.has("destinationLongitude") && !requestJson.isNull("destinationLongitude") && requestJson.getDouble("destinationLongitude") != 0.0) {
                    request.setDestinationLongitude(requestJson.getDouble("destinationLongitude"));
                }
                if (requestJson.has("van") && !requestJson.isNull("van")) {
                    request.setVan(Van.getVanFromJson(requestJson.getJSONObject("van")));
                }
                if (requestJson.has("bill") && !requestJson.isNull("bill")) {
                    request.setBill(Bill.getBillFromJson(requestJson.getJSONObject("bill")));
                }
                if (requestJson.has("appointmentStatus") && !requestJson.isNull("appointmentStatus")) {
                    // The status history is parsed by AppointmentStatus, not by
                    // RequestStatusAction.
                    request.setAppointmentStatusActionList(AppointmentStatus.getRequestStatusActionListFromJSON(requestJson.getJSONArray("appointmentStatus")));
                }

                if (requestJson.has("requestdatetime") && !requestJson.isNull("requestdatetime")) {
                    request.setRequestDateTime(requestJson.getString("requestdatetime"));
                }

                // The coupon key is capitalized, unlike the other keys.
                if (requestJson.has("DynamicCoupon") && !requestJson.isNull("DynamicCoupon")) {
                    request.setCoupon(Coupon.getCouponDetailFromJson(requestJson.getJSONObject("DynamicCoupon")));
                }

            } catch (JSONException e) {
            }
        }

        return request;
    }

    /**
     * Returns an empty list for a null array. An element that is not an object throws and ends the
     * loop, so only the requests before it are returned.
     */
    public static ArrayList<Request> getRequestsFromJSON(JSONArray requestArray) {
        ArrayList<Request> requestList = new ArrayList<>();

        if (requestArray != null) {
            try {
                for (int i = 0; i < requestArray.length(); i++) {
                    Request request = getRequestFromJson(requestArray.getJSONObject(i));
                    requestList.add(request);
                }

            } catch (JSONException e) {
            }
        }

        return requestList;
    }

    /**
     * Orders requests by appointment id, from highest to lowest.
     */
    public static Comparator<Request> appointmentSortingIdWise = new Comparator<Request>() {
        @Override
        public int compare(Request requestA, Request requestB) {

            if (requestA != null && requestB != null) {
                int idA = requestA.getAppointmentId();
                int idB = requestB.getAppointmentId();
                // The result is negative when A's id is larger, so A comes first: A = 9 and B = 5
                // give 5 - 9 = -4, placing 9 before 5.
                return (idB - idA);
            }
            // Any null argument gives -1, whichever side it is on.
            return -1;
        }
    };

}
