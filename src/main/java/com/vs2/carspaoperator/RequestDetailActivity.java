/*
 * Shows one service request to an operator and lets them move it through its statuses. The request
 * comes either whole from the "request" Intent extra or by appointment id through LoadRequestById.
 * Either way loadDataToControl fills the views and setStatus sets the status label and the two
 * action buttons. Clicks on those buttons start ChangeRequestStatus, a GET to the backend. On
 * success it updates the request and its entry in the static HomeFragment.requests list at index
 * position, refreshes HomeFragment.requestAdapterNew and sets the "requestStart" preference; a
 * status of 3 sends the user back to MainActivity.
 */
package com.vs2.carspaoperator;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vs2.carspaoperator.adapter.ServiceAdapter;
import com.vs2.carspaoperator.fragment.HomeFragment;
import com.vs2.carspaoperator.object.Global;
import com.vs2.carspaoperator.object.JSONParser;
import com.vs2.carspaoperator.object.PreferenceData;
import com.vs2.carspaoperator.object.Request;
import com.vs2.carspaoperator.object.Service;
import com.vs2.carspaoperator.object.UtilityFunctions;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

// ACTIVITY TO SHOW REQUEST DETAIL ACCORDING TO REQUEST, STATUS
@SuppressWarnings("unused")
public class RequestDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "RequestDetailActivity";
    private TextView textCar, textAmount, textService, textCarType, textCategory,
            textAppointmentDate, textAppointmentDateTitle, textOpeDateTime,
            textUserName, textPaymentStatus, textPhoneNo, textAddress, textViewDestination,
            textViewReason;
    private LinearLayout layoutDestination, mLayoutDiscount, mLayoutVat, layoutOperatorTime,
            mLayoutNet, mLayoutOutstanding, mLayoutCouponDiscount, mLayoutCoupon;
    private TextView mTextDiscount, mTextVat, mTextNet, mTextDiscountTitle, mTextOutstanding, mTextNetTitle,
            mTextVatTitle;
    public TextView textStatus;
    private TextView mTextCouponUsed, mTextCouponDiscount,
            mTextCouponDiscountAmount, mTextCoupon, mTextCouponDiscountTitle;
    private ImageView imageViewDestination, imageViewLocation, imageCall;
    private CardView reasonCardView;
    /**
     * The request on screen; stays null when the screen is opened by appointmentId while offline
     * or the load fails, which is why onClick returns early on null.
     */
    private Request request;
    private RecyclerView recyclerViewService;
    private LinearLayoutManager mLinearLayoutManager;
    private ServiceAdapter serviceAdapter;
    /**
     * Service names copied from the request's service list in loadDataToControl and joined by
     * Service.getStringFromArray for textService.
     */
    private String[] services;
    /**
     * Index of the request in HomeFragment.requests, taken from the "position" extra, or found by
     * appointment id when the screen is opened by appointmentId (-1 when it is not listed).
     */
    private int position;
    /**
     * Holds the reject-reason dialog built in rejectRequestDialog so that its own button listeners
     * can dismiss it.
     */
    private AlertDialog alertDialog = null;
    private Button startRequestButton, rejectRequestButton;
    /**
     * Reason typed in the reject dialog; null until that dialog's OK path sets it, and copied into
     * the request and the HomeFragment entry on every successful status change, not only
     * rejections.
     */
    public String reason;
    private ImageView mapImage;
    /**
     * Working result of isServiceCompleted, reset to false at the start of each call.
     */
    private boolean serviceStart = false;
    /**
     * Set by the POS dialog's payment-type radio group; true makes the Completed button require
     * and send the card fields.
     */
    boolean isPaidByPOS = false;
    /**
     * Copy of request.getStatus() taken each time setStatus runs.
     */
    int status;
    /**
     * Bill status from loadDataToControl, where 1, 2 and 3 select the at-time-of-service, paid and
     * refund labels.
     */
    int paymentStatus;
    private String mAppointmentId = null;
    /**
     * Read from the "usersessionkey" preference in onCreate; stays "" if that read throws.
     */
    private String mUserSessionId = "";
    private TextView mTextviewPaymentMode;
    int notificationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_request_detail);
        try {
            // The preference read is wrapped so a failure only logs and leaves mUserSessionId as
            // "".
            mUserSessionId = PreferenceData.getStringPref("usersessionkey", RequestDetailActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run after setContentView, which inflates the views it looks up, and before
        // loadDataToControl or LoadRequestById, which write into those views.
        initialisedView();
        // Two launch modes: a full Request object plus its list index, or just an appointment id
        // to fetch. With extras that hold neither key, nothing is loaded and the views keep their
        // layout text.
        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("request")) {

                request = (Request) getIntent().getExtras().getSerializable("request");
                // Bundle.getInt returns 0 when "position" is absent, so a missing extra points at
                // the first HomeFragment entry rather than -1.
                position = getIntent().getExtras().getInt("position");
                setTitle(getString(R.string.request_no) + request.getSuffix());

                loadDataToControl();


            } else if (getIntent().hasExtra("appointmentId")) {
                // Offline, request stays null and the toast is the only feedback; the buttons then
                // do nothing because onClick checks for null.
                if (UtilityFunctions.isOnline(RequestDetailActivity.this)) {
                    mAppointmentId = getIntent().getExtras().getString("appointmentId");
                    new LoadRequestById().execute(mAppointmentId);
                } else {
                    Toast.makeText(RequestDetailActivity.this, "" + getResources().getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
                }
            }
        }


    }


    /**
     * Builds a non-cancelable payment dialog: choosing the POS option shows the card detail
     * fields, and Completed sends status 3 with or without those details. Only the close icon
     * dismisses it here.
     */
    private void OpenPOSMachineDialog() {
        final Dialog dialogView = new Dialog(this);
        dialogView.setContentView(R.layout.pos_payment_layout);
        dialogView.setCancelable(false);

        RadioButton buttonCash = (RadioButton) dialogView.findViewById(R.id.radio_button_cash);
        final RadioButton radioButtonPOSMachine = (RadioButton) dialogView.findViewById(R.id.radio_button_pos);

        final RadioButton radioButtonMada = (RadioButton) dialogView.findViewById(R.id.radio_button_mada);
        final RadioButton radioButtonVisa = (RadioButton) dialogView.findViewById(R.id.radio_button_visa);
        final RadioButton radioButtonMasterCard = (RadioButton) dialogView.findViewById(R.id.radio_button_master_card);


        Button buttonCompleted = (Button) dialogView.findViewById(R.id.button_completed);

        final EditText editRequestNumber = (EditText) dialogView.findViewById(R.id.edit_text_request_number);
        final EditText editPOSNumber = (EditText) dialogView.findViewById(R.id.edit_text_pos_number);
        final EditText editPurchaseAmount = (EditText) dialogView.findViewById(R.id.edit_text_purchase_amount);
        final EditText editApprovalCode = (EditText) dialogView.findViewById(R.id.edit_text_approval_code);
        final LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.layout_pos_machine_details);
        final RadioGroup radioGroupType = (RadioGroup) dialogView.findViewById(R.id.radio_group_type);
        final RadioGroup radioGroupCardType = (RadioGroup) dialogView.findViewById(R.id.radio_group_card_type);

        ImageView imageClose = (ImageView) dialogView.findViewById(R.id.imageClose);


        // Any checked option other than the POS machine hides the details layout and clears
        // isPaidByPOS, so card fields are ignored for cash.
        radioGroupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == radioButtonPOSMachine.getId()) {
                    isPaidByPOS = true;
                    linearLayout.setVisibility(View.VISIBLE);
                } else {
                    isPaidByPOS = false;
                    linearLayout.setVisibility(View.GONE);
                }
            }
        });


        buttonCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has an effect only when the van owner's IsAllowPos is 1; any other
                // value leaves the dialog open and sends nothing.
                if (request.getVan().getVanOwner().getIsAllowPos() == 1) {
                    if (isPaidByPOS) {
                        // Checks run in a fixed order: POS number, card type, purchase amount,
                        // approval code. Only the first missing one is flagged on each click, as a
                        // field error or, for the card type, a toast.
                        if (editPOSNumber.getText() != null) {
                            if (editPOSNumber.getText().length() > 0) {
                                if (radioGroupCardType.getCheckedRadioButtonId() != -1) {
                                    if (editPurchaseAmount.getText() != null) {
                                        if (editPurchaseAmount.getText().length() > 0) {
                                            if (editApprovalCode.getText() != null) {
                                                if (editApprovalCode.getText().length() > 0) {
                                                    // Starts empty and receives the label of the one
                                                    // checked card button; the card-type check above
                                                    // ensures one of the group is checked.
                                                    String paymetMode = "";
                                                    if (radioButtonMada.isChecked()) {
                                                        paymetMode = paymetMode + getString(R.string.mada);
                                                    } else if (radioButtonVisa.isChecked()) {
                                                        paymetMode = paymetMode + getString(R.string.visa);
                                                    } else if (radioButtonMasterCard.isChecked()) {
                                                        paymetMode = paymetMode + getString(R.string.master_card);

                                                    }

                                                    // Parameters in order: appointment id, new status
                                                    // "3", operator user id, empty reason, POS number,
                                                    // payment mode, purchase amount, approval code.
                                                    new ChangeRequestStatus(3).execute("" + request.getAppointmentId(), "3", "" + UtilityFunctions.getUserId(RequestDetailActivity.this), "", editPOSNumber.getText().toString(), paymetMode, editPurchaseAmount.getText().toString(), editApprovalCode.getText().toString());

                                                } else {
                                                    editApprovalCode.setError("" + getString(R.string.enter_aproval_code));
                                                }
                                            } else {
                                                editApprovalCode.setError("" + getString(R.string.enter_aproval_code));
                                            }
                                        } else {
                                            editPurchaseAmount.setError("" + getString(R.string.enter_purchase_amount));
                                        }
                                    } else {
                                        editPurchaseAmount.setError("" + getString(R.string.enter_purchase_amount));
                                    }
                                } else {
                                    Toast.makeText(RequestDetailActivity.this, "" + getString(R.string.select_card_type), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                editPOSNumber.setError("" + getString(R.string.enter_pos_number));
                            }
                        } else {
                            editPOSNumber.setError("" + getString(R.string.enter_pos_number));
                        }
                    } else {
                        // The cash path sends the same eight-slot parameter list with the card
                        // slots left empty.
                        new ChangeRequestStatus(3).execute("" + request.getAppointmentId(), "3", "" + UtilityFunctions.getUserId(RequestDetailActivity.this), "", "", "", "", "");
                    }
                }
            }
        });
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
            }
        });

        // Because the dialog is not cancelable, back and outside touches do not close it; only the
        // close icon does.
        dialogView.show();


    }


    /**
     * Copies the request into the views. The whole body sits in one try, so an exception partway,
     * for example a null car type or bill, leaves every later view unfilled; the payment block has
     * its own try so its failure does not stop the rest.
     */
    @SuppressLint("SetTextI18n")
    private void loadDataToControl() {
        try {

            textCarType.setText(request.getCarType().getCarName());
            textCategory.setText(request.getCategory().getCategoryName());
            if (request.getCar() != null) {
                textCar.setText(request.getCar().getBrand() + ","
                        + request.getCar().getModel() + "," + request.getCar().getPlateNumber());
            } else {
                textCar.setText(R.string.not_provided);
            }
            // With a null service list textService keeps its layout text and services stays null.
            if (request.getRequestServiceList() != null) {
                services = new String[request.getRequestServiceList().size()];
                for (int i = 0; i < request.getRequestServiceList().size(); i++) {
                    services[i] = request.getRequestServiceList().get(i).getName();
                }
                textService.setText(Service.getStringFromArray(services));
            }
            textAppointmentDate.setText(request.getAppointmentDateTime());
            textOpeDateTime.setText(request.getOperatorDateTime());
            textAppointmentDateTitle.setText(R.string.appointment_date);
            layoutOperatorTime.setVisibility(View.VISIBLE);

            //====DISCOUNT START=====
            textAmount.setText(UtilityFunctions.round(request.getBill().getTotalAmount()) + " " + request.getBill().getCurrency());
            // The title shows the bill's discount percentage, for example 10 becomes "Discount
            // (10%)" with the app's string for discount.
            mTextDiscountTitle.setText(getString(R.string.discount) + " (" + request.getBill().getDiscountpercentage() + "%)");
            mLayoutDiscount.setVisibility(View.VISIBLE);
            mTextDiscount.setText(UtilityFunctions.round(request.getBill().getDiscount()) + " " + request.getBill().getCurrency());
            mTextCouponUsed.setText("" + getString(R.string.coupon_used));
            mTextCouponDiscount.setText("" + getString(R.string.coupon_discount));
            // The coupon-code layout is hidden in both branches; only the coupon discount row
            // depends on whether a coupon exists. The applied discount amount is written either
            // way.
            if (request.getCoupon() != null) {
                mLayoutCoupon.setVisibility(View.GONE);
                mLayoutCouponDiscount.setVisibility(View.VISIBLE);
                mTextCoupon.setText("" + request.getCoupon().getCouponcode());
                mTextCouponDiscountAmount.setText(request.getBill().getAppliedDiscount() + " " + request.getBill().getCurrency());
                mTextCouponDiscountTitle.setText(getString(R.string.coupon_discount) + " (" + request.getCoupon().getCouponcode() + "):");
            } else {
                mLayoutCoupon.setVisibility(View.GONE);
                mLayoutCouponDiscount.setVisibility(View.GONE);
                mTextCoupon.setText("");
                mTextCouponDiscountAmount.setText(request.getBill().getAppliedDiscount() + " " + request.getBill().getCurrency());
                mTextCouponDiscountTitle.setText(getString(R.string.coupon_discount) + ":");
            }
            // The VAT percentage comes from the van owner while the VAT amount comes from the
            // bill, so the two are read from different objects.
            mLayoutVat.setVisibility(View.VISIBLE);
            mTextVatTitle.setText(getString(R.string.vat_amount) + " (" + request.getVan().getVanOwner().getTaxPercentage() + "%)");
            mTextVat.setText(UtilityFunctions.round(request.getBill().getTax()) + " " + request.getBill().getCurrency());
            mLayoutNet.setVisibility(View.VISIBLE);
            mTextNet.setText(UtilityFunctions.round(request.getBill().getLocalAmount()) + " " + request.getBill().getCurrency());
            mLayoutOutstanding.setVisibility(View.VISIBLE);
            mTextOutstanding.setText(UtilityFunctions.round(request.getBill().getOutstandingAmount()) + " " + request.getBill().getCurrency());
            //====DISCOUNT END=====

            if (request.getUserAddress() != null) {
                textAddress.setText(request.getUserAddress().getAddress());
            } else {
                textAddress.setText(R.string.not_provided);
            }
            // With no user, the name and phone views keep their layout text. The phone is shown as
            // country code and number joined with no separator.
            if (request.getUser() != null) {
                textUserName.setText(request.getUser().getFullName());
                textPhoneNo.setText(request.getUser().getCountryCode() + request.getUser().getMobileNumber());
            }
            // Runs before the payment block so the buttons reflect the status even if reading the
            // bill fails below.
            setStatus();
            try {
                paymentStatus = request.getBill().getStatus();
                // An online payment overrides the bill status; otherwise a status outside 1 to 3
                // leaves the payment text unchanged.
                if (request.getBill().getIsPaidOnline() == 1) {
                    textPaymentStatus.setText(R.string.online_payment);
                } else {

                    if (paymentStatus == 1) {
                        textPaymentStatus.setText(R.string.at_time_of_service);
                    }
                    if (paymentStatus == 2) {
                        textPaymentStatus.setText(R.string.paid);
                    }
                    if (paymentStatus == 3) {
                        textPaymentStatus.setText(R.string.refund);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The destination row appears only when a destination address exists and the category
            // id is 1; every other case hides it.
            if (request.getDestinationAddress() != null && request.getCategory().getCategoryId() == 1) {
                layoutDestination.setVisibility(View.VISIBLE);
                textViewDestination.setText(request.getDestinationAddress());
            } else {
                layoutDestination.setVisibility(View.GONE);

            }
            // The adapter receives the request and its list index as well as the services, so it
            // can work on the same request and HomeFragment entry.
            serviceAdapter = new ServiceAdapter(request.getRequestServiceList(), RequestDetailActivity.this, request, position);
            recyclerViewService.setAdapter(serviceAdapter);
            mTextviewPaymentMode.setText(request.getBill().getPaymentBy());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the request status to a label, a colour and which buttons show. Statuses 1, 2, 3, 4, 5,
     * 7 and 8 are handled; any other value changes nothing. Only status 7 sets the start button
     * back to visible, so after 3, 4 or 8 hide it, other statuses leave it hidden.
     */
    public void setStatus() {
        status = request.getStatus();
        // Status 1 hides only the reject button and the reason card; the start button keeps its
        // current text and visibility.
        if (status == 1) {
            textStatus.setText(R.string.booked);
            textStatus.setTextColor(getResources().getColor(R.color.blue));
            reasonCardView.setVisibility(View.GONE);
            rejectRequestButton.setVisibility(View.GONE);


        }
        // Status 2 turns the start button into the complete button; onClick then checks services
        // before sending status 3.
        if (status == 2) {
            textStatus.setText(R.string.in_progress);
            startRequestButton.setText(R.string.complete);

            textStatus.setTextColor(getResources().getColor(R.color.green));
            reasonCardView.setVisibility(View.GONE);
            rejectRequestButton.setVisibility(View.GONE);
        }
        // Status 3 hides both action buttons and the reason card.
        if (status == 3) {
            textStatus.setText(R.string.finish);
            textStatus.setTextColor(getResources().getColor(R.color.gray));
            startRequestButton.setVisibility(View.GONE);
            rejectRequestButton.setVisibility(View.GONE);
            reasonCardView.setVisibility(View.GONE);
        }
        // Status 4 fills the reason text but does not set the reason card's visibility, so the
        // card shows as the layout or an earlier call left it.
        if (status == 4) {
            textStatus.setText(R.string.rejected);
            textStatus.setTextColor(getResources().getColor(R.color.red));
            startRequestButton.setVisibility(View.GONE);
            rejectRequestButton.setVisibility(View.GONE);
            textViewReason.setText(request.getReason());
        }
        // Status 5 behaves like 2 for the buttons, with a different label and colour.
        if (status == 5) {
            textStatus.setText(R.string.on_the_way);
            textStatus.setTextColor(getResources().getColor(R.color.blue));
            startRequestButton.setText(R.string.complete);
            reasonCardView.setVisibility(View.GONE);
            rejectRequestButton.setVisibility(View.GONE);
        }
        // Status 7 is the only case that makes the start button visible again and resets its text
        // to start.
        if (status == 7) {//WAITING

            textStatus.setText(R.string.waiting);
            textStatus.setTextColor(getResources().getColor(R.color.blue_font_color));
            reasonCardView.setVisibility(View.GONE);
            rejectRequestButton.setVisibility(View.GONE);
            startRequestButton.setText(R.string.start);
            startRequestButton.setVisibility(View.VISIBLE);


        }
        // Status 8 hides both buttons and the reason card.
        if (status == 8) {
            textStatus.setText(R.string.cancelled);

            textStatus.setTextColor(getResources().getColor(R.color.red));
            reasonCardView.setVisibility(View.GONE);
            rejectRequestButton.setVisibility(View.GONE);
            startRequestButton.setVisibility(View.GONE);
        }

    }

    /**
     * initialise Views
     */


    private void initialisedView() {

        // Every lookup uses an id from activity_request_detail; findViewById returns null for an
        // id missing from that layout, and the listener calls below would then throw.
        reasonCardView = (CardView) findViewById(R.id.card_view_reason);
        textViewReason = (TextView) findViewById(R.id.text_reason);
        textCarType = (TextView) findViewById(R.id.text_car_type);
        textCar = (TextView) findViewById(R.id.text_car);
        textService = (TextView) findViewById(R.id.text_service);
        textCategory = (TextView) findViewById(R.id.text_category);
        textAppointmentDate = (TextView) findViewById(R.id.text_date_time);
        textOpeDateTime = (TextView) findViewById(R.id.text_ope_date_time);
        textPaymentStatus = (TextView) findViewById(R.id.text_payment_status);
        textAmount = (TextView) findViewById(R.id.text_cost);
        textStatus = (TextView) findViewById(R.id.text_status);
        textUserName = (TextView) findViewById(R.id.text_user_name);
        textPhoneNo = (TextView) findViewById(R.id.text_phone_no);
        textAddress = (TextView) findViewById(R.id.text_address);
        recyclerViewService = (RecyclerView) findViewById(R.id.recycler_view_service);
        layoutDestination = (LinearLayout) findViewById(R.id.layout_destination_address);
        textViewDestination = (TextView) findViewById(R.id.text_address_destination);
        imageViewDestination = (ImageView) findViewById(R.id.image_destination_location);
        imageCall = (ImageView) findViewById(R.id.image_call);
        imageViewLocation = (ImageView) findViewById(R.id.image_address);

        // The pickup location icon is shown unconditionally; its click does nothing when the
        // request has no user address.
        imageViewLocation.setVisibility(View.VISIBLE);

        textAppointmentDateTitle = (TextView) findViewById(R.id.appointment_date_title);
        layoutOperatorTime = (LinearLayout) findViewById(R.id.layout_ope_date_time);


        mTextVat = (TextView) findViewById(R.id.text_vat);

        mTextDiscount = (TextView) findViewById(R.id.text_discount);
        mTextNet = (TextView) findViewById(R.id.text_net);

        mTextOutstanding = (TextView) findViewById(R.id.text_outstanding);

        mLayoutVat = (LinearLayout) findViewById(R.id.layout_vat);
        mLayoutDiscount = (LinearLayout) findViewById(R.id.layout_discount);
        mLayoutNet = (LinearLayout) findViewById(R.id.layout_net);
        mLayoutOutstanding = (LinearLayout) findViewById(R.id.layout_outstanding);

        mLayoutCoupon = (LinearLayout) findViewById(R.id.layout_coupon);
        mLayoutCouponDiscount = (LinearLayout) findViewById(R.id.layout_coupon_discount);


        mTextDiscountTitle = (TextView) findViewById(R.id.text_discount_title);
        mTextNetTitle = (TextView) findViewById(R.id.text_net_title);
        mTextVatTitle = (TextView) findViewById(R.id.text_vat_title);
        mTextCouponUsed = (TextView) findViewById(R.id.text_coupon_title);
        mTextCouponDiscount = (TextView) findViewById(R.id.text_coupon_discount_title);
        mTextCoupon = (TextView) findViewById(R.id.text_coupon);
        mTextCouponDiscountAmount = (TextView) findViewById(R.id.text_coupon_discount_amount);
        // Uses the same id as mTextCouponDiscount, so both fields refer to one view. In
        // loadDataToControl this later title, with the coupon code or a colon, replaces the plain
        // coupon-discount text.
        mTextCouponDiscountTitle = (TextView) findViewById(R.id.text_coupon_discount_title);

        mapImage = (ImageView) findViewById(R.id.image_location);
        startRequestButton = (Button) findViewById(R.id.button_start);
        rejectRequestButton = (Button) findViewById(R.id.button_reject);

        // Each of these views shares the single onClick below, which tells them apart by
        // reference.
        startRequestButton.setOnClickListener(this);
        rejectRequestButton.setOnClickListener(this);
        imageViewDestination.setOnClickListener(this);
        imageViewLocation.setOnClickListener(this);
        imageCall.setOnClickListener(this);
        mLinearLayoutManager = new LinearLayoutManager(this);
        recyclerViewService.setLayoutManager(mLinearLayoutManager);
        mapImage.setOnClickListener(this);

        mTextviewPaymentMode = (TextView) findViewById(R.id.text_payment_mode);
    }

    /**
     * Check that all service are completed to cancel or complete request
     */
    private boolean isServiceCompleted() {
        // Returns true only when every service has status 3. An empty list returns false because
        // the loop never runs and the flag stays false. For statuses [3, 3] the result is true;
        // for [3, 2, 3] the loop stops at the second and returns false.
        serviceStart = false;
        for (int i = 0; i < request.getRequestServiceList().size(); i++) {
            if (request.getRequestServiceList().get(i).getStatus() == 3) {
                serviceStart = true;

            } else {
                serviceStart = false;
                break;
            }
        }
        return serviceStart;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow opens MainActivity and finishes this screen instead of popping back.
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Dispatches the shared click listener by view identity. Most branches read request fields and
     * need a loaded request.
     */
    @Override
    public void onClick(View v) {
        // Opened by appointmentId and never loaded (offline): there is no request to act on.
        if (request == null) return;

        if (v == mapImage) {
            Intent intent = new Intent(this, MapActivity.class);
            if (request.getUserAddress() != null) {
                intent.putExtra("longitude", request.getUserAddress().getLongitude());
                intent.putExtra("latitude", request.getUserAddress().getLatitude());
            }
            startActivity(intent);

        } else if (v == startRequestButton) {
            // Only a yyyy-MM-dd prefix of the appointment date is parsed, and the parsed values
            // are not used. A date text that does not start with that pattern throws
            // ParseException, and the click then does nothing.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate;
            try {
                sdf.parse(request.getAppointmentDateTime());
                currentDate = sdf.format(new Date());
                sdf.parse(currentDate);


                if (UtilityFunctions.isOnline(RequestDetailActivity.this)) {
                    // Status 1 moves to 5, and 2 or 5 moves to 3 once every service is finished.
                    // Other statuses send nothing.
                    if (request.getStatus() == 1) {
                        new ChangeRequestStatus(5).execute("" + request.getAppointmentId(), "5", "" + UtilityFunctions.getUserId(RequestDetailActivity.this), "", "", "", "", "");
                    } else if (request.getStatus() == 2 || request.getStatus() == 5) {
                        if (isServiceCompleted()) {
                            new ChangeRequestStatus(3).execute("" + request.getAppointmentId(), "3", "" + UtilityFunctions.getUserId(RequestDetailActivity.this), "", "", "", "", "");
                        } else {
                            Toast.makeText(RequestDetailActivity.this, getResources().getString(R.string.you_have_to_complete_service), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(RequestDetailActivity.this, getResources().getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
                }
            } catch (ParseException e) {
            }

        } else if (v == rejectRequestButton) {

            // The network check comes before the dialog so the reason is not typed while offline.
            if (UtilityFunctions.isOnline(RequestDetailActivity.this)) {
                rejectRequestDialog();
            } else {
                Toast.makeText(RequestDetailActivity.this, getResources().getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
            }
        } else if (v == imageViewDestination) {
            // Opens a maps URL with the destination latitude and longitude as daddr, through
            // whatever app handles ACTION_VIEW.
            startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + request.getDestinaltionLatitude() + "," + request.getDestinationLongitude())));

        } else if (v == imageCall) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // Builds a dial URI of the form "tel:+" followed by the country code and number
            // concatenated, so the country code is expected without its own plus sign.
            intent.setData(Uri.parse("tel:+" + request.getUser().getCountryCode() + request.getUser().getMobileNumber()));
            startActivity(intent);
        } else if (v == imageViewLocation) {
            // Nothing opens when the request has no user address.
            if (request.getUserAddress() != null) {
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + request.getUserAddress().getLatitude() + "," + request.getUserAddress().getLongitude())));
            }
        }
    }

    /**
     * Show Alertdialog to get via which app user will show requested destination to operator
     * In App Map or via Google Map
     */
    public void ShowMapOnDialog(final Request request) {

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.select_map_from));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.in_app_map), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                // The in-app map opens only when a destination address exists, while the Google
                // Maps choice below always builds its URL from the destination coordinates.
                if (request.getDestinationAddress() != null) {
                    Intent intent = new Intent(RequestDetailActivity.this, MapActivity.class);
                    intent.putExtra("longitude", request.getDestinationLongitude());
                    intent.putExtra("latitude", request.getDestinaltionLatitude());
                    startActivity(intent);
                }
            }
        });

        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.google_map), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent navigation = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + request.getDestinaltionLatitude() + "," + request.getDestinationLongitude()));
                startActivity(navigation);
            }
        });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * show alertdialog to enter request cancel reason
     */
    private void rejectRequestDialog() {

        // Builds the reject dialog. The OK listener checks, in order, a non-blank reason, the
        // network, and that not all services are finished, and only then sends status 4 with the
        // trimmed reason.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RequestDetailActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_dialog, null);
        // Adds 47 pixels of left and right padding around the custom view inside the dialog.
        alertDialogBuilder.setView(view, 47, 0, 47, 0);
        final EditText editReason = (EditText) view.findViewById(R.id.edit_reason);
        editReason.setHint(R.string.reason_for_cancel_request);

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(Html.fromHtml("<font color='#388E3C'>" + getResources().getString(R.string.reason_for_cancel_request) + "</font>"));


        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A blank reason only shows a toast; the dialog is not explicitly dismissed in
                // that branch.
                if (UtilityFunctions.notBlank(editReason, false)) {
                    if (UtilityFunctions.isOnline(RequestDetailActivity.this)) {
                        // A request whose services are all finished cannot be rejected; the
                        // operator is told to complete it instead.
                        if (!isServiceCompleted()) {
                            reason = editReason.getText().toString().trim();

                            new ChangeRequestStatus(4).execute("" + request.getAppointmentId(), "4", "" + UtilityFunctions.getUserId(RequestDetailActivity.this), "" + reason, "", "", "", "");
                        } else {
                            Toast.makeText(RequestDetailActivity.this, R.string.complete_service, Toast.LENGTH_LONG).show();
                        }
                        // Dismissal happens whether or not the request was sent, but only in the
                        // online branch.
                        alertDialog.dismiss();
                    } else {
                        Toast.makeText(RequestDetailActivity.this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(RequestDetailActivity.this, R.string.enter_reason_for_request, Toast.LENGTH_LONG).show();
                }
            }
        });
        // The negative button's label is a fixed English string, not a resource.
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        // Assigning the field here is required before any button can be pressed, because both
        // listeners dismiss through alertDialog.
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and finishes this screen rather than returning to
        // whatever was below it.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar up arrow through the same MainActivity restart as back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    /**
     * Changes the request status as per operator selection
     */
    private class ChangeRequestStatus extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pd;
        int changeStatus;

        /**
         * changeStatus is the status applied locally on success; callers pass the same value as
         * the second string parameter.
         */
        ChangeRequestStatus(int changeStatus) {
            this.changeStatus = changeStatus;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing the dialog is guarded so a failure here leaves pd null, which onPostExecute
            // checks before dismissing.
            try {
                pd = new ProgressDialog(RequestDetailActivity.this);
                pd.setMessage(getString(R.string.loading));
                pd.setIndeterminate(false);
                pd.setCancelable(false);
                pd.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected JSONObject doInBackground(String... param) {
            // The URL is built from the first four parameters only. The reason is the only value
            // passed through URLEncoder, so with utf-8 "no show" is sent as "no+show".
            try {
                JSONParser jsonParser = new JSONParser(RequestDetailActivity.this);
                return jsonParser.sendHttpGet("https://backend.example/api/Request/changeRequestStatus?appointmentId=" + param[0] + "&status=" + param[1] + "&userId=" + param[2] + "&reason=" + URLEncoder.encode(param[3], "utf-8") + "&language=" + UtilityFunctions.getLanguageCode(RequestDetailActivity.this) + "&appVersion=" + Global.APP_VERSION);
            } catch (Exception e) {

            }

            // Any exception, including a failed request, produces a null result, which
            // onPostExecute handles in its catch.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                // The progress dialog is dismissed before jsonObject is read. If doInBackground
                // returned null, the call below throws into the catch, so a failed request closes
                // the dialog, says so and leaves the status, lists and buttons as they were.
                if (jsonObject.has("Status")) {

                    // Status 1 means success; any other value shows the server message and leaves
                    // local state untouched. A response without "Status" does nothing beyond
                    // closing the dialog.
                    if (jsonObject.getInt("Status") == 1) {
                        Toast.makeText(RequestDetailActivity.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        // The local request changes only after the server confirms, and the
                        // service list is rebound so it reflects the new status.
                        request.setStatus(changeStatus);
                        serviceAdapter = new ServiceAdapter(request.getRequestServiceList(), RequestDetailActivity.this, request, position);
                        recyclerViewService.setAdapter(serviceAdapter);
                        serviceAdapter.notifyDataSetChanged();

                        // position indexes HomeFragment.requests, so it must still point at the
                        // entry this screen was opened from (-1: not listed, nothing to update).
                        // The entry is updated in place first, then replaced or removed below.
                        if (position >= 0) {
                            HomeFragment.requests.get(position).setReason(reason);
                            HomeFragment.requests.get(position).setStatus(changeStatus);
                        }

                        // The activity's reason field is copied even when this change is not a
                        // rejection, so it may be null or an earlier reason.
                        request.setReason(reason);
                        if (position >= 0) {
                            // A finished request, status 3, is removed from the home list; any
                            // other status replaces the entry with this request object.
                            if (request.getStatus() != 3) {
                                HomeFragment.requests.set(position, request);
                            } else {
                                HomeFragment.requests.remove(position);
                            }
                        }


                        // The home adapter is notified even when position is -1 and the list did
                        // not change.
                        HomeFragment.requestAdapterNew.notifyDataSetChanged();

                        // The "requestStart" preference is true after moving to 5 and false after
                        // 3 or 4; status 2 and others leave it as it was.
                        if (changeStatus == 4) {
                            PreferenceData.setBooleanPref("requestStart", RequestDetailActivity.this, false);
                        }
                        // Completing returns to MainActivity and finishes; setStatus below still
                        // runs on this finishing activity.
                        if (changeStatus == 3) {

                            PreferenceData.setBooleanPref("requestStart", RequestDetailActivity.this, false);
                            Intent intent = new Intent(RequestDetailActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();

                        }
                        if (changeStatus == 5) {
                            PreferenceData.setBooleanPref("requestStart", RequestDetailActivity.this, true);

                        }

                        // Refreshes the label and buttons from the new request status, for example
                        // 1 to 5 turns the start button into complete.
                        setStatus();

                    } else {
                        // A non-success status from the server leaves request, list and preference
                        // unchanged.
                        Toast.makeText(RequestDetailActivity.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();

                    }

                }


            } catch (Exception e) {
                // Catches a null response, a missing "Message" and errors from the list or adapter
                // updates.
                Toast.makeText(RequestDetailActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads a request by its appointment id
     */
    private class LoadRequestById extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pd;
        int notificationType;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog can't be cancelled by back or outside touches, so the screen
            // waits for the fetch to end.
            pd = new ProgressDialog(RequestDetailActivity.this);
            pd.setMessage(getString(R.string.loading));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... param) {
            // Unlike ChangeRequestStatus, this task has no try here, so exceptions from
            // sendHttpGet are not caught in doInBackground.
            JSONParser jsonParser = new JSONParser(RequestDetailActivity.this);
            return jsonParser.sendHttpGet("https://backend.example/api/Request/getRequestDetails?appointmentId=" + param[0] + "&language=" + UtilityFunctions.getLanguageCode(RequestDetailActivity.this) + "&appVersion=" + Global.APP_VERSION);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {
                // The dialog is dismissed before the response is checked, so it closes whether or
                // not data arrives.
                pd.dismiss();
                if (jsonObject.has("Status")) {
                    if (jsonObject.getInt("Status") == 1) {
                        if (jsonObject.has("Data")) {
                            JSONObject dataObject= jsonObject.getJSONObject("Data");

                            request = Request.getRequestFromJson(dataObject);
                            // Resets to -1 before searching, so a request absent from the home
                            // list is never written back there.
                            position = -1;
                            // The loop does not stop at a match, so with equal ids at indexes 2
                            // and 5 position ends as 5. A null HomeFragment.requests leaves it at
                            // -1.
                            for (int i = 0; HomeFragment.requests != null && i < HomeFragment.requests.size(); i++)
                                if (HomeFragment.requests.get(i).getAppointmentId() == request.getAppointmentId()) position = i;
                            setTitle(RequestDetailActivity.this.getString(R.string.request_no) + request.getSuffix());

                            // Fills the views only after request and position are set, because the
                            // service adapter is built with both.
                            loadDataToControl();

                        }
                    } else if (jsonObject.getInt("Status") == 0) {
                        // Status 0 shows the server message; other status values and a success
                        // without "Data" leave the screen empty and request null.
                        Toast.makeText(RequestDetailActivity.this, jsonObject.get("Message").toString(), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
