/*
 * Shows rhymes one per page in a ViewPager, starting at the position and list passed by the
 * launching intent. The index field is the shared current position. Swipes, the previous and next
 * buttons, and taps in the rhyme-list popup all update it, and the "n / total" counter and the
 * button visibility follow it. Button taps and popup row taps also bump a static counter in
 * Constants. An interstitial is shown whenever that counter lands on a multiple of six and an ad
 * is loaded, and closing the ad loads another. The back image finishes the activity.
 */
package com.evbevan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.data.Rhyme;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.utils.Constants;
import com.utils.Utils;

import java.util.ArrayList;

public class ReadActivity extends Activity implements OnClickListener {

	private EfficientAdapter adapter;
	private ViewPager pager;
	private ArrayList<Rhyme> items;
	private Button menuButton, prevButton, nextButton;
	private LinearLayout parentLayout;
	private int index;
	private PopupWindow menuPopupWindow;
	private RhymeAdapter rhymeAdapter;
	private Typeface fontTitle;
	private TextView countView;
	private AdView adView;
	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_read);
		fontTitle = Typeface.createFromAsset(getAssets(), "fonts/Epifania.ttf");
		// Falls back to the first page when no index extra is present.
		index = getIntent().getIntExtra("key_index", 0);

		// Both extras are expected under these keys. Later size calls assume the list is present.
		items = (ArrayList<Rhyme>) getIntent().getSerializableExtra(
				"key_rhyme_list");

		prevButton = (Button) findViewById(R.id.prevButton);
		prevButton.setOnClickListener(this);

		nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(this);

		countView = (TextView) findViewById(R.id.countView);
		countView.setTypeface(fontTitle, Typeface.BOLD);
		// The counter is one-based, so index 2 in a list of 10 shows "3 / 10".
		countView.setText((index + 1) + " / " + items.size());

		pager = (ViewPager) findViewById(R.id.pager);

		adapter = new EfficientAdapter(this);
		rhymeAdapter = new RhymeAdapter(this);

		adView = (AdView) findViewById(R.id.adView);
		Utils.showAd(adView, this);

		pager.setAdapter(adapter);
		// Sets the button visibility for the starting index before the pager moves there.
		hideVisible();
		// Posting defers the jump until after onCreate returns, which is when the pager starts
		// from the intent's index.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				pager.setCurrentItem(index, true);
			}
		});

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Swipes do not pass through onClick, so this keeps index, the counter and the
				// buttons in step with the visible page.
				index = position;
				countView.setText((index + 1) + " / " + items.size());
				Log.i("DREG", " Index =" + index);
				hideVisible();
			}
		});

		parentLayout = (LinearLayout) findViewById(R.id.parentLayout);
		menuButton = (Button) findViewById(R.id.menuButton);
		menuButton.setOnClickListener(this);
		findViewById(R.id.imageView).setOnClickListener(this);
		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(
				R.string.interestitial_ad_id));

		interstitial.setAdListener(new AdListener() {

			// Only reloads. Unlike the grid screen, the page change has already happened when the
			// ad appears, so nothing is left to do after it closes.
			public void onAdClosed() {
				requestNewInterstitial();

			}
		});

		requestNewInterstitial();
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);

	}

	/**
	 * Hides previous on the first page and next on the last one, so with one rhyme both are
	 * hidden. With 5 rhymes, index 4 satisfies 4 >= 4 and next disappears.
	 */
	private void hideVisible() {
		if (index == 0) {
			prevButton.setVisibility(View.GONE);
		} else {
			prevButton.setVisibility(View.VISIBLE);
		}
		if (index >= (items.size() - 1)) {
			nextButton.setVisibility(View.GONE);
		} else {
			nextButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Inflates a new full-screen popup listing every rhyme name through the shared rhymeAdapter.
	 * Tapping its root view dismisses it.
	 */
	public void showMenuPopup() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater
				.inflate(R.layout.popup_menu_rhyme, null);
		menuPopupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		ListView listView = (ListView) popupView.findViewById(R.id.listView);
		listView.setAdapter(rhymeAdapter);
		menuPopupWindow.showAtLocation(parentLayout, Gravity.RIGHT, 0, 0);
		popupView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				menuPopupWindow.dismiss();
			}
		});
	}

	public class RhymeAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public RhymeAdapter(Context context) {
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
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_rhyme_name, null);

				holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.nameView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Rhyme rhyme = items.get(position);
			holder.nameView.setText(rhyme.getRhymeName());
			holder.nameView.setTypeface(null, Typeface.BOLD_ITALIC);
			// Bound to the whole row and set again on each bind, so the captured position always
			// matches the recycled row.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Jumps only while the popup is showing, updating index and the counter
					// directly. The tap is counted toward an ad either way.
					if (menuPopupWindow != null
							&& menuPopupWindow.isShowing()) {
						menuPopupWindow.dismiss();
						index = position;
						countView.setText((index + 1) + " / " + items.size());
						pager.setCurrentItem(index, true);

					}
					showAd();
				}

			});

			return convertView;
		}

		class ViewHolder {
			TextView nameView;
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
	 * Builds pages on demand from the outer items list. Each page's root view is also its key
	 * object, so the root of row_rhyme_details must be a RelativeLayout for the casts in
	 * isViewFromObject and destroyItem.
	 */
	class EfficientAdapter extends PagerAdapter {
		ViewHolder holder;
		private LayoutInflater inflater;
		private Context context;

		public EfficientAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((RelativeLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View convertView = inflater.inflate(R.layout.row_rhyme_details,
					container, false);

			Rhyme item = items.get(position);

			TextView rhymeView = (TextView) convertView
					.findViewById(R.id.rhymeView);
			rhymeView.setText(item.getRhyme());
			rhymeView.setTypeface(null, Typeface.BOLD_ITALIC);
			TextView nameView = (TextView) convertView
					.findViewById(R.id.nameView);
			nameView.setText(item.getRhymeName());
			nameView.setTypeface(null, Typeface.BOLD_ITALIC);
			TextView writerView = (TextView) convertView
					.findViewById(R.id.writerView);

			writerView.setTypeface(null, Typeface.BOLD_ITALIC);
			RelativeLayout layout = (RelativeLayout) convertView
					.findViewById(R.id.writerLayout);
			// A null or empty writer is shown as "- " followed by the unknown-writer resource
			// string. Otherwise the page shows "- " and the writer's name.
			if (TextUtils.isEmpty(item.getWriter())) {
				writerView.setText("- "
						+ getResources().getString(R.string.unknown_writter));
			} else {
				writerView.setText("- " + item.getWriter());

			}
			((ViewPager) container).addView(convertView);

			return convertView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((RelativeLayout) object);
		}

		class ViewHolder {
			ImageView imageView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// These bounds checks match hideVisible, so a visible button always has a page to move to.
		// setCurrentItem also triggers onPageSelected.
		case R.id.prevButton:

			if (index > 0) {
				index--;
				pager.setCurrentItem(index, true);
				hideVisible();
				showAd();

			}
			break;

		case R.id.nextButton:
			if (index < (items.size() - 1)) {
				index++;
				pager.setCurrentItem(index, true);
				hideVisible();
				showAd();

			}
			break;

		case R.id.menuButton:
			showMenuPopup();
			break;

		case R.id.imageView:
			// Closes the reader and returns to whatever screen opened it.
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Constants.CLICKED is static, so the count carries across reader sessions within the process.
	 * For example, going from 5 to 6 shows the ad if one is loaded. If none is loaded at 6, the
	 * next chance is at 12.
	 */
	private void showAd() {
		Constants.CLICKED++;
		if (interstitial.isLoaded() && (Constants.CLICKED % 6 == 0)) {
			interstitial.show();
		}
	}
}
