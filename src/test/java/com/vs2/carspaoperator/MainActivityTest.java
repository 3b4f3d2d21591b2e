/*
 * Exercises MainActivity once a session exists. One helper signs in through LoginActivity and then
 * builds Main; another taps the positive button of the latest AlertDialog and settles. The profile
 * tab must show the operator's details and lead to ChangePasswordActivity. Signing out must end
 * the server-side handle, clear the stored Id and return to login. Back must ask for confirmation
 * before Main finishes.
 */
package com.vs2.carspaoperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.vs2.carspaoperator.object.PreferenceData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Profile, sign out and exit, after a real sign-in. */
public class MainActivityTest extends BackendTestBase {

    /**
     * Signs in through the login screen so the server holds a handle for this operator, then
     * builds Main and settles before returning it.
     */
    private MainActivity signInAndOpenMain() throws Exception {
        login("op@carspa.test", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /**
     * Taps the positive button of the most recent dialog, which must be an AlertDialog or the cast
     * throws. It then settles so the confirmed action has completed before the caller checks it.
     */
    private static void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void profileTabShowsOperatorAndOpensChangePassword() throws Exception {
        MainActivity main = signInAndOpenMain();
        // The profile is a tab inside Main, so the same activity's views are read after the click.
        main.findViewById(R.id.layout_profile).performClick();
        settle();
        assertEquals("Ahmed Operator", text(main, R.id.text_name));
        assertEquals("op@carspa.test", text(main, R.id.text_email));
        assertEquals("+966501234567", text(main, R.id.text_phone));
        assertEquals("Riyadh", text(main, R.id.text_address));
        main.findViewById(R.id.button_change_password).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signOutEndsSessionClearsPreferencesAndOpensLogin() throws Exception {
        MainActivity main = signInAndOpenMain();
        // The handle is captured before sign-out so its state can be checked afterwards.
        String handle = server.lastHandle(OPERATOR);
        assertTrue(server.isHandleActive(handle));
        // Sign-out goes through a confirmation dialog, which confirm() accepts.
        shadowOf(main).clickMenuItem(R.id.sign_out);
        confirm();
        assertFalse(server.isHandleActive(handle));
        assertEquals(0, PreferenceData.getIntPref("Id", main));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backAsksThenFinishes() throws Exception {
        signedIn(OPERATOR);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Back alone must not finish Main; only accepting the dialog it shows does.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        confirm();
        assertTrue(main.isFinishing());
    }
}
