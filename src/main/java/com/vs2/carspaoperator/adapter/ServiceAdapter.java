/*
 * Shows the services of one request as list rows, each with a name, an icon and controls whose
 * visibility depends on both the service's status code and the parent request's status code.
 * Tapping Start or Finish runs a background task that sends a GET request to change that service's
 * status to 2 or 3. On a successful reply, the task writes the returned request status and service
 * back into the held request and the static service list. It then updates and notifies the home
 * screen's static request list and adapter, refreshes the detail activity, and recomputes the
 * row's controls. Binding and refreshing both call setRequestStatus before setServiceStatus, so
 * the service rules win wherever both set a view.
 */
package com.vs2.carspaoperator.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.vs2.carspaoperator.R;
import com.vs2.carspaoperator.RequestDetailActivity;
import com.vs2.carspaoperator.fragment.HomeFragment;
import com.vs2.carspaoperator.object.Global;
import com.vs2.carspaoperator.object.JSONParser;
import com.vs2.carspaoperator.object.PreferenceData;
import com.vs2.carspaoperator.object.Request;
import com.vs2.carspaoperator.object.RequestService;
import com.vs2.carspaoperator.object.UtilityFunctions;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ViewHolder> {


    /**
     * Static, so every ServiceAdapter constructed replaces the list that all instances read for
     * counts, binding and click handling.
     */
    public static ArrayList<RequestService> requestServiceList;
    private Context mContext;
    private String mUserSessionId = "";
    private String TAG="ServiceAdapterNew";
    /**
     * The parent request. Its status is read for every row, and it is overwritten with the
     * server's status after a successful change.
     */
    private Request request;
    /**
     * Index of the request in HomeFragment.requests. A negative value skips writing the updated
     * request back there.
     */
    private int requestPosition;

    public ServiceAdapter(ArrayList<RequestService> requests, Context context, Request request, int requestPosition) {
        mContext = context;
        requestServiceList = requests;
        this.request = request;
        this.requestPosition = requestPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.service_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        try{

            // The order matters. For example, with request status 5 and service status 2, the
            // first call shows Start, then the service-2 branch hides Start and shows Finish. A
            // service status outside 1, 2, 3, 4 and 8 keeps only the request-level result.
            setRequestStatus(holder);
            setServiceStatus(holder, requestServiceList.get(position));


            holder.textService.setText(requestServiceList.get(position).getName());
            Picasso.with(mContext).load(requestServiceList.get(position).getIcon()).into(holder.imageService);

            holder.buttonStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UtilityFunctions.isOnline(mContext)){
                        // The five task parameters are, in order: appointment id, request service
                        // id, user id, target status as text, and reason, which is left empty
                        // here.
                        new ChangeServiceStatus(2, holder, position).execute(""+request.getAppointmentId(), ""+requestServiceList.get(position).getRequestServiceId(), ""+UtilityFunctions.getUserId(mContext), "2","");
                    }
                    else{
                        Toast.makeText(mContext,""+mContext.getResources().getString(R.string.network_unavailable),Toast.LENGTH_LONG).show();
                    }



                }
            });

            holder.buttonFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UtilityFunctions.isOnline(mContext)) {

                        new ChangeServiceStatus(3, holder, position).execute("" + request.getAppointmentId(), "" + requestServiceList.get(position).getRequestServiceId(), "" + UtilityFunctions.getUserId(mContext), "3","");
                    }
                    else {
                        Toast.makeText(mContext, "" + mContext.getResources().getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
                    }
                }
            });

            holder.textCancelled.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a status-4 row opens the reason dialog. Rows with status 3 or 8 also
                    // show this text, but tapping it does nothing.
                    if (requestServiceList.get(position).getStatus() == 4) {
                        String reason = mContext.getResources().getString(R.string.reason);

                        new AlertDialog.Builder(mContext)
                                .setTitle(Html.fromHtml("<font color='#388E3C'>" + reason + "</font>"))
                                .setMessage(requestServiceList.get(position).getReason())
                                .setPositiveButton(mContext.getResources().getString(R.string.ok), null)
                                .show();
                    }
                }
            });



        } catch (Exception e){
        }

    }

    /**
     * Independent ifs on the service status; each branch sets all three controls. Worked cases:
     * service 1 with request 1, 3 or 4 hides everything, while service 1 with request 2 shows only
     * Start. Service 2 shows Finish unless the request is 3 or 4. For services 3 and 4, both
     * branches set the same result: the label reads finish or rejected. Service 8 always shows the
     * cancelled label, even though it tests the request against 3 and 8.
     */
    private void setServiceStatus(ViewHolder holder, RequestService requestService) {


        if (requestService.getStatus() == 1) {

            if(request.getStatus() == 3 || request.getStatus()==4 || request.getStatus() == 1 ){
                holder.buttonStart.setVisibility(View.GONE);
                holder.buttonFinish.setVisibility(View.GONE);
                holder.textCancelled.setVisibility(View.GONE);

            }
            else {
                holder.buttonStart.setVisibility(View.VISIBLE);
                holder.buttonFinish.setVisibility(View.GONE);
                holder.textCancelled.setVisibility(View.GONE);
            }


        }

        if (requestService.getStatus() == 2) {
            if(request.getStatus() == 3 || request.getStatus()==4 ){
                holder.buttonStart.setVisibility(View.GONE);
                holder.buttonFinish.setVisibility(View.GONE);
                holder.textCancelled.setVisibility(View.GONE);

            }
            else {
                holder.buttonStart.setVisibility(View.GONE);
                holder.buttonFinish.setVisibility(View.VISIBLE);
                holder.textCancelled.setVisibility(View.GONE);
            }
        }

        if (requestService.getStatus() == 3) {
            if(request.getStatus() == 3 || request.getStatus()==4 ){
                holder.buttonStart.setVisibility(View.GONE);
                holder.buttonFinish.setVisibility(View.GONE);
                holder.textCancelled.setVisibility(View.VISIBLE);
                holder.textCancelled.setText(R.string.finish);

            }
            else {
                holder.buttonStart.setVisibility(View.GONE);
                holder.buttonFinish.setVisibility(View.GONE);
                holder.textCancelled.setVisibility(View.VISIBLE);
                holder.textCancelled.setText(R.string.finish);
            }
        }

        if (requestService.getStatus() == 4) {
            if(request.getStatus() == 3 || request.getStatus()==4 ){
                holder.buttonStart.setVisibility(View.GONE);
                holder.buttonFinish.setVisibility(View.GONE);
                holder.textCancelled.setVisibility(View.VISIBLE);
                holder.textCancelled.setText(R.string.rejected);
                holder.textCancelled.setClickable(true);

            }
            else {
                holder.buttonStart.setVisibility(View.GONE);
                holder.buttonFinish.setVisibility(View.GONE);
                holder.textCancelled.setVisibility(View.VISIBLE);
                holder.textCancelled.setText(R.string.rejected);
                holder.textCancelled.setClickable(true);
            }
        }

        if (requestService.getStatus() == 8) {
            if(request.getStatus() == 3|| request.getStatus()==8){
                holder.buttonStart.setVisibility(View.GONE);
                holder.buttonFinish.setVisibility(View.GONE);
                holder.textCancelled.setVisibility(View.VISIBLE);
                holder.textCancelled.setText(R.string.cancelled);
                holder.textCancelled.setClickable(true);

            }
            else {
                holder.buttonStart.setVisibility(View.GONE);
                holder.buttonFinish.setVisibility(View.GONE);
                holder.textCancelled.setVisibility(View.VISIBLE);
                holder.textCancelled.setText(R.string.cancelled);
                holder.textCancelled.setClickable(true);
            }
        }

    }

    /**
     * Sets only Start and Finish and leaves the status label untouched. A request status other
     * than 1 to 5 and 8 changes nothing here.
     */
    private void setRequestStatus(ViewHolder holder) {

        if (request.getStatus() == 3){

            holder.buttonStart.setVisibility(View.GONE);
            holder.buttonFinish.setVisibility(View.GONE);


        }

        if (request.getStatus() == 5) {
            holder.buttonStart.setVisibility(View.VISIBLE);
            holder.buttonFinish.setVisibility(View.GONE);
        }


        if (request.getStatus() == 1) {
            holder.buttonStart.setVisibility(View.GONE);
            holder.buttonFinish.setVisibility(View.GONE);
        }

        if (request.getStatus() == 4 || request.getStatus() == 8) {
            holder.buttonStart.setVisibility(View.GONE);
            holder.buttonFinish.setVisibility(View.GONE);
        }

        if (request.getStatus() == 2) {
            holder.buttonStart.setVisibility(View.VISIBLE);
            holder.buttonFinish.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // Reads the static list, so the count follows whichever adapter was constructed last.
        return requestServiceList.size();
    }



    /**
     * Builds a dialog with a reason field. Ok sends status 4 with the typed reason, but only when
     * the field passes notBlank and the device is online; otherwise it only shows a toast when
     * offline. mContext is cast to Activity to get its inflater, so the adapter must have been
     * built with an Activity context for this method.
     */
    private void cancelServiceDialog(final ViewHolder holder, final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_dialog, null);

        // Adds 47 pixels of spacing to the left and right of the custom view, and none above or
        // below.
        builder.setView(view, 47, 0, 47, 0);

        final EditText editReason = (EditText) view.findViewById(R.id.edit_reason);
        editReason.setHint(R.string.reason_for_cancel_service);

        builder.setTitle(Html.fromHtml("<font color='#388E3C'>" + mContext.getResources().getString(R.string.reason_for_cancel_service) + "</font>"));

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (UtilityFunctions.notBlank(editReason, false)) {

                    if(UtilityFunctions.isOnline(mContext)){

                        new ChangeServiceStatus(4, holder, position).execute("" + request.getAppointmentId(), "" + requestServiceList.get(position).getRequestServiceId(), "" + UtilityFunctions.getUserId(mContext), "4", editReason.getText()+"");

                    }
                    else{
                        Toast.makeText(mContext, "" + mContext.getResources().getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
                    }

                }

            }
        });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }


    /**
     * Runs one status change. The modal progress dialog shows on the UI thread, the HTTP call runs
     * off it, and the reply is handled back on the UI thread. The holder and position point the
     * result at the row that was tapped.
     */
    private class ChangeServiceStatus extends AsyncTask<String, Void, JSONObject> {

        ProgressDialog pd;
        int changeStatus;
        ViewHolder holder;
        int position;

        ChangeServiceStatus(int status, ViewHolder holder, int position) {
            changeStatus = status;
            this.holder = holder;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {

                pd = new ProgressDialog(mContext);
                pd.setMessage("" + mContext.getString(R.string.loading));
                pd.setIndeterminate(false);
                // Not cancelable, so the user cannot dismiss the dialog until onPostExecute closes
                // it.
                pd.setCancelable(false);
                pd.show();

            } catch (Exception ex) {
            }

        }

        @Override
        protected JSONObject doInBackground(String... params) {

            try {
                // A failure reading the session key is printed and the request is still sent.
                mUserSessionId = PreferenceData.getStringPref("usersessionkey", mContext);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Only the reason is URL-encoded; the ids and status are appended as given. The
                // language code and app version are added to every call. Any exception here,
                // including from encoding, turns into a null result.
                return JSONParser.sendHttpGet("https://dev.backend.example/api/"
                        + "Request/changeRequestServiceStatus?"
                        + "appointmentId=" + params[0]
                        + "&serviceId=" + params[1]
                        + "&userId=" + params[2]
                        + "&status=" + params[3]
                        + "&reason=" + URLEncoder.encode(params[4], "utf-8")
                        + "&language=" + UtilityFunctions.getLanguageCode(mContext)
                        + "&appVersion=" + Global.APP_VERSION
                );


            } catch (Exception ex) {
            }
            // A null result reaches onPostExecute, where jsonObject.has throws and the catch shows
            // the generic error toast.
            return null;
        }

        @Override
        protected void onPostExecute(final JSONObject jsonObject) {

            super.onPostExecute(jsonObject);

            try {

                // Dismissed before any parsing, so the dialog closes even when the reply is
                // missing or malformed. pd is null only if creating it failed.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();

                }

                // A reply without a Status key closes the dialog and shows nothing.
                if (jsonObject.has("Status")) {
                    if (jsonObject.getInt("Status") == 1) {
                        Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();

                        // JSONObject.get never returns null; a JSON null here is JSONObject.NULL.
                        // That value passes this check, and then getJSONObject throws into the
                        // catch.
                        if (jsonObject.has("Data") && jsonObject.get("Data")!=null) {

                            JSONObject dataJsonObject = jsonObject.getJSONObject("Data");

                            // The held request takes the server's status before the service is
                            // checked. A reply without "service" therefore changes the request
                            // without redrawing the row or the home list.
                            request.setStatus(dataJsonObject.getInt("status"));

                            if(dataJsonObject.has("service") && dataJsonObject.get("service")!=null) {
                                RequestService requestService = RequestService.getRequestServiceFromJson(dataJsonObject.getJSONObject("service"));
                                // Replaces the entry at the position captured when the row was
                                // bound.
                                requestServiceList.set(position, requestService);

                                // Writes through static fields of HomeFragment, so they must
                                // already be initialised, or the exception is caught after the
                                // list has changed. A request not in the home list (-1) is skipped.
                                if (requestPosition >= 0) HomeFragment.requests.set(requestPosition, request);
                                // Rebinds the home list so it reflects the request object updated
                                // above.
                                HomeFragment.requestAdapterNew.notifyDataSetChanged();

                                // The detail screen shows the request status the server returned.
                                ((RequestDetailActivity) mContext).setStatus();

                                // The same order as onBindViewHolder, so the row now matches the
                                // new request and service statuses without a full rebind.
                                setRequestStatus(holder);
                                setServiceStatus(holder, requestService);
                            }

                        }
                    } else {
                        Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                }

            } catch (Exception ex) {
                // Also reached when the home fragment's statics or the activity cast fail, by
                // which point the list entry has already been replaced.
                Toast.makeText(mContext, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Looks up each row's views once by id so that binding does not search the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView textService;
        Button buttonStart;
        Button buttonFinish;
        TextView textCancelled;
        LinearLayout layoutAdditionalService;
        ImageView imageService;

        public ViewHolder(View itemView) {
            super(itemView);
            textService = (TextView) itemView.findViewById(R.id.text_service);
            buttonStart = (Button) itemView.findViewById(R.id.button_start);
            buttonFinish = (Button) itemView.findViewById(R.id.button_finish);
            // The status label comes from the text_reason view. It shows the finish, rejected or
            // cancelled text and opens the reason dialog for status 4.
            textCancelled = (TextView) itemView.findViewById(R.id.text_reason);
            layoutAdditionalService = (LinearLayout) itemView.findViewById(R.id.layout_additional_service);
            imageService = (ImageView) itemView.findViewById(R.id.image_service);
        }
    }

}
