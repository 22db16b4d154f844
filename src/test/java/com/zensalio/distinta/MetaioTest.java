/*
 * Tests the AR screen on the two sample models: icons, placement, picking by touch, colour
 * textures, removal, the help overlay, the info detail and screenshots. Before each test, setUp
 * finishes a first run in English, cuts the network so no update runs, and waits until a model is
 * placed.
 */
package com.zensalio.distinta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.metaio.sdk.MetaioSurfaceView;
import com.metaio.sdk.jni.IGeometry;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MetaioTest {
	@Rule
	public Content content = new Content();
	MetaioFragment ar;

	@Before
	public void setUp() throws Exception {
		content.firstRun("en");
		Content.noNetwork();
		ar = Content.arScreen();
	}

	static String iconOf(MetaioFragment ar, int id) {
		// Icon buttons carry the model id plus 100, so model 2's icon is 102.
		ImageButton b = (ImageButton) ar.scroll_layout.findViewById(id + 100);
		// Reads back the file path the icon's bitmap was decoded from.
		return shadowOf(((BitmapDrawable) b.getBackground()).getBitmap()).getCreatedFromPath();
	}

	static IGeometry geometry(MetaioFragment ar, String name) {
		return ar.getGeometryWithName(name);
	}

	/**
	 * Sends a single press at (10, 10) on the web view, then runs the resulting work.
	 */
	static void touch(MetaioFragment ar) throws Exception {
		long now = SystemClock.uptimeMillis();
		ar.mWebView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Content.waitUntil(() -> true);
	}

	@Test
	public void opensWithOneIconPerModelAndPlacesTheFirst() {
		assertEquals(2, ar.scroll_layout.getChildCount());
		// Two geometries: model 1 and its shadow "ombra_1".
		assertEquals(2, ar.metaioSDK.getLoadedGeometries().size());
		IGeometry first = geometry(ar, "1");
		assertTrue(first.getTexture().endsWith("modelli/1/textures/argento.png"));
		assertEquals(1.5f, first.getScale(), 0);
		assertNotNull(geometry(ar, "ombra_1"));
		assertTrue(iconOf(ar, 1).endsWith("modelli/1/icona/icona_active.png"));
		assertTrue(iconOf(ar, 2).endsWith("modelli/2/icona/icona_unactive.png"));
	}

	@Test
	public void stopAndStartKeepOneCameraViewAndOneIconPerModel() {
		ar.onStop();
		ar.onStart();
		ViewGroup frame = (ViewGroup) ar.mWebView.getParent();
		int cameraViews = 0;
		for (int i = 0; i < frame.getChildCount(); i++) {
			cameraViews += frame.getChildAt(i) instanceof MetaioSurfaceView ? 1 : 0;
		}
		assertEquals(1, cameraViews);
		assertEquals(2, ar.scroll_layout.getChildCount());
	}

	@Test
	public void iconPlacesItsModelOnce() throws Exception {
		ImageButton icon = (ImageButton) ar.scroll_layout.findViewById(102);
		icon.performClick();
		// The second tap must not place model 2 again. The count is 4, model 1 and model 2 each
		// with its shadow, not 6.
		icon.performClick();
		Content.waitUntil(() -> true);
		assertEquals(4, ar.metaioSDK.getLoadedGeometries().size());
		assertNotNull(geometry(ar, "2"));
		assertNotNull(geometry(ar, "ombra_2"));
		assertTrue(iconOf(ar, 2).endsWith("modelli/2/icona/icona_active.png"));
	}

	@Test
	public void touchPicksModelAndColoursFollowItsReferences() throws Exception {
		ar.scroll_layout.findViewById(102).performClick();
		Content.waitUntil(() -> true);
		touch(ar);
		assertEquals("2", ar.currentGeometry.getName());
		assertEquals("ombra_2", ar.currentGeometry_ombra.getName());
		assertEquals(View.VISIBLE, ar.color_menu.getVisibility());
		assertEquals(View.VISIBLE, ar.btn_nero.getVisibility());
		assertEquals(View.VISIBLE, ar.btn_marrone.getVisibility());
		// Model 2 offers only black and brown, so the bronze and silver buttons are hidden.
		assertEquals(View.GONE, ar.btn_bronzo.getVisibility());
		assertEquals(View.GONE, ar.btn_argento.getVisibility());
		assertTrue(shadowOf(((BitmapDrawable) ar.sagomaImage.getDrawable()).getBitmap()).getCreatedFromPath()
				.endsWith("modelli/2/icona/icona_sagoma.png"));
	}

	@Test
	public void colourButtonsPutTheirTextures() throws Exception {
		touch(ar);
		IGeometry picked = ar.currentGeometry;
		String[] textures = {"nero", "bronzo", "argento", "marrone"};
		View[] buttons = {ar.btn_nero, ar.btn_bronzo, ar.btn_argento, ar.btn_marrone};
		// Each button, in order, must put the texture file of the same name on the picked model.
		String[] expected = {"nero", "bronzo", "argento", "marrone"};
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].performClick();
			Content.waitUntil(() -> true);
			assertTrue(textures[i], picked.getTexture().endsWith("modelli/1/textures/" + expected[i] + ".png"));
		}
	}

	@Test
	public void removeUnloadsModelAndShadowAndResetsIcon() throws Exception {
		touch(ar);
		ar.btn_remove.performClick();
		Content.waitUntil(() -> true);
		// Removing model 1 unloads both the model and its shadow, which leaves 0 geometries.
		assertEquals(0, ar.metaioSDK.getLoadedGeometries().size());
		assertNull(ar.currentGeometry);
		assertTrue(iconOf(ar, 1).endsWith("modelli/1/icona/icona_unactive.png"));
	}

	@Test
	public void helpItemTogglesTheHelpOverlay() throws Exception {
		RoboMenuItem help = new RoboMenuItem(R.id.help);
		// The first selection adds the overlay under "help_fragment" and the second removes it.
		// Afterwards the item's title reads "Help".
		ar.onOptionsItemSelected(help);
		HelpFragment overlay = (HelpFragment) ar.getFragmentManager().findFragmentByTag("help_fragment");
		assertNotNull(overlay);
		Content.waitUntil(() -> true);
		for (int i = 1; i <= 10; i++) {
			// The ten text views are found by name, item_1 to item_10, through getIdentifier.
			assertEquals("Help text " + i, ((TextView) overlay.getView().findViewById(ar.getResources().getIdentifier("item_" + i, "id", "com.zensalio.distinta"))).getText().toString());
		}
		ar.onOptionsItemSelected(help);
		Content.waitUntil(() -> true);
		assertNull(ar.getFragmentManager().findFragmentByTag("help_fragment"));
		assertEquals("Help", help.getTitle().toString());
	}

	@Test
	public void infoOpensThePickedModelsDetail() throws Exception {
		touch(ar);
		// Info opens the detail of the model picked by the touch, model 1.
		ar.btn_info.performClick();
		DetailFragment detail = (DetailFragment) ar.getFragmentManager().findFragmentByTag("product_detail");
		assertEquals("1", detail.getModello().getId_modello());
	}

	@Test
	public void cameraButtonSavesScreenshotWithThumbnail() throws Exception {
		ar.btn_screen.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Saving the screenshot.", shadowOf(dialog).getMessage().toString());
		File folder = new File(Environment.getExternalStorageDirectory(), "distinta");
		// Waits until the progress dialog closes, which marks the save as finished.
		assertTrue(Content.waitUntil(() -> !dialog.isShowing()));
		File[] shots = folder.listFiles(File::isFile);
		assertEquals(1, shots.length);
		Bitmap shot = BitmapFactory.decodeFile(shots[0].getPath());
		Bitmap thumb = BitmapFactory.decodeFile(new File(folder, "thumb/" + shots[0].getName()).getPath());
		// The thumbnail is saved under the same name in "thumb" at a quarter of each side, with
		// integer division. For example, 800 by 480 gives 200 by 120.
		assertEquals(shot.getWidth() / 4, thumb.getWidth());
		assertEquals(shot.getHeight() / 4, thumb.getHeight());
	}
}
