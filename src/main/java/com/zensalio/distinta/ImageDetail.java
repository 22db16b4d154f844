/*
 * Pages one full-size image at a time through the sorted plain files of the folder named in the
 * "path" argument. The pager starts at the "position" argument. While this fragment is shown, its
 * options menu replaces every other item with a single close item, and that item pops the back
 * stack.
 */
package com.zensalio.distinta;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows the image files of the folder in the argument "path" (plain files, sorted by path) one a
 * page, starting at the argument "position". The close item goes back.
 */
public class ImageDetail extends Fragment {
	ViewPager viewpager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ArrayList<String> images = new ArrayList<String>();
		// Requires arguments holding "path" and naming a readable folder.
		File[] files = new File(getArguments().getString("path")).listFiles();
		Arrays.sort(files);
		for (File file : files) {
			// Skips subfolders such as "thumb", so only full images get pages.
			if (file.isFile()) {
				images.add(file.getAbsolutePath());
			}
		}

		viewpager = new ViewPager(getActivity());
		viewpager.setBackgroundColor(getResources().getColor(R.color.black));
		viewpager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(getActivity());
				imageView.setImageBitmap(BitmapFactory.decodeFile(images.get(position)));
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The key object returned by instantiateItem is the page view itself, so identity
				// is the match test.
				return view == object;
			}
		});
		// Set after the adapter, so the pager has a count to hold the position against.
		viewpager.setCurrentItem(getArguments().getInt("position"));
		return viewpager;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears items added by the host activity or by other fragments, so close is the only item
		// left.
		menu.clear();
		inflater.inflate(R.menu.close_fragment, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.close) {
			// Undoes the gallery's "gallery" transaction, which removes this fragment and shows
			// the grid again.
			getFragmentManager().popBackStackImmediate();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
