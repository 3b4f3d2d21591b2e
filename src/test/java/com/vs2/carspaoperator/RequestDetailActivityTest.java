/*
 * Opens RequestDetailActivity in the three ways the app does: from a tapped Home row, from
 * MainActivity started by a type 4 notification, or straight from an appointmentId extra. It
 * checks the screen's fields, header buttons and service rows, and the effect of each action on
 * the server and on the static HomeFragment.requests list. Every helper that builds an activity
 * settles and then lays out its decor view at 480 by 800, because RecyclerView attaches child rows
 * only after layout, and serviceRow and rowState read those children. Visibility is turned into
 * short strings so a whole screen state can be compared in one assertion.
 */
package com.vs2.carspaoperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.TextView;

import com.vs2.carspaoperator.fragment.HomeFragment;
import com.vs2.carspaoperator.object.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The request detail screen, request and service status changes, call and navigate. */
public class RequestDetailActivityTest extends BackendTestBase {

    /**
     * Measures and lays out the window at a fixed 480 by 800 so RecyclerViews attach their visible
     * rows. Rows must be read only after this, and it must be called again after scrolling or new
     * data.
     */
    private static void layout(Activity a) {
        View v = a.getWindow().getDecorView();
        v.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    /**
     * Linear search of HomeFragment.requests by appointment id. -1 means the request is not in the
     * loaded list, as after request 103 is completed.
     */
    private static int row(int id) {
        for (int i = 0; i < HomeFragment.requests.size(); i++) if (HomeFragment.requests.get(i).getAppointmentId() == id) return i;
        return -1;
    }

    /** Operator 12's Main: taps the home row of request id (scrolling for more pages) and opens the detail it starts. */
    private RequestDetailActivity fromHome(int id) throws Exception {
        signedIn(OPERATOR);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        RecyclerView list = main.findViewById(R.id.recycler_view_request);
        layout(main);
        // Up to three scrolls of 5000 px, each followed by settle and layout, let the list load
        // further pages. The loop stops as soon as row(id) finds the request, so ids on the first
        // page need no scrolling.
        for (int k = 0; k < 3 && row(id) < 0; k++) {
            list.scrollBy(0, 5000);
            settle();
            layout(main);
        }
        // The row is scrolled into view and laid out again, because
        // findViewHolderForAdapterPosition returns null for rows that are not attached.
        list.scrollToPosition(row(id));
        layout(main);
        list.findViewHolderForAdapterPosition(row(id)).itemView.performClick();
        // The row click starts the detail activity; that intent is reused to build the detail
        // screen.
        return detail(shadowOf(main).getNextStartedActivity());
    }

    /** Main opened by a notification (type 4) for request id, and the detail screen it starts. */
    private RequestDetailActivity fromNotification(int id) throws Exception {
        signedIn(OPERATOR);
        // appointmentId is passed as a String, such as "105", the same way the notification extras
        // carry it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("appointmentId", "" + id).putExtra("notificationType", "4")).setup().get();
        settle();
        // Main, given notification type 4, starts the detail screen itself, and its intent is read
        // from Main.
        return detail(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Builds the detail screen from an intent, settles, and then lays it out so its service rows
     * are attached.
     */
    private RequestDetailActivity detail(Intent intent) throws Exception {
        RequestDetailActivity d = Robolectric.buildActivity(RequestDetailActivity.class, intent).setup().get();
        settle();
        layout(d);
        return d;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        settle();
    }

    /** The screen's own Start button (service rows have buttons with the same id, found first). */
    private static View startButton(Activity a) {
        return ((View) a.findViewById(R.id.button_reject).getParent()).findViewById(R.id.button_start);
    }

    private static void start(Activity a) throws Exception {
        startButton(a).performClick();
        settle();
    }

    private static View serviceRow(Activity a, int index) {
        return ((RecyclerView) a.findViewById(R.id.recycler_view_service)).getChildAt(index);
    }

    /**
     * Returns shown when the view is VISIBLE and "-" otherwise, so GONE and INVISIBLE both read as
     * hidden.
     */
    private static String visibleText(View v, int id, String shown) {
        return v.findViewById(id).getVisibility() == View.VISIBLE ? shown : "-";
    }

    /**
     * Joins three slots for Start, Finish and the reason label's text. "-Finish-" means only
     * Finish is visible, and "--Finished" means only a label reading Finished.
     */
    private static String rowState(View row) {
        return visibleText(row, R.id.button_start, "Start") + visibleText(row, R.id.button_finish, "Finish")
                + visibleText(row, R.id.text_reason, text(row, R.id.text_reason));
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Data URI of the most recently started activity, such as a tel: number or a maps URL.
     */
    private static String nextUri(Activity a) {
        return next(a).getDataString();
    }

    @Test
    public void showsRequestFromHomeRowAndByAppointmentId() throws Exception {
        RequestDetailActivity d = fromHome(102);
        View v = d.getWindow().getDecorView();
        // Each pair is {expected, shown}, so one loop checks every label. Amounts carry a SAR
        // suffix and percentages one decimal place.
        String[][] expected = {
                {"Hyundai,Sonata,KSA 5521", text(v, R.id.text_car)}, {"Sedan", text(v, R.id.text_car_type)},
                {"Car Wash", text(v, R.id.text_category)}, {"Full wash", text(v, R.id.text_service)},
                {server.appointmentDatetime(102), text(v, R.id.text_date_time)},
                {"97.75 SAR", text(v, R.id.text_cost)}, {"Discount (10.0%)", text(v, R.id.text_discount_title)},
                {"10.0 SAR", text(v, R.id.text_discount)}, {"Coupon discount (WASH10):", text(v, R.id.text_coupon_discount_title)},
                {"5.0 SAR", text(v, R.id.text_coupon_discount_amount)}, {"VAT (15.0%)", text(v, R.id.text_vat_title)},
                {"12.75 SAR", text(v, R.id.text_vat)}, {"97.75 SAR", text(v, R.id.text_net)},
                {"97.75 SAR", text(v, R.id.text_outstanding)}, {"Sara Customer", text(v, R.id.text_user_name)},
                {"966552223344", text(v, R.id.text_phone_no)}, {"King Abdullah Road 88, Riyadh", text(v, R.id.text_address)},
                {d.getString(R.string.at_time_of_service), text(v, R.id.text_payment_status)},
                {"Cash", text(v, R.id.text_payment_mode)}, {d.getString(R.string.booked), text(v, R.id.text_status)}};
        for (String[] pair : expected) assertEquals(pair[0], pair[1]);
        // The coupon row is visible because request 102 has the WASH10 coupon.
        assertEquals(View.VISIBLE, v.findViewById(R.id.layout_coupon_discount).getVisibility());

        // Request 105 is reached through a notification instead. Its title joins request_no with
        // "CS-" and the id, giving CS-105.
        d = fromNotification(105);
        assertEquals(d.getString(R.string.request_no) + "CS-105", d.getTitle().toString());
        assertEquals("Car Spa Centre, King Fahd Road, Riyadh", text(d.getWindow().getDecorView(), R.id.text_address_destination));
        assertEquals(d.getString(R.string.online_payment), text(d.getWindow().getDecorView(), R.id.text_payment_status));
        assertEquals(d.getString(R.string.on_the_way), text(d.getWindow().getDecorView(), R.id.text_status));
    }

    @Test
    public void startAndCompleteChangeServerAndHomeList() throws Exception {
        RequestDetailActivity d = fromHome(101);
        // Start on booked request 101 moves it to status 5, shown as on_the_way, and the same Home
        // row is updated in place.
        start(d);
        assertEquals(5, server.requestStatus(101));
        assertEquals(d.getString(R.string.on_the_way), text(d.getWindow().getDecorView(), R.id.text_status));
        assertEquals(5, HomeFragment.requests.get(row(101)).getStatus());

        d = fromHome(103);
        // For 103 the same button completes the request: the server status becomes 3, the row
        // leaves the Home list, MainActivity is started and the detail screen finishes.
        start(d);
        assertEquals(3, server.requestStatus(103));
        assertEquals(-1, row(103));
        assertEquals(MainActivity.class.getName(), next(d).getComponent().getClassName());
        assertTrue(d.isFinishing());
    }

    @Test
    public void completeNeedsFinishedServicesAndRejectNeedsReason() throws Exception {
        RequestDetailActivity d = fromHome(105);
        // Completing 105 while one of its services is unfinished is refused with a toast, and the
        // server status stays 5.
        start(d);
        assertEquals(d.getString(R.string.you_have_to_complete_service), ShadowToast.getTextOfLatestToast());
        assertEquals(5, server.requestStatus(105));

        d = fromHome(106);
        // Confirming the reject dialog with an empty reason is refused with a toast and status 6
        // is kept. A second attempt with a reason sets status 4, stores the reason and updates the
        // Home row.
        click(d, R.id.button_reject);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(d.getString(R.string.enter_reason_for_request), ShadowToast.getTextOfLatestToast());
        assertEquals(6, server.requestStatus(106));
        click(d, R.id.button_reject);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_reason)).setText("Car not at the address");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(4, server.requestStatus(106));
        assertEquals("Car not at the address", server.requestReason(106));
        assertEquals(4, HomeFragment.requests.get(row(106)).getStatus());
        assertEquals(d.getString(R.string.rejected), text(d.getWindow().getDecorView(), R.id.text_status));
    }

    @Test
    public void statusChangeOpenedByAppointmentIdUpdatesOnlyItsOwnHomeRow() throws Exception {
        RequestDetailActivity d = fromNotification(101);
        // The Home list's id order is captured so the test can show that the change updates row
        // 101 in place, without adding, removing or reordering rows.
        List<Integer> ids = homeIds();
        start(d);
        assertEquals(5, server.requestStatus(101));
        assertEquals(ids, homeIds());
        assertEquals(5, HomeFragment.requests.get(row(101)).getStatus());
    }

    @Test
    public void openedByAppointmentIdOfflineOrNotInHomeList() throws Exception {
        ConnectivityManager connectivity = context().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no network, starting request 101 opened by appointmentId leaves its server status
        // at 1. The saved NetworkInfo is then restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RequestDetailActivity d = detail(new Intent(context(), RequestDetailActivity.class).putExtra("appointmentId", "101"));
        start(d);
        assertEquals(1, server.requestStatus(101));
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // Operator 13 accepts emergency request 113 after Main has loaded its list, so 113 is not
        // among the loaded rows. Start must still move it to status 5.
        signedIn(13);
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        JSONParser.sendHttpGet("https://dev.example/api/Request/acceptEmerqencyRequest?userId=13&appointmentId=113&latitude=0&longitude=0");
        d = detail(new Intent(context(), RequestDetailActivity.class).putExtra("appointmentId", "113"));
        start(d);
        assertEquals(5, server.requestStatus(113));
        assertEquals(d.getString(R.string.on_the_way), text(d.getWindow().getDecorView(), R.id.text_status));
    }

    @Test
    public void serviceRowsStartFinishAndShowRejectReason() throws Exception {
        RequestDetailActivity d = fromHome(104);
        // Rows are read by child index after layout: 0 is the wash service (id 1006), 1 is the
        // polish (id 1007) and 2 is a rejected service.
        View polish = serviceRow(d, 1), wash = serviceRow(d, 0);
        // Starting polish sets its server status to 2 and leaves only Finish visible. Finishing
        // wash sets status 3 and leaves only the finish label.
        polish.findViewById(R.id.button_start).performClick();
        settle();
        assertEquals(2, server.serviceStatus(104, 1007));
        assertEquals("-Finish-", rowState(polish));
        wash.findViewById(R.id.button_finish).performClick();
        settle();
        assertEquals(3, server.serviceStatus(104, 1006));
        assertEquals("--" + d.getString(R.string.finish), rowState(wash));

        // Tapping a rejected row's reason label shows that reason as the AlertDialog's message.
        serviceRow(d, 2).findViewById(R.id.text_reason).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Part unavailable", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void callNavigateAndOpenMap() throws Exception {
        RequestDetailActivity d = fromHome(105);
        // The call icon dials the customer, the address and destination icons open maps directions
        // to each position, and the location icon opens MapActivity with the customer's
        // coordinates.
        click(d, R.id.image_call);
        Intent dial = next(d);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+966552223344", dial.getDataString());
        click(d, R.id.image_address);
        assertEquals("http://maps.google.com/maps?daddr=24.7743,46.7386", nextUri(d));
        click(d, R.id.image_destination_location);
        assertEquals("http://maps.google.com/maps?daddr=24.6911,46.6856", nextUri(d));
        click(d, R.id.image_location);
        Intent map = next(d);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(24.7743, map.getDoubleExtra("latitude", 0), 0);
        assertEquals(46.7386, map.getDoubleExtra("longitude", 0), 0);
    }

    /** setStatus (label, Start, Reject) and ServiceAdapter's rows (Start, Finish or label) for each request status. */
    @Test
    public void statusRulesForHeaderButtonsAndServiceRows() throws Exception {
        // Each expected string holds the status label, the header Start text or "-", "Reject" or
        // "-", and then the service rows as rowState strings. For 106 the status label is empty
        // and both Start and Reject are shown.
        String[][] cases = {
                {"101", "Booked Start - [---, ---]"},
                {"104", "In progress Complete - [-Finish-, Start--, --Rejected]"},
                {"105", "On the way Complete - [Start--, --Cancelled]"},
                {"106", " Start Reject [Start--]"},
                {"107", "Waiting Start - [Start--]"},
                {"109", "Finished - - [--Finished, --Finished]"},
                {"110", "Rejected - - [---] Customer not available"},
                {"111", "Cancelled - - [--Cancelled]"}};
        for (String[] c : cases) {
            RequestDetailActivity d = detail(new Intent(context(), RequestDetailActivity.class).putExtra("appointmentId", c[0]));
            View v = d.getWindow().getDecorView();
            List<String> rows = new ArrayList<>();
            RecyclerView list = d.findViewById(R.id.recycler_view_service);
            for (int i = 0; i < list.getChildCount(); i++) rows.add(rowState(list.getChildAt(i)));
            // The header button's own text is used when visible, so it reads Complete for 104 and
            // 105 and Start for 101, 106 and 107. Only request 110 also reports the reason card,
            // which holds its rejection reason.
            String shown = text(v, R.id.text_status) + " " + visibleText(startButton(d), R.id.button_start, text(startButton(d), R.id.button_start))
                    + " " + visibleText(v, R.id.button_reject, "Reject") + " " + rows
                    + (c[0].equals("110") ? " " + visibleText(v, R.id.card_view_reason, text(v, R.id.text_reason)) : "");
            // The request id is passed as the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], shown);
        }
    }
}
