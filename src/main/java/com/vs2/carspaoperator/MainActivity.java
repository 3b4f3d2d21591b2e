/*
 * Runs the operator's main screen: a bottom bar of three tabs that swap a home, history or profile
 * fragment into one container, plus a sign-out menu item and an exit confirmation on back. On
 * creation it reads the saved session key, schedules the location-update alarm, builds the views,
 * shows the home tab and then inspects the launch extras. A notification of type 11 starts
 * LoadRequestById, whose result feeds showAlertDailog, whose OK button starts AcceptService; other
 * notification types open RequestDetailActivity directly. Each background task runs its HTTP call
 * through JSONParser in doInBackground and touches the UI only in onPostExecute.
 */
package com.vs2.carspaoperator;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vs2.carspaoperator.alarm.AlaramManger;
import com.vs2.carspaoperator.fragment.HistoryFragment;
import com.vs2.carspaoperator.fragment.HomeFragment;
import com.vs2.carspaoperator.fragment.ProfileFragment;
import com.vs2.carspaoperator.object.Global;
import com.vs2.carspaoperator.object.JSONParser;
import com.vs2.carspaoperator.object.PreferenceData;
import com.vs2.carspaoperator.object.Request;
import com.vs2.carspaoperator.object.Service;
import com.vs2.carspaoperator.object.UtilityFunctions;

import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;

    /**
     * Each tab has an icon, a label and an enclosing layout; the load methods tint the icon and
     * label, and both the icon and the layout take clicks.
     */
    private ImageButton imageHome,imageHistory,imageProfile;
    private TextView textHome,textHistory,textProfile;
    LinearLayout  layoutHome, layoutHistory, layoutProfile;

    /**
     * Last request loaded by LoadRequestById, kept so the emergency dialog shows the request that
     * was just fetched.
     */
    private Request request;
    private Context mContext;
    /**
     * Stays empty when the preference read in onCreate throws.
     */
    String mUserSessionId ="";

    /**
     * Index of the shown tab as set by the load methods: 0 home, 1 history, 2 profile.
     */
    private int tab;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext=this;
        try {
            // A failure here is only logged, so the screen still opens with an empty session key.
            mUserSessionId = PreferenceData.getStringPref("usersessionkey", MainActivity.this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Runs on every creation, including after a rotation.
        AlaramManger.setAlaramForUpdateLocation(this);
        // Must come before loadDefaultFragment, which tints the views found here and would hit
        // null fields otherwise.
        initialisedView();
        // Runs on every creation, so after a recreation the home fragment replaces whichever tab
        // was restored.
        loadDefaultFragment();

        if(getIntent().getExtras()!=null) {
            // appointmentId must be present and non-empty and notificationType present; otherwise
            // the extras are ignored and only the home tab shows.
            if (getIntent().getExtras() != null &&
                    getIntent().getExtras().getString("appointmentId") != null &&
                    !getIntent().getExtras().getString("appointmentId").equals("")
                        && getIntent().getExtras().getString("notificationType")!= null) {
                // Notification type 11 is an emergency request: load it and show the accept dialog
                if(Integer.parseInt(getIntent().getExtras().getString("notificationType"))==11){
                    // Unlike the branch below, this one is not guarded by savedInstanceState, so a
                    // recreated screen loads the request and shows the dialog again. A
                    // notificationType that is not a number makes Integer.parseInt throw
                    // NumberFormatException in the condition above.
                    if (UtilityFunctions.isOnline(MainActivity.this)) {
                        new LoadRequestById(11).execute(getIntent().getExtras().getString("appointmentId"));
                    } else {
                        Toast.makeText(MainActivity.this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                    }
                }else if (savedInstanceState == null) {
                    // Every other notification type opens the detail screen at once, with no
                    // connectivity check, on first creation only: a recreated screen (rotation)
                    // keeps the launch intent.
                    Intent intent = new Intent(this, RequestDetailActivity.class);
                    intent.putExtra("appointmentId",getIntent().getExtras().getString("appointmentId"));
                    startActivity(intent);
                }


            }
        }
        // The toolbar field is assigned in initialisedView, which has already run; the sign-out
        // menu inflated in onCreateOptionsMenu appears on it.
        setSupportActionBar(toolbar);
    }

    private void initialisedView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        imageHome= (ImageButton) findViewById(R.id.image_home);
        imageHistory= (ImageButton) findViewById(R.id.image_history);
        imageProfile= (ImageButton) findViewById(R.id.image_profile);
        textHome = (TextView) findViewById(R.id.text_home);
        textHistory = (TextView) findViewById(R.id.text_history);
        textProfile = (TextView) findViewById(R.id.text_profile);
        layoutHome = (LinearLayout) findViewById(R.id.layout_home);
        layoutHistory = (LinearLayout) findViewById(R.id.layout_history);
        layoutProfile = (LinearLayout) findViewById(R.id.layout_profile);
        imageProfile.setOnClickListener(this);
        imageHistory.setOnClickListener(this);
        imageHome.setOnClickListener(this);
        layoutHome.setOnClickListener(this);
        layoutHistory.setOnClickListener(this);
        // Registering the layouts as well as the icons lets a tap anywhere on a tab's area reach
        // onClick.
        layoutProfile.setOnClickListener(this);
    }

    /**
     * Each load method replaces whatever fragment sits in frame_content with a new instance, tints
     * the chosen tab primary and the other two blue_font_color, and records the tab index. A new
     * tab would need all three methods updated so that only one tab stays highlighted.
     */
    private void loadHistoryFragment() {
        Fragment newFragment = new HistoryFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_content, newFragment).commit();
        UtilityFunctions.getLanguageCode(this);

        imageProfile.setColorFilter(ContextCompat.getColor(this, R.color.blue_font_color));
        imageHistory.setColorFilter(ContextCompat.getColor(this, R.color.primary));
        imageHome.setColorFilter(ContextCompat.getColor(this, R.color.blue_font_color));
        textHome.setTextColor(getResources().getColor(R.color.blue_font_color));
        textProfile.setTextColor(getResources().getColor(R.color.blue_font_color));
        textHistory.setTextColor(getResources().getColor(R.color.primary));
        tab=1;
    }

    private void loadProfileFragment() {
        Fragment newFragment = new ProfileFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_content, newFragment).commit();
        UtilityFunctions.getLanguageCode(this);

        imageProfile.setColorFilter(ContextCompat.getColor(this, R.color.primary));
        imageHistory.setColorFilter(ContextCompat.getColor(this, R.color.blue_font_color));
        imageHome.setColorFilter(ContextCompat.getColor(this, R.color.blue_font_color));
        textHome.setTextColor(getResources().getColor(R.color.blue_font_color));
        textProfile.setTextColor(getResources().getColor(R.color.primary));
        textHistory.setTextColor(getResources().getColor(R.color.blue_font_color));
        tab=2;
    }

    private void loadDefaultFragment() {
        Fragment newFragment = new HomeFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_content, newFragment).commit();
        UtilityFunctions.getLanguageCode(this);

        imageProfile.setColorFilter(ContextCompat.getColor(this, R.color.blue_font_color));
        imageHistory.setColorFilter(ContextCompat.getColor(this, R.color.blue_font_color));
        imageHome.setColorFilter(ContextCompat.getColor(this, R.color.primary));
        textHome.setTextColor(getResources().getColor(R.color.primary));
        textProfile.setTextColor(getResources().getColor(R.color.blue_font_color));
        textHistory.setTextColor(getResources().getColor(R.color.blue_font_color));
        tab=0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sign-out only happens after the operator confirms with Yes; No just closes the dialog.
        if (item.getItemId() == R.id.sign_out) {


            String signout = getResources().getString(R.string.signout);
            new AlertDialog.Builder(this)
                    .setTitle(Html.fromHtml("<font color='#388E3C'>"+signout+"</font>"))
                    .setMessage(R.string.sure_sign_out)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            new SignOutAPI().execute();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        }
        // Every item, sign-out included, still goes through the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sign_out, menu);
        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly: finish runs only when the operator confirms with
        // Yes, and the null No listener simply closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(Html.fromHtml("<font color='#388E3C'>Exit</font>"))
                .setMessage(R.string.sure_to_exit)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the six tab fields; any other view is ignored.
        if(v==imageHome || v==layoutHome){
            loadDefaultFragment();
        }else if(v==imageProfile ||v==layoutProfile){
            loadProfileFragment();
        }else if(v==imageHistory || v==layoutHistory){
            loadHistoryFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts a status change for a user as a multipart form; callers pass the user id first and the
     * status second.
     */
    private class ChangeStatus extends AsyncTask<String, Void, JSONObject>
    {
        int status;
        ProgressDialog pd;

        ChangeStatus(int status)
        {
            this.status = status;
        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params)
        {
            ContentValues values = new ContentValues();
            values.put("userId",params[0]);
            values.put("status",params[1]);
            values.put("language", UtilityFunctions.getLanguageCode(mContext));
            values.put("appVersion",Global.APP_VERSION);
            values.put("user_session_id", mUserSessionId);
            JSONParser jParser = new JSONParser(mContext);

            // The form sent carries userId, status, language and appVersion.
            return jParser.sendHttpPostNew("https://dev.example/api/VanOperator/updateUserStatus", new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("userId",params[0])
                    .addFormDataPart("status",params[1])
                    .addFormDataPart("language", UtilityFunctions.getLanguageCode(mContext))
                    .addFormDataPart("appVersion",String.valueOf(Global.APP_VERSION))
                    .build());
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            if (result != null)
            {
                result.has("Status");
            }
        }
    }

    /**
     * Fills the emergency-service layout from the request and offers OK to accept it or Cancel to
     * close. Each detail falls back to the not_provided string when its part of the request is
     * null. The title is inserted into an HTML font tag before Html.fromHtml renders it.
     */
    public void showAlertDailog(String title, final Request request)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // The font asset is loaded again on every call and applied to every label and value in the
        // dialog.
        Typeface face = Typeface.createFromAsset(getAssets(), "font/dax_regular.ttf");
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_emergency_service, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle(Html.fromHtml("<font color='#388E3C'>"+title+"</font>"));
        TextView textUserName = (TextView) dialogView.findViewById(R.id.text_user_name);
        TextView textUserNameTitle = (TextView) dialogView.findViewById(R.id.text_user_name_title);
        TextView textPhoneNo = (TextView) dialogView.findViewById(R.id.text_phone_no);
        TextView textPhoneNoTitle = (TextView) dialogView.findViewById(R.id.text_phone_no_title);
        TextView textAddress = (TextView) dialogView.findViewById(R.id.text_address);
        TextView textAddressTitle = (TextView) dialogView.findViewById(R.id.text_address_title);
        TextView textService = (TextView) dialogView.findViewById(R.id.text_service);
        TextView textServiceTitle = (TextView) dialogView.findViewById(R.id.text_service_title);
        TextView textCarType = (TextView) dialogView.findViewById(R.id.text_car_type);
        TextView textCarTypeTitle = (TextView) dialogView.findViewById(R.id.text_car_type_title);
        TextView textCar = (TextView) dialogView.findViewById(R.id.text_car);
        TextView textCarTitle = (TextView) dialogView.findViewById(R.id.text_car_title);
        TextView textTotalAmount = (TextView) dialogView.findViewById(R.id.text_total_amount);
        TextView textTotalAmountTitle = (TextView) dialogView.findViewById(R.id.text_total_amount_title);

        textService.setTypeface(face);
        textUserName.setTypeface(face);
        textUserNameTitle.setTypeface(face);
        textPhoneNo.setTypeface(face);
        textPhoneNoTitle.setTypeface(face);
        textAddress.setTypeface(face);
        textAddressTitle.setTypeface(face);
        textServiceTitle.setTypeface(face);
        textCarType.setTypeface(face);
        textCarTypeTitle.setTypeface(face);
        textCar.setTypeface(face);
        textCarTitle.setTypeface(face);
        textTotalAmount.setTypeface(face);
        textTotalAmountTitle.setTypeface(face);

        if (request.getUser() != null)
        {
            textUserName.setText(request.getUser().getFullName());
            textPhoneNo.setText(request.getUser().getMobileNumber());

        }
        else
        {
            textUserName.setText(R.string.not_provided);
            textPhoneNo.setText(R.string.not_provided);
        }

        if (request.getUserAddress() != null)
        {
            textAddress.setText(request.getUserAddress().getAddress());
        }
        else
        {
            textAddress.setText(R.string.not_provided);
        }

        if (request.getRequestServiceList() != null)
        {
            // The services' names are collected in list order and joined by
            // Service.getStringFromArray.
            String[] serviceName = new String[request.getRequestServiceList().size()];

            for (int i = 0; i < request.getRequestServiceList().size(); i++)
            {
                serviceName[i] = request.getRequestServiceList().get(i).getName();
            }

            textService.setText(Service.getStringFromArray(serviceName));
        }
        else
        {
            textService.setText(R.string.not_provided);
        }

        if (request.getCarType() != null)
        {
            textCarType.setText(request.getCarType().getCarName());
        }
        else
        {
            textCarType.setText(R.string.not_provided);
        }

        if (request.getCar() != null)
        {
            // Brand and model are joined by a comma with no space, so brand "A" and model "B" show
            // as "A,B".
            textCar.setText(request.getCar().getBrand()+","+request.getCar().getModel());
        }
        else
        {
            textCar.setText(R.string.not_provided);
        }

        if (request.getBill() != null)
        {
            // Amount and currency are joined by a space, so 250 and "USD" show as "250 USD".
            textTotalAmount.setText(request.getBill().getTotalAmount()+" "+request.getBill().getCurrency());
        }
        else
        {
            textTotalAmount.setText(R.string.not_provided);
        }

        dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Connectivity is checked again when OK is pressed, as it may have changed since
                // the dialog opened.
                if (UtilityFunctions.isOnline(MainActivity.this))
                {

                    // Arguments in order: user id, appointment id, latitude, longitude, language;
                    // the + "" turns the numbers into strings for the String varargs.
                    new AcceptService().execute(UtilityFunctions.getUserId(MainActivity.this) + "",
                            request.getAppointmentId() + "",
                            UtilityFunctions.getCurrentLatitude(MainActivity.this) + "",
                            UtilityFunctions.getCurrentLongitude(MainActivity.this) + "",
                            UtilityFunctions.getLanguageCode(MainActivity.this));

                }
                else
                {
                    Toast.makeText(MainActivity.this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The empty listener still lets the button dismiss the dialog.
        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Sends the acceptance behind a progress dialog that the operator cannot dismiss, so the
     * dialog must be dismissed in onPostExecute on every path while the screen is alive.
     */
    private class AcceptService extends AsyncTask<String, Void, JSONObject>
    {
        ProgressDialog pd;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pd = new ProgressDialog(MainActivity.this);
            pd.setMessage(getString(R.string.loading));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params)
        {
            JSONParser jParser = new JSONParser(MainActivity.this);

            // The language is read again here, so params[4] is not used in the query.
            return jParser.sendHttpGet("https://dev.example/api/Request/acceptEmerqencyRequest" +
                    "?userId=" + params[0] +
                    "&appointmentId=" + params[1] +
                    "&latitude=" + params[2] +
                    "&longitude=" + params[3] +
                    "&language=" + UtilityFunctions.getLanguageCode(MainActivity.this) +
                    "&appVersion=" + Global.APP_VERSION);
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            // This screen was closed or recreated while loading: its windows are gone.
            if (isFinishing() || isChangingConfigurations()) return;
            try
            {
                // Dismissed before any parsing, so a JSONException below still closes the dialog.
                pd.dismiss();
                if (result != null)
                {
                    // Status 1 and 0 both show the server's Message; any other Status value, or
                    // none at all, shows nothing. A missing Message throws JSONException, which is
                    // only logged.
                    if (result.has("Status"))
                    {
                        if (result.getInt("Status") == 1)
                        {
                            Toast.makeText(MainActivity.this, result.get("Message").toString(), Toast.LENGTH_LONG).show();
                        }
                        else if (result.getInt("Status") == 0)
                        {
                            Toast.makeText(MainActivity.this, result.get("Message").toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else
                {
                    Toast.makeText(MainActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches one request's details by appointment id behind a progress dialog that the operator
     * cannot dismiss. The notification type given to the constructor decides what happens on
     * success; only type 11 shows the accept dialog.
     */
    private class LoadRequestById extends AsyncTask<String, Void, JSONObject>
    {
        ProgressDialog pd;
        int notificationType;
        LoadRequestById(int notificationType)
        {
          this.notificationType=notificationType;
        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pd = new ProgressDialog(MainActivity.this);
            pd.setMessage(getString(R.string.loading));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params)
        {
            JSONParser jParser = new JSONParser(MainActivity.this);
            // params[0] is the appointment id taken from the notification extras.
            return jParser.sendHttpGet("https://dev.example/api/Request/getRequestDetails" +
                    "?appointmentId=" + params[0] +
                    "&language=" + UtilityFunctions.getLanguageCode(MainActivity.this) +
                    "&appVersion=" + Global.APP_VERSION);
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            // This screen was closed or recreated while loading: its windows are gone.
            if (isFinishing() || isChangingConfigurations()) return;
            try {
                pd.dismiss();
                // A null result, a missing Status, or Status 1 without Data ends here silently
                // once the dialog is dismissed.
                if (result != null && result.has("Status"))
                {
                    if (result.getInt("Status") == 1)
                    {
                        if (result.has("Data"))
                        {
                            JSONObject jRequestObject = result.getJSONObject("Data");
                            // Stored in the request field before the dialog opens, so the field
                            // and the dialog hold the same request.
                            request = Request.getRequestFromJson(jRequestObject);
                            if (notificationType == 11)
                            {
                                showAlertDailog(getString(R.string.emergency_service), request);
                            }
                        }
                    }
                    else if (result.getInt("Status") == 0)
                    {
                        Toast.makeText(MainActivity.this, result.get("Message").toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }

        }
    }
    /**
     * Signs the operator out on the server and then locally. No dialog is shown and doInBackground
     * reads the user id, so execute takes no arguments.
     */
    public class SignOutAPI extends AsyncTask<String,Void,JSONObject>
    {
        ProgressDialog pd;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params)
        {
            JSONParser jParser = new JSONParser(mContext);

            // userType=2 is sent with every sign-out from this screen.
            return jParser.sendHttpGet("https://dev.example/api/User/signout"+
                    "?userId="+ UtilityFunctions.getUserId(mContext)+
                    "&appVersion="+ Global.APP_VERSION+
                    "&userType=2");
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            try{

                // Runs whatever the server returned, even null: stored preferences are cleared and
                // the login screen opens. finish removes this screen so back does not return to
                // it, and any exception is swallowed.
                PreferenceData.clearPreference(MainActivity.this);
                Intent intent=new Intent(MainActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }catch(Exception e){

            }
        }
    }
}
