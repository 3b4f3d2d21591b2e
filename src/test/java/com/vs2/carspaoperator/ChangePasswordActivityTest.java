/*
 * Drives ChangePasswordActivity against the backend that BackendTestBase starts. change fills the
 * three fields, taps the button and waits for all background work, so each assertion sees the
 * finished answer. open stores operator 12's id first, as a sign-in would. One test follows the
 * success path to the end, including a sign-in with the new password. The other checks that a
 * blank old password, a mismatched confirmation and a wrong old password are each refused.
 */
package com.vs2.carspaoperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.vs2.carspaoperator.object.PreferenceData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Change password on the stand-in. */
public class ChangePasswordActivityTest extends BackendTestBase {

    private ChangePasswordActivity change(ChangePasswordActivity activity, String old, String password, String confirm) throws Exception {
        ((EditText) activity.findViewById(R.id.edit_old_password)).setText(old);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        ((EditText) activity.findViewById(R.id.edit_confirm_password)).setText(confirm);
        activity.findViewById(R.id.button_change_password).performClick();
        // settle waits for the request and what it posts back, so toasts and started activities
        // are in place when change returns.
        settle();
        return activity;
    }

    private ChangePasswordActivity open() {
        // The operator id is stored before the activity is built, as after a sign-in.
        signedIn(OPERATOR);
        return Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    }

    @Test
    public void changesPasswordSavesHandleAndOpensMain() throws Exception {
        ChangePasswordActivity activity = change(open(), "secret1", "secret9", "secret9");
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        // The saved usersessionkey must equal the handle the server last issued for this operator.
        assertEquals(server.lastHandle(OPERATOR), PreferenceData.getStringPref("usersessionkey", activity));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Signing in with the new password proves the server really changed it.
        LoginActivity login = login("op@carspa.test", "secret9");
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesBlankMismatchAndWrongOldPassword() throws Exception {
        ChangePasswordActivity activity = change(open(), "", "secret9", "secret9");
        // A blank old password is reported as an error on its own field rather than by a toast.
        assertEquals("Required Old password", ((EditText) activity.findViewById(R.id.edit_old_password)).getError().toString());
        change(activity, "secret1", "secret9", "secret8");
        assertEquals(activity.getString(R.string.confirm_password_must_be_same), ShadowToast.getTextOfLatestToast());
        // A mismatched confirmation is refused before any call, so the server has issued no
        // handle.
        assertNull(server.lastHandle(OPERATOR));
        change(activity, "wrong", "secret9", "secret9");
        assertEquals("Old password is incorrect", ShadowToast.getTextOfLatestToast());
    }
}
