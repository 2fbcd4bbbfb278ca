/*
 * A plain holder pairing product fields with In-prefixed fields and strPhotoFileFullName, with no
 * behaviour beyond its two constructors. After the no-arg constructor the product strings, InEmail
 * and strPhotoFileFullName are empty, InDeviceType is 1, the other int fields are 0, and
 * InDeviceID and InPointsArray are null.
 */
package com.RaltaRo;

public class TProductInfo { 
	
	public String productID = "";
    public String productTitle = "";
    public String imageID = "";
    public String mediumImageURL = "";
    public String webURL = "";
    public String price = "";
    public String srcName = "";
    public String brand = "";
    
    public int InTopNum;
    public int InSrcType;
    public int InSimilarType;
    public String InDeviceID;
    /**
     * Only this int field has a default other than 0, and only the no-arg constructor keeps it.
     */
    public int InDeviceType = 1;
    public String InEmail = "";
    public int InSubCategoryNo;
    public int InProductTypeNo;
    public String InPointsArray;
    public String strPhotoFileFullName = "";
    
    /**
     * Sets the same empty strings as the field initialisers, so the result matches a plain default
     * object.
     */
    public TProductInfo() {
    	productID = "";
        productTitle = "";
        imageID = "";
        mediumImageURL = "";
        webURL = "";
        price = "";
        srcName = "";
        brand = "";
    }
    
    /**
     * Copies all 18 arguments as given, nulls included, over the defaults; String and int
     * parameters are interleaved, so callers must match positions exactly.
     */
    public TProductInfo (String productID, String productTitle, 
    		String imageID, String mediumImageURL,
    		String webURL, String price, String srcName, String brand,int InTopNum,int InSrcType,
    		int InSimilarType, String InDeviceID, int InDeviceType, String InEmail, int InSubCategoryNo, 
    		int InProductTypeNo, String InPointsArray, String strPhotoFileFullName) {
    	this.productID = productID;
        this.productTitle = productTitle;
        this.imageID = imageID;
        this.mediumImageURL = mediumImageURL;
        this.webURL = webURL;
        this.price = price;
        this.srcName = srcName;
        this.brand = brand;
        
        this.InTopNum = InTopNum;
        this.InSrcType = InSrcType;
        this.InSimilarType = InSimilarType;
        this.InDeviceID = InDeviceID;
        this.InDeviceType = InDeviceType;
        this.InEmail = InEmail;
        this.InSubCategoryNo = InSubCategoryNo;
        this.InProductTypeNo = InProductTypeNo;
        this.InPointsArray = InPointsArray;
        this.strPhotoFileFullName = strPhotoFileFullName;
    }
}
