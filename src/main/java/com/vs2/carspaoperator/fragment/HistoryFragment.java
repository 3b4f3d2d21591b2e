/*
 * Shows the operator's requests between two dates, fetched page by page from a server. The from
 * and to buttons hold the range as yyyy-MM-dd text. onCreateView sets the range to the first of
 * the current month through today and runs the first load. Clicking a date button or the search
 * icon empties the list, but only search reloads it. LoadRequest reads the range from the button
 * text, then builds a new adapter when the list is empty or appends to the list otherwise.
 * Scrolling to the end asks for more pages while the listener's page number stays within the
 * server's TotalPage.
 */
package com.vs2.carspaoperator.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vs2.carspaoperator.R;
import com.vs2.carspaoperator.adapter.RequestAdapterNew;
import com.vs2.carspaoperator.listener.EndlessRecyclerOnScrollListener;
import com.vs2.carspaoperator.object.Global;
import com.vs2.carspaoperator.object.JSONParser;
import com.vs2.carspaoperator.object.PreferenceData;
import com.vs2.carspaoperator.object.Request;
import com.vs2.carspaoperator.object.UtilityFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends Fragment implements View.OnClickListener {
  private String TAG = "HistoryFragment";
  public static int HISTORY_FRAGMENT = 1;
  private RecyclerView recylcerViewRequest;
  private LinearLayoutManager mLinearLayoutManager;
  private ArrayList<Request> requests;
  private TextView textViewBlank;
  private Button fromDateButton, toDateButton;
  private DatePickerDialog datePickerDialog;
  private TimePickerDialog timePickerDialog;
  private SimpleDateFormat dateFormatter;
  private RequestAdapterNew requestAdapterNew;
  /**
   * This holds TotalPage from the latest response. It stays 0 until a response arrives, so
   * onLoadMore fetches nothing before then.
   */
  private int mTotalPage;
  private String mUserSessionId = "";
  private int mCurrentPage;
  private ImageView mImageViewSearch;
  private TextView toText;
  /**
   * This is the next pageIndex to send. loadDataToListView resets it to 0, and it is incremented
   * as soon as a request is started, so requests go out as 0, 1, 2 and so on.
   */
  int scrollCount = 0;
  Date date;
  /**
   * This is midnight of the chosen from-date, in milliseconds. It serves as the minimum date of
   * the to-date picker.
   */
  long fromDate;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_history, container, false);
    try {
      mUserSessionId = PreferenceData.getStringPref("usersessionkey", getActivity());
    } catch (Exception e) {
      e.printStackTrace();
    }
    initialisedView(view);
    Calendar monthStart = Calendar.getInstance();
    Calendar calendar = Calendar.getInstance();
    // Any day of the month becomes day 1 of that month, while calendar stays at today.
    monthStart.set(Calendar.DATE, 1);

    try {
      // Formatting to yyyy-MM-dd and parsing back drops the time of day, so fromDate is midnight
      // of the first.
      date = dateFormatter.parse(dateFormatter.format(monthStart.getTime()));
      fromDate = date.getTime();
    } catch (ParseException e) {
      e.printStackTrace();
    }

    fromDateButton.setText(dateFormatter.format(monthStart.getTime()));
    toDateButton.setText(dateFormatter.format(calendar.getTime()));

    loadDataToListView();
    return view;
  }

  @Override
  public void onClick(View v) {
    if (v == fromDateButton) {
      // The list is emptied so that the next response builds a fresh adapter instead of appending
      // to old results.
      requests = new ArrayList<>();
      requestAdapterNew = new RequestAdapterNew(requests, getActivity(), HISTORY_FRAGMENT);
      recylcerViewRequest.setAdapter(requestAdapterNew);

      // This must run before updateDate because it creates the dialog that is then positioned.
      setStartDateField(fromDateButton);
      String dateString = fromDateButton.getText().toString(); // 2001-11-12
      String[] parts = dateString.split("-");
      // The text "2001-11-12" splits into 2001, 11 and 12. The month becomes 10 because DatePicker
      // months are zero-based. This relies on the text always having dateFormatter's layout.
      datePickerDialog.updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
      datePickerDialog.show();
    } else if (v == toDateButton) {
      requests = new ArrayList<>();
      requestAdapterNew = new RequestAdapterNew(requests, getActivity(), HISTORY_FRAGMENT);
      recylcerViewRequest.setAdapter(requestAdapterNew);
      setEndDateField(toDateButton);
      String dateString = toDateButton.getText().toString(); // 2001-11-12
      String[] parts = dateString.split("-");
      datePickerDialog.updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
      // The minimum date keeps the end date from falling before the chosen start.
      datePickerDialog.getDatePicker().setMinDate(fromDate);
      datePickerDialog.show();
    } else if (v == mImageViewSearch) {
      requests = new ArrayList<>();
      requestAdapterNew = new RequestAdapterNew(requests, getActivity(), HISTORY_FRAGMENT);
      recylcerViewRequest.setAdapter(requestAdapterNew);
      loadDataToListView();

    }
  }


  /**
   * Restarts paging at index 0 with the range currently shown on the buttons. When offline, only a
   * toast is shown and the list is left as it is.
   */
  private void loadDataToListView() {
    scrollCount = 0;
    if (UtilityFunctions.isOnline(getActivity())) {
      new LoadRequest().execute("" + UtilityFunctions.getUserId(getActivity()), fromDateButton.getText().toString(),
            toDateButton.getText().toString(), scrollCount + "", UtilityFunctions.getLanguageCode(getContext()));
      scrollCount++;
    } else {
      Toast.makeText(getActivity(), getContext().getResources().getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
    }

  }

  /**
   * Picking a date updates both fromDate and the button text.
   */
  private void setStartDateField(final Button button) {
    Calendar newCalendar = Calendar.getInstance();
    datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar newDate = Calendar.getInstance();
        newDate.set(year, monthOfYear, dayOfMonth);

        try {
          date = dateFormatter.parse(dateFormatter.format(newDate.getTime()));
        } catch (ParseException e) {
          e.printStackTrace();
        }

        fromDate = date.getTime();
        button.setText(dateFormatter.format(newDate.getTime()));
      }
    }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

  }

  /**
   * Unlike the start picker, picking a date here changes only the button text and leaves fromDate
   * as it was.
   */
  private void setEndDateField(final Button button) {
    Calendar newCalendar = Calendar.getInstance();
    datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar newDate = Calendar.getInstance();
        newDate.set(year, monthOfYear, dayOfMonth);
        try {
          date = dateFormatter.parse(dateFormatter.format(newDate.getTime()));
        } catch (ParseException e) {
          e.printStackTrace();
        }

        button.setText(dateFormatter.format(newDate.getTime()));

      }
    }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
  }

  private void initialisedView(View view) {
    recylcerViewRequest = (RecyclerView) view.findViewById(R.id.recycler_view_request);
    mLinearLayoutManager = new LinearLayoutManager(getActivity());
    recylcerViewRequest.setLayoutManager(mLinearLayoutManager);
    requests = new ArrayList<>();
    textViewBlank = (TextView) view.findViewById(R.id.text_blank);
    fromDateButton = (Button) view.findViewById(R.id.button_start_date);
    toDateButton = (Button) view.findViewById(R.id.button_end_date);
    mImageViewSearch = (ImageView) view.findViewById(R.id.imageview_search);
    toText = (TextView) view.findViewById(R.id.text_to);
    // Locale.ENGLISH keeps the digits ASCII, so the button text splits and parses as onClick
    // expects.
    dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    fromDateButton.setOnClickListener(this);
    toDateButton.setOnClickListener(this);
    mImageViewSearch.setOnClickListener(this);
    recylcerViewRequest.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLinearLayoutManager) {
      @Override
      public void onLoadMore(int current_page) {
        // The page number sent to the server is scrollCount, not current_page. current_page only
        // decides whether another page is still due.
        if (current_page <= mTotalPage) {
          if (UtilityFunctions.isOnline(getActivity())) {
            new LoadRequest().execute("" + UtilityFunctions.getUserId(getActivity()), fromDateButton.getText().toString(), toDateButton.getText().toString(), scrollCount + "",
                  UtilityFunctions.getLanguageCode(getContext()));
            scrollCount++;
          } else {
            Toast.makeText(getActivity(), getContext().getResources().getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
          }

        }

      }

    });
  }


  /**
   * This behaves like setStartDateField: a pick sets both fromDate and the button text.
   */
  private void setDateField(final Button button) {
    Calendar newCalendar = Calendar.getInstance();
    datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar newDate = Calendar.getInstance();
        newDate.set(year, monthOfYear, dayOfMonth);
        try {
          date = dateFormatter.parse(dateFormatter.format(newDate.getTime()));
        } catch (ParseException e) {
          e.printStackTrace();
        }

        fromDate = date.getTime();
        button.setText(dateFormatter.format(newDate.getTime()));
      }
    }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

  }

  @Override
  public void onResume() {
    super.onResume();
    // Redraws rows that may have changed while the fragment was not visible.
    if (requestAdapterNew != null) requestAdapterNew.notifyDataSetChanged();
  }

  /**
   * Parameters are, in order: user id, from date, to date, page index and language.
   */
  private class LoadRequest extends AsyncTask<String, Void, JSONObject> {

    ProgressDialog pd;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // A non-cancelable dialog blocks input until onPostExecute dismisses it.
      pd = new ProgressDialog(getActivity());
      pd.setMessage(getString(R.string.loading));
      pd.setCancelable(false);
      pd.setCanceledOnTouchOutside(false);
      pd.show();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
      JSONParser jsonParser = new JSONParser(getActivity());
      // params[4] is ignored here. The language is read again from UtilityFunctions.
      return jsonParser.sendHttpGet("https://api.service.example/api/Request/getOperatorRequestsByTwoDates" + "?operatorId=" + params[0] + "&fromDate=" + params[1] + "&toDate=" + params[2] + "&pageIndex=" + params[3] + "&language=" + UtilityFunctions.getLanguageCode(getContext()) + "&appVersion=" + Global.APP_VERSION);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
      super.onPostExecute(result);
      try {
        pd.dismiss();
        if (result != null) {
          // The page counters are stored whenever they are present, whatever the Status.
          if (result.has("TotalPage"))
            mTotalPage = result.getInt("TotalPage");
          if (result.has("CurrentPage"))
            mCurrentPage = result.getInt("CurrentPage");
          if (result.has("Status")) {
            if (result.getInt("Status") == 1) {
              textViewBlank.setVisibility(View.GONE);
              if (result.has("Data")) {
                JSONArray jsonArrayData = result.getJSONArray("Data");
                if (jsonArrayData != null && jsonArrayData.length() > 0) {
                  // An empty list means the first page of a new search, so a new adapter is
                  // attached. Otherwise rows are appended and the existing adapter is notified.
                  if (requests == null || requests.size() == 0) {
                    requests = Request.getRequestsFromJSON(jsonArrayData);
                    requestAdapterNew = new RequestAdapterNew(requests, getActivity(), HISTORY_FRAGMENT);
                    recylcerViewRequest.setAdapter(requestAdapterNew);
                  } else {
                    requests.addAll(Request.getRequestsFromJSON(jsonArrayData));
                    requestAdapterNew.notifyDataSetChanged();
                  }

                }
              }
            } else {
              // Status 0 clears the list and shows the blank text. Any status other than 0 or 1
              // leaves the screen unchanged.
              if (result.getInt("Status") == 0) {
                requests = new ArrayList<>();
                requestAdapterNew = new RequestAdapterNew(requests, getActivity(), HISTORY_FRAGMENT);
                recylcerViewRequest.setAdapter(requestAdapterNew);
                textViewBlank.setVisibility(View.VISIBLE);
              }

            }
          }

        }
      } catch (JSONException e) {
        // The dialog was already dismissed, so a malformed response just leaves the current list
        // in place.
        e.printStackTrace();
      }

    }
  }
}
