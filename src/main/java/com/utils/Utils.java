/*
 * Static helpers that the activities call directly: reading an asset file into a string, loading a
 * banner, starting share, store and email intents, checking connectivity and showing an alert with
 * one OK button. No state is kept between calls, so any order of calls works, and each method
 * works only through the Context it is given.
 */
package com.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.evbevan.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;

public class Utils {

	/**
	 * Returns the whole text of an asset file.
	 */
	public static String readData(Context context, String fileName)
			throws IOException {
		// The stream is closed in the finally block even when reading or decoding throws, and the
		// IOException still reaches the caller.
		InputStream is = context.getAssets().open(fileName);
		try {
			return new String(is.readAllBytes(), "UTF-8");
		} finally {
			is.close();
		}
	}

	public static void showAd(AdView adView, Context context) {
		adView.loadAd(new AdRequest.Builder().build());
	}

	public static void shareText(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The share text comes from a format resource filled with the app name and the store page
		// address for this package, so the shared address always matches the installed package.
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(
				R.string.share_text, context.getString(R.string.app_name),
				"https://play.google.com/store/apps/details?id="
						+ context.getPackageName()));
		// The chooser makes the user pick a target app on every share, with no default.
		context.startActivity(Intent.createChooser(intent, "Share"));
	}

	public static boolean isDeviceOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null NetworkInfo, meaning no active network, yields false instead of a
		// NullPointerException; a network that is present but not connected also yields false.
		return info != null && info.isConnected();
	}

	public static void rateTheApp(Context context) {
		// startActivity throws ActivityNotFoundException if no app handles the market scheme.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=" + context.getPackageName())));
	}

	public static void sendEmail(Context context, String address) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"
				+ address));
		intent.putExtra(Intent.EXTRA_SUBJECT,
				context.getString(R.string.app_name));
		context.startActivity(intent);
	}

	public static void showAlertMessage(Context context, String title,
			int iconId, String message) {
		// A null click listener means the OK button only dismisses the dialog.
		new AlertDialog.Builder(context).setTitle(title).setIcon(iconId)
				.setMessage(message).setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
