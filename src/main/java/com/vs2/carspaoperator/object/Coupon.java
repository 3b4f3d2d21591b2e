package com.vs2.carspaoperator.object;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Coupon applied to a request, read from the request's "DynamicCoupon" object.
 */
public class Coupon implements Serializable {
    private String couponcode;

    public String getCouponcode() {
        return couponcode;
    }

    /**
     * Null input, or a missing or JSON null "couponcode", gives a coupon with a null code.
     */
    public static Coupon getCouponDetailFromJson(JSONObject jsonObject) {
        Coupon coupon = new Coupon();
        try {
            if (jsonObject != null && jsonObject.has("couponcode") && !jsonObject.isNull("couponcode")) {
                coupon.couponcode = jsonObject.getString("couponcode");
            }
        } catch (JSONException e) {
        }
        return coupon;
    }
}
