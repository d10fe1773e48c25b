/*
 * Loads a JSON list of rhymes from a bundled data file into a grid and opens the reader screen at
 * the tapped rhyme, passing it the whole list and the tapped position. A tap stores the position
 * in index. If an interstitial is loaded and canShowAd is still true, the ad is shown first. Its
 * close callback clears canShowAd, loads the next ad and then navigates using the stored index.
 * Once an interstitial has been closed, later grid taps in this activity go straight to the
 * reader. A menu popup offers share, rate, email and close, and rate and email check connectivity
 * first.
 */
package com.evbevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.data.Rhyme;
import com.gc.materialdesign.views.LayoutRipple;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity implements OnClickListener {

	private EfficientAdapter adapter;
	private GridView gridView;
	private ArrayList<Rhyme> items;
	private PopupWindow menuPopupWindow;
	private RelativeLayout parentLayout, menuLayout, titleLayout;
	/**
	 * Position of the most recent grid tap, or -1 before any tap. onAdClosed has no position of
	 * its own, so it reads this field to know which rhyme to open.
	 */
	private int index = -1;
	private TextView titleView;
	private AdView adView;
	/**
	 * Only ever set to false, in onAdClosed, so each activity instance shows at most one grid
	 * interstitial through to closing.
	 */
	private boolean canShowAd = true;
	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);

		titleView = (TextView) findViewById(R.id.titleView);
		titleView.setTypeface(null, Typeface.BOLD_ITALIC);

		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);

		items = new ArrayList<Rhyme>();
		// The adapter reads the items field directly, so items must exist before the adapter is
		// created, and the adapter must exist before setItems calls notifyDataSetChanged.
		adapter = new EfficientAdapter(this);

		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(adapter);
		parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
		menuLayout = (RelativeLayout) findViewById(R.id.menuLayout);
		menuLayout.setOnClickListener(this);

		setItems();

		adView = (AdView) findViewById(R.id.adView);
		Utils.showAd(adView, this);
		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(
				R.string.interestitial_ad_id));

		// The listener is attached before the first load, so the close callback is in place
		// whenever an ad is shown.
		interstitial.setAdListener(new AdListener() {

			public void onAdClosed() {
				canShowAd = false;
				requestNewInterstitial();
				// Navigation is deferred to here while an ad is showing, so the reader opens only
				// after the user dismisses the ad.
				navigateToDetails(index);
			}
		});

		requestNewInterstitial();
	}

	/**
	 * Loads a fresh ad into the same object so that isLoaded can become true again. It is called
	 * once at startup and after every close.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);

	}

	/*************************************************************************
	 * Function used for the getting the ERROR type for the ads to be loaded
	 * properly
	 *************************************************************************/
	private String getErrorReason(int errorCode) {
		String errorReason = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		// Any code other than the four listed returns the initial value unchanged.
		return errorReason;
	}

	/**
	 * Rebuilds items from the JSON array. Each element must have name, rhyme, large_image and
	 * writer, because getString throws on a missing key. The catch then stops the loop, so rhymes
	 * parsed before the bad element stay. For example, if the third of five objects lacks writer,
	 * the grid shows two. notifyDataSetChanged runs even after a failure.
	 */
	private void setItems() {

		items.clear();
		try {

			String data = Utils.readData(this, "data/rhyme.txt");
			Log.i("DREG", " Data =" + data);
			JSONArray ja = new JSONArray(data);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				String rhymeName = jo.getString("name");
				String rhymeStr = jo.getString("rhyme");
				String largeImage = jo.getString("large_image");
				String writer = jo.getString("writer");
				Rhyme rhyme = new Rhyme(rhymeName, rhymeStr, largeImage, writer);
				items.add(rhyme);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * The key names must match those that ReadActivity reads. The list travels as a Serializable
	 * extra, so Rhyme has to be serializable for the reader to rebuild it.
	 */
	private void navigateToDetails(int position) {
		Intent intent = new Intent(this, ReadActivity.class);
		intent.putExtra("key_index", position);
		intent.putExtra("key_rhyme_list", items);
		startActivity(intent);
	}

	/**
	 * Inflates a new full-screen popup on every call and replaces the stored reference. A tap on
	 * the popup's root view dismisses it, and each item listener dismisses it before acting.
	 */
	public void showMenuPopup() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_menu, null);
		menuPopupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		TextView shareView = (TextView) popupView.findViewById(R.id.shareView);
		shareView.setOnClickListener(MenuClickListner);

		TextView rateView = (TextView) popupView.findViewById(R.id.rateView);
		rateView.setOnClickListener(MenuClickListner);

		TextView emailView = (TextView) popupView.findViewById(R.id.emailView);
		emailView.setOnClickListener(MenuClickListner);

		TextView closeView = (TextView) popupView.findViewById(R.id.closeView);
		closeView.setOnClickListener(MenuClickListner);

		menuPopupWindow.showAtLocation(parentLayout, Gravity.RIGHT, 0, 0);

		popupView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				menuPopupWindow.dismiss();
			}
		});
	}

	/**
	 * Menu popup view click event
	 */
	OnClickListener MenuClickListner = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Dispatches on the id of the tapped popup item, and every branch dismisses the popup
			// first.
			switch (v.getId()) {
			case R.id.shareView:
				menuPopupWindow.dismiss();
				Utils.shareText(MainActivity.this);
				break;

			case R.id.rateView:
				menuPopupWindow.dismiss();
				// Rating and feedback email need a connection. When offline, an alert uses the
				// title and message from resources instead.
				if (Utils.isDeviceOnline(MainActivity.this))
					Utils.rateTheApp(MainActivity.this);
				else {
					Utils.showAlertMessage(MainActivity.this, getResources()
							.getString(R.string.no_internet_connection_title),
							android.R.drawable.ic_dialog_alert, getResources()
									.getString(R.string.no_internet_connection_msg));
				}

				break;

			case R.id.emailView:
				menuPopupWindow.dismiss();
				if (Utils.isDeviceOnline(MainActivity.this))
					Utils.sendEmail(MainActivity.this, "feedback@app.example");
				else {
					Utils.showAlertMessage(MainActivity.this, getResources()
							.getString(R.string.no_internet_connection_title),
							android.R.drawable.ic_dialog_alert, getResources()
									.getString(R.string.no_internet_connection_msg));
				}
				break;

			case R.id.closeView:
				menuPopupWindow.dismiss();
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		// menuLayout is the only view registered with the activity as its listener.
		switch (v.getId()) {
		case R.id.menuLayout:
			showMenuPopup();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (menuPopupWindow != null && menuPopupWindow.isShowing()) {
			menuPopupWindow.dismiss();
		}
	}

	/**
	 * Backs the grid straight from the outer items list, so counts and rows follow that list after
	 * notifyDataSetChanged.
	 */
	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated only when none is recycled. Its ViewHolder is stored as the
			// tag so that the findViewById lookups run once per row view.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rhyme_row, null);

				holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.nameView);
				holder.mainLayout = (LayoutRipple) convertView
						.findViewById(R.id.mainLayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Rhyme rhyme = items.get(position);
			holder.nameView.setText(rhyme.getRhymeName());
			holder.nameView.setTypeface(null, Typeface.BOLD_ITALIC);
			// The listener is set again on every bind because recycled views change rows.
			// Capturing position here keeps each tap tied to the rhyme currently shown.
			holder.mainLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position is stored before the branch so that the ad-close path can still
					// open the right rhyme.
					index = position;
					if (interstitial.isLoaded() && canShowAd) {
						interstitial.show();
					} else {
						navigateToDetails(position);
					}
				}
			});
			// The zoom animation plays only on the first bind of each Rhyme. After that the flag
			// on the Rhyme itself stops scrolling from replaying it.
			if (!items.get(position).isAnimated()) {
				Animation animation = AnimationUtils.loadAnimation(
						MainActivity.this, R.anim.zoom_anim);
				holder.nameView.setAnimation(animation);
				items.get(position).setAnimated(true);
			}

			return convertView;
		}

		class ViewHolder {
			TextView nameView;
			LayoutRipple mainLayout;
		}
	}
}
