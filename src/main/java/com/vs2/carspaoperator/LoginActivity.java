/*
 * Signs an operator in. On creation it checks location permissions, binds the views, restores
 * remembered credentials and reads the current latitude and longitude. The login button normalises
 * a phone-style identifier, and the Login task then posts the credentials, device token, position
 * and language. On status 1 the task saves or clears the remembered credentials, stores the
 * Operator parsed from Data and its image URL, and opens MainActivity. The forgot-password link
 * opens an input dialog whose text is posted by the ForgotPassword task, which shows the server's
 * message.
 */
package com.vs2.carspaoperator;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vs2.carspaoperator.object.Global;
import com.vs2.carspaoperator.object.JSONParser;
import com.vs2.carspaoperator.object.Operator;
import com.vs2.carspaoperator.object.PreferenceData;
import com.vs2.carspaoperator.object.PreferenceToken;
import com.vs2.carspaoperator.object.UtilityFunctions;

import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Holds the last text confirmed in the forgot-password dialog; the login click uses its own
     * local email variable instead.
     */
    String email;
    private EditText editTextEmail, editTextPassword;
    private Button loginButton;
    private CheckBox checkboxRememberMe;
    /**
     * Both stay 0 until getCurrentLocation runs, and would then be sent as "0.0".
     */
    private double latitude = 0, longitude = 0;
    /**
     * The loginPrefs file holds saveLogin, username and password for the remember-me option.
     */
    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;
    /**
     * The value comes from getBoolean with a default of false, so it is never null once
     * initialisedView has run.
     */
    private Boolean saveLogin;
    private String deviceToken;

    /**
     * One request code is shared by all four permission requests in checkPermission, so
     * onRequestPermissionsResult cannot tell their answers apart.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 101;
    private TextView forgotPasswordText;
    private String TAG = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();
        // Views are bound here and again inside checkPermission; each later setOnClickListener
        // call replaces the previous listener rather than adding a second one.
        initialisedView();
        try {
            checkPermission();
            // A NameNotFoundException from the package lookup in checkPermission also skips
            // showGpsSettings, because both calls share this try.
            UtilityFunctions.showGpsSettings(this, false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the fields that the login click sends. It runs after the permission checks and again
     * after a grant, so a later read can replace an earlier 0.
     */
    public void getCurrentLocation() {
        latitude = UtilityFunctions.getCurrentLatitude(LoginActivity.this);
        longitude = UtilityFunctions.getCurrentLongitude(LoginActivity.this);
    }

    private void initialisedView() {
        checkboxRememberMe = (CheckBox) findViewById(R.id.checkbox_remenber_me);
        editTextEmail = (EditText) findViewById(R.id.edit_email);
        editTextPassword = (EditText) findViewById(R.id.edit_password);
        forgotPasswordText = (TextView) findViewById(R.id.text_forgot_password);
        loginButton = (Button) findViewById(R.id.button_login);
        // The editor is kept in a field so that Login.onPostExecute writes through it when saving
        // or clearing credentials.
        loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        loginPrefsEditor = loginPreferences.edit();
        setDrawableImage();

        //Code For saving login credentials
        saveLogin = loginPreferences.getBoolean("saveLogin", false);
        // When remember me was on, both fields are refilled and the box is ticked, so a single tap
        // can log in again.
        if (saveLogin == true) {
            editTextEmail.setText(loginPreferences.getString("username", ""));
            editTextPassword.setText(loginPreferences.getString("password", ""));
            checkboxRememberMe.setChecked(true);
        }

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive and negative callbacks below are empty; the work happens in the
                // input callback, which runs with the text when the dialog is confirmed.
                new MaterialDialog.Builder(LoginActivity.this)
                        .title(R.string.email_phone_number)
                        .content(R.string.enter_confirm_email)

                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                            }
                        })
                        .input(R.string.email_phone_number, R.string.input_prefill, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {

                                email = input.toString();
                                // The only check is that the text is not empty; an empty entry
                                // shows the please-enter-valid-email toast and sends nothing.
                                if (email.length() > 0) {

                                    if (UtilityFunctions.isOnline(LoginActivity.this)) {
                                        new ForgotPassword().execute(email);
                                    } else {
                                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.network_unavailable) + "", Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.please_enter_valid_email), Toast.LENGTH_SHORT).show();
                                }

                            }

                        }).show();


            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilityFunctions.isOnline(LoginActivity.this)) {
                    if (UtilityFunctions.notBlank(editTextEmail, false) &&
                            UtilityFunctions.notBlank(editTextPassword, false)) {

                        // The token is read at tap time under GCMId, so it reflects whatever was
                        // last stored before the tap.
                        deviceToken = PreferenceToken.getStringPref("GCMId", LoginActivity.this);

                        String email = editTextEmail.getText().toString().trim();
                        // Input with no "@" and at least three characters is treated as a phone
                        // number, and only its first three characters are cleaned. For example,
                        // "+0012345" splits into "+00" and "12345". Removing "+" leaves "00", and
                        // stripping leading zeros leaves "". The value sent is "12345".
                        if (!email.contains("@") && email.length() >= 3) {
                            String firstSubString = email.substring(0, 3);
                            String secondSubString = email.substring(3, email.length());
                            if (firstSubString.contains("+"))
                                firstSubString = firstSubString.replace("+", "");
                            if (firstSubString.contains("0"))
                                firstSubString = firstSubString.replaceFirst("^0+", "");
                            if (firstSubString.contains("00"))
                                firstSubString = firstSubString.replace("00", "");
                            email = firstSubString + secondSubString;
                        }

                        // Seven parameters are passed: email, password, device type "1", device
                        // token, latitude, longitude and language. They match params[0] to
                        // params[6] in doInBackground.
                        new Login().execute(
                                email,
                                editTextPassword.getText().toString(), "1", deviceToken,
                                latitude + "", longitude + "", UtilityFunctions.getLanguageCode(LoginActivity.this));
                    }
                } else {
                    Toast.makeText(LoginActivity.this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    //This Function Will Set Image into EditText
    public void setDrawableImage() {
        // For the language "ar" the icons go on the right side of each field; a null or any other
        // value puts them on the left.
        String vLang = PreferenceToken.getStringPref("keylanguage", LoginActivity.this);
        if (vLang != null && vLang.equals("ar")) {
            editTextEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.email_black, 0);
            editTextPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.password_black, 0);
        } else {
            editTextEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.email_black, 0, 0, 0);
            editTextPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_black, 0, 0, 0);
        }
    }

    private void showLocation(final double Latitude, final double Longitude) {
        new AlertDialog.Builder(LoginActivity.this)
                .setTitle("Idetify Location")
                .setMessage("Latitude:" + Latitude + " & Longitude:" + Longitude)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new Login().execute(editTextEmail.getText().toString(), editTextPassword.getText().toString(), "1", deviceToken, Latitude + "", Longitude + "");
                    }
                })
                .show();
    }

    /**
     * Posts the login and routes the reply. Any exception while building or sending the request
     * makes doInBackground return null.
     */
    public class Login extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The dialog setup is wrapped in a try, so a failure to show it does not stop the
                // request. pd may then be null, which the check in onPostExecute allows for.
                pd = new ProgressDialog(LoginActivity.this);
                pd.setMessage(LoginActivity.this.getString(R.string.logging));
                pd.setIndeterminate(false);
                pd.setCancelable(false);
                pd.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                JSONParser jsonParser = new JSONParser();
                ContentValues nameValuePairs = new ContentValues();
                nameValuePairs.put("email", params[0]);
                nameValuePairs.put("password", params[1]);
                nameValuePairs.put("deviceType", params[2]);
                nameValuePairs.put("deviceToken", params[3]);
                nameValuePairs.put("latitude", params[4]);
                nameValuePairs.put("longitude", params[5]);
                nameValuePairs.put("language", params[6]);
                nameValuePairs.put("appVersion", Global.APP_VERSION);


                return jsonParser.getJSONFromUrl("https://dev.operatorapi.example/api/VanOperator/operatorLogin", 2, nameValuePairs, "YOUR_AUTH_USER:YOUR_AUTH_PASSWORD");
            } catch (Exception e) {
                return null;
            }
        }


        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                /**
                 * Checking response success or failed.
                 */
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // Status 1 with Data logs in. Status 0 and any other unlisted status show Message,
                // status 2 does nothing, and a reply without Status tries to show Message.
                if (json.has("Status")) {

                    if (json.getInt("Status") == 1) {

                        if (json.has("Data")) {
                            JSONObject json_data = json.getJSONObject("Data");

                            // after successful login it hides software keyboard
                            try {
                                // Hides the keyboard before the screen is left.
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(editTextEmail.getWindowToken(), 0);
                                // When the box is ticked, the username and password are stored as
                                // typed in the fields, not as the normalised phone string.
                                // Otherwise the whole loginPrefs file is cleared, including
                                // saveLogin.
                                if (checkboxRememberMe.isChecked()) {
                                    loginPrefsEditor.putBoolean("saveLogin", true);
                                    loginPrefsEditor.putString("username", editTextEmail.getText().toString());
                                    loginPrefsEditor.putString("password", editTextPassword.getText().toString());
                                    loginPrefsEditor.commit();
                                } else {
                                    loginPrefsEditor.clear();
                                    loginPrefsEditor.commit();
                                }

                                // The parsed Operator is saved to preferences, and its file URL is
                                // stored separately under imageUrl.
                                Operator userDetails = Operator.getOperatorFromJSON(json_data);
                                Operator.saveOperatorToPreference(userDetails, LoginActivity.this);

                                PreferenceData.setStringPref("imageUrl", LoginActivity.this, userDetails.getFileUrl());

                                Intent dasboard = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(dasboard);
                                // Finishing keeps back navigation from MainActivity from returning
                                // to the login form.
                                finish();
                            } catch (Exception e) {
                                // Any exception in these success steps, such as an error while
                                // parsing Data, leaves the user on this screen with the
                                // unable_to_login toast.
                                Toast.makeText(LoginActivity.this, R.string.unable_to_login, Toast.LENGTH_LONG).show();
                            }
                        }

                    } else if (json.getInt("Status") == 0) {
                        Toast.makeText(LoginActivity.this, json.getString("Message"), Toast.LENGTH_LONG).show();
                    }

                    else if (json.getInt("Status") == 2) {

                    } else {
                        Toast.makeText(LoginActivity.this, json.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "" + json.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Also reached when json is null, because calling has on a null reply throws, so a
                // failed request ends with the unable_to_login toast.
                Toast.makeText(LoginActivity.this, R.string.unable_to_login, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(json);
        }
    }

    /**
     * The package lookup matters only for the exception it can throw. On API 23 and above, a
     * missing permission among the four triggers the requests. Either way, views are bound and
     * location is read at once, without waiting for the user's answer.
     */
    public void checkPermission() throws PackageManager.NameNotFoundException {
        getPackageManager().getPackageInfo(getPackageName(), 0);
        if (Build.VERSION.SDK_INT >= 23) {
            //Code to check permissions in device are granted or not
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.INTERNET)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WAKE_LOCK)
                    != PackageManager.PERMISSION_GRANTED
                    ) {

                // Each of the four permissions is requested separately, and all use the same
                // request code.
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);

                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);

                requestPermissions(
                        new String[]{Manifest.permission.INTERNET},
                        MY_PERMISSIONS_REQUEST_LOCATION);

                requestPermissions(
                        new String[]{Manifest.permission.WAKE_LOCK},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            // May run before the user answers, so location can be read without a grant;
            // onRequestPermissionsResult reads it again once a grant arrives.
            initialisedView();
            getCurrentLocation();
        } else {

            initialisedView();
            getCurrentLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Rebinds the views and reads location again, so latitude and longitude can
                    // pick up a value that was unavailable before the grant.
                    initialisedView();
                    getCurrentLocation();

                }


                return;
            }
        }
    }

    /**
     * Posts the address or number from the forgot-password dialog. The progress dialog cannot be
     * cancelled until the reply arrives.
     */
    private class ForgotPassword extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(LoginActivity.this);
            pd.setMessage(LoginActivity.this.getString(R.string.loading));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONParser jsonParser = new JSONParser(getApplicationContext());
            ContentValues nameValuePairs = new ContentValues();
            nameValuePairs.put("email", params[0]);
            nameValuePairs.put("language", UtilityFunctions.getLanguageCode(LoginActivity.this));
            nameValuePairs.put("appVersion", Global.APP_VERSION);

            // The multipart form carries email, language and appVersion; the language code is read
            // again on this background thread.
            return jsonParser.sendHttpPostNew("https://dev.operatorapi.example/api/User/forgetPassword", new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("email", params[0])
                    .addFormDataPart("language", UtilityFunctions.getLanguageCode(LoginActivity.this))
                    .addFormDataPart("appVersion", Global.APP_VERSION + "")
                    .build());
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // Dismissed first; a null reply then shows nothing.
                pd.dismiss();
                if (json != null) {
                    // Statuses 0 and 1 both show the server's Message; any other status shows
                    // nothing.
                    if (json.getInt("Status") == 0) {
                        Toast.makeText(getApplicationContext(), json.get("Message").toString(), Toast.LENGTH_LONG).show();
                    } else if (json.getInt("Status") == 1) {
                        Toast.makeText(getApplicationContext(), json.get("Message").toString(), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
