/*
 * Builds a full-screen start screen with a title image, a main picture, a four-row function list
 * and four bottom image buttons, all sized and placed in code from TDeviceInfo screen dimensions.
 * List taps and bottom-button presses start other screens: a capture screen, the system image
 * picker, a history screen, a share chooser, a help screen, or a companion package. That package
 * is launched when installed; otherwise it is downloaded on a worker thread and handed to the
 * installer. Picked images come back through onActivityResult, which turns the content Uri into a
 * file path and opens ActivityImageDetail with it. InitInterface must run first, because every
 * listener and later method reads the view fields it fills.
 */
package com.RaltaRo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RaltaRoMain extends Activity {
        
        /**
         * Root layout, invalidated once at the end of InitInterface after all its children have
         * new layout parameters.
         */
        public LinearLayout layout;
        
        public ImageView m_ivMainPic;
        public ListView  m_lvFunctionMenus;
        
        /**
         * Bottom buttons. Each touch handler swaps in its own highlight image and resets the other
         * three, so all four fields must be set before SetBottomClick runs.
         */
        public ImageView m_ivButton1;
        public ImageView m_ivButton2;
        public ImageView m_ivButton3;
        public ImageView m_ivButton4;
        
        public Paint fontPaint_;
        /**
         * Row labels indexed by list position. The adapter's bitmap array and the switch in
         * SetMainMenusClick use the same 0..3 order, so adding or reordering an entry means
         * changing all three.
         */
        private static final String[] FUNCTIONS = new String[] { 
        	"  拍照搜", "  上传图片搜索", "  收藏夹",
        	"  时尚画报"
        };
        
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            InitInterface();
        }
        
        private void InitInterface()
        {
        	//取消标题栏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// requestWindowFeature must be called before setContentView, or the framework throws.
			// The fullscreen flag set just above only hides the status bar.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.mobilevisualsearchmain);
			
			layout = (LinearLayout)findViewById(R.id.mobilevisualsearchmain_linearlayout);
			
			fontPaint_ = new Paint();
			Log.i("RaltaRoMain","OK");
		    
		    //主界面图片 主题
        	final ImageView imageView_TitleBar = (ImageView)findViewById(R.id.imageViewMainTitle);
			// Margins are zeroed in code so the title image sits flush with the screen edges,
			// whatever the layout file declares.
			final MarginLayoutParams mlp_TitleBar  =  (MarginLayoutParams) imageView_TitleBar.getLayoutParams();
			mlp_TitleBar.leftMargin = 0;
			mlp_TitleBar.rightMargin = 0;
			mlp_TitleBar.topMargin = 0;
        	imageView_TitleBar.setLayoutParams(mlp_TitleBar);
        	imageView_TitleBar.setImageResource(R.drawable.main_titlebar);
        	
			imageView_TitleBar.requestLayout();
			imageView_TitleBar.invalidate();
			
			m_ivMainPic = (ImageView)findViewById(R.id.imageViewMainMainPic);
			final MarginLayoutParams mlp_MainPic = (MarginLayoutParams) m_ivMainPic.getLayoutParams();
			mlp_MainPic.leftMargin = 0;
			mlp_MainPic.rightMargin = 0;
			mlp_MainPic.topMargin = 0;
			m_ivMainPic.setImageResource(R.drawable.main_pic);
			m_ivMainPic.setLayoutParams(mlp_MainPic);
     	    m_ivMainPic.requestLayout();
     	    m_ivMainPic.invalidate();
			SetMainPicClick();
				
			m_lvFunctionMenus = (ListView)findViewById(R.id.listViewMainFunctionMenu);
			final MarginLayoutParams mlp_FunctionMenu = (MarginLayoutParams) m_lvFunctionMenus.getLayoutParams();
			
			mlp_FunctionMenu.leftMargin = 0;
			mlp_FunctionMenu.rightMargin = 0;
			mlp_FunctionMenu.bottomMargin = 0;
			mlp_FunctionMenu.topMargin = 2;
			// The list takes the height left under the parts above it: 496 pixels on wider
			// screens, scaled by width/480 on screens up to 480 wide. At 320x480 this gives 480 -
			// 320*496/480 = 480 - 330 = 150 pixels, since integer division truncates.
			mlp_FunctionMenu.height = TDeviceInfo.SCREENHEIGHT-496;
			if(TDeviceInfo.SCREENWIDTH<=480)
			{
			   mlp_FunctionMenu.height = TDeviceInfo.SCREENHEIGHT-TDeviceInfo.SCREENWIDTH*496/480;
			}
			
			
			m_lvFunctionMenus.setLayoutParams(mlp_FunctionMenu);
			m_lvFunctionMenus.requestLayout();
			//ADAPTER 是数据
			final listFunctionAdapter pFunctionsAdapter=new listFunctionAdapter(this);
			// getView picks its row layout from this value. Because it is 480 and not 320, the
			// main_listview_adapter layout is always inflated.
			pFunctionsAdapter.SCREENWIDTH=480;
			m_lvFunctionMenus.setAdapter(pFunctionsAdapter);
			m_lvFunctionMenus.invalidate();

			//主界面底部背景
			final ImageView imageView_MainBottomMenu = (ImageView)findViewById(R.id.imageViewMainBottomMenu);
			final MarginLayoutParams mlp_MainBottomMenu  =  (MarginLayoutParams) imageView_MainBottomMenu.getLayoutParams();
			
			mlp_MainBottomMenu.leftMargin = 0;
			mlp_MainBottomMenu.rightMargin = 0;
			mlp_MainBottomMenu.bottomMargin = 0;
			mlp_MainBottomMenu.topMargin = 6;
			
			// The bottom background spans the full screen width, and the four buttons below are
			// pulled up over that strip by negative top margins.
			mlp_MainBottomMenu.width = TDeviceInfo.SCREENWIDTH;
			imageView_MainBottomMenu.setLayoutParams(mlp_MainBottomMenu);
			imageView_MainBottomMenu.setImageResource(R.drawable.bottom_none);
			imageView_MainBottomMenu.requestLayout();
			imageView_MainBottomMenu.invalidate();
			//功能菜单的点击事件
			SetMainMenusClick();
			//底部4个菜单
			
			m_ivButton1 = (ImageView)findViewById(R.id.imageView1);
			final MarginLayoutParams mlp_BottomMenu1 = (MarginLayoutParams)m_ivButton1.getLayoutParams();
			// Above 480 pixels wide, the buttons keep a fixed 106x80 size and this margin centres
			// a 480-wide strip. At width 720 it is 120, and buttons 2..4 follow at 244, 368 and
			// 492, each being the previous left plus its width plus an 18 pixel gap.
			mlp_BottomMenu1.leftMargin = (TDeviceInfo.SCREENWIDTH-480)/2;
			mlp_BottomMenu1.rightMargin = 0;
			mlp_BottomMenu1.bottomMargin = 0;
			// A negative top margin equal to the button height shifts it up by its own height, so
			// it overlaps the view laid out before it.
			mlp_BottomMenu1.topMargin = -80;
			
			mlp_BottomMenu1.width = 106;
			mlp_BottomMenu1.height = 80;
			//动态修改底部坐标
			if(TDeviceInfo.SCREENWIDTH<=480)
			{
			  // Up to 480 wide, every value is scaled by width/480 with truncating integer math.
			  // At 320 wide this gives left 11 (fixed), top -53, width 70 and height 53.
			  mlp_BottomMenu1.leftMargin = 11;
			  mlp_BottomMenu1.topMargin = TDeviceInfo.SCREENWIDTH*-80/480;
			  mlp_BottomMenu1.width = TDeviceInfo.SCREENWIDTH*106/480;
			  mlp_BottomMenu1.height = TDeviceInfo.SCREENWIDTH*80/480;
			}
			m_ivButton1.setLayoutParams(mlp_BottomMenu1);
			m_ivButton1.setImageResource(R.drawable.footer_01);
			m_ivButton1.requestLayout();
			m_ivButton1.invalidate();

			m_ivButton2 = (ImageView)findViewById(R.id.imageView2);
			final MarginLayoutParams mlp_BottomMenu2 = (MarginLayoutParams)m_ivButton2.getLayoutParams();
			
			mlp_BottomMenu2.rightMargin = 0;
			mlp_BottomMenu2.bottomMargin = 0;
			// This chained position is kept only on screens wider than 480. The branch below
			// replaces it with a scaled absolute value.
			mlp_BottomMenu2.leftMargin = mlp_BottomMenu1.leftMargin+mlp_BottomMenu1.width+18;
			mlp_BottomMenu2.topMargin = -80;
			mlp_BottomMenu2.width = 106;
			mlp_BottomMenu2.height = 80;
			
			//动态修改底部坐标
			if(TDeviceInfo.SCREENWIDTH<=480)
			{
				// Slot position 128 on the 480-pixel design, scaled: at 320 wide it becomes 85.
				// Slots 3 and 4 use 245 and 362, which become 163 and 241.
				mlp_BottomMenu2.leftMargin = TDeviceInfo.SCREENWIDTH*128/480;
				mlp_BottomMenu2.topMargin = TDeviceInfo.SCREENWIDTH*-80/480;
				mlp_BottomMenu2.width = TDeviceInfo.SCREENWIDTH*106/480;
				mlp_BottomMenu2.height = TDeviceInfo.SCREENWIDTH*80/480;
			}
			m_ivButton2.setLayoutParams(mlp_BottomMenu2);
			m_ivButton2.setImageResource(R.drawable.button_none);
			m_ivButton2.requestLayout();
			m_ivButton2.invalidate();
			
			m_ivButton3 = (ImageView)findViewById(R.id.imageView3);
			final MarginLayoutParams mlp_BottomMenu3 = (MarginLayoutParams)m_ivButton3.getLayoutParams();
			mlp_BottomMenu3.rightMargin = 0;
			mlp_BottomMenu3.bottomMargin = 0;
			mlp_BottomMenu3.leftMargin = mlp_BottomMenu2.leftMargin+mlp_BottomMenu2.width+18;
			mlp_BottomMenu3.topMargin = -80;
			mlp_BottomMenu3.width = 106;
			mlp_BottomMenu3.height = 80;
			
			//动态修改底部坐标
			if(TDeviceInfo.SCREENWIDTH<=480)
			{
				mlp_BottomMenu3.leftMargin = TDeviceInfo.SCREENWIDTH*245/480;
				mlp_BottomMenu3.topMargin = TDeviceInfo.SCREENWIDTH*-80/480;
				mlp_BottomMenu3.width = TDeviceInfo.SCREENWIDTH*106/480;
				mlp_BottomMenu3.height = TDeviceInfo.SCREENWIDTH*80/480;
			}
			m_ivButton3.setLayoutParams(mlp_BottomMenu3);
			m_ivButton3.setImageResource(R.drawable.button_none);
			m_ivButton3.requestLayout();
			m_ivButton3.invalidate();
			
			m_ivButton4 = (ImageView)findViewById(R.id.imageView4);
			final MarginLayoutParams mlp_BottomMenu4 = (MarginLayoutParams)m_ivButton4.getLayoutParams();
			
			mlp_BottomMenu4.rightMargin = 0;
			mlp_BottomMenu4.bottomMargin = 0;
			mlp_BottomMenu4.leftMargin = mlp_BottomMenu3.leftMargin+mlp_BottomMenu3.width+18;
			mlp_BottomMenu4.topMargin = -80;
			mlp_BottomMenu4.width = 106;
			mlp_BottomMenu4.height = 80;
			
			//动态修改底部坐标
			if(TDeviceInfo.SCREENWIDTH<=480)
			{
				mlp_BottomMenu4.leftMargin =TDeviceInfo.SCREENWIDTH*362/480;
				mlp_BottomMenu4.topMargin = TDeviceInfo.SCREENWIDTH*-80/480;
				mlp_BottomMenu4.width = TDeviceInfo.SCREENWIDTH*106/480;
				mlp_BottomMenu4.height = TDeviceInfo.SCREENWIDTH*80/480;
			}
			m_ivButton4.setLayoutParams(mlp_BottomMenu4);
			m_ivButton4.setImageResource(R.drawable.button_none);
			m_ivButton4.requestLayout();
			m_ivButton4.invalidate();
			//监视事件
			SetBottomClick();
			// Redraws the root once after every child has received its new parameters.
			layout.invalidate();
        }
        
        private void SetMainPicClick()
        {
        }
        
        public void CallSystemPicLib()
        {
        	// ACTION_PICK with no data and an image MIME type lets the user choose from any image
        	// provider. The result returns to onActivityResult under ACTIVITY_PICSELECTED.
        	Intent intent = new Intent(Intent.ACTION_PICK, null); 
        	intent.setType("image/*");   
        	startActivityForResult(intent, TServiceInfo.ACTIVITY_PICSELECTED);
        }
        
        public void CallHistoryPic()
        {
        	String strDirPath =Environment.getExternalStorageDirectory().getPath() + "/" + TServiceInfo.VSFILEPATH;
        	Intent intent = new Intent(Intent.ACTION_PICK,Uri.fromFile(new File(strDirPath))); 
        	// setDataAndType is used because setType alone would clear the directory Uri passed to
        	// the constructor. The result shares the ACTIVITY_PICSELECTED request code with
        	// CallSystemPicLib, so both follow the same handling path.
        	intent.setDataAndType(intent.getData(), "image/*");
        	startActivityForResult(intent, TServiceInfo.ACTIVITY_PICSELECTED);
        }
        
      //url转path 
    	protected String getAbsoluteImagePath(Uri uri) 
    	{ 
    		// Asks the media provider for the DATA column, which is the file path behind a content
    		// Uri. managedQuery ties the cursor to this activity's lifecycle.
    		String[] proj ={ MediaStore.Images.Media.DATA }; 
    		Cursor cursor = managedQuery( uri, proj, null,null, null ); 
    		// null when the provider answers no cursor or no row
    		if (cursor == null || !cursor.moveToFirst())
    			return null;
    		// getColumnIndexOrThrow throws IllegalArgumentException if the provider does not
    		// expose the DATA column.
    		int column_index =cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA ); 
    		return cursor.getString(column_index); 
    	} 
    	
    	private void StartImageDetailActivity(String strImageSourcePath)
    	{
    		// Passes the image path to ActivityImageDetail in an extras Bundle under the key
    		// strPhotoFileFullName.
    		Bundle bd = new Bundle();
			bd.putString("strPhotoFileFullName",strImageSourcePath);
			Intent it=new Intent();
			it.putExtras(bd);
			it.setClass(RaltaRoMain.this, ActivityImageDetail.class);
			startActivity(it);
    	}
    	
    	private void StartSurfaceViewDrawActivity(String strImageSourcePath)
    	{
    		// Does the same as StartImageDetailActivity: it opens ActivityImageDetail with the
    		// path under strPhotoFileFullName.
    		Bundle bd = new Bundle();
			bd.putString("strPhotoFileFullName",strImageSourcePath);
			Intent it=new Intent();
			it.putExtras(bd);
			it.setClass(RaltaRoMain.this, ActivityImageDetail.class);
			startActivity(it);
    	}

		/**
		 * m_strPhotoFileName is joined to the external storage path and TServiceInfo.VSFILEPATH to
		 * form m_strPhotoFileFullName when a camera result arrives.
		 */
		public String m_strPhotoFileName;
		public String m_strPhotoFileFullName;
		
        //捕捉从其他activity返回的数据
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			// A cancelled result does nothing. Any other result code is dispatched by request
			// code, and unknown codes fall through the switch without effect.
			if(resultCode == RESULT_CANCELED) {
			} else {
					switch(requestCode) {
							case TServiceInfo.ACTIVITY_CAMERA://拍照
									// On a camera result, the expected photo path is stored in the
									// field and ActivityImageDetail is opened without extras.
									m_strPhotoFileFullName = Environment.getExternalStorageDirectory().getPath() + "/" + TServiceInfo.VSFILEPATH + "/" + m_strPhotoFileName;
									
									Intent it = new Intent();
									it.setClass(RaltaRoMain.this, ActivityImageDetail.class);
									startActivity(it);
							break;
							case TServiceInfo.ACTIVITY_PICSELECTED://从系统文件
								// On a picker result, the returned Uri is resolved to a file path.
								// The detail screen opens only when the query yields a row, so a
								// null path leaves this screen unchanged.
								Uri thisUri= data.getData();
								m_strPhotoFileFullName= getAbsoluteImagePath(thisUri);
								
								if (m_strPhotoFileFullName != null)
									StartImageDetailActivity(m_strPhotoFileFullName);
							break;
							
					}
			}
		}
		
		 /* 功能菜单的点击事件 */ 
        private void SetMainMenusClick()
        {
        	m_lvFunctionMenus.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position follows the FUNCTIONS order: 0 opens the capture screen, 1 the system
				// image picker, 2 the history screen and 3 the companion package.
				switch( position )
        		{
        		    case 0://拍照
        			   {
        				   Intent it=new Intent();
				  		   it.setClass(RaltaRoMain.this, ActivityCapture.class);
				  		   startActivity(it);
        			       Log.i("拍照搜索", "is running");
        			   }
        			break;
        			case 1:// 上传图片搜索
        			  {
        				   CallSystemPicLib();
			       		   Log.i("上传图片搜索", "is running");
        			  }
        			break;
        			case 2:
        				{
        					// 收藏夹
        					Intent itHistory = new Intent();
        					itHistory.setClass(RaltaRoMain.this, ActivitySearchHistory.class);
        			  		startActivity(itHistory);
        				}
        			break;
        			case 3:
        				{
        					// 时尚画报
        					StartDressBooks();
        				}
        			break;
        		}
			}
			});
        }
        
        public String strDressBooksPackageName = "com.MobileDressBooks";
        public String m_strDressBookAPKFileName = "MobileDressBooks.apk";
        public String strDressBooksPackageURL = "http://downloads.example//d/MobileDressBooks.apk";
        public void StartDressBooks()
        {
        	ApplicationInfo appInfo=null;
			PackageManager packageManager = getPackageManager();
			try {
				// getApplicationInfo throws NameNotFoundException when the package is absent, and
				// that case is mapped to null. Exactly one of the two branches below then runs.
				appInfo=packageManager.getApplicationInfo(strDressBooksPackageName,0);
			} catch (NameNotFoundException e) {
				appInfo = null;
				e.printStackTrace();
			}
			if( appInfo == null ){
				Dialog dialog = new AlertDialog.Builder(RaltaRoMain.this)
				.setTitle("温馨提示")
				.setMessage("您的系统还没安装《时尚画报》，现在安装吗？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The progress dialog must be created before downFile is called, because
						// downFile shows it first and the worker thread later dismisses it.
						pProgressDressBookBar =new ProgressDialog(RaltaRoMain.this);
						pProgressDressBookBar.setTitle("正在下载《时尚画报》");         
						pProgressDressBookBar.setMessage(" 请稍候...");  
						pProgressDressBookBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						downFile(strDressBooksPackageURL);
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{ }
				})
				.create();// 创建
				dialog.show();
			}
			
			if( appInfo != null ){
				Intent intent =packageManager.getLaunchIntentForPackage(strDressBooksPackageName);
        		startActivity(intent);
			}
        }
        
        //下载函数传进下载的url
        public ProgressDialog pProgressDressBookBar; 
        /**
         * Shows the spinner on the calling thread, then on a new thread streams the HTTP body into
         * m_strDressBookAPKFileName at the root of external storage. FileOutputStream truncates
         * any earlier file of that name.
         */
        void downFile(final String url){
        	
        	pProgressDressBookBar.show();
            new Thread(){
                public void run(){
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(url);
                    HttpResponse response;
                    try {
                        response = client.execute(get);
                        HttpEntity entity = response.getEntity();
                        InputStream is = entity.getContent();
                        FileOutputStream fileOutputStream = null;
                        if (is != null) {

                            // 创建指定路径的文件
                            File file = new File(
                                    Environment
                                            .getExternalStorageDirectory(), m_strDressBookAPKFileName);
                            fileOutputStream = new FileOutputStream(file);
                            // Copies in 1 KB chunks. read returns -1 at end of stream, and only
                            // the count actually read is written, so a short final chunk is not
                            // padded.
                            byte[] buf = new byte[1024];
                            int ch = -1;
                            // 将输入流copy到输出流上
                            while ((ch = is.read(buf)) != -1) {                           
                                fileOutputStream.write(buf, 0, ch);
                            }
                           
                        }
                        fileOutputStream.flush();
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        
                        File file = new File(
                                Environment
                                        .getExternalStorageDirectory(), m_strDressBookAPKFileName);
                        // A file of 500*1024 = 512000 bytes or less is treated as a failed
                        // download and the installer is not started. For example, a 300 KB error
                        // page stays on disk but is ignored.
                        if( file.length()>500*1024 )
                        {
                            down(); 
                        }
                    } catch (ClientProtocolException e) {
                        e.printStackTrace(); 
                    } catch (IOException e) {
                        e.printStackTrace(); 
                    } finally {
                        // on a failed or too small download too (dismiss may be called from any thread)
                        pProgressDressBookBar.dismiss();
                    }
                }
            }.start();
        }
                  
            /**
             * Created when the activity is constructed, so it posts to the main thread's looper.
             * down() uses it to leave the download thread before touching the UI.
             */
            private Handler handler = new Handler();
             
            //用来调用更新UI的内容 
            void down() {          
                // Runs on the main thread: cancels the spinner and starts the installer. It is
                // reached only after a download larger than 512000 bytes.
                handler.post(new Runnable() {  
                    public void run() {              
                    	pProgressDressBookBar.cancel();
                    	SetupDressBook();
                    }  
                });  
            } 
                  
            void SetupDressBook(){
                // ACTION_VIEW with the package-archive MIME type sends the file to the system
                // package installer. The path must match the one downFile wrote.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String strPathUri= "file://" + Environment.getExternalStorageDirectory() + "/" +m_strDressBookAPKFileName;
                
                intent.setDataAndType(Uri.parse(strPathUri), "application/vnd.android.package-archive");
                startActivity(intent);
            }
            
        public void ShareThisApp()
        {
			//分享功能
			Intent intent=new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "好东西分享");
			intent.putExtra(Intent.EXTRA_TEXT, "分享个很好很强大的《"+getTitle()+"》应用给你，下载地址是http://downloads.example/d/RaltaRo.apk 可以直接下载");
			startActivity(Intent.createChooser(intent, "和好友分享《"+getTitle()+"》"));
        }
        
        public void SetBottomClick()
        {	
        	// Every button handler follows one pattern. On ACTION_DOWN it shows its own footer
        	// image, resets the other three to button_none and runs its action; on ACTION_UP it
        	// resets itself. Returning false leaves the event unconsumed, so the view's own touch
        	// handling still runs.
        	m_ivButton1.setOnTouchListener(new OnTouchListener() {  
	        	@Override  
		        public boolean onTouch(View v, MotionEvent event) {  
		            if (event.getAction() == MotionEvent.ACTION_DOWN)
		            {  
		            	// Button 1 only changes images and starts nothing.
		            	m_ivButton1.setImageResource(R.drawable.footer_01);
		            	m_ivButton1.invalidate();
		            	m_ivButton2.setImageResource(R.drawable.button_none);
		            	m_ivButton3.setImageResource(R.drawable.button_none);
		            	m_ivButton4.setImageResource(R.drawable.button_none);
		            }else if (event.getAction() == MotionEvent.ACTION_UP) {
		            	m_ivButton1.setImageResource(R.drawable.button_none);  
		            	m_ivButton1.invalidate();
		            } else if (event.getAction() == MotionEvent.ACTION_MOVE){
		            } 
		            return false;
		        }
    		});
	        
	        m_ivButton2.setOnTouchListener(new OnTouchListener() {  
	        	@Override  
		        public boolean onTouch(View v, MotionEvent event) {  
		            if (event.getAction() == MotionEvent.ACTION_DOWN)
		            {  
		            	m_ivButton2.setImageResource(R.drawable.footer_02);
		            	m_ivButton2.invalidate();
		            	m_ivButton1.setImageResource(R.drawable.button_none);
		            	m_ivButton3.setImageResource(R.drawable.button_none);
		            	m_ivButton4.setImageResource(R.drawable.button_none);
		            	// The picker opens on the press itself, not on release.
		            	CallSystemPicLib();
		            }else if (event.getAction() == MotionEvent.ACTION_UP) {
		            	m_ivButton2.setImageResource(R.drawable.button_none);  
		            	m_ivButton2.invalidate();
		            } else if (event.getAction() == MotionEvent.ACTION_MOVE){
		            } 
		            return false;
		        }
    		});
 
	        m_ivButton3.setOnTouchListener(new OnTouchListener() {  
	        	@Override  
		        public boolean onTouch(View v, MotionEvent event) {  
		            if (event.getAction() == MotionEvent.ACTION_DOWN)
		            {  
		            	// Button 3 opens the share chooser on press.
		            	m_ivButton3.setImageResource(R.drawable.footer_03);
		            	m_ivButton3.invalidate();
		            	m_ivButton1.setImageResource(R.drawable.button_none);
		            	m_ivButton2.setImageResource(R.drawable.button_none);
		            	m_ivButton4.setImageResource(R.drawable.button_none);
		            	//分享功能
		            	ShareThisApp();
		            }else if (event.getAction() == MotionEvent.ACTION_UP) {
		            	m_ivButton3.setImageResource(R.drawable.button_none);  
		            	m_ivButton3.invalidate();
		            } else if (event.getAction() == MotionEvent.ACTION_MOVE){
		            } 
		            return false;
		        }
    		});
	        
	        m_ivButton4.setOnTouchListener(new OnTouchListener() {  
	        	@Override  
		        public boolean onTouch(View v, MotionEvent event) {  
		            if (event.getAction() == MotionEvent.ACTION_DOWN)
		            {  
		            	m_ivButton4.setImageResource(R.drawable.footer_04);
		            	m_ivButton4.invalidate();
		            	m_ivButton1.setImageResource(R.drawable.button_none);
		            	m_ivButton3.setImageResource(R.drawable.button_none);
		            	m_ivButton2.setImageResource(R.drawable.button_none);
		            	
		            	Bundle bd = new Bundle();
	        			Intent it=new Intent();
	        			// The help screen is opened with iIndex set to 0.
	        			bd.putInt("iIndex", 0);
	        			it.putExtras(bd);

		            	it.setClass(RaltaRoMain.this, ActivityHelp.class);
		            	startActivity(it);
		            }else if (event.getAction() == MotionEvent.ACTION_UP) {
		            	m_ivButton4.setImageResource(R.drawable.button_none);  
		            	m_ivButton4.invalidate();
		            } else if (event.getAction() == MotionEvent.ACTION_MOVE){
		            } 
		            return false;
		        }
    		});
    		
    		
        }
        
        // 适配器 加载图片 设置icon
        private class listFunctionAdapter extends BaseAdapter {
			/**
			 * getView reads this value: exactly 320 inflates the 320 row layout, and any other
			 * value inflates the default one. InitInterface sets it to 480.
			 */
			public int SCREENWIDTH=320;
			private LayoutInflater mInflater;
			/**
			 * Icons are decoded once in the constructor and indexed by list position, so the
			 * array's length and order must match FUNCTIONS.
			 */
			private Bitmap[] mBitmap;
			private Bitmap mArrowRightBitmap;

			public listFunctionAdapter(Context context) {
				mInflater = LayoutInflater.from(context);
		
				// 读取图片，实现时可以采用异步方式读取
				mBitmap = new Bitmap[FUNCTIONS.length];
				mBitmap[0] = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.vs1_takephoto);
				mBitmap[1] = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.vs2_localfile);
				// Indices 2 and 3 load the history and books icons, matching rows 2 and 3 of
				// FUNCTIONS and the click switch.
				mBitmap[2] = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.vs4_history);
				mBitmap[3] = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.vs3_books);
			
				mArrowRightBitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon_arrowright);
			}

			@Override
			public int getCount() {
				return FUNCTIONS.length;
			}

			@Override
			public Object getItem(int position) {
				// The item is the boxed position, since the rows carry no other data object.
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				
				// Recycles rows. A view is inflated, and its children cached in a ViewHolder tag,
				// only when the list offers no convertView; reused rows just receive new text and
				// images.
				if (convertView == null) {
					if(SCREENWIDTH == 320)
					  convertView = mInflater.inflate(R.layout.main_listview_adapter320, null);
					else
					  convertView = mInflater.inflate(R.layout.main_listview_adapter, null);
					holder = new ViewHolder();
					holder.text = (TextView) convertView.findViewById(R.id.textViewName);
					holder.icon = (ImageView) convertView.findViewById(R.id.icon);
					holder.iconArrowRight = (ImageView) convertView
							.findViewById(R.id.iconArrowRight);
					// 文字不获取焦点，以免影响列表项的点击
					holder.text.setFocusable(false);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				
				}

				holder.text.setText(FUNCTIONS[position]);
				holder.icon.setImageBitmap(mBitmap[position]);
				holder.iconArrowRight.setImageBitmap(mArrowRightBitmap);
				return convertView;
			}

			/**
			 * Holds the child views of one row, stored as the row's tag so findViewById runs once
			 * per inflated row.
			 */
			class ViewHolder {
				TextView text;
				ImageView icon;
				ImageView iconArrowRight;
			}
        }
        
       
}
