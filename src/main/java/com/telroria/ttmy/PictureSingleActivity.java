/*
 * Shows a grid of the local pictures that sit directly in one folder and returns the one the user
 * taps. onCreate reads the folder name from the intent, filters the stored picture list down to
 * the matching paths, and gives that list to both the grid adapter and the click listener. The
 * tapped path goes back to the caller as the activity result.
 */
package com.telroria.ttmy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telroria.ttmy.model.TelroriaConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one local folder (extra "folder": the parent directory's name, matched against
 * the stored list "localPicList"); tapping one returns RESULT_OK with its path as "picurl".
 */
public class PictureSingleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_picture_single);
		String folder = getIntent().getStringExtra("folder");
		final List<String> pictures = new ArrayList<String>();
		// The stored list is one bracketed, comma-separated string. Stripping the brackets and
		// splitting on commas leaves the items with leading spaces, so each one is trimmed before
		// use.
		for (String path : new TelroriaConfig(this).getConfig("localPicList").replace("[", "").replace("]", "").split(",")) {
			String[] parts = path.trim().split("/");
			// For "/sdcard/DCIM/Camera/a.jpg", parts ends with "Camera" then "a.jpg", so it
			// matches folder "Camera". Items with fewer than two parts are skipped.
			if (parts.length >= 2 && parts[parts.length - 2].equals(folder)) {
				pictures.add(path.trim());
			}
		}
		GridView grid = (GridView) findViewById(R.id.gridView1);
		grid.setAdapter(new ArrayAdapter<String>(this, 0, pictures) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View cell = convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.gridviewimage, parent, false);
				ImageLoader.getInstance().displayImage("file://" + pictures.get(position),
						(ImageView) cell.findViewById(R.id.imageView1));
				return cell;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("picurl", pictures.get(position)));
				finish();
			}
		});
	}

	public void closeWindow(View view) {
		finish();
	}
}
