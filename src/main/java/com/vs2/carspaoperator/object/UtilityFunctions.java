/*
 * Static Android helpers for connectivity and GPS checks, unit and rounding math, form validation,
 * asset and resource lookup, and preference-backed user id, language and device token.
 * getLanguageCode and setLocale share the "keylanguage" preference, so a code saved by setLocale
 * is what getLanguageCode returns later.
 */
package com.vs2.carspaoperator.object;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.widget.EditText;

import com.vs2.carspaoperator.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class UtilityFunctions {
	private static String TAG = "UtilityFunctions";
	/**
	 * Overwritten on every showGpsSettings call; no other method here reads it.
	 */
	private static LocationManager locationManager;

	public static int getUserId(Context mContext) {
		return PreferenceData.getIntPref("Id", mContext);
	}

	/**
	 * Returns false when the connectivity service or the active network is missing; a network that
	 * is still connecting counts as online.
	 */
	public static boolean isOnline(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		if (cm.getActiveNetworkInfo() == null)
			return false;
		else
			return cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	public static int pxToDp(int px, Context mContext) {
		DisplayMetrics displayMetrics = mContext.getResources()
				.getDisplayMetrics();
		// Scales by horizontal physical dpi over the 160 dpi baseline: with xdpi 320 the factor is
		// 2, so 100 px gives 50. The division is done in float, and Math.round rounds the result
		// to the nearest int.
		int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}

	public static String getCountryCode(Context mContext) {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The country comes from the registered network, not from the SIM or the locale.
		return tm.getNetworkCountryIso();

	}
	
	/**
	 * Any text, even spaces, passes and clears the field's error; empty text sets the error to
	 * "Required " followed by the field's hint.
	 */
	public static boolean notBlank(EditText txtField, boolean show) {
		if (txtField.getText().length() > 0) {
			txtField.setError(null);
			return true;
		} else {
			txtField.setError("Required " + txtField.getHint());
			return false;
		}
	}

	public static boolean isValidEmail(String email) {
		// email must not be null, since length() is called before anything else; the pattern match
		// does the real validation.
		return email.length() > 1 && !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Reads the whole named asset into a buffer sized by available() and decodes it as UTF-8; an
	 * IOException returns an empty string.
	 */
	public static String loadJSONFromAssets(String providerName,
			Context mContext) {
		String json = new String();
		try {
			InputStream is = mContext.getAssets().open(providerName);
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			return json;
		}
		return json;
	}

	/**
	 * Returns 0 when this package has no drawable with that name.
	 */
	public static int getImageResource(String resourceName, Context mContext) {
		return mContext.getResources().getIdentifier(resourceName, "drawable",
				mContext.getPackageName());
	}

	/**
	 * Returns true only when both the GPS and network location providers are enabled. GPS is
	 * checked first, so at most one dialog appears, and only when isCheckOnly is false; its
	 * positive button opens the system location settings. The method returns false at once,
	 * without waiting for the user's choice.
	 */
	public static boolean showGpsSettings(final Context mContext, boolean isCheckOnly) {
		locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

			if (!isCheckOnly) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						mContext);

				// set title
				alertDialogBuilder.setTitle(R.string.titleGpsAlert);

				// set dialog message
				alertDialogBuilder
						.setMessage(R.string.messageGpsAlert)
						.setPositiveButton(R.string.titleGpsAlert,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										Intent intent = new Intent(
												Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										mContext.startActivity(intent);
									}
								})
						.setNegativeButton(R.string.titleCancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				alertDialogBuilder.show();

			}
			return false;

		} else if (!locationManager
				
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

			if (!isCheckOnly) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						mContext);

				// set title
				alertDialogBuilder.setTitle(R.string.titleGpsNetworkAlert);

				// set dialog message
				alertDialogBuilder
						.setMessage(R.string.messageGpsNetworkAlert)
						.setPositiveButton(R.string.titleGpsAlert,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										Intent intent = new Intent(
												Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										mContext.startActivity(intent);
									}
								})
						.setNegativeButton(R.string.titleCancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				alertDialogBuilder.show();

			}
			return false;

		} else {
			return true;
		}
	}

	public static String getPackageName(Context mContext) {

		return mContext.getPackageName();
	}

	/**
	 * Creates a new GPSTracker on each call. Returns 0.0 when no location is available, after the
	 * tracker shows its settings alert, and also on any exception.
	 */
	public static Double getCurrentLatitude(Context mContext) {
		double latitude = 0;
		try {
			GPSTracker gpsTracker = new GPSTracker(mContext);
			if (gpsTracker.canGetLocation()) {
				return gpsTracker.getLatitude();
			} else {
				gpsTracker.showSettingsAlert();
				return 0.0;
			}
		} catch (Exception e) {
			return latitude;
		}
	}

	/**
	 * Mirrors getCurrentLatitude for longitude, with its own GPSTracker and the same 0.0
	 * fallbacks.
	 */
	public static Double getCurrentLongitude(Context mContext) {
		double longitude = 0;
		try {
			GPSTracker gpsTracker = new GPSTracker(mContext);
			if (gpsTracker.canGetLocation()) {
				return gpsTracker.getLongitude();
			} else {
				gpsTracker.showSettingsAlert();
				return 0.0;
			}

		} catch (Exception e) {
			return longitude;
		}
		
	}
		/**
		 * Prefers a non-empty saved "keylanguage" value and falls back to the default locale's
		 * language, such as "en".
		 */
		public static String getLanguageCode(Context mContext) {
			if (PreferenceToken.getStringPref("keylanguage",
					mContext) != null
					&& !PreferenceToken.getStringPref("keylanguage",
							mContext).equals("")) {
				return PreferenceToken.getStringPref("keylanguage",
						mContext);
			}

			return Locale.getDefault().getLanguage();

		}
		
		/**
		 * Rounds to two decimals: 2.679 gives 2.68.
		 */
		public static double round(double unrounded) {
			int precision = 2;
			int powerOfTen = (int) Math.pow(10, precision);
			return (double) Math.round(unrounded * powerOfTen) / powerOfTen;
		}
		


	/**
	 * A null or empty code falls back to the default locale's language. The code is saved first,
	 * then made the JVM default locale and pushed into the app resources' configuration. Any
	 * exception is swallowed, so a failure can leave the preference saved but the resources
	 * unchanged.
	 */
	public static void setLocale(Context mContext, String languageCode) {

		try {
			if (languageCode == null || languageCode.length() <= 0)
				languageCode = Locale.getDefault().getLanguage();

			PreferenceToken.setStringPref("keylanguage",
					mContext, languageCode);

			Locale locale = new Locale(languageCode);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			mContext.getResources().updateConfiguration(config,
					mContext.getResources().getDisplayMetrics());

			

		} catch (Exception er) {
		}

	}

	/**
	 * Reads the token stored under "GCMId"; this class never writes it.
	 */
	public static String getDeviceToken(Context mContext) {
		return PreferenceToken.getStringPref("GCMId", mContext);
	}



}
