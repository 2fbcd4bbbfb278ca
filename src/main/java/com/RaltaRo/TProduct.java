/*
 * A serializable record of one product: its ID, title, image ID and URL, page URL, price, source
 * and brand as strings, which default to empty, plus an optional Bitmap.
 */
package com.RaltaRo;

import android.graphics.Bitmap;

import java.io.Serializable;

public class TProduct implements Serializable {
	public Bitmap bmp = null;
	public String productID = "";		//商品的ID
	public String productTitle = "";	//商品的title
	public String imageID = "";			//商品图片的ID
	public String mediumImageURL = "";	//商品图片的URL
	public String webURL = "";			//商品图片的页面URL
	public String price = "";			//商品的价格
	public String srcName = "";			//商品的来源
	public String brand = "";			//商品的品牌
}
