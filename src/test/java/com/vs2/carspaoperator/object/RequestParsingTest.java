/*
 * Feeds Request.getRequestFromJson hand-written JSON and checks what it reads into nested objects:
 * category, bill, coupon, van, operators and additional services. It also checks what the parser
 * skips: JSON nulls, an empty address and absent objects. Two further tests check that saving an
 * Operator stores the full image URL in preferences, and that UtilityFunctions.round keeps two
 * decimals of doubles and of floats.
 */
package com.vs2.carspaoperator.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of Request.getRequestFromJson and the objects it nests, of saving an Operator, and of UtilityFunctions.round. */
@RunWith(RobolectricTestRunner.class)
public class RequestParsingTest {

    /**
     * The test JSON uses single-quoted strings, which org.json's tokener accepts.
     */
    private static Request parse(String json) throws Exception {
        return Request.getRequestFromJson(new JSONObject(json));
    }

    @Test
    public void readsBillCategoryDestinationAndCoupon() throws Exception {
        // The category discount is sent as the string '5.5' but read back as the float 5.5, so
        // string-encoded numbers must be converted.
        Request r = parse("{'Id':105,'status':5,'category':{'Id':1,'discount':'5.5'},"
                + "'destinationAddress':'Centre','destinationLatitude':24.6911,'destinationLongitude':46.6856,"
                + "'bill':{'status':2,'discount':10.9,'totalAmount':97.75,'currency':'SAR','appliedDiscount':5.0,"
                + "'isPaidOnline':1,'paymentBy':'Card'},'DynamicCoupon':{'couponcode':'WASH10'}}");
        assertEquals(5.5f, r.getCategory().getDiscount(), 0f);
        assertEquals("Centre", r.getDestinationAddress());
        assertEquals(24.6911, r.getDestinaltionLatitude(), 0);
        assertEquals(46.6856, r.getDestinationLongitude(), 0);
        Bill bill = r.getBill();
        assertEquals(10.9f, bill.getDiscount(), 0f);
        assertEquals(97.75, bill.getTotalAmount(), 0);
        assertEquals("SAR", bill.getCurrency());
        assertEquals(5.0, bill.getAppliedDiscount(), 0);
        assertEquals(1, bill.getIsPaidOnline());
        assertEquals("Card", bill.getPaymentBy());
        assertEquals("WASH10", r.getCoupon().getCouponcode());
    }

    @Test
    public void skipsNullObjectsEmptyDestinationAndZeroCoordinates() throws Exception {
        // JSON null for user, car and coupon leaves those fields null. An empty destination
        // address becomes null, while zero coordinates stay 0.0. A bill holding only totalAmount
        // must still be built.
        Request r = parse("{'Id':7,'user':null,'car':null,'destinationAddress':'','destinationLatitude':0,"
                + "'destinationLongitude':0,'bill':{'totalAmount':57.5},'DynamicCoupon':null}");
        assertNull(r.getUser());
        assertNull(r.getCar());
        assertNull(r.getDestinationAddress());
        assertEquals(0.0, r.getDestinaltionLatitude(), 0);
        assertEquals(57.5, r.getBill().getTotalAmount(), 0);
        assertNull(r.getCoupon());
    }

    @Test
    public void skipsJsonNullsAndReadsVanOperatorsAndFractionalPrices() throws Exception {
        // Explicit nulls, both for the destination fields and for the bill status inside the bill,
        // must not stop the parse. The van's operators array comes back through getOperator. The
        // price 12.5 must keep its fraction.
        Request r = parse("{'Id':8,'destinationAddress':null,'destinationLatitude':null,'destinationLongitude':null,"
                + "'van':{'Id':3,'operators':[{'Id':12}],'services':[{'Id':1,'additionalService':[{'Id':2,'price':12.5}]}]},"
                + "'bill':{'status':null,'totalAmount':57.5},'DynamicCoupon':{'couponcode':'WASH10'}}");
        assertNull(r.getDestinationAddress());
        assertEquals(12, r.getVan().getOperator().get(0).getId());
        assertEquals(12.5f, r.getVan().getServices().get(0).getAdditionalServiceList().get(0).getPrice(), 0f);
        assertEquals(57.5, r.getBill().getTotalAmount(), 0);
        assertEquals("WASH10", r.getCoupon().getCouponcode());
    }

    @Test
    public void savedOperatorKeepsFullImageUrl() throws Exception {
        // The JSON gives both a full and a thumbnail URL, and the image-URL preference must hold
        // the full one.
        Operator operator = Operator.getOperatorFromJSON(new JSONObject("{'Id':12,'fileUrl':'http://img/full.jpg','thumbUrl':'http://img/thumb.jpg'}"));
        Operator.saveOperatorToPreference(operator, RuntimeEnvironment.getApplication());
        assertEquals("http://img/full.jpg", PreferenceData.getStringPref(PreferenceData.KEY_IMAGE_URL, RuntimeEnvironment.getApplication()));
    }

    @Test
    public void roundKeepsTwoDecimalsOfShownAmounts() {
        assertEquals(19.99, UtilityFunctions.round(19.99), 0);
        // 11.33f widened to double is about 11.329999923706, so round must give exactly 11.33 for
        // a float argument too.
        assertEquals(11.33, UtilityFunctions.round(11.33f), 0); // a Bill tax is a float
        // 2.679 rounds up at the second decimal, to 2.68.
        assertEquals(2.68, UtilityFunctions.round(2.679), 0);
    }
}
