package com.evbevan;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheTitleAndOneCellPerRhymeInFileOrder() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		View screen = activity.getWindow().getDecorView();
		assertEquals("Nursery Rhymes", text(screen, R.id.titleView));
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		String[] names = { "Twinkle, Twinkle, Little Star", "Humpty Dumpty",
				"Mary Had a Little Lamb" };
		assertEquals(names.length, grid.getChildCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(grid.getChildAt(i), R.id.nameView));
		}
	}
}
