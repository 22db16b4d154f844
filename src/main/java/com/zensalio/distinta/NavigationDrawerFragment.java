/*
 * Shows the drawer's list of screens and reports every choice to the host activity through
 * NavigationDrawerCallbacks. setUp must run after the view exists: it links the fragment to the
 * DrawerLayout and to the action bar's toggle. Before setUp, selectItem can only call back,
 * because the list and the layout are still null. The gesture lock methods and the toggle all
 * depend on that same setUp.
 */
package com.zensalio.distinta;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The drawer's list of screens. Choosing one closes the drawer and tells the activity, which
 * shows that screen; the first item is chosen once when the fragment is created.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Implemented by the activity that holds the drawer.
	 */
	public interface NavigationDrawerCallbacks {
		/**
		 * position is the index in the drawer_items array. DrawerTest shows 0 as Scan and 5 as
		 * Tutorial.
		 */
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks mCallbacks;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that doesn't implement the callbacks fails here with ClassCastException.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView and setUp, so only the callback fires, and the activity opens
		// screen 0 at start.
		selectItem(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = new ListView(getActivity());
		mDrawerListView.setBackgroundColor(getResources().getColor(R.color.white));
		mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_activated_1,
				android.R.id.text1, getResources().getStringArray(R.array.drawer_items)));
		// Single choice lets setItemChecked keep exactly one row highlighted.
		mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return mDrawerListView;
	}

	/**
	 * Joins the drawer to its layout and to the action bar, whose home button then opens it, and
	 * shows title as the action bar's title.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout, String title) {
		// Needs the activity's layout already inflated, so that fragmentId resolves to the
		// drawer's container view.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(title);

		// The app name is used for both the open and the close description.
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.app_name, R.string.app_name);
		// Making the toggle the drawer's listener keeps the home indicator in step with the
		// drawer's slide.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();
		// Lets home-button taps reach onOptionsItemSelected and therefore the toggle.
		setHasOptionsMenu(true);
	}

	/**
	 * Each step checks for null, because it can run from onCreate before the view and setUp exist.
	 */
	private void selectItem(int position) {
		if (mDrawerListView != null) {
			mDrawerListView.setItemChecked(position, true);
		}
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(position);
		}
	}

	/**
	 * Valid only after setUp. LOCKED_CLOSED closes the drawer and blocks swipes, and DrawerTest
	 * shows the home button no longer opens it either.
	 */
	public void disableGesture() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
	}

	public void enableGesture() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home item and opens or closes the drawer. Any other item falls
		// through to the default handling.
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
