/*
 * Robolectric tests that drive MainActivity through its grid, its popup menu and its offline
 * alerts. The helpers open the menu and tap an entry, read the next started Intent, and mark the
 * active network as disconnected. countAds wraps the interstitial's listener by reflection so a
 * test can count the ads shown; ReadActivityTest reuses it along with text(), and this class
 * borrows tapRow from ReadActivityTest in return.
 */
package com.evbevan;

import static com.evbevan.ReadActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * JUnit creates a new instance for each test method, so every test gets its own freshly set-up
	 * activity.
	 */
	private MainActivity main = Robolectric.setupActivity(MainActivity.class);

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Wraps the activity's interstitial listener to count the ads shown. */
	static int[] countAds(Object activity) {
		// The private fields are read by the names "interstitial" and "listener", so renaming
		// either field in the app breaks these tests. Call this only after setup has given the ad
		// its listener, because the wrapper forwards each close to that listener so the app still
		// reacts, for example by opening the rhyme.
		InterstitialAd ad = getField(activity, "interstitial");
		final AdListener app = getField(ad, "listener");
		// A one-element array lets the anonymous listener raise the count while the caller reads
		// the live value.
		final int[] shown = { 0 };
		ad.setAdListener(new AdListener() {
			public void onAdClosed() {
				shown[0]++;
				app.onAdClosed();
			}
		});
		return shown;
	}

	private PopupWindow openMenu() {
		main.findViewById(R.id.menuLayout).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	/** Opens the menu and taps the entry with this id; returns the popup. */
	private PopupWindow tapInMenu(int id) {
		PopupWindow popup = openMenu();
		popup.getContentView().findViewById(id).performClick();
		return popup;
	}

	private Intent started() {
		// Each call takes one Intent off the started-activity queue and returns null when the
		// queue is empty, which is what the offline and close tests assert.
		return shadowOf(main).getNextStartedActivity();
	}

	private void goOffline() {
		// The network info is present but disconnected, so isDeviceOnline gets past its null check
		// and returns false on isConnected.
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	private void assertOfflineAlertClosesOnOk() {
		assertNull(started());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No internet connection", shadowOf(dialog).getTitle());
		assertEquals("Please connect to the internet and try again.", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is drained so the dialog's dismissal has run before isShowing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void showsTheTitleAndOneCellPerRhymeInFileOrder() {
		assertEquals("Nursery Rhymes", text(main.getWindow().getDecorView(), R.id.titleView));
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		String[] names = { "Twinkle, Twinkle, Little Star", "Humpty Dumpty",
				"Mary Had a Little Lamb" };
		assertEquals(names.length, grid.getChildCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(grid.getChildAt(i), R.id.nameView));
		}
	}

	@Test
	public void firstTapShowsTheInterstitialThenOpensTheRhymeLaterTapsOpenAtOnce() {
		// The wrapper goes in before any tap. The first tap on row 1 shows one ad; its close
		// starts the reader with key_index 1. The tap on row 2 then opens at once, so the count
		// stays at 1.
		int[] shown = countAds(main);
		assertEquals(1, tapRow(main, 1).getIntExtra("key_index", -1));
		assertEquals(1, shown[0]);
		assertEquals(2, tapRow(main, 2).getIntExtra("key_index", -1));
		assertEquals(1, shown[0]);
	}

	@Test
	public void menuOpensAndItsBackgroundClosesIt() {
		PopupWindow popup = openMenu();
		View menu = popup.getContentView();
		// The four labels are joined into one string so that a failure prints all of them
		// together.
		assertEquals("Share Rate Feedback Close", text(menu, R.id.shareView) + " "
				+ text(menu, R.id.rateView) + " " + text(menu, R.id.emailView) + " "
				+ text(menu, R.id.closeView));
		// A click on the popup's content view outside any entry dismisses the menu.
		menu.performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void shareStartsAChooserWithTheStoreAddress() {
		assertFalse(tapInMenu(R.id.shareView).isShowing());
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the send Intent it wraps in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// Only the ending is compared because the rest of the text comes from a format resource.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.evbevan"));
	}

	@Test
	public void rateOpensTheStorePageOnlineAndAlertsOffline() {
		assertFalse(tapInMenu(R.id.rateView).isShowing());
		// The default test environment counts as online, so the first tap starts the store Intent.
		assertEquals("market://details?id=com.evbevan", started().getDataString());
		// The disconnected network stays in place for the rest of this test.
		goOffline();
		tapInMenu(R.id.rateView);
		assertOfflineAlertClosesOnOk();
	}

	@Test
	public void feedbackStartsAnEmailOnlineAndAlertsOffline() {
		assertFalse(tapInMenu(R.id.emailView).isShowing());
		Intent email = started();
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto:feedback@app.example", email.getDataString());
		assertEquals("Nursery Rhymes", email.getStringExtra(Intent.EXTRA_SUBJECT));
		goOffline();
		tapInMenu(R.id.emailView);
		assertOfflineAlertClosesOnOk();
	}

	@Test
	public void closeDismissesTheMenu() {
		assertFalse(tapInMenu(R.id.closeView).isShowing());
		// Close starts nothing, so the queue is empty and started() returns null.
		assertNull(started());
	}
}
