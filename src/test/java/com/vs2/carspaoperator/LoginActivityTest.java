/*
 * Drives LoginActivity through the login helpers inherited from BackendTestBase and checks both
 * the server and what the app keeps locally. A successful sign-in stores the operator id under
 * "Id" and the server's latest session handle under "usersessionkey", starts MainActivity and
 * finishes. A failed sign-in leaves Id at 0, keeps the screen open and shows the server's message
 * as a toast. Empty fields raise field errors before any session exists; remember-me refills both
 * fields in a new activity; the forgot-password dialog either relays the server's reply or asks
 * for an email.
 */
package com.vs2.carspaoperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vs2.carspaoperator.object.PreferenceData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in and forgot password. */
public class LoginActivityTest extends BackendTestBase {

    /**
     * Returns the current text of the EditText with this id as a String, for comparison with
     * expected values.
     */
    private static String text(LoginActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signsInAndOpensMain() throws Exception {
        LoginActivity activity = login("+966501234567", "secret1");
        assertEquals(OPERATOR, PreferenceData.getIntPref("Id", activity));
        // The stored session key must equal the handle the server issued most recently to this
        // operator.
        assertEquals(server.lastHandle(OPERATOR), PreferenceData.getStringPref("usersessionkey", activity));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortLoginReachesServerAndLocalPhoneNumberSignsIn() throws Exception {
        // A two-character login is not rejected locally: the server answers, and its message is
        // shown as a toast.
        login("ab", "secret1");
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        // The local form 0501234567 signs in as the same operator as +966501234567.
        LoginActivity activity = login("0501234567", "secret1");
        assertEquals(OPERATOR, PreferenceData.getIntPref("Id", activity));
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity activity = login("op@carspa.test", "wrong");
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        // Id reads back as 0, so no operator was stored, and the activity stays open for another
        // attempt.
        assertEquals(0, PreferenceData.getIntPref("Id", activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void blankFieldShowsRequiredErrorAndSendsNothing() throws Exception {
        // An empty email field gets an error set on the EditText itself rather than a toast.
        LoginActivity activity = login("", "secret1");
        assertEquals("Required Email or phone number", ((EditText) activity.findViewById(R.id.edit_email)).getError().toString());
        // The same activity is reused, so the second attempt checks the password field's error
        // while the email is filled in.
        login(activity, "op@carspa.test", "");
        assertEquals("Required Password", ((EditText) activity.findViewById(R.id.edit_password)).getError().toString());
        // The server has no handle for the operator, so neither blank attempt produced a session.
        assertNull(server.lastHandle(OPERATOR));
    }

    @Test
    public void rememberMeRefillsFields() throws Exception {
        // Remember me is ticked before signing in; a freshly built LoginActivity must then show
        // the saved email and password.
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) first.findViewById(R.id.checkbox_remenber_me)).setChecked(true);
        login(first, "op@carspa.test", "secret1");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("op@carspa.test", text(again, R.id.edit_email));
        assertEquals("secret1", text(again, R.id.edit_password));
    }

    /**
     * Opens the forgot-password dialog, types the input and taps OK. The positive button must be
     * enabled even for empty input, so the empty case reaches the app's own check instead of being
     * blocked by the dialog.
     */
    private static void forgotPassword(LoginActivity activity, String input) throws Exception {
        activity.findViewById(R.id.text_forgot_password).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(input);
        View ok = dialog.getActionButton(DialogAction.POSITIVE);
        assertTrue(ok.isEnabled());
        ok.performClick();
        settle();
    }

    @Test
    public void forgotPasswordShowsServerMessageOrAsksForEmail() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        forgotPassword(activity, "op@carspa.test");
        // For a known email the toast is the server's reply, naming the address.
        assertEquals("Password reset instructions have been sent to op@carspa.test", ShadowToast.getTextOfLatestToast());
        // An empty entry shows the app's please_enter_valid_email string instead of a server
        // message.
        forgotPassword(activity, "");
        assertEquals(activity.getString(R.string.please_enter_valid_email), ShadowToast.getTextOfLatestToast());
    }
}
