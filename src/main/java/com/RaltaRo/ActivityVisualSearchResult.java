/*
 * Shows the products that a photo-based visual search returns, in a grid of thumbnails with
 * prices. onCreate reads the search parameters from the Intent extras, builds the screen, and
 * starts a worker thread. That thread posts a signed SOAP request carrying the photo, then
 * downloads and shrinks each result image. It hands each product to the UI thread through the
 * Handler, which adds it to m_pSimilarProducts and refreshes the grid adapter. Tapping a product
 * opens ActivityFindSimilarResult with the same parameters, and onDestroy recycles the downloaded
 * bitmaps.
 */
package com.RaltaRo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ActivityVisualSearchResult extends Activity implements OnItemClickListener, OnScrollListener{
	
	public GridView m_gv;
	
	public int m_InDeviceType = 1;
	public String m_InEmail = "";
	public int m_InSrcType, m_InSimilarType;
	public String m_InDeviceID;
	public int m_InSubCategoryNo;
	public int m_InProductTypeNo;
	public String m_InPointsArray;
	public String m_strPhotoFileFullName="";
	public int m_InTopNum;
	
	public Paint fontPaint_;
	public LinearLayout layout;

	
	public static String strNameSpace = "http://www.visualsearch.example/cellphoneservicev2/";
	public static String strASMX = "http://ws.visualsearch.example/EcommerceWebService/CellPhoneServiceV2.asmx";


	public ImageListAdapter m_adapter;       //Adapter
	public ProgressDialog m_ProgressDialog_VS;
	
	public List<TProduct> m_pSimilarProducts;
	
	public Button m_btnReturn;

	/**
	 * Scaled in InitInterface so that its longer side equals a third of the screen width; unlike
	 * downloaded images it can be enlarged.
	 */
	public Bitmap m_bmpBackground = null;     //Default image scaled to a third of the screen width
	public Bitmap m_bmpBackgroundNULL = null; //Image shown in grid cells that have no product
	/**
	 * Filled by getView with every cell view it binds, so onDestroy can clear each view's
	 * m_bDrawable flag; entries are added on every bind, so the list can hold the same view more
	 * than once.
	 */
	public List<TImageViewProductDetail> m_GView = null;
	public List<TextView> m_GViewPrice = null;
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {

	  super.onCreate(savedInstanceState);
	  
	  // Parameters must be read before the search starts, because PostSearchRequest uses them.
	  InitParams();
	  InitInterface();

	  this.AppVisualSearch(); 
	  
	 }
	 
	 @Override
	 public void onDestroy() {

		 super.onDestroy();

		 //在Destroy时，停止绘制所有图片并释放已加载的位图
		 
		 int i;
		 
		 // Each tracked view is flagged first, and only then are the product bitmaps recycled, so
		 // the views are told before their bitmaps are freed.
		 if (m_GView != null){
			 for (i=0;i<m_GView.size();i++){
				 try{
					 TImageViewProductDetail v = m_GView.get(i);
					 if (v != null)
					 {
						 v.m_bDrawable = false;
					 }
				 }
				 catch(Exception e){
					 
				 }
			 }
		 }
		for (i=0;i<m_pSimilarProducts.size();i++)
		{
			try{
				TProduct pProduct = m_pSimilarProducts.get(i);
				if (pProduct != null)
				{
					if (pProduct.bmp != null && !pProduct.bmp.isRecycled()){
						pProduct.bmp.recycle();
						pProduct.bmp = null;
					}
				}
			}
			catch(java.lang.IndexOutOfBoundsException e)
			{
				
			}
		}
 }
	 
	private void InitParams()
	{
		
		Bundle bundle = this.getIntent().getExtras();
		// A missing int key gives 0 and a missing string key gives null; m_InSimilarType falls
		// back to its own current value.
		m_InTopNum = bundle.getInt("m_InTopNum");
		m_InSrcType = bundle.getInt("m_InSrcType");
		m_InSimilarType = bundle.getInt("m_InSimilarType", m_InSimilarType);
		m_InDeviceID = bundle.getString("m_InDeviceID");
		m_InDeviceType = bundle.getInt("m_InDeviceType");
		m_InEmail = bundle.getString("m_InEmail");
		m_InSubCategoryNo = bundle.getInt("m_InSubCategoryNo");		
		m_InProductTypeNo = bundle.getInt("m_InProductTypeNo");
		m_InPointsArray = bundle.getString("m_InPointsArray");
		m_strPhotoFileFullName = bundle.getString("m_strPhotoFileFullName");
		

	}
	 
	protected void InitInterface()
	 {
		 
		this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		// Android only accepts requestWindowFeature before any content is set, so this must stay
		// ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activityvisualsearchresult);
		layout = (LinearLayout)findViewById(R.id.activityvisualsearch_linearlayout);
		

		
		fontPaint_ = new Paint();
		
		
		ImageView imageView_TitleBar = (ImageView)findViewById(R.id.imageViewTitle_ImageDetail);
		ViewGroup.MarginLayoutParams mlp_TitleBar = (ViewGroup.MarginLayoutParams)imageView_TitleBar.getLayoutParams();

		mlp_TitleBar.leftMargin = 0;
		mlp_TitleBar.rightMargin = 0;
		mlp_TitleBar.topMargin = 0;
		imageView_TitleBar.setLayoutParams(mlp_TitleBar);
		imageView_TitleBar.requestLayout();
		imageView_TitleBar.invalidate();	
		
		m_btnReturn = (Button)findViewById(R.id.buttonReturn_VisualSearchResult);
		ViewGroup.MarginLayoutParams mlp_ButtonReturn = (ViewGroup.MarginLayoutParams)m_btnReturn.getLayoutParams();

		// Sizes are scaled from a 480-pixel-wide design, so on a 720-pixel screen the button is
		// 150 by 120 with a left margin of 15. The top margin of -120 moves it up over the title
		// bar area.
		mlp_ButtonReturn.leftMargin = TDeviceInfo.SCREENWIDTH * 10/480;
		mlp_ButtonReturn.topMargin = TDeviceInfo.SCREENWIDTH * -80/480;
		mlp_ButtonReturn.width = TDeviceInfo.SCREENWIDTH * 100/480;
		mlp_ButtonReturn.height = TDeviceInfo.SCREENWIDTH * 80/480;
		m_btnReturn.setLayoutParams(mlp_ButtonReturn);
		// Makes the button background invisible, so the button acts as a transparent tap area.
		m_btnReturn.getBackground().setAlpha(0);
		m_btnReturn.requestLayout();
		m_btnReturn.invalidate();
		
		SetReturnClick();
		m_gv = (GridView)findViewById(R.id.gride);
		m_adapter = new ImageListAdapter(this);
		
		// The grid starts with 15 cells even before any results arrive; cells with no product yet
		// are shown empty.
		m_adapter.length = 15;
		m_gv.setAdapter(m_adapter);
		
		m_gv.setOnItemClickListener(this);
		m_gv.setOnScrollListener(this);
			
		m_gv.setBackgroundColor(Color.WHITE);
		
		
		m_pSimilarProducts = new ArrayList<TProduct>();
		
		
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.defaultimg);
		
		// The longer side decides the scale. On a 480-pixel screen the target is 480/3 = 160, so a
		// 320x240 image gets a rate of 0.5 and becomes 160x120.
		int i = bmp.getHeight() > bmp.getWidth() ? bmp.getHeight() : bmp.getWidth();
		float fRate = TDeviceInfo.SCREENWIDTH / 3;
		fRate = fRate / i;
		

		Matrix matrix = new Matrix();
		matrix.postScale(fRate, fRate);
		m_bmpBackground = Bitmap.createBitmap(bmp, 0,0,bmp.getWidth(), bmp.getHeight(), matrix, true);
		
	}
	
	protected void SetReturnClick(){
		m_btnReturn.setOnClickListener(
				new OnClickListener(){

					@Override
					public void onClick(View v) {
						finish();
					}
					
				}
		);
	}
	
	/**
	 * Runs on the UI thread. Message 1 adds a dot to the progress text. Message 3 closes the
	 * progress dialog, then either shows an error toast or adds one product to the grid.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()){
				TextView textview_Progress = (TextView)findViewById(R.id.textViewProgress);

				switch(msg.what){
					case 1:{	
						String strText = textview_Progress.getText() + ".";
						textview_Progress.setText(strText);
						break;
					}
					case 3:{
		
						if(m_ProgressDialog_VS.isShowing()){
							m_ProgressDialog_VS.dismiss();
						}
						
						String strError = msg.getData().getString("ErrorMsg");
						if (strError != null){
							Toast.makeText(ActivityVisualSearchResult.this, strError, Toast.LENGTH_LONG).show();
							break;
						}
						
						TProduct p = (TProduct)msg.getData().getSerializable("ClassProduct");
						
						m_pSimilarProducts.add(p);
						
						// With 15 cells already present, only the 16th and later products add a
						// cell, so the grid grows one cell at a time.
						if (m_pSimilarProducts.size() > m_adapter.length){
							m_adapter.length++;
						}
						
						m_adapter.notifyDataSetChanged();
		
						break;
					}
					default:
						break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Sends the photo with the search parameters. ActivityFindSimilarResult sends a product instead.
	 */
	protected TServiceResponse PostSearchRequest() throws IOException {
		String strMethod = "AppCellPhoneVisualSearch";
		SoapObject request = new SoapObject(strNameSpace, strMethod);
		
		
		String strBase64 = TEyesTools.GetBase64StringFromFile(m_strPhotoFileFullName);
		String strTimeStamp = TEyesTools.GetTimeStamp();
		
		//InTopNum,InSrcType,InSimilarType,InDeviceID,InDeviceType,InSubCategoryNo,InProductTypeNo,InPointsArray,InUserID,InTimeStamp,SecretCode
		String strSource = Integer.toString(TServiceInfo.AppParamsvisualsearch_count) +
							Integer.toString(m_InSrcType) + 
							Integer.toString(m_InSimilarType) + 
							TDeviceInfo.DEVICEINFO + 
							Integer.toString(m_InDeviceType) + 
							Integer.toString(m_InSubCategoryNo) + 
							Integer.toString(m_InProductTypeNo) + 
							m_InPointsArray + 
							TServiceInfo._USERID + 
							strTimeStamp + 
							"YOUR_SECRET_CODE";	
		
		String strHashCode = GetHashCode(strSource);
		
		// InTopNum is sent from TServiceInfo.AppParamsvisualsearch_count, the same value used in
		// the hash, not from m_InTopNum.
		request.addProperty("InTopNum", TServiceInfo.AppParamsvisualsearch_count);
		request.addProperty("InSrcType", m_InSrcType);
		request.addProperty("InSimilarType", m_InSimilarType);
		request.addProperty("InDeviceID", TDeviceInfo.DEVICEINFO);
		request.addProperty("InDeviceType", m_InDeviceType);
		request.addProperty("InEmail", ""); //UserEmail
		request.addProperty("InSubCategoryNo", m_InSubCategoryNo);
		request.addProperty("InProductTypeNo", m_InProductTypeNo);
		request.addProperty("InPointsArray", m_InPointsArray);	
		request.addProperty("InArrayImageData", strBase64); //UserPhoto 图片
		request.addProperty("InUserID", TServiceInfo._USERID);
		request.addProperty("InTimeStamp", strTimeStamp);
		request.addProperty("InHashCode", strHashCode);

		return TServiceInfo.PostServiceRequest(request, strMethod, strNameSpace, strASMX);
	}
	
	private void AppVisualSearch(){
		
		// A search already in progress keeps its dialog up, so a second call does nothing until
		// that dialog is gone.
		if(this.m_ProgressDialog_VS != null && this.m_ProgressDialog_VS.isShowing()) {
			return; // 对话框仍在显示时不再重复请求
		}
		   
		m_ProgressDialog_VS = ProgressDialog.show(this,"", "正在分析照片,请稍候...");
		m_ProgressDialog_VS.setCancelable(true);
				
		// Network and image decoding run off the UI thread; results only reach the UI through
		// handler messages.
		new Thread()
		{
			public void run() {
				try {
					
					TServiceResponse pResponse = PostSearchRequest();
					if (!pResponse.IsError && pResponse.pSoapObject != null){
			  	  	 	SoapObject pOutArrayData = (SoapObject)pResponse.pSoapObject.getProperty("OutArrayData");
			  	  	 	
			  	  	 	int nCount = pOutArrayData.getPropertyCount();
			  	  	 	if (nCount >0){
		  	  	 			for (int i=0;i<nCount;i++){
		  	  	 				SoapObject pClientProductListForCellPhone = (SoapObject)pOutArrayData.getProperty(i);
	  	  	 					TProduct p = new TProduct();
	  	  	 					p.productID = pClientProductListForCellPhone.getProperty("productID").toString();
	  	  	 					p.productTitle = pClientProductListForCellPhone.getProperty("productTitle").toString();
	  	  	 					p.imageID = pClientProductListForCellPhone.getProperty("imageID").toString();
	  	  	 					p.mediumImageURL = pClientProductListForCellPhone.getProperty("mediumImageURL").toString();
	  	  	 					p.webURL = pClientProductListForCellPhone.getProperty("webURL").toString();
	  	  	 					p.price = pClientProductListForCellPhone.getProperty("price").toString();
	  	  	 					p.srcName = pClientProductListForCellPhone.getProperty("srcName").toString();
	  	  	 					p.brand = pClientProductListForCellPhone.getProperty("brand").toString();

	  	  	 					// Products whose image cannot be loaded are skipped and never
	  	  	 					// reach the list, so list positions count only products that have
	  	  	 					// a bitmap.
	  	  	 					p.bmp = LoadImageFromUrl(p.mediumImageURL);
	  	  	 					if (p.bmp != null){
	  	  	 						Message msg = new Message();
	  	  	 						msg.what = 3;
	  	  	 						Bundle bd = new Bundle();
	  	  	 						bd.putSerializable("ClassProduct", p);
	  	  	 						msg.setData(bd);
	  	  	 						handler.sendMessage(msg);
	  	  	 					}
		  	  	 				
		  	  	 			}
	  	  	 				// Returning here skips the error message below once at least one
	  	  	 				// product was returned.
	  	  	 				return;
		  	  	 			
			  	  	 	}
					}
		  	  	 	
		  	} catch (IOException ex) {
		  		ex.printStackTrace();
		  	}
				// an error, no SOAP object or no products: the error closes the dialog
				Message msg = new Message();
				msg.what = 3;
				Bundle bd = new Bundle();
				bd.putString("ErrorMsg", "暂时搜索不到数据，可能是网络问题，请重试!");
				msg.setData(bd);
				handler.sendMessage(msg);
			}
				
		}.start();
		


	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// A tap on an empty cell past the end of the list throws IndexOutOfBoundsException, which
		// is caught, so pProduct stays null and nothing happens.
		TProduct pProduct = null;
		try{
			pProduct = m_pSimilarProducts.get(position);
		}
		catch(java.lang.IndexOutOfBoundsException e){
			
		}
		if (pProduct != null){
			
			// The copy leaves out bmp, so the Bundle carries only the text fields and no bitmap.
			TProduct p = new TProduct();
			p.brand = pProduct.brand;
			p.srcName = pProduct.srcName;
			p.imageID = pProduct.imageID;
			p.mediumImageURL = pProduct.mediumImageURL;
			p.price = pProduct.price;
			p.productID = pProduct.productID;
			p.productTitle = pProduct.productTitle;
			p.webURL = pProduct.webURL;

					
			
			//参数
			Bundle bd = new Bundle();
			bd.putSerializable("ClassProduct", p);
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
			
			
			//启动Activity
			Intent it = new Intent();
			it.setClass(ActivityVisualSearchResult.this, ActivityFindSimilarResult.class);
			it.putExtras(bd);
			ActivityVisualSearchResult.this.startActivity(it);	
						
		}


	}
	
	/**
	 * Reads the whole response into memory in 1 KB chunks, decodes it, and shrinks it to fit a
	 * third of the screen width. It returns null when the URL is malformed, the read fails, or the
	 * bytes do not decode.
	 */
	public Bitmap LoadImageFromUrl(String url) throws IOException {

		URL m;
		InputStream in = null;
		ByteArrayOutputStream out = null;
		try {

			m = new URL(url);
			in = (InputStream) m.getContent();
			BufferedInputStream bis = new BufferedInputStream(in, 8192);
			
			out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;  
			while ((len = bis.read(buffer)) != -1) {  
				out.write(buffer, 0, len);
			}  

			in.close();
			out.close();
			bis.close();
		} catch (MalformedURLException e) {

			e.printStackTrace();
		} catch (IOException e) {

			// a broken download is no image: nothing partial is decoded
			out = null;
			e.printStackTrace();
		}

		if (out == null) {
			return null;
		} else {
			byte[] data = out.toByteArray();
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bmp == null) {
				return null;
			}
			//缩放
			int i = bmp.getHeight() > bmp.getWidth() ? bmp.getHeight() : bmp.getWidth();
			float fRate = TDeviceInfo.SCREENWIDTH / 3;
			fRate = fRate / i;
			// Capping the rate at 1 means small images are never enlarged. A 100x80 image on a
			// 480-pixel screen would give 1.6, and it stays 100x80.
			if (fRate > 1){
				fRate = 1;
			}
			
			Matrix matrix = new Matrix();
			matrix.postScale(fRate, fRate);
			Bitmap mBitmap = Bitmap.createBitmap(bmp, 0,0,bmp.getWidth(), bmp.getHeight(), matrix, true);

			return mBitmap;
		}

	}
	/**
	 * Serves length cells, which can be more than the number of loaded products. A position has a
	 * product only if m_pSimilarProducts holds one at that index.
	 */
	public class ImageListAdapter extends BaseAdapter {


		public int length =0;
		public int iCurrent = 0;
		Activity activity;
		LayoutInflater inflater;

		public ImageListAdapter(Activity activity) {
			this.activity = activity;
			inflater = LayoutInflater.from(this.activity);
		}


		@Override
		public int getCount() {

			return this.length;
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			GridHolder holder;
			
				// Recycled cell views reuse the holder stored in their tag, which avoids repeated
				// findViewById calls.
				if (convertView == null) {
					//创建新的view并缓存holder
					convertView = inflater.inflate(R.layout.item_grid, null);
					holder = new GridHolder();
					holder.productImage = (TImageViewProductDetail) convertView.findViewById(R.id.iv_image);
					holder.productPrice = (TextView) convertView.findViewById(R.id.iv_text);

					convertView.setTag(holder);
				} else {
					holder = (GridHolder) convertView.getTag();
				}
				
				if (m_GView == null){
					m_GView = new ArrayList<TImageViewProductDetail>();
				}
				
				if (m_GViewPrice == null){
					m_GViewPrice = new ArrayList<TextView>();
				}	
				
				m_GView.add(holder.productImage);
				m_GViewPrice.add(holder.productPrice);
				TProduct pProduct = null;
				try{
					pProduct = m_pSimilarProducts.get(position);
				}
				catch(java.lang.IndexOutOfBoundsException e){
					
				}
				// A product whose bitmap was recycled leaves the reused cell showing whatever it
				// showed before.
				if (pProduct != null){
						if (pProduct.bmp != null && !pProduct.bmp.isRecycled()){
							
							// The price is treated as a whole number and divided by 100 with
							// integer division, so "1999" displays as 19.
							int intPrice = Integer.valueOf(pProduct.price);	
							String strPrice = String.valueOf(intPrice/100);				

							holder.productImage.setImageBitmap(pProduct.bmp);
				        	holder.productPrice.setText("\uffe5: " + strPrice);

						}
				}
				else
				{
					holder.productImage.setImageBitmap(m_bmpBackgroundNULL);
					holder.productPrice.setText("");	
				}
			
			return convertView;
		}

		private class GridHolder {
			TImageViewProductDetail productImage;
			TextView productPrice;
		}


	}
	
	/**
	 * Returns the MD5 digest of the UTF-8 bytes as uppercase hex, two digits per byte. This gives
	 * a 32-character string.
	 */
	public String GetHashCode(String strSource)
    {
        MessageDigest messageDigest = null;

        try
        {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(strSource.getBytes("UTF-8"));
        }
        catch (NoSuchAlgorithmException e)
        {
            System.out.println("NoSuchAlgorithmException caught!");
            // Without MD5 no request can be signed, so the whole process exits.
            System.exit(-1);
        }
        catch (UnsupportedEncodingException e)
        {
            
            e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++)
        {
            // Single-digit hex values get a leading zero, so a byte 0x0A becomes "0A" rather than
            // "A", which keeps every byte at two characters.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
            {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            }
            else
            {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }

        return md5StrBuff.toString().toUpperCase();
    }
}
