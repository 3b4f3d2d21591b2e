/*
 * Binds each appointment in a static request list to a card that shows its status, car, category,
 * amount, request number, dates, address, services and payment state. The constructor stores its
 * list into that static field, so every instance, getItemCount and the row click handlers read
 * whichever list was stored last. Most fields are filled inside their own try block, so an
 * exception there blanks just that view and the rest of the row still binds. The index passed in
 * decides whether the location icon shows and whether tapping a card opens RequestDetailActivity.
 * ShowMapOnDialog offers a choice between the in-app map and an external map view for one request.
 */
package com.vs2.carspaoperator.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vs2.carspaoperator.MapActivity;
import com.vs2.carspaoperator.R;
import com.vs2.carspaoperator.RequestDetailActivity;
import com.vs2.carspaoperator.fragment.HomeFragment;
import com.vs2.carspaoperator.object.Logcat;
import com.vs2.carspaoperator.object.Request;
import com.vs2.carspaoperator.object.Service;
import com.vs2.carspaoperator.object.UtilityFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter class to show the list of appointments for home page.
 */
public class RequestAdapterNew extends RecyclerView.Adapter<RequestAdapterNew.ViewHolder> {

    private String TAG = "RequestAdapterNew";

    private Context mContext;
    /**
     * Static, so it is shared by all adapter instances. Each constructor call replaces it, and the
     * listeners read it at tap time rather than at bind time.
     */
    public static ArrayList<Request> requestList;
    /**
     * Compared with HomeFragment.HOME_FRAGMENT to turn on both the location icon and the card tap;
     * any other value disables both.
     */
    private int index;

    public RequestAdapterNew(ArrayList<Request> requestList, Context mContext, int index) {
        this.mContext = mContext;
        // Assigns the static field through this, replacing the list for every instance. The
        // reference is stored, not a copy of the list.
        this.requestList = requestList;
        this.index = index;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_request, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // Outer guard: an exception not caught by an inner block stops binding the rest of this
        // row and is only logged. The views not yet reached keep whatever a previous binding put
        // in them.
        try {
            //Set status of request
            int status = requestList.get(position).getStatus();
            // Maps status codes to a label and colour: 1 booked, 2 in progress, 3 complete, 4
            // rejected, 5 on the way, 7 waiting, 8 cancelled. Any other code clears the text and
            // sets black, so a recycled row never keeps an older status.
            if (status == 1) {
                viewHolder.textStatus.setText(R.string.booked);
                viewHolder.textStatus.setTextColor(mContext.getResources().getColor(R.color.blue));
            } else if (status == 2) {
                viewHolder.textStatus.setText(R.string.in_progress);
                viewHolder.textStatus.setTextColor(mContext.getResources().getColor(R.color.green));
            } else if (status == 3) {
                viewHolder.textStatus.setText(R.string.order_complete);
                viewHolder.textStatus.setTextColor(mContext.getResources().getColor(R.color.gray));
            } else if (status == 4) {
                viewHolder.textStatus.setText(R.string.rejected);
                viewHolder.textStatus.setTextColor(mContext.getResources().getColor(R.color.red));
            } else if (status == 5) {
                viewHolder.textStatus.setText(R.string.on_the_way);
                viewHolder.textStatus.setTextColor(mContext.getResources().getColor(R.color.blue));
            } else if (status == 8) {
                viewHolder.textStatus.setText(R.string.cancelled);
                viewHolder.textStatus.setTextColor(mContext.getResources().getColor(R.color.red));
            } else if (status == 7) {
                viewHolder.textStatus.setText(R.string.waiting);
                viewHolder.textStatus.setTextColor(mContext.getResources().getColor(R.color.blue_font_color));
            } else {
                viewHolder.textStatus.setText("");
                viewHolder.textStatus.setTextColor(mContext.getResources().getColor(R.color.black));
            }

            //Set car type.
            try {
                // A null car type makes getCarName throw. The catch blanks the view so a recycled
                // row does not show an earlier car name.
                viewHolder.textCarType.setText(requestList.get(position).getCarType().getCarName());
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.textCarType.setText("");
            }

            //Set category of request
            try {
                // A null category is handled the same way: the exception is caught and the text is
                // cleared.
                viewHolder.textCategory.setText(requestList.get(position).getCategory().getCategoryName());
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.textCategory.setText("");
            }


            //Set amount
            try {
                // Shows the rounded total, a space, then the bill's currency. A null bill throws
                // here, which blanks the amount and logs the request suffix to identify the row.
                viewHolder.textAmount.setText(UtilityFunctions.round(requestList.get(position).getBill().getTotalAmount()) +
                        " " + requestList.get(position).getBill().getCurrency());
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.textAmount.setText("");
                Logcat.e(TAG, "suffix : " + requestList.get(position).getSuffix());
            }

            //Set request id.
            try {
                // Concatenates the localized request-number label directly with the suffix, adding
                // no separator here.
                viewHolder.textRequestId.setText(mContext.getString(R.string.request_no) + requestList.get(position).getSuffix());
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.textRequestId.setText("");
            }

            String dateTime = requestList.get(position).getAppointmentDateTime();
            String operatorDateTime = requestList.get(position).getOperatorDateTime();

            try {
                // Both dates are converted from the yyyy-MM-dd HH:mm:ss form to weekday,
                // day-month-year and 12-hour time with AM/PM. If the first parse fails, neither
                // string is converted. If only the second fails, the appointment date is already
                // converted while the operator date stays raw.
                SimpleDateFormat simpleDateFormatFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat simpleDateFormatTo = new SimpleDateFormat("EEEE dd-MM-yyy hh:mm a");
                Date parseDate = simpleDateFormatFrom.parse(dateTime);
                dateTime = simpleDateFormatTo.format(parseDate);
                // parseDate is reused; reaching this line means the appointment date parsed
                // successfully.
                parseDate = simpleDateFormatFrom.parse(operatorDateTime);
                operatorDateTime = simpleDateFormatTo.format(parseDate);
            } catch (Exception e) {
                // unparsable dates are shown as received
            }

            viewHolder.textDateTime.setText(dateTime);
            viewHolder.textOpeDateTime.setText(operatorDateTime);
            // The title and the operator-time row are set on every bind, so each row shows both
            // whatever happened before.
            viewHolder.textAppointmentDateTitle.setText(R.string.appointment_date);
            viewHolder.layoutOperatorTime.setVisibility(View.VISIBLE);
            // A row with no address shows a dash instead of blank text.
            if(requestList.get(position).getUserAddress() != null) {
                viewHolder.textAddress.setText(requestList.get(position).getUserAddress().getAddress());
            }else{
                viewHolder.textAddress.setText("-");
            }

            //Set group of services that are requested.
            try {
                // A null service list blanks textService.
                if (requestList.get(position).getRequestServiceList() != null) {
                    // Collects each requested service name into an array of the same length, then
                    // joins them with Service.getStringFromArray.
                    String[] serviceStr = new String[requestList.get(position).getRequestServiceList().size()];
                    for (int i = 0; i < requestList.get(position).getRequestServiceList().size(); i++) {
                        serviceStr[i] = requestList.get(position).getRequestServiceList().get(i).getName();
                    }
                    viewHolder.textService.setText(Service.getStringFromArray(serviceStr));
                } else {
                    viewHolder.textService.setText("");
                }
            } catch (Exception e) {
                // This catch only logs, so on failure textService keeps its previous content.
                e.printStackTrace();
            }

            //Show payment status.
            try {
                int paymentStatus = requestList.get(position).getBill().getStatus();
                // Online payment takes precedence over bill status: 1 at time of service, 2 paid,
                // 3 refund, anything else blank. With no bill, the text is blanked too.
                if (requestList.get(position).getBill().getIsPaidOnline() == 1) {
                    viewHolder.textPaymentStatus.setText(R.string.online_payment);
                } else if (paymentStatus == 1) {
                    viewHolder.textPaymentStatus.setText(R.string.at_time_of_service);
                } else if (paymentStatus == 2) {
                    viewHolder.textPaymentStatus.setText(R.string.paid);
                } else if (paymentStatus == 3) {
                    viewHolder.textPaymentStatus.setText(mContext.getString(R.string.refund));
                } else {
                    viewHolder.textPaymentStatus.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.textPaymentStatus.setText("");
            }

            // The location icon is visible only on the home list; its listener is still attached
            // on other lists but cannot be tapped while the icon is gone.
            if (index == HomeFragment.HOME_FRAGMENT) {
                viewHolder.imageLocation.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imageLocation.setVisibility(View.GONE);
            }

            // The listener captures position at bind time and reads requestList when tapped. It
            // opens an ACTION_VIEW maps directions URL built from the address latitude and
            // longitude, and a null address makes the tap do nothing.
            viewHolder.imageLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (requestList.get(position).getUserAddress() != null) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + requestList.get(position).getUserAddress().getLatitude() + "," + requestList.get(position).getUserAddress().getLongitude()));
                        mContext.startActivity(intent);
                    }
                }
            });

            viewHolder.cardViewRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the bound position and the Request object as extras, so Request must
                    // be Serializable or Parcelable for putExtra to accept it.
                    if (index == HomeFragment.HOME_FRAGMENT) {
                        Intent intent = new Intent(mContext, RequestDetailActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("request", requestList.get(position));
                        mContext.startActivity(intent);
                    }
                }
            });

        } catch (Exception e) {
            Logcat.e(TAG, "error : " + e.getMessage());
        }

    }

    @Override
    public int getItemCount() {
        // Counts the static list, so it reflects whichever list the latest constructor call
        // stored.
        return requestList.size();
    }

    /**
     * The positive button opens MapActivity with the latitude and longitude as extras, and the
     * negative button opens the same external directions URL as the location icon. Both buttons do
     * nothing when the request has no address.
     */
    public void ShowMapOnDialog(final Request request) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        alertDialogBuilder.setMessage(mContext.getResources().getString(R.string.select_map_from));
        alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.in_app_map), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (request.getUserAddress() != null) {
                    Intent intent = new Intent(mContext, MapActivity.class);
                    intent.putExtra("longitude", request.getUserAddress().getLongitude());
                    intent.putExtra("latitude", request.getUserAddress().getLatitude());
                    mContext.startActivity(intent);
                }
            }
        });
        alertDialogBuilder.setNegativeButton(mContext.getResources().getString(R.string.google_map), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (request.getUserAddress() != null) {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + request.getUserAddress().getLatitude() + "," + request.getUserAddress().getLongitude()));
                    mContext.startActivity(intent);
                }
            }
        });
        // create alert dialog
        alertDialogBuilder.create().show();

    }

    /**
     * Non-static inner class that looks up each row's views once when the row is inflated, so
     * onBindViewHolder can reuse them without searching the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView textStatus, textDayAgo, textRequestId, textAddress, textCarType, textDateTime, textPaymentStatus,
                textAmount, textCategory, textService, textOpeDateTime, textAppointmentDateTitle;
        ImageView imageLocation;
        CardView cardViewRequest;
        LinearLayout layoutOperatorTime;

        public ViewHolder(View itemView) {
            super(itemView);

            textStatus = (TextView) itemView.findViewById(R.id.text_status);
            textRequestId = (TextView) itemView.findViewById(R.id.text_request_id);
            textAddress = (TextView) itemView.findViewById(R.id.text_address);
            textCarType = (TextView) itemView.findViewById(R.id.text_car_type);
            textDateTime = (TextView) itemView.findViewById(R.id.text_date_time);
            textPaymentStatus = (TextView) itemView.findViewById(R.id.text_payment);
            textAmount = (TextView) itemView.findViewById(R.id.text_amount);
            textService = (TextView) itemView.findViewById(R.id.text_service);
            imageLocation = (ImageView) itemView.findViewById(R.id.image_location);
            cardViewRequest = (CardView) itemView.findViewById(R.id.card_view_request);
            textCategory = (TextView) itemView.findViewById(R.id.text_category);
            textOpeDateTime = (TextView) itemView.findViewById(R.id.text_ope_date_time);
            textAppointmentDateTitle= (TextView) itemView.findViewById(R.id.appointment_date_title);
            layoutOperatorTime = (LinearLayout) itemView.findViewById(R.id.layout_ope_date_time);
        }
    }
}
