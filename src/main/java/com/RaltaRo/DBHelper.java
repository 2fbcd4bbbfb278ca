/*
 * Keeps a local SQLite list of product records in one table, created on first open with an
 * autoincrement _id plus eighteen text and integer columns. Rows are added one at a time through
 * insert, wiped by clearAll, and read back either as a raw cursor or as a list of TProductInfo
 * objects, in both cases ordered by _id. All these data methods work through the public db field,
 * which nothing here assigns, so a caller has to set it to an open database from this helper
 * before using them.
 */
package com.RaltaRo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

//本地数据库

public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "searchhistory.db";// 定义数据库名称

    private static final String TABLE_NAME = "products";

    private static final int DATABASE_VERSION = 1;

    /**
     * Used by insert, clearAll and both select methods; it is separate from the db parameter
     * handed to onCreate and onOpen.
     */
    public SQLiteDatabase db;

    public DBHelper(Context context) {

    super(context, DB_NAME, null, DATABASE_VERSION);

    }

    @Override

    public void onCreate(SQLiteDatabase db) {

    // Column names and order here must match the insert statement and the projections in both
    // select methods, since listSelectAll reads values by position.
    db.execSQL("create table products(_id integer primary key autoincrement,productID text, productTitle text, imageID text,mediumImageURL text, webURL text, price text,srcName text, brand text,InTopNum INTEGER , InSrcType INTEGER , InSimilarType INTEGER ,InDeviceID text, InDeviceType INTEGER , InEmail text,InSubCategoryNo INTEGER , InProductTypeNo INTEGER , InPointsArray text,strPhotoFileFullName text)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void insert(String productID, String productTitle, String imageID,  String mediumImageURL, String webURL, String price,  String srcName, String brand,  int InTopNum, int  InSrcType, int  InSimilarType,  String InDeviceID, int InDeviceType,  String InEmail, int  InSubCategoryNo, int  InProductTypeNo,  String  InPointsArray, String strPhotoFileFullName) {
    	
    // Values bind to the placeholders in the same order as the column list, so a new column needs
    // an entry in both lists and a matching index in listSelectAll.
    db.execSQL("INSERT INTO products('productID', 'productTitle','imageID','mediumImageURL', 'webURL', 'price','srcName', 'brand','InTopNum', 'InSrcType', 'InSimilarType','InDeviceID', 'InDeviceType', 'InEmail','InSubCategoryNo', 'InProductTypeNo', 'InPointsArray','strPhotoFileFullName') values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {productID, productTitle, imageID, mediumImageURL, webURL, price, srcName, brand, InTopNum, InSrcType, InSimilarType, InDeviceID, InDeviceType, InEmail, InSubCategoryNo, InProductTypeNo, InPointsArray, strPhotoFileFullName});

    }

    public void clearAll() {
    // A null where clause deletes every row while the table itself stays.
    db.delete(TABLE_NAME, null, null);
    }

    public Cursor cursorSelectAll() {
    	
    // Ordered by _id ascending, so rows come back in the order they were inserted; the caller owns
    // the returned cursor and has to close it.
    Cursor cur = db.query(TABLE_NAME, new String[] {"productID", "productTitle", "imageID",  "mediumImageURL", "webURL", "price",  "srcName", "brand",  "InTopNum", "InSrcType", "InSimilarType",  "InDeviceID", "InDeviceType",  "InEmail", "InSubCategoryNo", "InProductTypeNo",  "InPointsArray","strPhotoFileFullName"}, null,null , null, null, "_id");
    
    
    return cur;

    }
    
    public  ArrayList<TProductInfo> listSelectAll(){
    	
        ArrayList<TProductInfo> result = new ArrayList<TProductInfo>();
        Cursor cur = db.query(TABLE_NAME, new String[] {"productID", "productTitle", "imageID",  "mediumImageURL", "webURL", "price",  "srcName", "brand",  "InTopNum", "InSrcType", "InSimilarType",  "InDeviceID", "InDeviceType",  "InEmail", "InSubCategoryNo", "InProductTypeNo",  "InPointsArray","strPhotoFileFullName"}, null,null , null, null, "_id");
        
        // moveToFirst returns false for an empty table, so the loop is skipped and an empty list
        // is returned.
        if (cur.moveToFirst()) {
        // There are results, loop over each row and add it to the list of results
            do {
            	
            	TProductInfo tp = new TProductInfo();
            	
            	// Indices follow the projection above, 0 for productID through 17 for
            	// strPhotoFileFullName; the integer columns at 8–10, 12, 14 and 15 use getInt.
            	tp.productID=cur.getString(0);
            	tp.productTitle=cur.getString(1);
            	tp.imageID=cur.getString(2);
            	tp.mediumImageURL=cur.getString(3);
            	tp.webURL=cur.getString(4);
            	tp.price=cur.getString(5);
            	tp.srcName=cur.getString(6);
            	tp.brand=cur.getString(7);
            	tp.InTopNum=cur.getInt(8);
            	tp.InSrcType=cur.getInt(9);
            	tp.InSimilarType=cur.getInt(10);
            	tp.InDeviceID=cur.getString(11);
            	tp.InDeviceType=cur.getInt(12);
            	tp.InEmail=cur.getString(13);
            	tp.InSubCategoryNo=cur.getInt(14);
            	tp.InProductTypeNo=cur.getInt(15);
            	tp.InPointsArray=cur.getString(16);
            	tp.strPhotoFileFullName=cur.getString(17);

            	result.add(tp);
            } while (cur.moveToNext());
            }
        
            if (cur != null && !cur.isClosed()) {
            	cur.close();
            }
        
        
        
    	return result;
    	
    }
    
    @Override
    public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
	
	public boolean deleteDatabase(Context context) {
		// Removes the whole database file by name rather than only its rows, unlike clearAll.
		return context.deleteDatabase(DB_NAME);
	}
 
}
