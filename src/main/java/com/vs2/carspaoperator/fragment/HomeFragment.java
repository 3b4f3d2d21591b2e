/*
 * Shows the operator's paged list of service requests in a RecyclerView and keeps it current from
 * local broadcasts. Each resume rebuilds an empty list and adapter, fetches page 0 through
 * LoadRequest, and registers a receiver for "RequestIntent". Scrolling to the end fetches further
 * pages while the scroll listener's page number stays within the server's TotalPage. A broadcast
 * starts LoadRequestById, which fetches one request and then removes it from the list, replaces
 * it, shows an accept dialog that can start AcceptService, or inserts it at the top. The list and
 * adapter are static fields that these tasks replace or mutate.
 */
package com.vs2.carspaoperator.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vs2.carspaoperator.R;
import com.vs2.carspaoperator.adapter.RequestAdapterNew;
import com.vs2.carspaoperator.listener.EndlessRecyclerOnScrollListener;
import com.vs2.carspaoperator.object.Global;
import com.vs2.carspaoperator.object.JSONParser;
import com.vs2.carspaoperator.object.PreferenceData;
import com.vs2.carspaoperator.object.Request;
import com.vs2.carspaoperator.object.Service;
import com.vs2.carspaoperator.object.UtilityFunctions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    private String TAG = "HomeFragment";
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView recylcerViewRequest;
    private String mUserSessionId = "";
    /**
     * Never assigned in this class, so it keeps Java's default of 0 when passed to each adapter
     * created here.
     */
    public static int HOME_FRAGMENT;
    View rootView;
    /**
     * Static, so the list and adapter outlive a single fragment instance; initialisedView and
     * LoadRequest each replace both of them together.
     */
    public static ArrayList<Request> requests;
    public static RequestAdapterNew requestAdapterNew;
    private TextView textViewBlank;

    public HomeFragment() {

    }

    /**
     * Holds the request most recently parsed by LoadRequestById.
     */
    Request request;

    /**
     * Index of the next page to ask for, not the server's confirmed page: it is reset to 0 by
     * loadDataToListView and incremented right after each fetch is started.
     */
    int scrollCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.request_list, container, false);
        // A failure reading the preference is only printed, so the view is still built and
        // returned.
        try {
            mUserSessionId = PreferenceData.getStringPref(
                    "usersessionkey", getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        initialisedView();
        return rootView;
    }

    /**
     * Both are copied from each LoadRequest response; mTotalPage starts at 0, so onLoadMore
     * fetches nothing until a response has supplied TotalPage.
     */
    private int mCurrentPage;
    private int mTotalPage;

    /**
     * Restarts paging at page 0 without clearing the list; after onResume the list has just been
     * emptied by initialisedView, so page 0 installs a fresh adapter. Example: resume sends page
     * "0" and leaves scrollCount at 1, so the first onLoadMore sends "1" and leaves it at 2.
     */
    private void loadDataToListView() {
        scrollCount = 0;
        if (UtilityFunctions.isOnline(getActivity())) {

            // The three arguments (user id, page index, language code) are read in this order by
            // LoadRequest.doInBackground.
            new LoadRequest().execute("" + UtilityFunctions.getUserId(getActivity()), "" + scrollCount,UtilityFunctions.getLanguageCode(getContext()));
            scrollCount++;
        } else {
            Toast.makeText(getActivity(), getContext().getResources().getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates a fresh empty list and an adapter over it but does not attach that adapter to the
     * RecyclerView; the adapter is attached only when LoadRequest receives its first non-empty
     * page. Runs from onCreateView and again on every onResume, discarding the previously shown
     * items each time.
     */
    private void initialisedView() {
        recylcerViewRequest = (RecyclerView) rootView.findViewById(R.id.recycler_view_request);
        requests = new ArrayList<>();
        requestAdapterNew = new RequestAdapterNew(requests,getActivity(),HOME_FRAGMENT);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        recylcerViewRequest.setLayoutManager(mLinearLayoutManager);
        textViewBlank = (TextView)rootView.findViewById(R.id.text_blank);
        // Replaces any listener installed by an earlier call, so repeated calls do not stack
        // loaders.
        recylcerViewRequest.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Fetching proceeds only while the listener's page number is at most the server's
                // TotalPage; the page actually requested is scrollCount, which is counted
                // separately.
                if(current_page <= mTotalPage) {
                    if (UtilityFunctions.isOnline(getActivity())) {
                        new LoadRequest().execute("" + UtilityFunctions.getUserId(getActivity()), "" + scrollCount, UtilityFunctions.getLanguageCode(getContext()));
                        scrollCount++;
                    } else {
                        Toast.makeText(getActivity(), getContext().getResources().getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
    /**
     * Fetches one request's details and applies them to the shared list according to the
     * notification type passed in from the broadcast receiver.
     */
    private class LoadRequestById extends AsyncTask<String , Void , JSONObject> {
        ProgressDialog pd;
        int notificationType;
        LoadRequestById(int notificationType){
            this.notificationType = notificationType;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Modal progress dialog the user cannot dismiss; onPostExecute closes it.
            pd = new ProgressDialog(getContext());
            pd.setMessage(getString(R.string.loading));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // strings[0] carries the appointment id; the language code is read here on the
            // background thread.
            return JSONParser.sendHttpGet("https://dev-api.example/api/Request/getRequestDetails?appointmentId="+strings[0]+"&language="+ UtilityFunctions.getLanguageCode(getContext())+"&appVersion="+Global.APP_VERSION);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {
                // Dismissed first, so the dialog closes for null, failed or unparsable responses
                // alike.
                pd.dismiss();
                // Status 1 applies the returned Data, Status 0 shows the server's Message, and any
                // other status or a null response changes nothing.
                if (jsonObject != null && jsonObject.has("Status")) {
                    if (jsonObject.getInt("Status") == 1) {
                        if (jsonObject.has("Data")) {
                            JSONObject jsonData = jsonObject.getJSONObject("Data");
                            request = Request.getRequestFromJson(jsonData);
                            // Type 10 removes list entries whose appointment id matches the
                            // fetched request.
                            if(notificationType==10){
                                for (int i=0;i<requests.size();i++){
                                    if(requests.get(i).getAppointmentId()==request.getAppointmentId()) {
                                        requests.remove(i);
                                        requestAdapterNew.notifyDataSetChanged();
                                    }
                                }
                            }else if(notificationType==4||notificationType==8){
                                for (int i=0;i<requests.size();i++){
                                    if(requests.get(i).getAppointmentId()==request.getAppointmentId()) {
                                        requests.set(i,request);
                                        requestAdapterNew.notifyDataSetChanged();
                                    }
                                }
                            }else if(notificationType==11){
                                // Type 11 leaves the list untouched and asks the operator to
                                // accept the request instead.
                                showAlertDailog(getString(R.string.emergency_service),request);
                            }else {
                                // Every other type inserts the request at the top; when the list
                                // is null, the new list created here is not known to any adapter.
                                if (requests == null) {
                                    requests = new ArrayList<>();
                                    requests.add(0, request);

                                } else {
                                    requests.add(0, request);
                                }

                                // Without an adapter there is nothing to notify, so the whole
                                // first page is reloaded.
                                if (requestAdapterNew == null) {
                                    loadDataToListView();
                                } else if (requestAdapterNew != null) {
                                    // With only the new entry in the list, the entry is dropped and
                                    // a full reload is started instead of a notify, because the
                                    // adapter may not yet be attached to the RecyclerView.
                                    if (requests.size() < 2) {
                                        requests.clear();
                                        loadDataToListView();
                                    } else {
                                        requestAdapterNew.notifyDataSetChanged();
                                    }
                                }
                            }

                        }
                    } else if (jsonObject.getInt("Status") == 0) {
                        // Shows the server's explanation when the details could not be returned.
                        Toast.makeText(getContext(), jsonObject.get("Message").toString(), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Fills a custom dialog layout from the request, putting the not_provided string in each field
     * whose source object or list is null. OK starts AcceptService when online; Cancel only closes
     * the dialog.
     */
    public void showAlertDailog(String message,final Request request){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Casting the context to Activity requires the fragment to be attached to an Activity when
        // this runs.
        View emergencyDailog = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.alert_emergency_service,null);
        builder.setView(emergencyDailog);
        // The title is built as HTML so the font colour applies; the message is concatenated into
        // that markup.
        builder.setTitle(Html.fromHtml("<font color='#388E3C'>"+ message +"</font>"));
        TextView textUserName = emergencyDailog.findViewById(R.id.text_user_name);
        TextView textPhoneNo = emergencyDailog.findViewById(R.id.text_phone_no);
        TextView textAddress = emergencyDailog.findViewById(R.id.text_address);
        TextView textService = emergencyDailog.findViewById(R.id.text_service);
        TextView textCarType = emergencyDailog.findViewById(R.id.text_car_type);
        TextView textCar = emergencyDailog.findViewById(R.id.text_car);
        TextView textTotalAmount = emergencyDailog.findViewById(R.id.text_total_amount);
        if(request.getUser()!=null) {
            textUserName.setText(request.getUser().getFullName());
            textPhoneNo.setText(request.getUser().getMobileNumber());
        }else {
            textUserName.setText(R.string.not_provided);
            textPhoneNo.setText(R.string.not_provided);
        }
        if(request.getUserAddress()!=null)
            textAddress.setText(request.getUserAddress().getAddress());
        else {
            textAddress.setText(R.string.not_provided);
        }
        if(request.getRequestServiceList() !=null){
            // Service names are collected in list order and handed to Service.getStringFromArray
            // for display.
            String services[] = new String[request.getRequestServiceList().size()];
            for(int i=0;i<request.getRequestServiceList().size();i++){
                services[i]=request.getRequestServiceList().get(i).getName();
            }
            textService.setText(Service.getStringFromArray(services));
        }else {
            textService.setText(R.string.not_provided);
        }
        if(request.getCarType()!=null)
            textCarType.setText(request.getCarType().getCarName());
        else {
            textCarType.setText(R.string.not_provided);
        }
        if(request.getCar()!=null)
            textCar.setText(request.getCar().getBrand()+","+request.getCar().getModel());
        else {
            textCar.setText(R.string.not_provided);
        }
        if(request.getBill()!=null)
            textTotalAmount.setText(request.getBill().getTotalAmount()+" "+request.getBill().getCurrency());
        else {
            textTotalAmount.setText(R.string.not_provided);
        }
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(UtilityFunctions.isOnline(getContext())){
                    // The five arguments (user id, appointment id, current latitude, current
                    // longitude, language) must stay in the order doInBackground reads them.
                    new AcceptService().execute(
                            ""+UtilityFunctions.getUserId(getContext()),
                            ""+request.getAppointmentId(),
                            ""+UtilityFunctions.getCurrentLatitude(getContext()),
                            ""+UtilityFunctions.getCurrentLongitude(getContext()),
                            UtilityFunctions.getLanguageCode(getContext())
                    );
                }else{
                    Toast.makeText(getContext(),R.string.network_unavailable,Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }
    /**
     * Sends the acceptance of one request and reports the server's reply in a toast.
     */
    private class AcceptService extends AsyncTask<String , Void , JSONObject> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getContext());
            pd.setMessage(getString(R.string.loading));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) { //userId,appointmentId,latitude,longitude,language
            // Each query parameter is taken from the argument at the matching position in the
            // execute call.
            return JSONParser.sendHttpGet("https://dev-api.example/api/Request/acceptEmerqencyRequest?userId="+strings[0]+"&appointmentId="+strings[1]+"&latitude="+strings[2]+"&longitude="+strings[3]+"&language="+strings[4]+"&appVersion="+ Global.APP_VERSION);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {
                pd.dismiss();
                // A null response shows a generic error; Status 1 and 0 both show the server's
                // Message, and other statuses show nothing.
                if(jsonObject!=null){
                    if (jsonObject.has("Status")) {
                        if (jsonObject.getInt("Status") == 1){
                            Toast.makeText(getContext(),jsonObject.get("Message").toString(),Toast.LENGTH_LONG).show();
                        }else if (jsonObject.getInt("Status") == 0) {
                            Toast.makeText(getContext(), jsonObject.get("Message").toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }else{
                    Toast.makeText(getContext(),R.string.something_went_wrong,Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Fetches one page of the operator's requests and either installs it as a new list and adapter
     * or appends it to the current list.
     */
    private class LoadRequest extends AsyncTask<String , Void , JSONObject>{

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage(getString(R.string.loading));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Arguments are operator id, page index and language code, in that order.
            return JSONParser.sendHttpGet("https://dev-api.example/api/Request/getRequestsByOperator?operatorId="+strings[0]+"&pageIndex="+strings[1]+"&language="+strings[2]+"&appVersion="+Global.APP_VERSION);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {
                pd.dismiss();
                // TotalPage and CurrentPage are stored before Status is checked, so they update
                // even when Status is 0.
                if (jsonObject != null) {
                    if (jsonObject.has("TotalPage")) {
                        mTotalPage = jsonObject.getInt("TotalPage");
                    }
                    if (jsonObject.has("CurrentPage")) {
                        mCurrentPage = jsonObject.getInt("CurrentPage");
                    }
                    if (jsonObject.has("Status")) {
                        // Status 1 shows the list and hides the blank message even when Data is
                        // missing or empty.
                        if (jsonObject.getInt("Status") == 1) {
                            textViewBlank.setVisibility(View.GONE);
                            recylcerViewRequest.setVisibility(View.VISIBLE);
                            if (jsonObject.has("Data")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                                if (jsonArray != null) {
                                    // An empty Data array leaves the list and adapter as they are.
                                    if (jsonArray.length() > 0) {
                                        // An empty or null list means this is the first page, so a
                                        // new list and adapter are created and attached; this is
                                        // the only place the RecyclerView receives an adapter.
                                        // Otherwise the page is appended and the existing adapter
                                        // notified.
                                        if (requests == null || requests.size() == 0) {
                                            requests = Request.getRequestsFromJSON(jsonArray);
                                            requestAdapterNew = new RequestAdapterNew(requests, getActivity(),HOME_FRAGMENT);
                                            recylcerViewRequest.setAdapter(requestAdapterNew);
                                        } else {
                                            requests.addAll(Request.getRequestsFromJSON(jsonArray));
                                            requestAdapterNew.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        } else if (jsonObject.getInt("Status") == 0) {
                            // Status 0 hides the list and shows the blank message, including when
                            // it comes back for a later page after earlier pages were shown.
                            textViewBlank.setVisibility(View.VISIBLE);
                            recylcerViewRequest.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onPause() {
        // Clears the shared alert flag and stops broadcast delivery while paused; onResume
        // restores both, so the receiver is registered only while the fragment is resumed.
        Global.sAlertActive = false;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Both extras arrive as strings; a missing or non-numeric value throws, and the
                // empty catch drops that broadcast without fetching anything.
                int appointmentId = Integer.parseInt(intent.getStringExtra("appointmentId"));
                int notificationType = Integer.parseInt(intent.getStringExtra("notificationType"));
                // The parsed id is converted back to a string because the task's only input is
                // strings[0].
                new LoadRequestById(notificationType).execute(appointmentId+"");
            }catch (Exception ex){
            }
        }
    };
    @Override
    public void onResume() {
        // Rebuilds the empty list and adapter and reloads page 0 before registering, so the reload
        // starts from the current data on every resume.
        initialisedView();
        loadDataToListView();
        Global.sAlertActive = true;
        // Listens only for broadcasts sent with the "RequestIntent" action through
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,new IntentFilter("RequestIntent"));
        super.onResume();
    }
}
