/*
 * Lets the user pick a category from a three-level tree held in TServiceInfo.m_pCatgory, one level
 * per screen. onCreate reads three indices from the launching intent, InitCateList derives from
 * them which level to list and fills categoryName, and InitInterface lays out the title, return
 * button and list scaled to TDeviceInfo.SCREENWIDTH. Tapping a row at level 1 or 2 records the
 * index and starts another instance of this screen for a result; tapping at level 3 returns all
 * three indices with RESULT_OK. onActivityResult passes a child's indices up the same way, so the
 * choice travels back through each open level.
 */
package com.RaltaRo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ActivityCategorySelect extends Activity
{  	
	public LinearLayout layout;				    // 主布局
	public Paint fontPaint_;					// 主字体画笔
	
	public ListView m_lvFunctionMenus;
	public TextView m_tvTitle;
	public Button m_btnReturn;
	
	/**
	 * -1 marks a level not yet chosen; the first two indices together decide which level this
	 * screen lists.
	 */
	public int iCatLayer1Index = -1 ;			// 类目第1层(大类)索引  
	public int iCatLayer2Index = -1 ;			// 类目第2层索引
	public int iCatLayer3Index = -1 ;			// 类目第3层索引
	
	// 程序中的变量	
	private int iCurCatLayer = 1;				// 当前为第几级目录
	/**
	 * Kept as the title only at level 1, where no parent name is looked up.
	 */
	private String parentCategoryName = "选择分类";	
	/**
	 * Filled by InitCateList and handed to the adapter, so its length is the row count.
	 */
	private String[] categoryName ;				// 当前层的目录名
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// 初始化变量
		Bundle bundle = getIntent().getExtras();		
		// Bundle.getInt yields 0 for an absent key, so callers must put -1 explicitly for unchosen
		// levels; an omitted key would select the first category instead.
		this.iCatLayer1Index = bundle.getInt("iCatLayer1Index");		// 该Activity的父Activity的Params
		this.iCatLayer2Index = bundle.getInt("iCatLayer2Index");
        this.iCatLayer3Index = bundle.getInt("iCatLayer3Index");
		
        // 测试
		Log.v("onCreate:iCatLayer1Index", Integer.toString(iCatLayer1Index));
		Log.v("onCreate:iCatLayer2Index", Integer.toString(iCatLayer2Index));
		Log.v("onCreate:iCatLayer3Index", Integer.toString(iCatLayer3Index));
        
        // 定义相关参数
        // --> 初始化全局变量
		InitCateList();
		
		// --> 初始化界面
		InitInterface();
		
	}

	/**
	 * 设定本层目录中的分类名,记载于categoryName[]中
	 */
	private void InitCateList()
	{
		// 到达目录第3级的标志,均为最底层
		if (iCatLayer1Index >= 0 && iCatLayer2Index >= 0){
			// Both upper indices set: list the children of the chosen second-level node, e.g.
			// (2,4,-1) lists m_pCatgory[2].subCategory[4].subCategory and titles the screen with
			// that node's name.
			iCurCatLayer = 3;
			parentCategoryName = TServiceInfo.m_pCatgory[iCatLayer1Index].subCategory[iCatLayer2Index].categoryName;
			categoryName = new String[TServiceInfo.m_pCatgory[iCatLayer1Index].subCategory[iCatLayer2Index].subCategory.length];
			for (int i = 0; i < TServiceInfo.m_pCatgory[iCatLayer1Index].subCategory[iCatLayer2Index].subCategory.length; i++){
				categoryName[i] = TServiceInfo.m_pCatgory[iCatLayer1Index].subCategory[iCatLayer2Index].subCategory[i].categoryName;
			}
		}
		
		// 到达目录第2级标志
		if (iCatLayer1Index >= 0 && iCatLayer2Index < 0) {
			// Only the top index set: e.g. (2,-1,-1) lists m_pCatgory[2].subCategory under that
			// top category's name.
			iCurCatLayer = 2;
			parentCategoryName = TServiceInfo.m_pCatgory[iCatLayer1Index].categoryName;
			categoryName = new String[TServiceInfo.m_pCatgory[iCatLayer1Index].subCategory.length];
			for (int i=0; i < TServiceInfo.m_pCatgory[iCatLayer1Index].subCategory.length; i++){
				categoryName[i] = TServiceInfo.m_pCatgory[iCatLayer1Index].subCategory[i].categoryName;
			}
		}
		
		// 到达目录第1级		
		if (iCatLayer1Index < 0 && iCatLayer2Index < 0) 
		{
			// Nothing chosen yet lists the top level. No branch covers a negative first index with
			// a non-negative second index; that input leaves categoryName null, so callers must
			// not send it.
			iCurCatLayer = 1;
			categoryName = new String[TServiceInfo.m_pCatgory.length];
			for (int i=0; i < TServiceInfo.m_pCatgory.length; i++){
				categoryName[i] = TServiceInfo.m_pCatgory[i].categoryName;	
			}				
		}
	}
	
	
	/**
	 *  初始化主界面
	 */
	private void InitInterface() 
	{
		// 参数初始化 	
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to run before setContentView below, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activitycategoryselect);
		layout = (LinearLayout)findViewById(R.id.activitycategoryselect_linearlayout);
		fontPaint_ = new Paint();

		// titlebar
		ImageView m_ivTitleBar = (ImageView)findViewById(R.id.imageViewTitle_CategorySelect);
		
		// The title bar image is pinned flush to the left, right and top edges.
		ViewGroup.MarginLayoutParams MainImageViewParams = (ViewGroup.MarginLayoutParams)m_ivTitleBar.getLayoutParams();
		MainImageViewParams.leftMargin = 0;
		MainImageViewParams.rightMargin = 0;
		MainImageViewParams.topMargin = 0;
		m_ivTitleBar.setLayoutParams(MainImageViewParams);
		m_ivTitleBar.requestLayout();
		m_ivTitleBar.invalidate();
		
		// 返回键
		m_btnReturn = (Button)findViewById(R.id.buttonReturn_CategorySelect);
		
		ViewGroup.MarginLayoutParams ButtonReturnParams = (ViewGroup.MarginLayoutParams)m_btnReturn.getLayoutParams();
		// Sizes scale from a 480-pixel-wide reference with integer division: on a 720-wide screen
		// this gives leftMargin 15, width 150, height 120 and topMargin -120, which lifts the
		// button up onto the title bar; on 320 the left margin truncates from 6.67 to 6.
		ButtonReturnParams.leftMargin = TDeviceInfo.SCREENWIDTH*10/480;
		ButtonReturnParams.topMargin = TDeviceInfo.SCREENWIDTH*(-80)/480;
		ButtonReturnParams.width = TDeviceInfo.SCREENWIDTH*100/480;
		ButtonReturnParams.height = TDeviceInfo.SCREENWIDTH*80/480;
		m_btnReturn.setLayoutParams(ButtonReturnParams);
		
		// The fully transparent background keeps the button clickable while only the title bar
		// image beneath shows.
		m_btnReturn.getBackground().setAlpha(0); //0~255透明度值
		m_btnReturn.requestLayout();
		m_btnReturn.invalidate();
			
		// 按键事件初始化
		SetReturnClick();
				
		// 父目录名
		m_tvTitle = (TextView)findViewById(R.id.textViewParentName_CategorySelect);
		
		ViewGroup.MarginLayoutParams TextViewTitleParams = (ViewGroup.MarginLayoutParams)m_tvTitle.getLayoutParams();
		m_tvTitle.setText(parentCategoryName);
		fontPaint_.setTextSize(24.0f);
		// Centers the title using its width measured with a 24-pixel paint: with SCREENWIDTH 480
		// and text 96 pixels wide, leftMargin is (480-96)/2 = 192.
		TextViewTitleParams.leftMargin = (TDeviceInfo.SCREENWIDTH - (int)fontPaint_.measureText(m_tvTitle.getText().toString()))/2;
		TextViewTitleParams.topMargin = TDeviceInfo.SCREENWIDTH*(-60)/480;
		TextViewTitleParams.width = TDeviceInfo.SCREENWIDTH*200/480;
		TextViewTitleParams.height = TDeviceInfo.SCREENWIDTH*80/480;
		m_tvTitle.setLayoutParams(TextViewTitleParams);	
		m_tvTitle.requestLayout();
		m_tvTitle.invalidate();			

		
		// 主菜单键
		m_lvFunctionMenus = (ListView)findViewById(R.id.listViewFunctionMenu_CategorySelect);		
		
		ViewGroup.MarginLayoutParams FunctionMenuParams = (ViewGroup.MarginLayoutParams)m_lvFunctionMenus.getLayoutParams();
		FunctionMenuParams.leftMargin = 0;
		FunctionMenuParams.rightMargin = 0;
		FunctionMenuParams.bottomMargin = 0;
		m_lvFunctionMenus.setLayoutParams(FunctionMenuParams);
		m_lvFunctionMenus.requestLayout();
		
		//  添加子项Item
		listFunctionAdapterEx pFunctionsAdapter = new listFunctionAdapterEx(this, categoryName, iCurCatLayer);
		pFunctionsAdapter.SCREENWIDTH = TDeviceInfo.SCREENWIDTH;
		m_lvFunctionMenus.setAdapter(pFunctionsAdapter);
		m_lvFunctionMenus.invalidate();
			
		// 主菜单键事件初始化
		SetMainMenusClick();
		
		// 主布局更新
		layout.invalidate();
	}
	
	/* 设置返回键事件 */
	private void SetReturnClick() 
	{
		m_btnReturn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Finishes without setResult, so the caller receives RESULT_CANCELED.
				finish();				
			}
		});
	}
	
	private void SetMainMenusClick() 
	{
		// The tapped row position is also the index into the current level.
		m_lvFunctionMenus.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Levels 1 and 2 drill down into another instance; only level 3 ends the
				// selection.
				if (iCurCatLayer == 1 || iCurCatLayer == 2) {
					StartCategorySelect(position);
				}
				
				if (iCurCatLayer == 3) {
					// Returns all three indices to whoever started this level; the first two are
					// the ones received in onCreate.
					iCatLayer3Index = position;
					Bundle bdl = new Bundle();
					bdl.putInt("iCatLayer1Index", iCatLayer1Index);
					bdl.putInt("iCatLayer2Index", iCatLayer2Index);
					bdl.putInt("iCatLayer3Index", iCatLayer3Index);
					
					// 测试
					Log.v("SetMainMenusClick:iCatLayer1Index", Integer.toString(iCatLayer1Index));
					Log.v("SetMainMenusClick:iCatLayer2Index", Integer.toString(iCatLayer2Index));
					Log.v("SetMainMenusClick:iCatLayer3Index", Integer.toString(iCatLayer3Index));
					
					Intent result = new Intent();
					result.putExtras(bdl);
					setResult(Activity.RESULT_OK, result);	
					finish();
				}
			}

		});
	}
		
	/* 各子分类启动 */
	public void StartCategorySelect(int iCatIndex) 
	{		
		// Storing the tapped index in the matching field is what moves the child one level down:
		// from level 1 it sends the tapped index with the second still negative, which
		// InitCateList reads as level 2; from level 2 it sends both, read as level 3. The field
		// stays changed if the child is cancelled, and the next tap overwrites it.
		if (iCurCatLayer == 1) 
			this.iCatLayer1Index = iCatIndex;
		
		if (iCurCatLayer == 2) {
			this.iCatLayer2Index = iCatIndex;
		}
		
		Bundle bd = new Bundle();
		bd.putInt("iCatLayer1Index", this.iCatLayer1Index);
		bd.putInt("iCatLayer2Index", this.iCatLayer2Index);
		bd.putInt("iCatLayer3Index", this.iCatLayer3Index);
		

		Intent it = new Intent();		
		it.setClass(this, ActivityCategorySelect.class);		
		it.putExtras(bd);		
		
		// 开子Activity
		startActivityForResult(it, iCurCatLayer + 1);
			
	}
		
	// 子Layer返回父layer, 修改以及处理相关索引值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled child, such as one closed by its return button, leaves this screen open at
		// its own level so the user can pick again.
		if(resultCode == Activity.RESULT_CANCELED) {
					
		}
		else{
			// Each matched case copies the child's three indices and passes them up with RESULT_OK
			// before finishing, so a level-3 tap unwinds through each selector whose request code
			// matches.
			switch(requestCode) {
				case TServiceInfo.ACTIVITY_CATEGORYSELECT1: 
					{	
						// 更新本层索引值
						Bundle bd = intent.getExtras();
						iCatLayer1Index	= bd.getInt("iCatLayer1Index");
						iCatLayer2Index = bd.getInt("iCatLayer2Index");
						iCatLayer3Index = bd.getInt("iCatLayer3Index");
				
						// 返回
						Bundle bdl = new Bundle();
						bdl.putInt("iCatLayer1Index", iCatLayer1Index);
						bdl.putInt("iCatLayer2Index", iCatLayer2Index);
						bdl.putInt("iCatLayer3Index", iCatLayer3Index);
						Intent result = new Intent();
						result.putExtras(bdl);
						setResult(Activity.RESULT_OK, result);	
						finish();
					}
					break;
				case TServiceInfo.ACTIVITY_CATEGORYSELECT2: 
					{	
						// 更新本层索引值
						Bundle bd = intent.getExtras();
						iCatLayer1Index	= bd.getInt("iCatLayer1Index");
						iCatLayer2Index = bd.getInt("iCatLayer2Index");
						iCatLayer3Index = bd.getInt("iCatLayer3Index");
						
						// 返回
						Bundle bdl = new Bundle();
						bdl.putInt("iCatLayer1Index", iCatLayer1Index);
						bdl.putInt("iCatLayer2Index", iCatLayer2Index);
						bdl.putInt("iCatLayer3Index", iCatLayer3Index);
						Intent result = new Intent();
						result.putExtras(bdl);
						setResult(Activity.RESULT_OK, result);	
						finish();
					}
					break;
				case TServiceInfo.ACTIVITY_CATEGORYSELECT3: 
					{	
						// 更新本层索引值
						Bundle bd = intent.getExtras();
						iCatLayer1Index	= bd.getInt("iCatLayer1Index");
						iCatLayer2Index = bd.getInt("iCatLayer2Index");
						iCatLayer3Index = bd.getInt("iCatLayer3Index");
						
						// 返回
						Bundle bdl = new Bundle();
						bdl.putInt("iCatLayer1Index", iCatLayer1Index);
						bdl.putInt("iCatLayer2Index", iCatLayer2Index);
						bdl.putInt("iCatLayer3Index", iCatLayer3Index);
						Intent result = new Intent();
						result.putExtras(bdl);
						setResult(Activity.RESULT_OK, result);	
						finish();
					}
					break;
				// Unmatched request codes are ignored and this screen stays open.
				default:
					break;
			}
		}	
	}
	
	// 功能菜单Adapter
	private static class listFunctionAdapterEx extends BaseAdapter 
	{
		public int SCREENWIDTH = 320;
		private LayoutInflater mInflater;	
		private String[] _categoryName;
		/**
		 * One icon per row, indexed like _categoryName.
		 */
		private Bitmap[] mBitmap;	
		private int _iCatlayer;
		private Bitmap mArrowRightBitmap;
		
		public listFunctionAdapterEx(Context context, String[] categoryName, int iCatLayer) 
		{
			_categoryName = categoryName;
			_iCatlayer = iCatLayer;
			mInflater = LayoutInflater.from(context);
			mBitmap = new Bitmap[categoryName.length];
			
			// 箭头
			if (_iCatlayer < 3) {
				mArrowRightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_arrowright);
			} else {
				mArrowRightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.none);	// 透明色
			}
				
			// 图标
			if (_iCatlayer == 1) {
							
				// The top level uses ten fixed icons by position, so m_pCatgory must hold at least
				// ten entries or this throws ArrayIndexOutOfBoundsException; entries past the
				// tenth keep null bitmaps and show no icon.
				mBitmap[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat01_nvzhuang);
				mBitmap[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat02_nanzhuang);
				mBitmap[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat03_nvxie);
				mBitmap[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat04_nanxie);
				mBitmap[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat05_nvbao);
				mBitmap[5] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat06_nanbao);
				mBitmap[6] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat07_gongnengbao);
				mBitmap[7] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat08_shoushi);
				mBitmap[8] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat09_peishi);
				mBitmap[9] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat10_tongzhuang);
				
			} 
			else {
							
				// Deeper levels share one placeholder image, decoded again for each row.
				for (int i=0; i<categoryName.length; i++)
					mBitmap[i] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat00_none);
			}		
		}
		
		public int getCount() {
			return _categoryName.length;
		}

		/**
		 * Returns the position itself; the click handler uses position directly as the category
		 * index.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			// Rows are inflated once and then recycled; the ViewHolder tag keeps the three child
			// views so later calls skip findViewById.
			if (convertView == null) {	
				convertView = mInflater.inflate(R.layout.main_listview_adapter, null);		
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.textViewName);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.iconArrowRight = (ImageView)convertView.findViewById(R.id.iconArrowRight);
				convertView.setTag(holder);	
			} 
			else {
				holder = (ViewHolder) convertView.getTag();
			}
	
			// Every field is set on each call because a recycled view still shows the previous
			// row's data.
			holder.text.setText(_categoryName[position]);
			holder.icon.setImageBitmap(mBitmap[position]);
			holder.iconArrowRight.setImageBitmap(mArrowRightBitmap);		
			
			return convertView;
		}
	
		static class ViewHolder {
			TextView text;
			ImageView icon;
			ImageView iconArrowRight;
		}		
	}
			
}
