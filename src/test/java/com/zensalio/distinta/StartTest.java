/*
 * Robolectric test that runs MainActivity through setup and checks that its layout has the drawer
 * and the container, that UpdateFragment is on top, and that no framework action bar is present.
 */
package com.zensalio.distinta;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public Content content = new Content();

	@Test
	public void mainActivityStartsWithDrawerContainerAndOneBar() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.drawer_layout));
		assertNotNull(activity.findViewById(R.id.container));
		assertTrue(Content.top(activity) instanceof UpdateFragment);
		// getActionBar is the framework bar, and null means it is absent.
		assertNull(activity.getActionBar());
	}
}
