/*
 * Drives MainActivity through its drawer, its first-run language choice and tutorial, its language
 * switch and its update from settings. Each test starts from the state that Content's helpers set
 * up.
 */
package com.zensalio.distinta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
	@Rule
	public Content content = new Content();

	static void choose(ListView list, int position) throws Exception {
		// A null view is enough to run the list's click listener with that position.
		list.performItemClick(null, position, position);
		// Runs the work the click posted, such as fragment transactions.
		Content.waitUntil(() -> true);
	}

	/** Robolectric draws no frames: the drawer's slide is moved on by hand. */
	static boolean slid(DrawerLayout drawer) {
		// Advances the drawer's scroller by one step, so that visibility reflects the slide.
		drawer.computeScroll();
		return drawer.isDrawerVisible(GravityCompat.START);
	}

	@Test
	public void eachItemOpensItsScreenAndLabelAndLockedDrawerStaysShut() throws Exception {
		content.firstRun("en");
		Content.noNetwork();
		MainActivity activity = (MainActivity) Content.arScreen().getActivity();
		ListView list = (ListView) activity.mNavigationDrawerFragment.getView();
		// Follows the order of drawer_items: index 4 opens settings and index 5 the tutorial.
		String[] labels = {"Scan", "Marker", "Discover", "Gallery", "Setting", "Tutorial"};
		Class<?>[] screens = {MetaioFragment.class, MarkerMode.class, DiscoverDistinta.class, GalleryFragment.class,
				SettingFragment.class, Tutorial.class};
		for (int i = 0; i < labels.length; i++) {
			choose(list, i);
			assertEquals(screens[i], Content.top(activity).getClass());
			assertEquals(labels[i], activity.getSupportActionBar().getTitle());
		}
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// While the drawer is locked, a home tap must not show it within 2 seconds.
		activity.disableGesture();
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertFalse(Content.waitUntil(() -> slid(drawer), 2000));
		activity.enableGesture();
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(Content.waitUntil(() -> slid(drawer)));
	}

	@Test
	public void firstRunLanguageChoiceLeadsToTheTutorialInThatLanguage() throws Exception {
		// Fresh preferences, so "firstrun" is true and start-up reaches the settings screen.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertTrue(Content.waitUntil(() -> Content.top(activity) instanceof SettingFragment));
		SettingFragment settings = (SettingFragment) Content.top(activity);
		// The sample content offers two languages. The last one, index 1, is "it".
		assertEquals(2, settings.languages.getCount());
		choose(settings.languages, settings.languages.getCount() - 1);
		assertEquals("it", Content.prefs().getString("lingua", ""));

		Tutorial tutorial = (Tutorial) Content.top(activity);
		ViewPager pager = tutorial.viewPager;
		assertEquals(5, pager.getAdapter().getCount());
		TextView text = (TextView) pager.getChildAt(0).findViewById(R.id.population);
		assertEquals("Pagina 1\ndi cinque", text.getText().toString());
		ImageView icon = (ImageView) pager.getChildAt(0).findViewById(R.id.img);
		assertEquals(R.drawable.prima_icona, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// On page index 2, indicator view_2 turns white while view_0 keeps the tutorial text
		// colour.
		pager.setCurrentItem(2);
		assertEquals(activity.getResources().getColor(R.color.white),
				((ColorDrawable) tutorial.getView().findViewById(R.id.view_2).getBackground()).getColor());
		assertEquals(activity.getResources().getColor(R.color.tutorial_text),
				((ColorDrawable) tutorial.getView().findViewById(R.id.view_0).getBackground()).getColor());
		// The pager keeps the pages next to the current one alive, so the loop sees pages 3, 4 and
		// 5. Only page 4 shows imageView1.
		pager.setCurrentItem(3);
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView page = (TextView) pager.getChildAt(i).findViewById(R.id.population);
			int images = page.getText().toString().startsWith("Pagina 4") ? View.VISIBLE : View.INVISIBLE;
			assertEquals(images, pager.getChildAt(i).findViewById(R.id.imageView1).getVisibility());
		}
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// During the tutorial the drawer is locked shut and the home-as-up arrow is off.
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
		assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

		pager.setCurrentItem(0);
		// The first page's button ends the first run and opens the AR screen.
		pager.getChildAt(0).findViewById(R.id.btn_go_metaio).performClick();
		Content.waitUntil(() -> true);
		assertFalse(Content.prefs().getBoolean("firstrun", true));
		assertTrue(Content.top(activity) instanceof MetaioFragment);
	}

	@Test
	public void languageChoiceShowsTheScreensInThatLanguage() throws Exception {
		content.firstRun("en");
		Content.noNetwork();
		MainActivity activity = (MainActivity) Content.arScreen().getActivity();
		ListView list = (ListView) activity.mNavigationDrawerFragment.getView();
		// Opens settings, then picks "it". Because the first run is over, the app stays on
		// settings instead of going to the tutorial.
		choose(list, 4);
		choose(((SettingFragment) Content.top(activity)).languages, 1);
		assertEquals("it", Content.prefs().getString("lingua", ""));
		assertTrue(Content.top(activity) instanceof SettingFragment);
		choose(list, 1);
		// The marker screen then shows its Italian text.
		assertEquals("Passo marker 1", ((TextView) Content.top(activity).getView().findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void updateFromSettingsDownloadsNewContentThenOpensTheArScreen() throws Exception {
		content.firstRun("en");
		MainActivity activity = (MainActivity) Content.arScreen().getActivity();
		// Moves the server's update date later, so the app treats the served content as newer than
		// what it stored.
		File update = new File(content.folder, "public/App/update.json");
		Files.write(update.toPath(), new String(Files.readAllBytes(update.toPath()), "UTF-8")
				.replace("2026-12-01", "2026-12-15").getBytes("UTF-8"));
		choose((ListView) activity.mNavigationDrawerFragment.getView(), 4);
		((SettingFragment) Content.top(activity)).btn_update.performClick();
		Content.waitUntil(() -> true);
		UpdateFragment updating = (UpdateFragment) Content.top(activity);
		assertTrue(updating.getFromMenu());
		// The spinner is attached while downloading runs.
		assertNotNull(updating.spinner.getParent());
		assertTrue(Content.waitUntil(() -> Content.top(activity) instanceof MetaioFragment));
		// After the update, the stored update date matches the one served.
		assertEquals("2026-12-15", Content.prefs().getString("update_data", ""));
	}
}
