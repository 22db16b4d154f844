/*
 * Robolectric tests that open the app's screens from the AR screen and check the texts, images,
 * labels, share intents, web view and tracker values each screen shows. Before every test, setUp
 * does a first run in English through the Content rule, cuts the network off, and keeps the AR
 * fragment and its activity in fields. Each test then moves between screens with
 * DrawerTest.choose, picking a drawer position, and reads the screen on top with Content.top.
 */
package com.zensalio.distinta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Rule
	public Content content = new Content();
	/**
	 * AR fragment opened in setUp. One test builds it again after changing the stored texts.
	 */
	MetaioFragment ar;
	/**
	 * Activity hosting ar. The tests reach the drawer, the support fragment manager and the
	 * tracker through it.
	 */
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// noNetwork comes after firstRun because a first run without network only asks to connect,
		// as UpdateTest shows.
		content.firstRun("en");
		Content.noNetwork();
		ar = Content.arScreen();
		activity = (MainActivity) ar.getActivity();
	}

	/**
	 * Reads the shown text of the view with that id. Button ids work too, since Button extends
	 * TextView.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void productDetailShowsTextsImagesAndLabels() throws Exception {
		// The touch comes before the info click. The gallery path asserted below ends in
		// modelli/1, so the detail shown is for the first model.
		MetaioTest.touch(ar);
		ar.btn_info.performClick();
		FragmentManager fm = activity.getSupportFragmentManager();
		DetailFragment detail = (DetailFragment) fm.findFragmentByTag("product_detail");
		View view = detail.getView();
		assertEquals("Lounge chair", text(view, R.id.text_title));
		assertEquals("Collection 2026", text(view, R.id.text_subtitle));
		assertEquals("Lounge chair in four finishes.\nMade to order.", text(view, R.id.text_product));
		assertEquals(4, detail.viewpager.getAdapter().getCount());
		// Stopping and starting the fragment must leave the pager with the same four pages.
		detail.onStop();
		detail.onStart();
		assertEquals(4, detail.viewpager.getAdapter().getCount());
		// On page 2 the marrone marker shows and its layout gets the solid border, while bianco's
		// marker is invisible and its layout keeps the transparent border.
		detail.viewpager.setCurrentItem(2);
		assertEquals(View.VISIBLE, detail.marrone.getVisibility());
		assertEquals(View.INVISIBLE, detail.bianco.getVisibility());
		assertEquals(R.drawable.layout_border, shadowOf(detail.l_marrone.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.layout_border_transparent, shadowOf(detail.l_bianco.getBackground()).getCreatedFromResId());

		// The condition already holds, so the call returns as soon as the helper checks it, before
		// the pager's first page is clicked.
		Content.waitUntil(() -> true);
		detail.viewpager.getChildAt(0).performClick();
		ImageDetail image = (ImageDetail) fm.findFragmentByTag("gallery_detail");
		// The gallery is opened with a path argument to the first model's images folder, and it
		// has four pages like the detail pager.
		assertTrue(image.getArguments().getString("path").endsWith("modelli/1/images"));
		assertEquals(4, image.viewpager.getAdapter().getCount());
		// Each close menu item removes its own fragment from the manager: the gallery first, then
		// the detail.
		image.onOptionsItemSelected(new RoboMenuItem(R.id.close));
		assertNull(fm.findFragmentByTag("gallery_detail"));
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.close));
		assertNull(fm.findFragmentByTag("product_detail"));
	}

	@Test
	public void galleryShowsScreenshotsAndOpensTheChosenOne() throws Exception {
		// Two screenshots are saved. Each click shows the save dialog, and the loop waits until it
		// closes before sleeping briefly and clicking again.
		for (int i = 0; i < 2; i++) {
			ar.btn_screen.performClick();
			assertTrue(Content.waitUntil(() -> !ar.alertOnScreenShot.isShowing()));
			Thread.sleep(5);
		}
		// Drawer position 3 is the gallery, whose grid must count both saved screenshots.
		DrawerTest.choose((ListView) activity.mNavigationDrawerFragment.getView(), 3);
		GalleryFragment gallery = (GalleryFragment) Content.top(activity);
		assertEquals(2, gallery.grid.getCount());
		// Clicking grid position 1 opens the viewer on the second screenshot, so the pager starts
		// at index 1 of 2.
		gallery.grid.performItemClick(null, 1, 1);
		Content.waitUntil(() -> true);
		ImageDetail image = (ImageDetail) activity.getSupportFragmentManager().findFragmentByTag("gallery_detail");
		assertEquals(2, image.viewpager.getAdapter().getCount());
		assertEquals(1, image.viewpager.getCurrentItem());
	}

	@Test
	public void markerModeFallsBackToEnglishAndSharesTheMarker() throws Exception {
		// German is stored as the language, yet the expected texts are English, so the marker
		// screen falls back to English.
		Content.prefs().edit().putString("lingua", "de").commit();
		// Drawer position 1 is the marker screen.
		DrawerTest.choose((ListView) activity.mNavigationDrawerFragment.getView(), 1);
		View view = Content.top(activity).getView();
		assertEquals("Marker step 1", text(view, R.id.textView1));
		assertEquals("Marker step 4", text(view, R.id.textView4));
		Button send = (Button) view.findViewById(R.id.button1);
		// The two spaces before the arrow are part of the expected label.
		assertEquals("Send  >", send.getText().toString());
		send.performClick();
		// The send button starts a chooser. The ACTION_SEND intent travels inside it as
		// EXTRA_INTENT and streams the marker drawable as an android.resource URI.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.parse("android.resource://com.zensalio.distinta/" + R.drawable.marker),
				share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Your Distinta marker", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Print this marker.", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void screensOpenEmptyWhenTheirStoredTextsAreMissing() throws Exception {
		// The stored help, marker, page and tutorial texts are removed and the labels are set to
		// an empty JSON object, so each screen must open with empty strings.
		Content.prefs().edit().remove("help").remove("marker_mode").putString("label_varie", "{}").remove("pagina")
				.remove("tutorial").commit();
		// The AR screen is rebuilt so that it reads the changed preferences.
		ar = Content.arScreen();
		activity = (MainActivity) ar.getActivity();
		RoboMenuItem helpItem = new RoboMenuItem(R.id.help);
		// The help item is selected once to show the help fragment, then once more before the
		// screenshot click.
		ar.onOptionsItemSelected(helpItem);
		Content.waitUntil(() -> true);
		View help = ar.getFragmentManager().findFragmentByTag("help_fragment").getView();
		// This id is looked up by its name through getIdentifier, not taken from an R constant.
		assertEquals("", text(help, ar.getResources().getIdentifier("item_1", "id", "com.zensalio.distinta")));
		ar.onOptionsItemSelected(helpItem);
		ar.btn_screen.performClick();
		// The screenshot dialog keeps its title even with the emptied labels, so the title does
		// not come from them.
		assertEquals("Save screenshot", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(Content.waitUntil(() -> !ar.alertOnScreenShot.isShowing()));
		ListView list = (ListView) activity.mNavigationDrawerFragment.getView();
		DrawerTest.choose(list, 1);
		View marker = Content.top(activity).getView();
		assertEquals("", text(marker, R.id.textView1));
		// A Button's label, read through text().
		assertEquals("", text(marker, R.id.button1));
		marker.findViewById(R.id.button1).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// Drawer positions 2 and 5 open the discover screen and the tutorial.
		DrawerTest.choose(list, 2);
		assertEquals("", ((DiscoverDistinta) Content.top(activity)).titleView.getText().toString());
		DrawerTest.choose(list, 5);
		Tutorial tutorial = (Tutorial) Content.top(activity);
		// Only the tutorial's first page is checked.
		assertEquals("", text(tutorial.viewPager.getChildAt(0), R.id.population));
		assertEquals("", text(tutorial.viewPager.getChildAt(0), R.id.btn_go_metaio));
	}

	@Test
	public void discoverOpensThePageInTheWebViewAndBack() throws Exception {
		DrawerTest.choose((ListView) activity.mNavigationDrawerFragment.getView(), 2);
		DiscoverDistinta discover = (DiscoverDistinta) Content.top(activity);
		assertEquals("Discover Distinta", discover.titleView.getText().toString());
		assertEquals("Furniture in your room.\nBefore you buy it.", discover.textView.getText().toString());
		assertEquals("Go to the web site", discover.btn_goAction.getText().toString());
		// The go button shows the web view, loads the English site and makes the to_web menu item
		// visible.
		discover.btn_goAction.performClick();
		assertEquals(View.VISIBLE, discover.webview.getVisibility());
		assertEquals("http://www.vendor.example/en", shadowOf(discover.webview).getLastLoadedUrl());
		assertTrue(discover.my_menu.findItem(R.id.to_web).isVisible());
		// Choosing to_web hides the web view, shows the title again and hides the item.
		discover.onOptionsItemSelected(discover.my_menu.findItem(R.id.to_web));
		Content.waitUntil(() -> true);
		assertEquals(View.INVISIBLE, discover.webview.getVisibility());
		assertEquals(View.VISIBLE, discover.titleView.getVisibility());
		assertFalse(discover.my_menu.findItem(R.id.to_web).isVisible());
	}

	@Test
	public void screensAndArEventsGoThroughTheTrackerWithTheTrackId() throws Exception {
		// An AR touch and a finish click come before the move to the discover screen.
		MetaioTest.touch(ar);
		ar.btn_nero.performClick();
		DrawerTest.choose((ListView) activity.mNavigationDrawerFragment.getView(), 2);
		Tracker tracker = activity.getTracker(MainActivity.TrackerName.APP_TRACKER);
		// In the tracker, the &tid field holds the app's tracking id and the &cd field holds the
		// name of the last screen sent.
		assertEquals("UA-00000000-1", tracker.get("&tid"));
		assertEquals("Discover", tracker.get("&cd"));
	}
}
