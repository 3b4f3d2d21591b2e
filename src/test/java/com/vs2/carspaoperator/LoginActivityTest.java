package com.vs2.carspaoperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.vs2.carspaoperator.object.PreferenceData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends BackendTestBase {

    private LoginActivity login(String email, String password) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
        settle();
        return activity;
    }

    @Test
    public void signsInAndOpensMain() throws Exception {
        LoginActivity activity = login("+966501234567", "secret1");
        assertEquals(OPERATOR, PreferenceData.getIntPref("Id", activity));
        assertEquals(server.lastHandle(OPERATOR), PreferenceData.getStringPref("usersessionkey", activity));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
