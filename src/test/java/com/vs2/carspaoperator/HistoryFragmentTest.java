/*
 * Checks the history tab. It opens with the first day of this month and today on the date buttons
 * and lists operator 12's requests in that range. The test then searches chosen ranges, pages to
 * the end of the list, and checks that the end picker cannot go before the chosen start.
 * requestsBetween works out the expected ids from the server's own data, and shownIds reads the
 * adapter's list. Both return sets, so row order is ignored. pick opens a date button's picker,
 * sets a date and confirms it.
 */
package com.vs2.carspaoperator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.vs2.carspaoperator.adapter.RequestAdapterNew;
import com.vs2.carspaoperator.object.Request;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The history tab lists the operator's requests between the two dates on its buttons. */
public class HistoryFragmentTest extends BackendTestBase {

    private static void pick(View button, int year, int month, int day) {
        // Clicking the button is what shows the picker, so the latest dialog is that picker.
        button.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, as in Calendar, so 0 is January.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the confirm posted, so the button text is up to
        // date when pick returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Operator 12's requests from one yyyy-MM-dd day to another, as the stand-in holds them. */
    private Set<Integer> requestsBetween(String from, String to) {
        Set<Integer> ids = new TreeSet<>();
        // Only appointment ids 101 through 113 are checked on the server.
        for (int id = 101; id <= 113; id++) {
            // The first ten characters of the stored datetime are its yyyy-MM-dd day, and such
            // strings compare in date order, which gives an inclusive range.
            String day = server.appointmentDatetime(id).substring(0, 10);
            if (server.requestOperator(id) == OPERATOR && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) ids.add(id);
        }
        return ids;
    }

    private static Set<Integer> shownIds() {
        Set<Integer> ids = new TreeSet<>();
        // The adapter's list is static, so this reads whichever rows were set last.
        for (Request r : RequestAdapterNew.requestList) ids.add(r.getAppointmentId());
        return ids;
    }

    @Test
    public void listsThisMonthThenSearchesChosenDates() throws Exception {
        signedIn(OPERATOR);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.layout_history).performClick();
        settle();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar first = Calendar.getInstance();
        // The expected range runs from the first day of the current month to today.
        first.set(Calendar.DATE, 1);
        String from = format.format(first.getTime()), to = format.format(new Date());
        TextView fromButton = main.findViewById(R.id.button_start_date), toButton = main.findViewById(R.id.button_end_date);
        assertEquals(from, fromButton.getText().toString());
        assertEquals(to, toButton.getText().toString());
        Set<Integer> expected = requestsBetween(from, to);
        assertEquals(expected, shownIds());
        RecyclerView list = main.findViewById(R.id.recycler_view_request);
        assertEquals(expected.size(), list.getAdapter().getItemCount());

        // Eight requests from 2000 on: page 0 (5 rows), then page 1 once the list is scrolled to its end.
        pick(fromButton, 2000, 0, 1);
        main.findViewById(R.id.imageview_search).performClick();
        settle();
        // Scrolling well past the last row makes the scroll listener ask for the next page, and
        // settle waits for it to load.
        list.scrollBy(0, 5000);
        settle();
        assertEquals(requestsBetween("2000-01-01", to), shownIds());
        assertEquals(8, list.getAdapter().getItemCount());

        toButton.performClick();
        DatePickerDialog toPicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The end picker's minimum is the chosen start date at midnight, parsed in the default
        // time zone.
        assertEquals(format.parse("2000-01-01").getTime(), toPicker.getDatePicker().getMinDate());
        // Closed without a choice; pick then opens the picker again on its own.
        toPicker.dismiss();
        pick(toButton, 2000, 0, 2);
        assertEquals("2000-01-01", fromButton.getText().toString());
        assertEquals("2000-01-02", toButton.getText().toString());
        main.findViewById(R.id.imageview_search).performClick();
        settle();
        // A one-day range with no requests must show the blank text and leave the adapter empty.
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_blank).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
