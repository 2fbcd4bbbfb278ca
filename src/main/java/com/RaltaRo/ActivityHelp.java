/*
 * Shows a three-step help sequence, one image per screen instance. Each instance reads its image
 * index from the intent, puts that single image in the list adapter, and on a tap either replaces
 * itself with an instance for the next index or, on the last image, just finishes.
 */
package com.RaltaRo;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class ActivityHelp extends ListActivity {

	PhotoAdapter mAdapter;
	public int iIndex = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		Bundle bd = getIntent().getExtras();
		// An absent key reads as 0, the first image; values outside 0 to 2 make addPhotos throw.
		iIndex = bd.getInt("iIndex");
		
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		
		setContentView(R.layout.activityhelp);	
		
		mAdapter = new PhotoAdapter(this);

		setListAdapter(mAdapter);
		// Added after setListAdapter, so notifyDataSetChanged refreshes the list to its single
		// row.
		mAdapter.addPhotos();
	}
	
	public void StartNext(){
		
		Bundle bd = new Bundle();
		Intent it = new Intent();
		
		// Replaces this screen rather than stacking another on it; the click handler calls this
		// only for indices 0 and 1, so the modulo never wraps here.
		bd.putInt("iIndex", (iIndex + 1) % 3);
		it.putExtras(bd);		
		it.setClass(this, ActivityHelp.class);
		
		this.startActivity(it);
		this.finish();
		
	}
	
	public class PhotoAdapter extends BaseAdapter {
		
		private Integer[] mPhotoPool = {
				R.drawable.help01, R.drawable.help02, R.drawable.help03
		};
		
		private Context mContext;
		
		private ArrayList<Integer> mPhotos = new ArrayList<Integer>();
		
		public PhotoAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return mPhotos.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView on every call; the list only ever holds one item.
			ImageView i = new ImageView(mContext);
			
			i.setImageResource(mPhotos.get(position));
			i.setAdjustViewBounds(true);
			i.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			i.setBackgroundResource(R.drawable.picture_frame);
			
			i.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping advances 0 to 1 and 1 to 2; on image 2 the sequence closes.
					if (iIndex == mPhotoPool.length - 1)
						finish();
					else
						StartNext();
				}
			});
			
			return i;
		}
		
		public void clearPhotos() {
			mPhotos.clear();
			notifyDataSetChanged();
		}
		
		public void addPhotos(){
			mPhotos.add(mPhotoPool[iIndex]);
			notifyDataSetChanged();
		}
		
	}
}
