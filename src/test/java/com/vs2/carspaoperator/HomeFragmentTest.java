/*
 * Checks the home tab of MainActivity against the server's requests for an operator. home clears
 * the LocalBroadcastManager singleton through reflection so that only the new screen receives,
 * stores the operator id, builds MainActivity and waits for its loads. broadcast sends a
 * RequestIntent with an appointment id and a notification type, then waits. Each test first
 * changes data on the server, then sends a broadcast and sees how the list reacts: a row is
 * removed, a status is updated in place, a row is put first, or an emergency dialog is shown.
 * HomeFragment.requests and the adapter's count are compared after each step.
 */
package com.vs2.carspaoperator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vs2.carspaoperator.fragment.HomeFragment;
import com.vs2.carspaoperator.object.JSONParser;
import com.vs2.carspaoperator.object.Request;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The home tab of MainActivity lists the operator's requests and follows broadcasts. */
public class HomeFragmentTest extends BackendTestBase {

    /** Operator operatorId's Main, the only screen listening to broadcasts. */
    private static MainActivity home(int operatorId) throws Exception {
        // LocalBroadcastManager is a static singleton: drop the receivers that earlier tests' screens left in it.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // The field is private; clearing it makes the next getInstance build a fresh manager with
        // no receivers.
        instance.setAccessible(true);
        instance.set(null, null);
        signedIn(operatorId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the first page and the extra page the scroll listener asks for, so the list is
        // complete when home returns.
        settle();
        return main;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listsOperatorRequestsPageByPageAndOpensTappedOne() throws Exception {
        MainActivity main = home(OPERATOR);
        // Page 0 (5 rows) is laid out, the scroll listener asks for page 2 (pageIndex 1): 8 rows, once each.
        assertEquals(server.openRequestIds(OPERATOR), homeIds());
        RecyclerView list = main.findViewById(R.id.recycler_view_request);
        // Eight rows means both pages arrived and no row was added twice.
        assertEquals(8, list.getAdapter().getItemCount());
        // Row 1 must be laid out before its view holder can be read.
        list.scrollToPosition(1);
        settle();
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(104, HomeFragment.requests.get(1).getAppointmentId());
        assertEquals(main.getString(R.string.in_progress), text(row, R.id.text_status));
        // The request number text is the request_no string followed directly by the request's
        // code.
        assertEquals(main.getString(R.string.request_no) + "CS-104", text(row, R.id.text_request_id));
        assertEquals("299.0 SAR", text(row, R.id.text_amount));
        assertEquals("Riyadh Park Mall, Riyadh", text(row, R.id.text_address));
        assertEquals("Exterior wash,Polish,Headlight restore", text(row, R.id.text_service));

        row.findViewById(R.id.card_view_request).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(RequestDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the tapped row's position and the request itself as a
        // Serializable extra.
        assertEquals(1, detail.getIntExtra("position", -1));
        assertEquals(104, ((Request) detail.getSerializableExtra("request")).getAppointmentId());
    }

    @Test
    public void showsBlankTextWhenOperatorHasNoRequests() throws Exception {
        // Operator 13 has no requests on the server, so the list is hidden and the blank text is
        // shown instead.
        MainActivity main = home(13);
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_blank).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.recycler_view_request).getVisibility());
    }

    @Test
    public void newRequestOnEmptyListIsShownOnce() throws Exception {
        MainActivity main = home(13);
        // Request 113 is first assigned to operator 13 on the server; resolve replaces the URL's
        // host with the test server, so any host works here.
        JSONParser.sendHttpGet("https://dev.example/api/Request/acceptEmerqencyRequest?userId=13&appointmentId=113&latitude=0&longitude=0");
        // Type 2 adds the request; on a list that was empty it must also make the list visible
        // with exactly one row.
        broadcast(main, "113", "2");
        assertEquals(Arrays.asList(113), homeIds());
        RecyclerView list = main.findViewById(R.id.recycler_view_request);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    private static void broadcast(MainActivity main, String appointmentId, String type) throws Exception {
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("RequestIntent")
                .putExtra("appointmentId", appointmentId).putExtra("notificationType", type));
        settle();
    }

    @Test
    public void broadcastRemovesReplacesPrependsOrShowsEmergency() throws Exception {
        MainActivity main = home(OPERATOR);
        // Request 104 is set to status 4 on the server first, so the type 4 broadcast below reads
        // the new status.
        JSONParser.sendHttpGet("https://backend.example/api/Request/changeRequestStatus?appointmentId=104&status=4&userId=12&reason=x");
        broadcast(main, "101", "10");
        broadcast(main, "104", "4");
        broadcast(main, "113", "2");
        // Type 10 removed 101, type 4 left 104 where it was, and type 2 put 113 first, so the
        // count stays at eight.
        assertEquals(Arrays.asList(113, 106, 104, 103, 105, 107, 102, 108), homeIds());
        // Index 2 holds 104, now carrying the updated status 4.
        assertEquals(4, HomeFragment.requests.get(2).getStatus());
        RecyclerView list = main.findViewById(R.id.recycler_view_request);
        assertEquals(8, list.getAdapter().getItemCount());

        // Type 11 for a request already in the list shows the emergency dialog and leaves the list
        // unchanged.
        broadcast(main, "107", "11");
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.text_car);
        assertEquals("Nissan,Patrol", ((TextView) dialog).getText().toString());
        assertEquals(8, HomeFragment.requests.size());
    }
}
