/*
 * Reads gallery activity class names from a string array and lays them out in a two-column grid
 * with 8dp padding. Each cell is bound to the manifest label of its activity and to a click that
 * starts it. Names are appended to the package name, so entries are simple class names.
 */
package com.welnerio.Short.Haircuts;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start screen ("activity_000"): a grid of the galleries, each opened when tapped.
 */
public class StartActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		// Final so the anonymous adapter can read it; its length sets the item count and its order
		// the grid order.
		final String[] classes = getResources().getStringArray(R.array.activity_000_classes);
		RecyclerView list = (RecyclerView) findViewById(R.id.gallery_list);
		list.setLayoutManager(new ColumnGridLayoutManager(this, 2));
		list.addItemDecoration(new PaddingItemDecoration(this, 8));
		list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
				return new RecyclerView.ViewHolder(item) {
				};
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				// Built at bind time and captured by the click listener, so each cell opens the
				// entry it was last bound to.
				final ComponentName gallery = new ComponentName(StartActivity.this, getPackageName() + "." + classes[position]);
				TextView title = (TextView) holder.itemView.findViewById(R.id.gallery_title);
				try {
					// Each gallery is labelled with its activity title from the manifest.
					title.setText(getPackageManager().getActivityInfo(gallery, 0).loadLabel(getPackageManager()));
				} catch (PackageManager.NameNotFoundException e) {
					// Without a manifest entry, the raw class name is shown instead.
					title.setText(classes[position]);
				}
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent().setComponent(gallery));
					}
				});
			}

			@Override
			public int getItemCount() {
				return classes.length;
			}
		});
	}
}
