/*
 * Robolectric tests for ReadActivity, reached as the app reaches it: a real grid tap in
 * MainActivity produces the Intent, and ReadActivity is then built and set up from that Intent.
 * They check the pager position against the "n / total" counter, the visibility of the prev and
 * next buttons, the rhyme list popup, the ways out of the reader, the banners, and when the
 * interstitial appears. tapRow is shared with MainActivityTest.
 */
package com.evbevan;

import static com.evbevan.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.android.gms.ads.InterstitialAd;
import com.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {

	private ReadActivity reader;
	private ViewPager pager;

	/** Taps grid row position in MainActivity and starts the reader from the Intent it sends. */
	static Intent tapRow(MainActivity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		grid.getChildAt(position).performClick();
		// If the tap shows the interstitial first, the ad closes at once and its close starts the
		// reader, so an Intent is still queued.
		return shadowOf(main).getNextStartedActivity();
	}

	private void open(int position) {
		Intent intent = tapRow(Robolectric.setupActivity(MainActivity.class), position);
		reader = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
		// Draining the looper runs the posted work, so the pager has built its pages before the
		// tests look them up.
		shadowOf(Looper.getMainLooper()).idle();
		pager = (ViewPager) reader.findViewById(R.id.pager);
	}

	private void tap(int id) {
		reader.findViewById(id).performClick();
	}

	private String counter() {
		// The counter is one-based: item 2 of three reads "3 / 3".
		return text(reader.getWindow().getDecorView(), R.id.countView);
	}

	private int visibility(int id) {
		return reader.findViewById(id).getVisibility();
	}

	/** The pager's page that shows the rhyme with this name. */
	private View page(String name) {
		// A ViewPager keeps only the current page and its neighbours as children, in no set order,
		// so pages are found by their name and not by index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (text(pager.getChildAt(i), R.id.nameView).equals(name)) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + name);
	}

	@Test
	public void gridTapOpensTheReaderAtTheTappedRhyme() {
		Intent intent = tapRow(Robolectric.setupActivity(MainActivity.class), 2);
		assertEquals(ReadActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("key_index", -1));
		open(2);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("3 / 3", counter());
	}

	@Test
	public void pageShowsNameTextAndWriter() {
		open(2);
		View page = page("Mary Had a Little Lamb");
		assertTrue(text(page, R.id.rhymeView).startsWith("Mary had a little lamb,\n"));
		assertEquals("- Sarah Josepha Hale", text(page, R.id.writerView));
	}

	@Test
	public void emptyWriterShowsUnknown() {
		open(1);
		assertEquals("- Unknown", text(page("Humpty Dumpty"), R.id.writerView));
	}

	@Test
	public void prevAndNextMoveOnePageInStepWithTheCounter() {
		open(0);
		tap(R.id.nextButton);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2 / 3", counter());
		tap(R.id.prevButton);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("1 / 3", counter());
	}

	@Test
	public void prevHidesOnTheFirstPageAndNextOnTheLastAlsoOnSwipe() {
		open(0);
		assertEquals(View.GONE, visibility(R.id.prevButton));
		assertEquals(View.VISIBLE, visibility(R.id.nextButton));
		// setCurrentItem bypasses the buttons, so the counter and the button visibility have to
		// follow the page change itself.
		pager.setCurrentItem(2);
		assertEquals("3 / 3", counter());
		assertEquals(View.VISIBLE, visibility(R.id.prevButton));
		assertEquals(View.GONE, visibility(R.id.nextButton));
	}

	/** Opens the rhyme list and taps the name at position; returns the popup. */
	private PopupWindow tapInList(int position) {
		tap(R.id.menuButton);
		// The looper is drained so the popup is showing and its list is laid out before its rows
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.listView);
		// One row for each of the three rhymes.
		assertEquals(3, list.getChildCount());
		list.getChildAt(position).performClick();
		return popup;
	}

	@Test
	public void rhymeListJumpsToTheTappedName() {
		open(0);
		assertFalse(tapInList(2).isShowing());
		assertEquals(2, pager.getCurrentItem());
		assertEquals("3 / 3", counter());
	}

	@Test
	public void closeImageAndBackKeyLeaveTheReader() {
		open(0);
		tap(R.id.imageView);
		assertTrue(reader.isFinishing());
		open(0);
		tap(R.id.menuButton);
		// The list popup is opened first, so pressing back must both finish the activity and
		// dismiss the popup.
		reader.onBackPressed();
		assertTrue(reader.isFinishing());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void bannerLoadsOnBothScreens() {
		open(0);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// AdView.loadAd sets a background colour, so a non-null background means each screen
		// requested its banner.
		assertNotNull(main.findViewById(R.id.adView).getBackground());
		assertNotNull(reader.findViewById(R.id.adView).getBackground());
	}

	@Test
	public void everySixthCountedActionShowsTheInterstitial() {
		open(0);
		// Constants.CLICKED is a static shared by both screens and by the tests, and open(0) has
		// just counted a grid tap, so it is reset to make this count start from zero.
		Constants.CLICKED = 0;
		int[] shown = MainActivityTest.countAds(reader);
		for (int i = 0; i < 5; i++) {
			// Alternating next and prev keeps the pager between pages 0 and 1: next, prev, next,
			// prev, next. Those are five counted taps and no ad, and the list tap that follows is
			// the sixth.
			tap(i % 2 == 0 ? R.id.nextButton : R.id.prevButton);
		}
		assertEquals(0, shown[0]);
		tapInList(0);
		assertEquals(1, shown[0]);
		// show() clears the loaded flag, so true here means the activity requested a new ad after
		// the close.
		assertTrue(((InterstitialAd) getField(reader, "interstitial")).isLoaded());
	}
}
