/*
 * Binds a one-row RequestAdapterNew in the home-fragment mode and reads the texts and colours that
 * onBindViewHolder put on the holder. The first test covers request statuses 1 to 8. The second
 * covers the payment label, for an online payment and for bill statuses 0 to 3. row builds the
 * request, its bill and the bound holder, and string turns the expected resource ids into text.
 */
package com.vs2.carspaoperator.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;

import com.vs2.carspaoperator.R;
import com.vs2.carspaoperator.fragment.HomeFragment;
import com.vs2.carspaoperator.object.Bill;
import com.vs2.carspaoperator.object.Request;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules of a home-list row: status label and colour, payment label. */
@RunWith(RobolectricTestRunner.class)
public class RequestAdapterNewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates the holder against a bare FrameLayout parent and binds position 0, the only row, so
     * every view in the holder shows what binding set for this one request.
     */
    private RequestAdapterNew.ViewHolder row(int status, int paidOnline, int billStatus) {
        Request request = new Request();
        request.setStatus(status);
        Bill bill = new Bill();
        bill.setIsPaidOnline(paidOnline);
        bill.setStatus(billStatus);
        request.setBill(bill);
        ArrayList<Request> list = new ArrayList<>();
        list.add(request);
        RequestAdapterNew adapter = new RequestAdapterNew(list, context, HomeFragment.HOME_FRAGMENT);
        RequestAdapterNew.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 0);
        return holder;
    }

    /**
     * Id 0 marks a case where no label is expected, and the view text must then be empty.
     */
    private String string(int id) {
        return id == 0 ? "" : context.getString(id);
    }

    @Test
    public void statusLabelAndColour() {
        // Both arrays are indexed by status minus 1. For example, status 5 expects the on_the_way
        // text in blue, and status 6 expects an empty label in black.
        int[] labels = {R.string.booked, R.string.in_progress, R.string.order_complete, R.string.rejected,
                R.string.on_the_way, 0, R.string.waiting, R.string.cancelled};
        int[] colours = {R.color.blue, R.color.green, R.color.gray, R.color.red, R.color.blue, R.color.black,
                R.color.blue_font_color, R.color.red};
        for (int status = 1; status <= 8; status++) {
            // Only the request status varies here: the bill is not paid online and keeps bill
            // status 1.
            RequestAdapterNew.ViewHolder holder = row(status, 0, 1);
            assertEquals("status " + status, string(labels[status - 1]), holder.textStatus.getText().toString());
            // Compares the colour resolved from resources with the view's current text colour, so
            // a colour set from another source with the same value would also pass.
            assertEquals("status " + status, context.getResources().getColor(colours[status - 1]), holder.textStatus.getCurrentTextColor());
        }
    }

    @Test
    public void paymentLabelPrefersOnlinePayment() {
        // A bill marked paid online shows the online label even with bill status 2, which would
        // otherwise show "paid". The online flag therefore wins over the bill status.
        assertEquals(string(R.string.online_payment), row(1, 1, 2).textPaymentStatus.getText().toString());
        // Indexed by bill status, so 0 expects empty text, 1 "at time of service", 2 "paid" and 3
        // "refund".
        int[] labels = {0, R.string.at_time_of_service, R.string.paid, R.string.refund};
        for (int billStatus = 0; billStatus <= 3; billStatus++) {
            assertEquals(string(labels[billStatus]), row(1, 0, billStatus).textPaymentStatus.getText().toString());
        }
    }
}
