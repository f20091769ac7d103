/*
 * Robolectric tests for three widgets: a sectioned list adapter with its pinned-header list, a
 * wheel picker and a sliding menu. Each test builds a bare Activity, hosts the widget, and drives
 * it with direct calls or synthetic touch events. It then runs the paused main looper so layout,
 * posted work and animations finish before the asserts. The private adapter records the last
 * header it built, which is how the pinning check sees what a draw asked for.
 */
package com.calbedor.dealers.thirdlib;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calbedor.dealers.thirdlib.pinnedheaderlistview.PinnedHeaderListView;
import com.calbedor.dealers.thirdlib.pinnedheaderlistview.SectionedBaseAdapter;
import com.calbedor.dealers.thirdlib.slidingmenu.SlidingMenu;
import com.calbedor.dealers.thirdlib.wheel.OnWheelChangedListener;
import com.calbedor.dealers.thirdlib.wheel.WheelView;
import com.calbedor.dealers.thirdlib.wheel.adapter.ArrayWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThirdLibWidgetsTest {

	/** Sections of 2, 0 and 3 items: H0 a b H1 H2 c d e */
	private static class Adapter extends SectionedBaseAdapter {
		/**
		 * Section 1 is empty, so one header directly follows another; the flat list holds 3
		 * headers plus 5 items, 8 rows.
		 */
		final int[] counts = {2, 0, 3};
		int lastHeaderSection = -1;

		public int getSectionCount() { return counts.length; }
		public int getCountForSection(int section) { return counts[section]; }
		public View getItemView(int section, int position, View convertView, ViewGroup parent) {
			return row("item " + section + "/" + position);
		}
		public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
			// Recorded on each header request; the test resets it to -1 just before drawing so
			// only that draw's requests count.
			lastHeaderSection = section;
			return row("header " + section);
		}
		private View row(String text) {
			TextView v = new TextView(RuntimeEnvironment.getApplication());
			v.setText(text);
			// A fixed 50 px row height lets the 100 px tall list show exactly two rows, which
			// keeps the scroll position predictable.
			v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 50));
			return v;
		}
	}

	@Test
	public void sectionedListMapsPositionsPinsAndReportsClicks() {
		Adapter adapter = new Adapter();
		assertEquals(8, adapter.getCount());
		// Expected mapping of each flat row, -1 marking a header: row 6 is two rows after header
		// H2 at row 4, so it is section 2, position 1.
		int[] sections = {0, 0, 0, 1, 2, 2, 2, 2};
		int[] positions = {-1, 0, 1, -1, -1, 0, 1, 2};
		for (int i = 0; i < 8; i++) {
			assertEquals("section of " + i, sections[i], adapter.getSectionForPosition(i));
			assertEquals("position of " + i, positions[i], adapter.getPositionInSectionForPosition(i));
			assertEquals("header " + i, positions[i] == -1, adapter.isSectionHeader(i));
		}
		// Row 3 is a header and row 5 an item; distinct view types keep recycled header views away
		// from item rows.
		assertNotEquals(adapter.getItemViewType(3), adapter.getItemViewType(5));
		assertEquals("item 2/1", ((TextView) adapter.getView(6, null, null)).getText().toString());
		assertEquals("header 1", ((TextView) adapter.getView(3, null, null)).getText().toString());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PinnedHeaderListView list = new PinnedHeaderListView(activity);
		list.setAdapter(adapter);
		final List<String> clicks = new ArrayList<>();
		list.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
				clicks.add("click " + section + "/" + position);
			}
		});
		list.setOnItemLongClickListener(new PinnedHeaderListView.OnItemLongClickListener() {
			public void onItemLongClick(AdapterView<?> parent, View view, int section, int position, long id) {
				clicks.add("long " + section + "/" + position);
			}
		});
		// Row 6 maps to section 2, position 1; row 3 is a header and reaches no listener, so only
		// one click entry is expected.
		list.performItemClick(null, 6, 6);
		list.performItemClick(null, 3, 3);
		// The wrapped long-click listener returns true for row 1 (section 0, position 0) and false
		// for row 4, a header, which is not passed on.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 4));
		assertEquals("[click 2/1, long 0/0]", clicks.toString());

		// Scrolled to section 2's second item, its header is the one pinned
		activity.setContentView(list, new FrameLayout.LayoutParams(300, 100));
		// Brings row 6 to the top; the idle runs the queued layout before the draw.
		list.setSelection(6);
		shadowOf(Looper.getMainLooper()).idle();
		adapter.lastHeaderSection = -1;
		list.draw(new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)));
		assertEquals(2, adapter.lastHeaderSection);
	}

	@Test
	public void wheelReportsChangesWrapsWhenCyclicAndSnapsAfterDrag() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WheelView wheel = new WheelView(activity);
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(activity, new String[] {"0", "1", "2", "3", "4"}));
		final List<String> changes = new ArrayList<>();
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(oldValue + ">" + newValue);
			}
		});
		// Trace: 0 to 3 fires 0>3; 3 again fires nothing; 7 and -1 fall outside five items and are
		// ignored while not cyclic. Once cyclic, 7 wraps to 2 (3>2) and -1 wraps to 4 (2>4).
		wheel.setCurrentItem(3);
		wheel.setCurrentItem(3);
		wheel.setCurrentItem(7);
		wheel.setCurrentItem(-1);
		assertEquals(3, wheel.getCurrentItem());
		wheel.setCyclic(true);
		wheel.setCurrentItem(7);
		wheel.setCurrentItem(-1);
		assertEquals("[0>3, 3>2, 2>4]", changes.toString());

		// Non-cyclic at item 1: a drag of 1.6 rows up rolls on to item 3; a long drag down stops at 0
		wheel.setCyclic(false);
		wheel.setCurrentItem(1);
		activity.setContentView(wheel, new FrameLayout.LayoutParams(200, FrameLayout.LayoutParams.WRAP_CONTENT));
		shadowOf(Looper.getMainLooper()).idle();
		// One row is taken as a fifth of the measured height; the assert stops a zero-height
		// layout from making every drag zero.
		int row = wheel.getHeight() / 5;
		assertTrue(row > 0);
		// Negative dy moves the finger up; with a 50 px row this is -80 px, 1.6 rows.
		drag(wheel, -row * 8 / 5);
		assertEquals(3, wheel.getCurrentItem());
		drag(wheel, row * 10);
		assertEquals(0, wheel.getCurrentItem());
	}

	/**
	 * Down, two moves (half and full distance) and up, all from the vertical centre at x 50.
	 */
	private static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		int y = view.getHeight() / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
		// A slow release: no fling, only the snap
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, y + dy, 0));
		// Advances the paused looper's clock so the delayed snap-scroll steps run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void slidingMenuTogglesAndATapOnTheContentClosesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextView content = new TextView(activity);
		activity.setContentView(content);
		SlidingMenu menu = new SlidingMenu(activity);
		// With a 100 px behind offset the open content shifts by width minus 100, leaving a 100 px
		// strip of it on screen.
		menu.setBehindOffset(100);
		menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		shadowOf(Looper.getMainLooper()).idle();
		View above = (View) content.getParent();
		assertSame(menu, above.getParent());
		int width = menu.getWidth();
		assertTrue(width > 100);

		menu.toggle();
		assertTrue(menu.isMenuShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(width - 100, above.getTranslationX(), 0.5f);

		long t = SystemClock.uptimeMillis();
		// x = width - 50 lies in that visible strip of content; tapping it closes the menu.
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 50, 100, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, width - 50, 100, 0));
		assertFalse(menu.isMenuShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, above.getTranslationX(), 0.5f);

		// The showing state flips at once on each toggle, without looper time for the animation.
		menu.toggle();
		menu.toggle();
		assertFalse(menu.isMenuShowing());
	}
}
