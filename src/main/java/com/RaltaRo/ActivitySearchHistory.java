/*
 * Lists the products saved as favourites, read from DBHelper once when the screen is created. The
 * helper stays open from onCreate to onDestroy because the menu's clear-all uses it too. The
 * ListView's adapter reads m_pProducts directly, so clearing the database and the list and then
 * notifying keeps the two in step. Tapping a row rebuilds a TProduct and its saved search
 * parameters into extras and opens ActivityFindSimilarResult with them.
 */
package com.RaltaRo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The favourites: the products kept through DBHelper, a row each. A row opens the product again
 * with the parameters it was found with; the menu clears the list.
 */
public class ActivitySearchHistory extends Activity {

	/**
	 * Item id of the only options menu entry, checked in onOptionsItemSelected.
	 */
	private static final int MENU_CLEARALL = 1;

	public LinearLayout layout;
	public Button m_btnReturn;
	public ListView m_lvHistory;
	public DBHelper m_dbHelper;
	public ArrayList<TProductInfo> m_pProducts;
	public HistoryAdapter m_adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activitysearchhistory);
		layout = (LinearLayout) findViewById(R.id.linearlayout_SearchHistory);

		m_btnReturn = (Button) findViewById(R.id.buttonReturn_SearchHistory);
		ViewGroup.MarginLayoutParams mlp_ButtonReturn = (ViewGroup.MarginLayoutParams) m_btnReturn.getLayoutParams();
		// Same 480-based scaling as the other screens: on a 720 screen the margins, width and
		// height are 15, -120, 150 and 120.
		mlp_ButtonReturn.leftMargin = TDeviceInfo.SCREENWIDTH * 10 / 480;
		mlp_ButtonReturn.topMargin = TDeviceInfo.SCREENWIDTH * -80 / 480;
		mlp_ButtonReturn.width = TDeviceInfo.SCREENWIDTH * 100 / 480;
		mlp_ButtonReturn.height = TDeviceInfo.SCREENWIDTH * 80 / 480;
		m_btnReturn.setLayoutParams(mlp_ButtonReturn);
		m_btnReturn.getBackground().setAlpha(0);
		m_btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// the title text sits on the title bar, centred
		TextView m_tvTitle = (TextView) findViewById(R.id.textViewTitleName_SearchHistory);
		ViewGroup.MarginLayoutParams mlp_TextViewTitle = (ViewGroup.MarginLayoutParams) m_tvTitle.getLayoutParams();
		// Centres the title by its measured width: on a 480 screen with 120 px of text, leftMargin
		// = (480-120)/2 = 180. The top margin of -60 at 480 lifts the text up into the bar.
		mlp_TextViewTitle.leftMargin = (TDeviceInfo.SCREENWIDTH - (int) m_tvTitle.getPaint().measureText(m_tvTitle.getText().toString())) / 2;
		mlp_TextViewTitle.topMargin = TDeviceInfo.SCREENWIDTH * (-60) / 480;
		// as tall as the bar, so that the list starts below it
		mlp_TextViewTitle.height = TDeviceInfo.SCREENWIDTH * 80 / 480;
		m_tvTitle.setLayoutParams(mlp_TextViewTitle);

		// DBHelper's db must be open before any select
		m_dbHelper = new DBHelper(this);
		m_dbHelper.db = m_dbHelper.getWritableDatabase();
		// The list is read once here, so rows collected later on another screen appear only when
		// this screen is created again.
		m_pProducts = m_dbHelper.listSelectAll();

		m_lvHistory = (ListView) findViewById(R.id.listView_SearchHistory);
		m_adapter = new HistoryAdapter(this);
		m_lvHistory.setAdapter(m_adapter);
		m_lvHistory.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes m_pProducts directly, which works because the adapter's rows
				// are that same list in the same order.
				StartFindSimilar(m_pProducts.get(position));
			}
		});
	}

	/**
	 * Sends the same extras as ActivityVisualSearchResult.onItemClick.
	 */
	private void StartFindSimilar(TProductInfo pInfo) {
		// Only these product fields are restored; every other TProduct field stays at its default.
		TProduct p = new TProduct();
		p.productID = pInfo.productID;
		p.productTitle = pInfo.productTitle;
		p.imageID = pInfo.imageID;
		p.mediumImageURL = pInfo.mediumImageURL;
		p.webURL = pInfo.webURL;
		p.price = pInfo.price;
		p.srcName = pInfo.srcName;
		p.brand = pInfo.brand;

		Bundle bd = new Bundle();
		bd.putSerializable("ClassProduct", p);
		// Each saved search parameter goes back under its own key, so the find-similar screen
		// repeats the search with the values stored at collection time.
		bd.putInt("m_InTopNum", pInfo.InTopNum);
		bd.putInt("m_InSrcType", pInfo.InSrcType);
		bd.putInt("m_InSimilarType", pInfo.InSimilarType);
		bd.putString("m_InDeviceID", pInfo.InDeviceID);
		bd.putInt("m_InDeviceType", pInfo.InDeviceType);
		bd.putString("m_InEmail", pInfo.InEmail);
		bd.putInt("m_InSubCategoryNo", pInfo.InSubCategoryNo);
		bd.putInt("m_InProductTypeNo", pInfo.InProductTypeNo);
		bd.putString("m_InPointsArray", pInfo.InPointsArray);
		bd.putString("m_strPhotoFileFullName", pInfo.strPhotoFileFullName);

		Intent it = new Intent();
		it.setClass(ActivitySearchHistory.this, ActivityFindSimilarResult.class);
		it.putExtras(bd);
		startActivity(it);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_CLEARALL, 0, "清空收藏夹");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_CLEARALL) {
			// The database is cleared first, then the in-memory list; without notifyDataSetChanged
			// the ListView would still show the old rows.
			m_dbHelper.clearAll();
			m_pProducts.clear();
			m_adapter.notifyDataSetChanged();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		m_dbHelper.close();
		super.onDestroy();
	}

	/**
	 * Has no list of its own; every method reads the outer m_pProducts, so changes to that list
	 * show after a notify.
	 */
	public class HistoryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public HistoryAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return m_pProducts.size();
		}

		public Object getItem(int position) {
			return m_pProducts.get(position);
		}

		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled, and only the title is rewritten, so each row shows its own
			// product's title.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.searchhistory_listview_adapter, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.textViewName_searchhistory);
			text.setText(m_pProducts.get(position).productTitle);
			return convertView;
		}
	}
}
