/*
 * Shows one photo, whose path comes in the launching intent's "strPhotoFileFullName" extra, scaled
 * into a square as wide as the screen, with a one-row action list under it and a four-button
 * bottom bar. onCreate reads the path and builds the screen, sizing every view from
 * TDeviceInfo.SCREENWIDTH and SCREENHEIGHT against 480-pixel reference values. The list row starts
 * ActivityTreeCategorySelect for a result. When indices come back, StartVisualSearch resolves them
 * through TServiceInfo.m_pCatgory, encodes the frame and image geometry held by the image view
 * into a point string, and opens ActivityVisualSearchResult. The bottom buttons close the screen,
 * pick another picture (which relaunches this activity for it), share, or open help, and onDestroy
 * recycles the bitmap held in the image view's m_bmpBitmap field.
 */
package com.RaltaRo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

public class ActivityImageDetail extends  Activity{
	public LinearLayout layout;
	/**
	 * SetMainPic fills this view's image size, rectImg, rectFrame and rotation origin, and
	 * GetPointArrays later reads rectFrame, rectImg and m_iRotate back from it.
	 */
	public TImageViewEx m_ivMainPic;
	public Button m_btnReturn;
	public ImageView m_ivButton1,m_ivButton2,m_ivButton3,m_ivButton4;
	public ListView m_lvFunctionMenus;
	
	public Paint fontPaint_;
	/**
	 * Path of the photo on screen: set from the intent in onCreate, replaced by a picker result in
	 * onActivityResult, and forwarded to the search result screen.
	 */
	public String m_strPhotoFileFullName = "";
	/**
	 * Set by SetMainPic to the four corners of the decoded bitmap, clockwise from the origin; a
	 * 400x300 bitmap gives "0,0;400,0;400,300;0,300;".
	 */
	public String m_strpointsArray ="";
	
	/**
	 * Category path chosen in the three-level picker, where -1 means not chosen; the Get*No
	 * methods bounds-check each index against TServiceInfo.m_pCatgory before using it.
	 */
	public int iCatLayer1Index = -1;
	public int iCatLayer2Index = -1;
	public int iCatLayer3Index = -1;
	

	//-----------------Send Visual Search Params-------------
	public int m_InTopNum;
	/**
	 * StartVisualSearch fills these fields, and StartVisualSearchActivity copies each one into an
	 * extra whose key is the field's own name.
	 */
	public int m_InSrcType;
	public int m_InSimilarType;
	public String m_InDeviceID;
	public int m_InDeviceType = 1;
	public String m_InEmail = "";
	public int m_InSubCategoryNo;
	public int m_InProductTypeNo;
	public String m_InPointsArray;
	//-------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Expects the launching intent to carry extras; StartImageDetailActivity supplies the path
		// under this same key.
		Bundle bd = this.getIntent().getExtras();
		
		m_strPhotoFileFullName = bd.getString("strPhotoFileFullName");
		
		InitInterface();
	}
	
	private void InitInterface()//初始化控件
	{
		// Both window settings come before setContentView, which requestWindowFeature requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
        setContentView(R.layout.activityimagedetail);
        layout = (LinearLayout)this.findViewById(R.id.activityimagedetail_linearlayout);
        fontPaint_ = new Paint();
        
        ImageView imageView_TitleBar = (ImageView)this.findViewById(R.id.imageViewTitle_ImageDetail);
        // The cast holds only while the XML parent gives its children margin-capable layout
        // params; the same holds for every cast below.
        MarginLayoutParams mlp_TitleBar = (MarginLayoutParams)imageView_TitleBar.getLayoutParams(); 
        mlp_TitleBar.leftMargin = 0;
		mlp_TitleBar.rightMargin = 0;
		mlp_TitleBar.topMargin = 0;
		imageView_TitleBar.setLayoutParams(mlp_TitleBar);
		imageView_TitleBar.requestLayout();
		imageView_TitleBar.invalidate();
		
        m_btnReturn = (Button)this.findViewById(R.id.buttonReturn_ImageDetail);
		MarginLayoutParams mlp_ButtonReturn = (MarginLayoutParams)m_btnReturn.getLayoutParams();
		mlp_ButtonReturn.leftMargin = 10;
		// The negative top margin lifts the button by its own 80-pixel height, so it overlaps
		// whatever is laid out just above it.
		mlp_ButtonReturn.topMargin = -80;
		mlp_ButtonReturn.width = 100;
		mlp_ButtonReturn.height = 80;

		// On screens up to 480 wide, each reference value is scaled by SCREENWIDTH/480,
		// multiplying before dividing to keep precision; at 320 this gives left 6, top -53
		// (integer division truncates toward zero), width 66, height 53.
		if(TDeviceInfo.SCREENWIDTH <= 480)
		{
			mlp_ButtonReturn.leftMargin = TDeviceInfo.SCREENWIDTH * 10/480;
			mlp_ButtonReturn.topMargin = TDeviceInfo.SCREENWIDTH * -80/480;
			mlp_ButtonReturn.width = TDeviceInfo.SCREENWIDTH * 100/480;
			mlp_ButtonReturn.height = TDeviceInfo.SCREENWIDTH * 80/480;
		}
		m_btnReturn.setLayoutParams(mlp_ButtonReturn);
		// A fully transparent background leaves the button as an invisible hotspot that still
		// takes clicks.
		m_btnReturn.getBackground().setAlpha(0);
		m_btnReturn.requestLayout();
		m_btnReturn.invalidate();
		SetReturnClick();
		
		m_ivMainPic = (TImageViewEx)this.findViewById(R.id.imageViewMainPic_ImageDetail);
		MarginLayoutParams mlp_MainPic = (MarginLayoutParams)m_ivMainPic.getLayoutParams();
		mlp_MainPic.leftMargin = 0;
		mlp_MainPic.rightMargin = 0;
		mlp_MainPic.topMargin =0;
		// The picture area is a square SCREENWIDTH on a side in both branches; SetMainPic centres
		// the bitmap inside this square.
		mlp_MainPic.height = TDeviceInfo.SCREENWIDTH * 480/480;
		mlp_MainPic.width = TDeviceInfo.SCREENWIDTH;

		
		if(TDeviceInfo.SCREENWIDTH <= 480)
		{

			mlp_MainPic.height = TDeviceInfo.SCREENWIDTH * 480/480;
			mlp_MainPic.width = TDeviceInfo.SCREENWIDTH * 480/480;
		}
		m_ivMainPic.setBackgroundResource(R.drawable.imagedetailbackground); 
		m_ivMainPic.setLayoutParams(mlp_MainPic);
		m_ivMainPic.requestLayout();
		m_ivMainPic.invalidate();
		m_ivMainPic.setClickable(true);
		m_ivMainPic.setAlpha(255);
		// Runs once the view is found and sized, because it writes the view's geometry fields; if
		// it calls finish, the rest of the screen is still built before the activity closes.
		SetMainPic();
		
		m_lvFunctionMenus = (ListView)this.findViewById(R.id.listViewFunctionMenu_ImageDetail);
		MarginLayoutParams mlp_FunctionMenu = (MarginLayoutParams)m_lvFunctionMenus.getLayoutParams();
		mlp_FunctionMenu.leftMargin = 0;
		mlp_FunctionMenu.rightMargin = 0;
		mlp_FunctionMenu.bottomMargin = 0;
		mlp_FunctionMenu.topMargin = 50;
		mlp_FunctionMenu.height = 108;
		// On tall screens the list takes what is left after the two 80-pixel bars, the square
		// picture and the 50-pixel top margin; 540x960 gives 960-80-80-540-50 = 210.
		if(TDeviceInfo.SCREENHEIGHT > 800)
		{
			mlp_FunctionMenu.height = TDeviceInfo.SCREENHEIGHT - 80 -80 - TDeviceInfo.SCREENWIDTH -50;
		}

		
		if(TDeviceInfo.SCREENWIDTH <= 480)
		{
			// The same layout scaled by SCREENWIDTH/480 for narrow screens, which overrides the
			// values set just above.
			mlp_FunctionMenu.topMargin = TDeviceInfo.SCREENWIDTH * 50/480;
			// The float cast keeps the ratio from being truncated to 0; a 480x640 screen gives
			// 0.75, so the top margin shrinks to a fixed 10 to leave room on wide-aspect screens.
			if( ((float)TDeviceInfo.SCREENWIDTH/TDeviceInfo.SCREENHEIGHT) > 0.7 )
			{
				mlp_FunctionMenu.topMargin = 10;
			}			
			mlp_FunctionMenu.height =  TDeviceInfo.SCREENWIDTH * 108/480;
						
			if(TDeviceInfo.SCREENHEIGHT > 800)
			{
				// At 480x854 this gives 480*(854-80-80-480-50)/480 = 164.
				mlp_FunctionMenu.height = TDeviceInfo.SCREENWIDTH * (TDeviceInfo.SCREENHEIGHT - 80 -80 - TDeviceInfo.SCREENWIDTH -50)/480;
			}

		}				

		m_lvFunctionMenus.setLayoutParams(mlp_FunctionMenu);
		m_lvFunctionMenus.requestLayout();
		
		listFunctionAdapter pFunctionsAdapter = new listFunctionAdapter(this);
		// Any value other than 320 makes getView inflate the standard row layout instead of the
		// 320 variant, so this forces the standard rows on every screen.
		pFunctionsAdapter.SCREENWIDTH=480;
		m_lvFunctionMenus.setAdapter(pFunctionsAdapter);
		m_lvFunctionMenus.invalidate();
    
		ImageView imageView_MainBottomMenu = (ImageView)this.findViewById(R.id.imageViewBottomMenu_ImageDetail);
		MarginLayoutParams mlp_MainBottomMenu = (MarginLayoutParams)imageView_MainBottomMenu.getLayoutParams(); 
		mlp_MainBottomMenu.leftMargin = 0;
		mlp_MainBottomMenu.rightMargin = 0;
		mlp_MainBottomMenu.bottomMargin = 0;
		mlp_MainBottomMenu.topMargin = 2;
		mlp_MainBottomMenu.height = 80;

		// The bottom bar spans the full width on narrow screens and is held to the 480 reference
		// width on wider ones.
		if(TDeviceInfo.SCREENWIDTH <= 480)
		{
			mlp_MainBottomMenu.topMargin = TDeviceInfo.SCREENWIDTH * 2/480;
			mlp_MainBottomMenu.height = TDeviceInfo.SCREENWIDTH * 80/480;

			mlp_MainBottomMenu.width = TDeviceInfo.SCREENWIDTH;
		}
		else
		{
			mlp_MainBottomMenu.width = 480;

		}		
		
		imageView_MainBottomMenu.setLayoutParams(mlp_MainBottomMenu);
		imageView_MainBottomMenu.requestLayout();
		imageView_MainBottomMenu.invalidate();

		// Registered after setAdapter, so the listener applies to rows the adapter already
		// supplies.
		SetMainMenusClick();

		m_ivButton1 =(ImageView)this.findViewById(R.id.imageView1_ImageDetail);
		MarginLayoutParams mlp_BottomMenu1 = (MarginLayoutParams)m_ivButton1.getLayoutParams();
		// Four 106-wide buttons with 18-pixel gaps span 4*106+3*18 = 478, so this margin centres
		// the row; SCREENWIDTH 720 gives 120, and the chained margins below then give 244, 368 and
		// 492.
		mlp_BottomMenu1.leftMargin = (TDeviceInfo.SCREENWIDTH - 480)/2;
		mlp_BottomMenu1.rightMargin = 0;
		mlp_BottomMenu1.bottomMargin = 0;
		// The -80 top margin lifts each button up onto the 80-high bottom bar image laid out
		// before it.
		mlp_BottomMenu1.topMargin = -80;
		mlp_BottomMenu1.width = 106;
		mlp_BottomMenu1.height = 80;
		mlp_MainBottomMenu.width = TDeviceInfo.SCREENWIDTH;
		
		if(TDeviceInfo.SCREENWIDTH <= 480)
		{
			// Narrow screens use fixed reference positions 11, 128, 245 and 362 (117 apart),
			// scaled; at 320 the four left margins become 7, 85, 163 and 241, each button 70 wide.
			mlp_BottomMenu1.leftMargin = TDeviceInfo.SCREENWIDTH * 11/480;
			mlp_BottomMenu1.rightMargin = 0;
			mlp_BottomMenu1.bottomMargin = 0;
			mlp_BottomMenu1.topMargin = TDeviceInfo.SCREENWIDTH * -80/480;
			mlp_BottomMenu1.width = TDeviceInfo.SCREENWIDTH * 106/480;
			mlp_BottomMenu1.height = TDeviceInfo.SCREENWIDTH*80/480;
		}
		
		m_ivButton1.setLayoutParams(mlp_BottomMenu1);
		m_ivButton1.setImageResource(R.drawable.button_none);
		
		m_ivButton1.requestLayout();
		m_ivButton1.invalidate();
		
		m_ivButton2 =(ImageView)this.findViewById(R.id.imageView2_ImageDetail);
		MarginLayoutParams mlp_BottomMenu2 = (MarginLayoutParams)m_ivButton2.getLayoutParams();
		// Chained from the previous button's margin and width plus the 18-pixel gap; the
		// narrow-screen branch below replaces it.
		mlp_BottomMenu2.leftMargin = mlp_BottomMenu1.leftMargin + mlp_BottomMenu1.width + 18;
		mlp_BottomMenu2.rightMargin = 0;
		mlp_BottomMenu2.bottomMargin = 0;
		mlp_BottomMenu2.topMargin = -80;
		mlp_BottomMenu2.width = 106;
		mlp_BottomMenu2.height = 80;
		
		if(TDeviceInfo.SCREENWIDTH <= 480)
		{
			mlp_BottomMenu2.leftMargin = TDeviceInfo.SCREENWIDTH * 128/480;
			mlp_BottomMenu2.rightMargin = 0;
			mlp_BottomMenu2.bottomMargin = 0;
			mlp_BottomMenu2.topMargin = TDeviceInfo.SCREENWIDTH * -80/480;
			mlp_BottomMenu2.width = TDeviceInfo.SCREENWIDTH * 106/480;
			mlp_BottomMenu2.height = TDeviceInfo.SCREENWIDTH * 80/480;
		}
		m_ivButton2.setLayoutParams(mlp_BottomMenu2);
		m_ivButton2.setImageResource(R.drawable.button_none);
		
		m_ivButton2.requestLayout();
		m_ivButton2.invalidate();
		
		m_ivButton3 =(ImageView)this.findViewById(R.id.imageView3_ImageDetail);
		MarginLayoutParams mlp_BottomMenu3 = (MarginLayoutParams)m_ivButton3.getLayoutParams();
		mlp_BottomMenu3.leftMargin = mlp_BottomMenu2.leftMargin + mlp_BottomMenu2.width + 18;
		mlp_BottomMenu3.rightMargin = 0;
		mlp_BottomMenu3.bottomMargin = 0;
		mlp_BottomMenu3.topMargin = -80;
		mlp_BottomMenu3.width = 106;
		mlp_BottomMenu3.height = 80;
		
		if(TDeviceInfo.SCREENWIDTH <= 480)
		{
			mlp_BottomMenu3.leftMargin = TDeviceInfo.SCREENWIDTH * 245/480;
			mlp_BottomMenu3.rightMargin = 0;
			mlp_BottomMenu3.bottomMargin = 0;
			mlp_BottomMenu3.topMargin = TDeviceInfo.SCREENWIDTH * -80/480;
			mlp_BottomMenu3.width = TDeviceInfo.SCREENWIDTH * 106/480;
			mlp_BottomMenu3.height = TDeviceInfo.SCREENWIDTH * 80/480;
		}
		m_ivButton3.setLayoutParams(mlp_BottomMenu3);
		m_ivButton3.setImageResource(R.drawable.button_none);
		
		m_ivButton3.requestLayout();
		m_ivButton3.invalidate();
		
		m_ivButton4 =(ImageView)this.findViewById(R.id.imageView4_ImageDetail);
		MarginLayoutParams mlp_BottomMenu4 = (MarginLayoutParams)m_ivButton4.getLayoutParams();
		mlp_BottomMenu4.leftMargin = mlp_BottomMenu3.leftMargin + mlp_BottomMenu3.width + 18;
		mlp_BottomMenu4.rightMargin = 0;
		mlp_BottomMenu4.bottomMargin = 0;
		mlp_BottomMenu4.topMargin = -80;
		mlp_BottomMenu4.width = 106;
		mlp_BottomMenu4.height = 80;
		
		if(TDeviceInfo.SCREENWIDTH <= 480)
		{
			mlp_BottomMenu4.leftMargin = TDeviceInfo.SCREENWIDTH * 362/480;
			mlp_BottomMenu4.rightMargin = 0;
			mlp_BottomMenu4.bottomMargin = 0;
			mlp_BottomMenu4.topMargin = TDeviceInfo.SCREENWIDTH * -80/480;
			mlp_BottomMenu4.width = TDeviceInfo.SCREENWIDTH * 106/480;
			mlp_BottomMenu4.height = TDeviceInfo.SCREENWIDTH * 80/480;
		}
		m_ivButton4.setLayoutParams(mlp_BottomMenu4);
		m_ivButton4.setImageResource(R.drawable.button_none);
		
		m_ivButton4.requestLayout();
		m_ivButton4.invalidate();	

		// Runs after all four buttons are found, because it registers a listener on each of them.
		SetBottomClick();//底部菜单得单击事件处理
		

		layout.invalidate();
	}

	private void SetReturnClick()
	{
		m_btnReturn.setOnClickListener(new Button.OnClickListener(){
		public void onClick(View v)
			{
				// Closes without setting a result, so control returns to whatever started this
				// activity.
				ActivityImageDetail.this.finish();
			}
		});
	}

	private void SetMainPic()//显示主图，显示原始图片地址
	{
		File file = new File(m_strPhotoFileFullName);
		// A missing file closes the activity in the else branch, the same as an undecodable one.
		if(file.exists())
		{
			// Decodes at a power-of-two fraction of the size, so that the photo fits the
			// SCREENWIDTH square that the centring below assumes.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(m_strPhotoFileFullName, opts);
			opts.inSampleSize = 1;
			// With the bounds-only pass, outWidth and outHeight hold the full size; a 3264x2448
			// photo on a 720-wide screen doubles the sample size to 8 (3264 fits under 720*8 =
			// 5760), giving about 408x306.
			while(Math.max(opts.outWidth, opts.outHeight) > TDeviceInfo.SCREENWIDTH * opts.inSampleSize)
			{
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			Bitmap  bmpImageResized =BitmapFactory.decodeFile(m_strPhotoFileFullName, opts);
			if(bmpImageResized == null)
			{
				// not an image: nothing to show, as with no file
				finish();
				return;
			}
			m_strpointsArray = "0,0;"+ Integer.toString(bmpImageResized.getWidth()) + ",0;" + Integer.toString(bmpImageResized.getWidth()) + "," +Integer.toString(bmpImageResized.getHeight()) +";0," + Integer.toString(bmpImageResized.getHeight()) + ";"; 
			m_ivMainPic.setImageBitmapEx(bmpImageResized);	
			
			m_ivMainPic.iImageW = bmpImageResized.getWidth();
			m_ivMainPic.iImageH = bmpImageResized.getHeight();
			
			// Centres the bitmap in the SCREENWIDTH square using integer division; 720 wide with a
			// 408x306 bitmap gives left 156, top 207, right 564, bottom 513.
			m_ivMainPic.rectImg = new RectF((TDeviceInfo.SCREENWIDTH -bmpImageResized.getWidth())/2, (TDeviceInfo.SCREENWIDTH - bmpImageResized.getHeight())/2, (TDeviceInfo.SCREENWIDTH -bmpImageResized.getWidth())/2+bmpImageResized.getWidth(), (TDeviceInfo.SCREENWIDTH - bmpImageResized.getHeight())/2+ bmpImageResized.getHeight());
			// The frame starts with the image's horizontal extent, 6 pixels in from the top and 20
			// up from the bottom, so the example above gives top 213 and bottom 493; ReflashRects
			// is called only once both rectangles are set.
			m_ivMainPic.rectFrame = new RectF((TDeviceInfo.SCREENWIDTH -bmpImageResized.getWidth())/2, (TDeviceInfo.SCREENWIDTH - bmpImageResized.getHeight())/2 + 6, (TDeviceInfo.SCREENWIDTH -bmpImageResized.getWidth())/2+bmpImageResized.getWidth(), (TDeviceInfo.SCREENWIDTH - bmpImageResized.getHeight())/2+ bmpImageResized.getHeight() - 20);
			m_ivMainPic.ReflashRects();
			
			// The rotation origin starts at the image's top-left corner on screen.
			m_ivMainPic.iRotateX = m_ivMainPic.rectImg.left;
			m_ivMainPic.iRotateY = m_ivMainPic.rectImg.top;

			m_ivMainPic.iSCREENWIDTH = TDeviceInfo.SCREENWIDTH;
			m_ivMainPic.iSCREENHEIGHT = TDeviceInfo.SCREENHEIGHT;
		}
		else
		{
			finish();
		}
	}
	
	private void SetMainMenusClick()
	{
		m_lvFunctionMenus.setOnItemClickListener(new OnItemClickListener(){
		
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// FUNCTIONS has a single row, so position 0 is the only case, and it opens the
				// picker with nothing preselected.
				switch(position)
				{				
				case 0:
					StartCategorySelect(-1,-1,-1);
					break;				
				}
			}
			
		});
	}
	
	/**
	 * Row labels for the action list; their count sets getCount and the size of the adapter's icon
	 * array, so each new entry needs an icon at the same index in the adapter constructor.
	 */
	private static final String[] FUNCTIONS = {
		"  开始搜索"		
	}; 

	/**
	 * Static nested, so it keeps no reference to the activity; it takes what it needs, the
	 * inflater and the decoded icons, from the context in its constructor.
	 */
	private static class listFunctionAdapter extends BaseAdapter {
		public int SCREENWIDTH = 320;
        private LayoutInflater mInflater;
        /**
         * Row icons indexed by list position, in parallel with FUNCTIONS.
         */
        private Bitmap[] mBitmap;
        private Bitmap mArrowRightBitmap;

        public listFunctionAdapter(Context context) {
            mInflater = LayoutInflater.from(context);       
            
            mBitmap = new Bitmap[FUNCTIONS.length];           

            mBitmap[0] = BitmapFactory.decodeResource(context.getResources(),  R.drawable.vs1_takephoto);                               
              

            mArrowRightBitmap = BitmapFactory.decodeResource(context.getResources(),  R.drawable.icon_arrowright);            
        }

        
        public int getCount() {
            return FUNCTIONS.length;
        }

        
        /**
         * Returns the position itself rather than row data; nothing in the shown code reads items
         * back.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycles row views: a new row is inflated, and its child views are looked up once
            // and cached in a ViewHolder tag, while a reused row takes its holder from the tag;
            // the layout choice is fixed when the row is inflated.
            if (convertView == null) {
            	if(SCREENWIDTH == 320)
            		convertView = mInflater.inflate(R.layout.main_listview_adapter320, null);
            	else
            		convertView = mInflater.inflate(R.layout.main_listview_adapter, null);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.textViewName);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.iconArrowRight = (ImageView) convertView.findViewById(R.id.iconArrowRight);
                convertView.setTag(holder);     
                
               
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.text.setText(FUNCTIONS[position]);
            holder.icon.setImageBitmap(mBitmap[position]);  
            holder.iconArrowRight.setImageBitmap(mArrowRightBitmap);

            return convertView;
        }

        static class ViewHolder {         
            ImageView icon;
            TextView text;
            ImageView iconArrowRight;
        }          
    }


	
	/**
	 * The parameters shadow the index fields of the same name, which stay unchanged here; the
	 * picker's answer arrives in onActivityResult under ACTIVITY_CATEGORYSELECT1.
	 */
	public void StartCategorySelect(int iCatLayer1Index,int iCatLayer2Index,int iCatLayer3Index){
		Bundle bd = new Bundle();
		
		bd.putInt("iCatLayer1Index", iCatLayer1Index);
		bd.putInt("iCatLayer2Index", iCatLayer2Index);
		bd.putInt("iCatLayer3Index", iCatLayer3Index);
		Intent it = new Intent();
		it.setClass(ActivityImageDetail.this, ActivityTreeCategorySelect.class); 
		it.putExtras(bd);
		startActivityForResult(it,TServiceInfo.ACTIVITY_CATEGORYSELECT1);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{

		super.onActivityResult(requestCode, resultCode, intent);

		// Cancelled results return before the intent is touched, so the cases below run only for
		// other result codes.
		if (resultCode == RESULT_CANCELED)
			return;

		Bundle bd = intent.getExtras();
		switch (requestCode)
		{
			// ACTIVITY_CATEGORYSELECT1 comes from StartCategorySelect, ACTIVITY_PICSELECTED from both
			// picker calls.
			case TServiceInfo.ACTIVITY_CATEGORYSELECT1:
				// Bundle.getInt yields 0 for a missing key, so an absent index becomes category 0
				// rather than -1.
				iCatLayer1Index = bd.getInt("iCatLayer1Index");
				iCatLayer2Index = bd.getInt("iCatLayer2Index");
				iCatLayer3Index = bd.getInt("iCatLayer3Index");
				// If these indices do not resolve to both a subcategory and a product type,
				// StartVisualSearch reopens the picker, so the cycle repeats until a full path is
				// chosen or the picker is cancelled.
				StartVisualSearch();
				break;
			case TServiceInfo.ACTIVITY_PICSELECTED://由系统返回的请求
				Uri thisUri = intent.getData();
				m_strPhotoFileFullName = getAbsoluteImagePath(thisUri);
				// Reopens this activity for the picked image and closes the current one; a pick
				// with no path keeps this one.
				if (m_strPhotoFileFullName != null)
					StartImageDetailActivity(m_strPhotoFileFullName);
				break;
			default:
				break;
		}

		
	}
	
	/**
	 * Starts a fresh instance for the new path and finishes this one, so only one image detail
	 * screen stays on the back stack.
	 */
	private void StartImageDetailActivity(String strImageSourcePath)
	{
		Bundle bd = new Bundle();
		bd.putString("strPhotoFileFullName", strImageSourcePath);

		Intent it = new Intent();
		it.putExtras(bd);
		it.setClass(ActivityImageDetail.this, ActivityImageDetail.class); 
		startActivity(it);
		finish();
	}
	
	protected String getAbsoluteImagePath(Uri uri)
	{
		String[] proj = {MediaStore.Images.Media.DATA};
		// managedQuery ties the cursor's lifecycle to the activity, which is why the cursor is not
		// closed here.
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		// null when the provider answers no cursor or no row
		if (cursor == null || !cursor.moveToFirst())
			return null;
		// Throws IllegalArgumentException if the provider's row lacks the DATA column.
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

		return cursor.getString(column_index);
	}
	
	/**
	 * Keys match the field names; the photo path goes under "m_strPhotoFileFullName", unlike the
	 * "strPhotoFileFullName" key this activity reads for itself.
	 */
	public void StartVisualSearchActivity()
	{
		Bundle bd = new Bundle();

		bd.putInt("m_InTopNum", m_InTopNum);
		bd.putInt("m_InSrcType", m_InSrcType);
		bd.putInt("m_InSimilarType", m_InSimilarType);
		bd.putString("m_InDeviceID", m_InDeviceID);
		bd.putInt("m_InDeviceType", m_InDeviceType);
		bd.putString("m_InEmail", m_InEmail);
		bd.putInt("m_InSubCategoryNo", m_InSubCategoryNo);
		bd.putInt("m_InProductTypeNo", m_InProductTypeNo);
		bd.putString("m_InPointsArray", m_InPointsArray);

		bd.putString("m_strPhotoFileFullName", m_strPhotoFileFullName);

		Intent it = new Intent();
		it.setClass(ActivityImageDetail.this, ActivityVisualSearchResult.class); 
		it.putExtras(bd);
		startActivity(it);
	}
	
	/**
	 * Fills the search fields from TServiceInfo and TDeviceInfo and resolves the chosen category
	 * path; the frame points are encoded only after both the subcategory and the product type
	 * resolve, and otherwise the picker is reopened with no preselection.
	 */
	private void StartVisualSearch()
	{
		
		m_InTopNum = TServiceInfo.InTopNum;
		m_InSrcType = TServiceInfo.InSrcType;
		m_InSimilarType = TServiceInfo.InSimilarType;
		m_InDeviceID = TDeviceInfo.DEVICEINFO;
		m_InDeviceType = 1;
		m_InEmail = "";
		
		m_InSubCategoryNo = GetSubCategoryNo();
		m_InProductTypeNo = GetProductTypeNo();

		if( m_InSubCategoryNo < 0 || m_InProductTypeNo < 0)
		{
			StartCategorySelect(-1, -1, -1);
			return;
		}
		
		m_InPointsArray = GetPointArrays();
		
		StartVisualSearchActivity();
	}
	
	/**
	 * Resolves only the first category level, giving -1 when the index is out of range.
	 */
	private int GetCategoryNo()
	{
		if( iCatLayer1Index >=0 && iCatLayer1Index < TServiceInfo.m_pCatgory.length)
		{
			return TServiceInfo.m_pCatgory[iCatLayer1Index].categoryID;
		}
		else
			return -1;
	}
	
	private int GetSubCategoryNo()
	{
		// The && chain short-circuits left to right, so each array is indexed only after its index
		// has passed the checks before it.
		if( iCatLayer1Index >=0 && iCatLayer1Index < TServiceInfo.m_pCatgory.length && 
			iCatLayer2Index>= 0 && iCatLayer2Index < TServiceInfo.m_pCatgory[iCatLayer1Index].subCategory.length)
		{
			return TServiceInfo.m_pCatgory[iCatLayer1Index].subCategory[iCatLayer2Index].categoryID;
		}
		else
			return -1;
	}
	
	/**
	 * Needs all three levels in range; indices 2, 0 and 5 return
	 * m_pCatgory[2].subCategory[0].subCategory[5].categoryID, and any miss returns -1.
	 */
	private int GetProductTypeNo()
	{
		if( iCatLayer1Index >=0 && iCatLayer1Index < TServiceInfo.m_pCatgory.length && 
			iCatLayer2Index>= 0 && iCatLayer2Index < TServiceInfo.m_pCatgory[iCatLayer1Index].subCategory.length &&
			iCatLayer3Index>= 0 && iCatLayer3Index < TServiceInfo.m_pCatgory[iCatLayer1Index].subCategory[iCatLayer2Index].subCategory.length)
		{
			return TServiceInfo.m_pCatgory[iCatLayer1Index].subCategory[iCatLayer2Index].subCategory[iCatLayer3Index].categoryID;
		}
		else
			return -1;
	}
	
	private String GetPointArrays()
	{
		// Frame edges are made relative to the image's top-left corner, with the left and top
		// edges moved 20 further in.
		float iLeft = m_ivMainPic.rectFrame.left-m_ivMainPic.rectImg.left + 20;
		float iRight = m_ivMainPic.rectFrame.right-m_ivMainPic.rectImg.left ;
		float iTop = m_ivMainPic.rectFrame.top-m_ivMainPic.rectImg.top + 20;
		float iBottom = m_ivMainPic.rectFrame.bottom-m_ivMainPic.rectImg.top;

		// Half the image's width and height, that is, the centre in the image's own coordinates
		// rather than on screen.
		float iImgCenterX = (m_ivMainPic.rectImg.right -m_ivMainPic.rectImg.left)/2;
		float iImgCenterY = (m_ivMainPic.rectImg.bottom -m_ivMainPic.rectImg.top)/2;
		float iScaleRate = 100;
		int iRotateDegree = m_ivMainPic.m_iRotate;
		
		// Eight ';'-terminated fields: four frame corners clockwise from top-left, image size,
		// centre, scale 100 and rotation, with floats truncated by the int casts; the SetMainPic
		// example with the frame as set there gives
		// "20,26;408,26;408,286;20,286;408,306;204,153;100;0;" when the rotation is 0.
		String strPointArrays = Integer.toString((int)iLeft) + "," + Integer.toString((int)iTop) + ";" 
				+ Integer.toString((int)iRight) +"," + Integer.toString((int)iTop) +";" 
				+ Integer.toString((int)iRight) + "," +Integer.toString((int)iBottom) +";" 
				+ Integer.toString((int)iLeft) + "," + Integer.toString((int)iBottom) + ";" 
				+
				Integer.toString(m_ivMainPic.iImageW) + "," + Integer.toString(m_ivMainPic.iImageH) + ";"
				+ Integer.toString((int)iImgCenterX) + "," +  Integer.toString((int)iImgCenterY) + ";" 
				+ Integer.toString((int)iScaleRate) + ";" + Integer.toString(iRotateDegree) + ";";
		return strPointArrays;
	}
	
	public void CallSystemPicLib()
	{
		// The chosen image comes back through onActivityResult as ACTIVITY_PICSELECTED, where its
		// content URI is turned into a file path.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType("image/*");
		startActivityForResult(intent, TServiceInfo.ACTIVITY_PICSELECTED);
	}


	public void CallHistoryPic()
	{	
		// Picks from the app's own photo folder on external storage, with the same request code as
		// the system picker.
		String strDirPath = Environment.getExternalStorageDirectory().getPath() + "/" + TServiceInfo.VSFILEPATH +"/"; 
		Intent intent = new Intent(Intent.ACTION_PICK, Uri.fromFile(new File(strDirPath))); //选择本地图片。
		// setDataAndType keeps the folder URI, whereas setType on its own would clear the data set
		// by the constructor.
		intent.setDataAndType(intent.getData(), "image/*");
		startActivityForResult(intent, TServiceInfo.ACTIVITY_PICSELECTED);
	}

	public void SetBottomClick()
	{
		// Each button follows the same pattern: on press it shows its own pressed image, resets
		// the other three and acts at once, and on release it restores its idle image; returning
		// false leaves the event to the view's own touch handling.
		m_ivButton1.setOnTouchListener(new View.OnTouchListener(){  

			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() ==MotionEvent.ACTION_DOWN)
				{
					m_ivButton1.setImageResource(R.drawable.footer_01);
					m_ivButton1.invalidate();
	
					m_ivButton2.setImageResource(R.drawable.button_none);
					m_ivButton3.setImageResource(R.drawable.button_none);
					m_ivButton4.setImageResource(R.drawable.button_none);
					// Pressing the first button closes this screen straight away, without waiting
					// for the release.
					ActivityImageDetail.this.finish();
				}
				else if(event.getAction() ==MotionEvent.ACTION_UP)
				{
					m_ivButton1.setImageResource(R.drawable.button_none);
					m_ivButton1.invalidate();
				}
				return false;
			}

		});


		m_ivButton2.setOnTouchListener(new View.OnTouchListener(){  

			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() ==MotionEvent.ACTION_DOWN)
				{
					m_ivButton2.setImageResource(R.drawable.footer_02);
					m_ivButton2.invalidate();
					
					m_ivButton1.setImageResource(R.drawable.button_none);
					m_ivButton3.setImageResource(R.drawable.button_none);
					m_ivButton4.setImageResource(R.drawable.button_none);
					// Pressing the second button opens the system image picker; a pick with a path
					// replaces this screen with a new instance.
					CallSystemPicLib();
				}
				else if(event.getAction() ==MotionEvent.ACTION_UP)
				{
					m_ivButton2.setImageResource(R.drawable.button_none);
					m_ivButton2.invalidate();
				}
				return false;
			}

		});


		m_ivButton3.setOnTouchListener(new View.OnTouchListener(){  

			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() ==MotionEvent.ACTION_DOWN)
				{
					m_ivButton3.setImageResource(R.drawable.footer_03);
					m_ivButton3.invalidate();
					
					m_ivButton1.setImageResource(R.drawable.button_none);
					m_ivButton2.setImageResource(R.drawable.button_none);
					m_ivButton4.setImageResource(R.drawable.button_none);
					ShareThisApp();
				}
				else if(event.getAction() ==MotionEvent.ACTION_UP)
				{
					m_ivButton3.setImageResource(R.drawable.button_none);
					m_ivButton3.invalidate();
				}
				return false;
			}

		});


		m_ivButton4.setOnTouchListener(new View.OnTouchListener(){  

			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() ==MotionEvent.ACTION_DOWN)
				{
					m_ivButton4.setImageResource(R.drawable.footer_04);
					m_ivButton4.invalidate();
					
					m_ivButton1.setImageResource(R.drawable.button_none);
					m_ivButton3.setImageResource(R.drawable.button_none);
					m_ivButton2.setImageResource(R.drawable.button_none);
					
					Bundle bd = new Bundle();
					Intent it = new Intent();
					// The help screen is opened at index 0.
					bd.putInt("iIndex", 0);
					it.putExtras(bd);

					it.setClass(ActivityImageDetail.this, ActivityHelp.class); 
					startActivity(it);
				}
				else if(event.getAction() ==MotionEvent.ACTION_UP)
				{
					m_ivButton4.setImageResource(R.drawable.button_none);
					m_ivButton4.invalidate();
				}
				return false;
			}

		});

	}
	/**
	 * Sends plain text through a chooser, naming this activity's title via getTitle in both the
	 * message and the chooser heading.
	 */
	public void ShareThisApp()
	{
		Intent intent=new Intent(Intent.ACTION_SEND);     
		  intent.setType("text/plain");
		  intent.putExtra(Intent.EXTRA_SUBJECT, "好东西分享");
		  intent.putExtra(Intent.EXTRA_TEXT, "分享个很好很强大的《" + getTitle() +"》应用给你，下载地址是http://apps.example/d/RaltaRo.apk 可以直接下载");
		  startActivity(Intent.createChooser(intent, "和好友分享《" + getTitle() +"》"));
	}
	@Override   
	public void onDestroy()
	{	

		// Each check guards the next step: a view that was never found, no bitmap, or one already
		// recycled is skipped; the field is cleared after recycling, and all this runs before
		// super.onDestroy.
		if( m_ivMainPic!= null && m_ivMainPic.m_bmpBitmap != null && !m_ivMainPic.m_bmpBitmap.isRecycled())
		{	
			m_ivMainPic.m_bmpBitmap.recycle();
			m_ivMainPic.m_bmpBitmap = null;
		}

		layout = null;
		fontPaint_ = null;
		
		super.onDestroy();
	}	
}
