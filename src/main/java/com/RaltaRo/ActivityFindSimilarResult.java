/*
 * Shows one product, passed in as "ClassProduct", above a grid of products the service finds
 * similar to it. onCreate reads the product before the parent's onCreate runs, so the product is
 * already set when the parent's setup runs. InitInterface lays out this screen's views, fetches
 * the product picture on a background thread and wires the grid to the parent's adapter and item
 * clicks. PostSearchRequest replaces the parent's request with the find-similar call, which is
 * keyed on the product's imageID. CollectProduct stores the product with the current search
 * parameters through DBHelper, and ShareProduct sends its title and link as text.
 */
package com.RaltaRo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * One product ("ClassProduct") with the search parameters it was found with: its picture and text
 * at the top, collect, share and its web page, and a grid of similar products from the service.
 * The grid, its taps and the parameters work as in ActivityVisualSearchResult.
 */
public class ActivityFindSimilarResult extends ActivityVisualSearchResult {

	public TProduct m_pProduct;
	public TImageViewProductDetail m_ivSourcePic;
	public ImageView m_ivSearchCollect;
	public ImageView m_ivSharing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The launching intent must carry a serializable TProduct under "ClassProduct";
		// ActivitySearchHistory sends one.
		m_pProduct = (TProduct) getIntent().getExtras().getSerializable("ClassProduct");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void InitInterface() {

		this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activityfindsimilarresult);
		layout = (LinearLayout) findViewById(R.id.activityfindsimilar_linearlayout);

		m_btnReturn = (Button) findViewById(R.id.buttonReturn_FindSimilar);
		ViewGroup.MarginLayoutParams mlp_ButtonReturn = (ViewGroup.MarginLayoutParams) m_btnReturn.getLayoutParams();
		// Sizes scale from a 480-wide layout. On a 720 screen leftMargin is 720*10/480 = 15, width
		// 150 and height 120, and the top margin of -120 pulls the button up by its full height
		// over the view above it.
		mlp_ButtonReturn.leftMargin = TDeviceInfo.SCREENWIDTH * 10 / 480;
		mlp_ButtonReturn.topMargin = TDeviceInfo.SCREENWIDTH * -80 / 480;
		mlp_ButtonReturn.width = TDeviceInfo.SCREENWIDTH * 100 / 480;
		mlp_ButtonReturn.height = TDeviceInfo.SCREENWIDTH * 80 / 480;
		m_btnReturn.setLayoutParams(mlp_ButtonReturn);
		// A background alpha of 0 hides the button's face while it still takes clicks over
		// whatever is drawn beneath.
		m_btnReturn.getBackground().setAlpha(0);
		SetReturnClick();

		// the picture on the left, title, source and price beside it
		m_ivSourcePic = (TImageViewProductDetail) findViewById(R.id.imageViewSourcePic_FindSimilar);
		m_ivSourcePic.SetAsProductDetailBitmap(TDeviceInfo.SCREENWIDTH, m_pProduct.productTitle, m_pProduct.price,
				m_pProduct.price, "", m_pProduct.srcName, TServiceInfo.AppParamsprice_dispaly);
		ViewGroup.LayoutParams lp_SourcePic = m_ivSourcePic.getLayoutParams();
		lp_SourcePic.width = TDeviceInfo.SCREENWIDTH;
		// The height is half the width less 30, plus 20: on a 480 screen (480-30)/2+20 = 245.
		lp_SourcePic.height = (TDeviceInfo.SCREENWIDTH - 30) / 2 + 20;
		m_ivSourcePic.setLayoutParams(lp_SourcePic);
		m_ivSourcePic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the picture opens the product's webURL in whatever app handles
				// ACTION_VIEW.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m_pProduct.webURL)));
			}
		});

		m_ivSearchCollect = (ImageView) findViewById(R.id.imageViewSearchCollect_FindSimilar);
		m_ivSearchCollect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CollectProduct();
			}
		});

		m_ivSharing = (ImageView) findViewById(R.id.imageViewSharing_FindSimilar);
		m_ivSharing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareProduct();
			}
		});

		m_gv = (GridView) findViewById(R.id.gride_FindSimilar);
		m_adapter = new ImageListAdapter(this);
		m_gv.setAdapter(m_adapter);
		m_gv.setOnItemClickListener(this);
		m_gv.setBackgroundColor(Color.WHITE);

		// The grid's product list starts empty on this screen.
		m_pSimilarProducts = new ArrayList<TProduct>();

		// The layout is shown first and the picture is filled in later; until then the view draws
		// without it.
		LoadProductImage();
	}

	private void LoadProductImage() {
		new Thread() {
			public void run() {
				try {
					// The network load runs off the UI thread, and the bitmap is assigned and
					// invalidated only on the UI thread. On an IOException the view simply keeps
					// no picture.
					final Bitmap bmp = LoadImageFromUrl(m_pProduct.mediumImageURL);
					runOnUiThread(new Runnable() {
						public void run() {
							m_ivSourcePic.m_pBitmap = bmp;
							m_ivSourcePic.invalidate();
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Asks for the products that look like this one, in the same category.
	 */
	@Override
	protected TServiceResponse PostSearchRequest() throws IOException {
		String strMethod = "AppCellPhoneFindSimilar";
		SoapObject request = new SoapObject(strNameSpace, strMethod);
		String strTimeStamp = TEyesTools.GetTimeStamp();

		//InTopNum,InSrcType,InSimilarType,InDeviceID,InDeviceType,InSubCategoryNo,InProductTypeNo,InImageID,InUserID,InTimeStamp,SecretCode
		String strSource = Integer.toString(TServiceInfo.AppParamsfindsimilar_count) + m_InSrcType + m_InSimilarType
				+ TDeviceInfo.DEVICEINFO + m_InDeviceType + m_InSubCategoryNo + m_InProductTypeNo
				+ m_pProduct.imageID + TServiceInfo._USERID + strTimeStamp + "YOUR_SECRET_CODE";

		request.addProperty("InTopNum", TServiceInfo.AppParamsfindsimilar_count);
		request.addProperty("InSrcType", m_InSrcType);
		request.addProperty("InSimilarType", m_InSimilarType);
		request.addProperty("InDeviceID", TDeviceInfo.DEVICEINFO);
		request.addProperty("InDeviceType", m_InDeviceType);
		// InEmail is sent empty and is not part of the hashed source.
		request.addProperty("InEmail", "");
		request.addProperty("InSubCategoryNo", m_InSubCategoryNo);
		request.addProperty("InProductTypeNo", m_InProductTypeNo);
		request.addProperty("InImageID", m_pProduct.imageID);
		request.addProperty("InUserID", TServiceInfo._USERID);
		request.addProperty("InTimeStamp", strTimeStamp);
		request.addProperty("InHashCode", GetHashCode(strSource));

		return TServiceInfo.PostServiceRequest(request, strMethod, strNameSpace, strASMX);
	}

	/**
	 * Keeps the product with its search parameters as a favourite.
	 */
	public void CollectProduct() {
		DBHelper dbHelper = new DBHelper(this);
		// DBHelper's db must be open before the insert, as before a select, and it is closed
		// straight after.
		dbHelper.db = dbHelper.getWritableDatabase();
		// The row keeps the search parameters and the photo path with the product, so
		// ActivitySearchHistory can reopen it later with the same extras.
		dbHelper.insert(m_pProduct.productID, m_pProduct.productTitle, m_pProduct.imageID, m_pProduct.mediumImageURL,
				m_pProduct.webURL, m_pProduct.price, m_pProduct.srcName, m_pProduct.brand, m_InTopNum, m_InSrcType,
				m_InSimilarType, m_InDeviceID, m_InDeviceType, m_InEmail, m_InSubCategoryNo, m_InProductTypeNo,
				m_InPointsArray, m_strPhotoFileFullName);
		dbHelper.close();
		Toast.makeText(this, "已加入收藏夹", Toast.LENGTH_SHORT).show();
	}

	public void ShareProduct() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "好东西分享");
		intent.putExtra(Intent.EXTRA_TEXT, m_pProduct.productTitle + " " + m_pProduct.webURL);
		// createChooser always shows the app picker rather than a default sharing app.
		startActivity(Intent.createChooser(intent, "和好友分享"));
	}
}
