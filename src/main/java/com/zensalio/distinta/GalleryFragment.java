/*
 * Builds a three-column grid from the sorted plain files in the "thumb" subfolder of the
 * "distinta" folder on external storage. Tapping a cell adds an ImageDetail fragment over the
 * grid. That fragment is given the tapped position and the path of the parent folder, not of
 * "thumb". The position picks the same image in both lists only when the parent's plain files and
 * thumb's files sort into the same order.
 */
package com.zensalio.distinta;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows the thumbnails of the screenshots that the AR screen saved. Tapping one opens ImageDetail
 * on the full images at that one.
 */
public class GalleryFragment extends Fragment {
	GridView grid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built once per view creation. The click listener reads it later, so it is final.
		final File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/distinta/");
		final ArrayList<String> thumbs = new ArrayList<String>();
		// listFiles gives null when the folder is missing or unreadable, and the grid then stays
		// empty.
		File[] files = new File(folder, "thumb").listFiles();
		if (files != null) {
			// File sorts by path name, the same order ImageDetail uses, so grid positions line up
			// with its pages.
			Arrays.sort(files);
			for (File file : files) {
				if (file.isFile()) {
					thumbs.add(file.getAbsolutePath());
				}
			}
		}

		grid = new GridView(getActivity());
		grid.setNumColumns(3);
		grid.setBackgroundColor(getResources().getColor(R.color.white));
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return thumbs.size();
			}

			public Object getItem(int position) {
				return thumbs.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			// Builds a fresh ImageView and decodes the whole thumbnail file on every call. A file
			// that can't be decoded gives a null bitmap and an empty cell.
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView = new ImageView(getActivity());
				imageView.setImageBitmap(BitmapFactory.decodeFile(thumbs.get(position)));
				return imageView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle b = new Bundle();
				b.putInt("position", position);
				// Passes the parent folder. ImageDetail skips the "thumb" directory because it
				// keeps only plain files.
				b.putString("path", folder.getAbsolutePath());
				Fragment fragment = new ImageDetail();
				fragment.setArguments(b);
				// add rather than replace leaves the grid under the detail, so popping the
				// "gallery" back-stack entry shows the grid again. commitAllowingStateLoss lets
				// the tap commit even after state was saved.
				getActivity().getSupportFragmentManager().beginTransaction()
						.add(R.id.container, fragment, "gallery_detail")
						.addToBackStack("gallery")
						.commitAllowingStateLoss();
			}
		});
		return grid;
	}
}
