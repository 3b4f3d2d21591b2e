/*
 * Carries the amounts, rates, coupon figures and payment flags of one bill and fills them from
 * JSON. getBillsFromJSON converts each element of a JSONArray through getBillFromJson, which
 * checks each key with has() and isNull() before copying it. Missing and JSON-null keys therefore
 * leave the Java defaults (0, 0.0, null). Values stored as float are narrowed from the double that
 * org.json returns, while the double fields keep full precision. No JSONException leaves either
 * method.
 */
package com.vs2.carspaoperator.object;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bill implements Serializable
{
    private int id;
    private int status;
    private int paidBy;
    /**
     * The float fields (discount, couponlimit, coupondiscount, discountpercentage, tax,
     * exchangeRate) are set through a (float) cast. A JSON value of 0.1 is therefore stored as the
     * nearest float, about 0.100000001, not as the double 0.1.
     */
    private float discount;
    private float couponlimit;
    private float coupondiscount;
    /**
     * The double fields keep the value exactly as getDouble returns it.
     */
    private double appliedDiscount;
    private double couponDiscountAmount;
    private float discountpercentage;
    private float tax;
    private double totalAmount;
    private double netAmount;
    /**
     * Filled from the JSON key originalAmount, not orderAmount; the getter and setter keep the
     * orderAmount name.
     */
    private double orderAmount;
    private float exchangeRate;
    private double localAmount;
    private double outstandingAmount;
    private String currency;
    /**
     * Stored as an int read with getInt, not as a boolean.
     */
    private int isPaidOnline;
    /**
     * A String from the paymentBy key, separate from the int paidBy field, which is read from the
     * paidBy key.
     */
    private String paymentBy;
    public float getCoupondiscount() {
        return coupondiscount;
    }


    public void setCoupondiscount(float coupondiscount) {
        this.coupondiscount = coupondiscount;
    }

    public float getCouponlimit() {
        return couponlimit;
    }


    public void setCouponlimit(float couponlimit) {
        this.couponlimit = couponlimit;
    }

    public double getCouponDiscountAmount() {
        return couponDiscountAmount;
    }


    public void setCouponDiscountAmount(double couponDiscountAmount) {
        this.couponDiscountAmount = couponDiscountAmount;
    }

    public double getAppliedDiscount() {
        return appliedDiscount;
    }


    public void setAppliedDiscount(double appliedDiscount) {
        this.appliedDiscount = appliedDiscount;
    }

    public float getDiscountpercentage() {
        return discountpercentage;
    }


    public void setDiscountpercentage(float discountpercentage) {
        this.discountpercentage = discountpercentage;
    }


    public double getOrderAmount() {
        return orderAmount;
    }


    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public double getOutstandingAmount() {
        return outstandingAmount;
    }


    public void setOutstandingAmount(double outstandingAmount) {
        this.outstandingAmount = outstandingAmount;
    }

    public float getExchangeRate() {
        return exchangeRate;
    }


    public void setExchangeRate(float exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public double getNetAmount() {
        return netAmount;
    }


    public void setNetAmount(double netAmount) {
        this.netAmount = netAmount;
    }

    public double getLocalAmount() {
        return localAmount;
    }


    public void setLocalAmount(double localAmount) {
        this.localAmount = localAmount;
    }



    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPaidBy() {
        return paidBy;
    }

    public void setPaidBy(int paidBy) {
        this.paidBy = paidBy;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public float getTax() {
        return tax;
    }

    public void setTax(float tax) {
        this.tax = tax;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }


    public int getIsPaidOnline() {
        return isPaidOnline;
    }


    public void setIsPaidOnline(int isPaidOnline) {
        this.isPaidOnline = isPaidOnline;
    }


    public String getPaymentBy() {
        return paymentBy;
    }


    public void setPaymentBy(String paymentBy) {
        this.paymentBy = paymentBy;
    }

    /**
     * Reads the keys in the order Id, status, paidBy, discount, discountpercentage, tax,
     * totalAmount, netAmount, originalAmount, localAmount, currency, exchangeRate,
     * outstandingAmount, coupondiscount, couponlimit, appliedDiscount, couponDiscountAmount,
     * isPaidOnline, paymentBy. The first read that throws ends the sequence. If tax holds "n/a",
     * getDouble fails, so id, status, paidBy and both discount fields are set, and everything from
     * tax onward stays at its default. A null object gives a Bill with every field at its default.
     */
    public static Bill getBillFromJson(JSONObject object)
    {
        Bill bill=new Bill();
        try {
            if(object != null)
            {
                if(object.has("Id") && !object.isNull("Id"))
                    bill.setId(object.getInt("Id"));
                if(object.has("status") && !object.isNull("status"))
                    bill.setStatus(object.getInt("status"));
                if(object.has("paidBy") && !object.isNull("paidBy"))
                    bill.setPaidBy(object.getInt("paidBy"));
                if(object.has("discount") && !object.isNull("discount"))
                    bill.setDiscount((float) object.getDouble("discount"));
                if(object.has("discountpercentage") && !object.isNull("discountpercentage"))
                    bill.setDiscountpercentage((float)object.getDouble("discountpercentage"));
                if(object.has("tax") && !object.isNull("tax"))
                    bill.setTax((float) object.getDouble("tax"));
                if(object.has("totalAmount") && !object.isNull("totalAmount"))
                    bill.setTotalAmount(object.getDouble("totalAmount"));
                if(object.has("netAmount") && !object.isNull("netAmount"))
                    bill.setNetAmount(object.getDouble("netAmount"));
                if(object.has("originalAmount") && !object.isNull("originalAmount"))
                    bill.setOrderAmount(object.getDouble("originalAmount"));
                if(object.has("localAmount") && !object.isNull("localAmount"))
                    bill.setLocalAmount(object.getDouble("localAmount"));
                if(object.has("currency") && !object.isNull("currency"))
                    bill.setCurrency(object.getString("currency"));
                // exchangeRate is a float, so a rate like 3.6725 is narrowed by the cast before it
                // is stored. localAmount and the other doubles are copied as sent, and no
                // arithmetic links them here.
                if(object.has("exchangeRate") && !object.isNull("exchangeRate"))
                    bill.setExchangeRate((float)object.getDouble("exchangeRate"));
                if(object.has("outstandingAmount") && !object.isNull("outstandingAmount"))
                    bill.setOutstandingAmount(object.getDouble("outstandingAmount"));
                if(object.has("coupondiscount") && !object.isNull("coupondiscount"))
                        bill.setCoupondiscount((float) object.getDouble("coupondiscount"));
                if(object.has("couponlimit") && !object.isNull("couponlimit"))
                   bill.setCouponlimit((float) object.getDouble("couponlimit"));
                if(object.has("appliedDiscount") && !object.isNull("appliedDiscount"))
                    bill.setAppliedDiscount(object.getDouble("appliedDiscount"));
                if(object.has("couponDiscountAmount") && !object.isNull("couponDiscountAmount"))
                    bill.setCouponDiscountAmount(object.getDouble("couponDiscountAmount"));
                if(object.has("isPaidOnline") && !object.isNull("isPaidOnline"))
                    bill.setIsPaidOnline(object.getInt("isPaidOnline"));
                if(object.has("paymentBy") && !object.isNull("paymentBy"))
                    bill.setPaymentBy(object.getString("paymentBy"));
            }

        }
        catch (JSONException jse)
        {
        }
        return bill;
    }

    public static ArrayList<Bill> getBillsFromJSON(JSONArray jsonArray)
    {
        ArrayList<Bill> billArrayList=new ArrayList<>();
        // Null or empty input returns an empty list. getBillFromJson swallows its own errors, so
        // the catch here only fires when element i is not a JSON object, which leaves bills 0 to
        // i-1 in the list. For [{"Id":1},5,{"Id":3}] the result holds one bill.
        if(jsonArray != null && jsonArray.length()>0)
        {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    billArrayList.add(Bill.getBillFromJson(jsonArray.getJSONObject(i)));
                }
            }
            catch (JSONException jse)
            {
            }
        }
        return billArrayList;
    }
}
