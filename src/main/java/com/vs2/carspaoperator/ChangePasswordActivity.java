/*
 * Lets a logged-in operator change their password. The screen reads the stored session key, checks
 * the three password fields when the button is tapped, and runs the ChangePassword background task
 * to post the change. On a success status the task stores any new session handle under the same
 * preference key, clears the fields, opens MainActivity and finishes this screen. A status of 0
 * only shows the server's message.
 */
package com.vs2.carspaoperator;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vs2.carspaoperator.object.Global;
import com.vs2.carspaoperator.object.JSONParser;
import com.vs2.carspaoperator.object.PreferenceData;
import com.vs2.carspaoperator.object.UtilityFunctions;

import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

    private Button changePasswordButton;
    private EditText editTextOldPassword, editTextPassword, editTextConfirmPassword;

    private String TAG = "ChangePasswordActivity";
    /**
     * Empty until onCreate reads the stored key, and stays empty if that read throws.
     */
    private String mUserSessionId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.change_password));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_change_password);

        try {
            // A failure here is only logged, so the screen still opens with an empty session id.
            mUserSessionId = PreferenceData.getStringPref("usersessionkey", this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must run before setOnClickListener below, because changePasswordButton is null until
        // findViewById assigns it.
        initialisedView();

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first; when offline only a toast is shown and no field
                // is checked.
                if (UtilityFunctions.isOnline(ChangePasswordActivity.this)) {
                    // When any of the three fields is blank, nothing further happens in this
                    // branch and no toast is shown here.
                    if (UtilityFunctions.notBlank(editTextOldPassword, false) &&
                            UtilityFunctions.notBlank(editTextPassword, false)
                            && UtilityFunctions.notBlank(editTextConfirmPassword, false)) {

                        // The check is an exact string comparison, so "abc" and "abc " count as
                        // different and show the mismatch toast.
                        if(editTextPassword.getText().toString().equals(editTextConfirmPassword.getText().toString())) {
                            // Parameters are positional: the user id as a string, then the old
                            // password, the new password and the language code. doInBackground
                            // reads them as params[0] to params[3] in this same order.
                            new ChangePassword().execute(
                                    UtilityFunctions.getUserId(ChangePasswordActivity.this) + "",
                                    editTextOldPassword.getText().toString(), editTextPassword.getText().toString()
                                    ,UtilityFunctions.getLanguageCode(ChangePasswordActivity.this));
                        }

                        else {
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.confirm_password_must_be_same),Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.network_unavailable) + "", Toast.LENGTH_LONG).show();
                }
            }
        });

    }


    /**
     * Binds the button and the three fields from activity_change_password, so it must run after
     * setContentView.
     */
    private void initialisedView() {

        changePasswordButton = (Button) findViewById(R.id.button_change_password);

        editTextOldPassword = (EditText) findViewById(R.id.edit_old_password);
        editTextPassword = (EditText) findViewById(R.id.edit_password);
        editTextConfirmPassword = (EditText) findViewById(R.id.edit_confirm_password);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow enabled in onCreate arrives with this id; finishing returns
            // to the screen that launched this one.
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Runs the request off the main thread and handles the reply on it. The progress dialog cannot
     * be cancelled, so the user waits until onPostExecute dismisses it.
     */
    private class ChangePassword extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ChangePasswordActivity.this);
            pd.setMessage(ChangePasswordActivity.this.getString(R.string.loading));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONParser jsonParser = new JSONParser(ChangePasswordActivity.this);
            ContentValues nameValuePairs = new ContentValues();
            nameValuePairs.put("userId", params[0]);
            nameValuePairs.put("oldPassword", params[1]);
            nameValuePairs.put("newPassword", params[2]);
            nameValuePairs.put("language", params[3]);
            nameValuePairs.put("appVersion", Global.APP_VERSION);
            nameValuePairs.put("user_session_id", mUserSessionId);



            // The multipart form carries userId, oldPassword, newPassword, language and
            // appVersion, taken from params in the order execute passed them.
            return jsonParser.sendHttpPostNew("https://dev.operatorapi.example/api/User/changePassword", new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("userId", params[0])
                    .addFormDataPart("oldPassword", params[1])
                    .addFormDataPart("newPassword", params[2])
                    .addFormDataPart("language", params[3])
                    .addFormDataPart("appVersion", Global.APP_VERSION+"")
                    .build());

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                // The dialog is dismissed before parsing, so it closes even when a JSONException
                // ends the method early.
                pd.dismiss();
                if (json.has("Status")) {
                    if (json.getInt("Status") == 1) {
                        JSONObject dataObject=json.getJSONObject("Data");
                        // A handle in Data replaces the stored usersessionkey, so later reads of
                        // that preference get the new session key.
                        if(dataObject.has("handle")) {

                            if (dataObject.get("handle") != null) {
                                String usersessionkey = dataObject.getString("handle");
                                PreferenceData.setStringPref("usersessionkey", ChangePasswordActivity.this, usersessionkey);
                            }
                        }




                        Toast.makeText(getApplicationContext(), json.get("Message").toString(), Toast.LENGTH_LONG).show();
                        editTextOldPassword.setText("");
                        editTextPassword.setText("");
                        editTextConfirmPassword.setText("");


                        Intent dasboard = new Intent(ChangePasswordActivity.this, MainActivity.class);
                        startActivity(dasboard);
                        // Finishing removes this screen, so pressing back from MainActivity does
                        // not return to the password form.
                        finish();

                    } else if (json.getInt("Status") == 0) {
                        Toast.makeText(getApplicationContext(), json.get("Message").toString(), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
