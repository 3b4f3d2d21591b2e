/*
 * Checks how MainActivity handles a launch that carries notification extras. A type 11 launch
 * loads the request and shows a dialog whose layout has text_car. The tests find that dialog among
 * all shown dialogs by that view, read its fields, and tap OK to see the request assigned to
 * operator 12 on the server. A type 4 launch opens RequestDetailActivity, and recreating the
 * screen must neither open it again nor show the emergency dialog twice, even when the rotation
 * happens while the load is still pending. A Request with no data shows the not-provided text in
 * every field.
 */
package com.vs2.carspaoperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.vs2.carspaoperator.object.Request;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A type-11 notification opens Main with the emergency dialog; OK accepts the request. Rotation. */
public class EmergencyRequestTest extends BackendTestBase {

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEmergencyRequestAndAcceptsIt() throws Exception {
        signedIn(OPERATOR);
        Intent launch = new Intent(context(), MainActivity.class)
                .putExtra("notificationType", "11").putExtra("appointmentId", "113");
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        settle();
        AlertDialog dialog = null;
        // Other dialogs may also be on screen; only the emergency one has text_car, and the last
        // one found is kept.
        for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown.findViewById(R.id.text_car) != null) dialog = (AlertDialog) shown;
        assertEquals("Omar Customer", text(dialog, R.id.text_user_name));
        assertEquals("501239876", text(dialog, R.id.text_phone_no));
        assertEquals("Riyadh Park Mall, Riyadh", text(dialog, R.id.text_address));
        assertEquals("Battery jump start", text(dialog, R.id.text_service));
        assertEquals("SUV", text(dialog, R.id.text_car_type));
        assertEquals("Nissan,Patrol", text(dialog, R.id.text_car));
        // The total is shown as the double's text followed by the currency, so 69 becomes 69.0
        // SAR.
        assertEquals("69.0 SAR", text(dialog, R.id.text_total_amount));

        // Pressing OK sends the accept call, and settle waits for it and its toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(OPERATOR, server.requestOperator(113));
        assertEquals("Request accepted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotationAfterNotificationLaunchNeitherReopensDetailNorDoublesDialog() throws Exception {
        signedIn(OPERATOR);
        Intent launch = new Intent(context(), MainActivity.class).putExtra("notificationType", "4").putExtra("appointmentId", "105");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        assertEquals(RequestDetailActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        main.recreate();
        // The recreated activity carries the same intent but must not act on it a second time.
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // Background work waits behind a held task, so the screen rotates while the request loads.
        CountDownLatch hold = new CountDownLatch(1);
        // AsyncTask.execute runs tasks one at a time on SERIAL_EXECUTOR, so this blocking task
        // keeps the screen's request load queued behind it until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it, so the pool thread still
                // sees it.
                Thread.currentThread().interrupt();
            }
        });
        launch.putExtra("notificationType", "11").putExtra("appointmentId", "113");
        // Recreating while the load is still held is the case where a second dialog could appear;
        // the count below must stay at one.
        Robolectric.buildActivity(MainActivity.class, launch).setup().recreate();
        // Releasing the latch lets the held load run, and settle then waits for its result.
        hold.countDown();
        settle();
        int emergencyDialogs = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown.findViewById(R.id.text_car) != null) emergencyDialogs++;
        assertEquals(1, emergencyDialogs);
    }

    @Test
    public void missingPartsShowNotProvided() throws Exception {
        signedIn(OPERATOR);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // An empty Request has no fields set, so every text view must fall back to the
        // not_provided string.
        main.showAlertDailog("x", new Request());
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.text_user_name, R.id.text_phone_no, R.id.text_address, R.id.text_service,
                R.id.text_car_type, R.id.text_car, R.id.text_total_amount}) {
            assertEquals(main.getString(R.string.not_provided), text(dialog, id));
        }
    }
}
