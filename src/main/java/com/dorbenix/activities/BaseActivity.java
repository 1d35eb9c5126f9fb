/*
 * Shared base for the app's activities. It reads the stored login profile from the
 * "DirectoryAppSettings" preferences, checks network and GPS state, auto-dismisses a static alert
 * dialog, and renders form labels with a red asterisk. Subclasses call these protected helpers,
 * and every resume clears isfirstTime.
 */
package com.dorbenix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.TextView;

import com.dorbenix.model.Provider;

public class BaseActivity  extends Activity {

	private ProgressDialog progressDialog;
	private static final String TAG = "BaseActivity";
	Provider providerFromLoginData;
	public static AlertDialog alertDialog;
	public boolean isfirstTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);



	}

	/**
	 * Builds a new Provider on each call and keeps it in providerFromLoginData. Names and npi are
	 * copied only when an "npi" value is stored. Otherwise the Provider is returned without any
	 * fields set here. A stored profile that lacks one name key yields "NIL" for that name.
	 */
	protected Provider getProviderFromSharedPreference() {

		providerFromLoginData = new Provider();

		SharedPreferences sharedPreferences = this.getApplicationContext()
				.getSharedPreferences("DirectoryAppSettings",
						Context.MODE_PRIVATE);
		if (!sharedPreferences.getString("npi", "NIL")
				.equals("NIL")) {
			providerFromLoginData.setFirstName(sharedPreferences.getString(
					"firstName", "NIL"));
			providerFromLoginData.setMiddleName(sharedPreferences.getString(
					"middleName", "NIL"));
			providerFromLoginData.setLastName(sharedPreferences.getString(
					"lastName", "NIL"));
			providerFromLoginData.setNpi(sharedPreferences.getString(
					"npi", "NIL"));
		}
		return providerFromLoginData;
	}

	protected boolean isNetworkAvailable() {
		Log.v(TAG, "isNetworkAvailable called.");
		boolean isNetworkAvailable;
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network info means no network is active, so the result is false without
		// calling isConnectedOrConnecting.
		if (conMgr.getActiveNetworkInfo() == null) {
			Log.d(TAG, "no active network info found.");
			isNetworkAvailable = false;
		} else {
			Log.v(TAG, "active network info found.");
			isNetworkAvailable = conMgr.getActiveNetworkInfo()
					.isConnectedOrConnecting();
		}
		return isNetworkAvailable;
	}

	/**
	 * Reports only whether the GPS provider is enabled in settings, not whether a location fix
	 * exists.
	 */
	protected boolean isGpsAvailable() {
		Log.v(TAG, "isGpsAvailable called.");
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public void initChat() {

	}

	public void getQbChatListener() {

	}

	/**
	 * Bound to the main looper, so tasks posted from any thread run on the UI thread.
	 */
	protected Handler autoCancelHandler = new Handler(Looper.getMainLooper());

	/**
	 * Meant to be posted, typically with a delay, on autoCancelHandler. Because alertDialog is
	 * static, it dismisses whichever dialog any activity last assigned, and only if that dialog is
	 * still showing.
	 */
	protected Runnable autoCancelTask = new Runnable() {

		@Override
		public void run() {
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		isfirstTime = false;

	}

	/**
	 * Resolves the string resource id and sets the asterisk-marked version as the label text.
	 */
	protected void makeLabelRequired(TextView label, int textViewID) {
		String requiredStringText = getString(textViewID);
		Spanned requiredText = convertLabelToRequired(requiredStringText);
		label.setText(requiredText);
	}

	/**
	 * Appends an HTML font tag and parses the result with Html.fromHtml, so "Name" shows as
	 * "Name*" with a red star. Any HTML already in the input is interpreted too.
	 */
	public static Spanned convertLabelToRequired(String textViewText) {
		String stringformattedText = textViewText
				+ "<font color='red'>*</font>";
		return Html.fromHtml(stringformattedText);
	}

}
