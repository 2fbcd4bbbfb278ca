/*
 * Calls a SOAP web service to fetch app settings and a category tree, and stores the results in
 * static fields that other code reads. Each request method builds a SoapObject and signs its
 * inputs by joining them with the timestamp and _PWD, then taking an uppercase MD5 hex digest
 * through GetHashCode. It sends the request through PostServiceRequest, which wraps the outcome in
 * a TServiceResponse. The request methods return 0 on success, -1 when OutArrayData is empty, -2
 * when no body came back, or otherwise the response's error code with LASTESTERRORMESSAGE set.
 * CreateTempDir prepares a folder and its pattern subfolder on external storage, and ClearTempDir
 * empties that subfolder.
 */
package com.RaltaRo;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class TServiceInfo
{
	public static final String _USERID = "YOUR_USER_ID";
	public static final String _PWD = "YOUR_PASSWORD";
	public static final int PHOTOSIZE = 640;
	
	public static final int ACTIVITY_CAMERA = 0;
	public static final int ACTIVITY_CATEGORYSELECT1 = 1;
	public static final int ACTIVITY_CATEGORYSELECT2 = 2;
	public static final int ACTIVITY_CATEGORYSELECT3 = 3;
	public static final int ACTIVITY_PICSELECTED = 4;
	public static final String VSFILEPATH = "拍照搜";
    public static int m_iMenuFlag[]=null;
    public static int m_iCategoryID[]=null;
    public static String m_strCategoryName[]=null;
    public static int m_iSubCategoryID[][]=null;
    public static String m_strSubCategoryName[][]=null;
    /**
     * Filled by AppGetCategoryLists with only the top-level entries whose menuFlag is above 0,
     * each carrying up to two further levels. It stays null until the first call that gets a
     * non-empty list.
     */
    public static CatInfo	m_pCatgory[]=null;
	// 更新版本
	public static int AppParamsVERSIONSTATUS=1,AppParamsvisualsearch_count=72,AppParamsfindsimilar_count=72,AppParamsprice_dispaly=1,AppParamsad_display=0;
	public static String AppParamsNEWVERSION="",AppParamsUPDATEURL="";
	/**
	 * Set only when a request fails; a later success does not clear it, so it may hold an older
	 * message.
	 */
	public static String LASTESTERRORMESSAGE = "";
    /**
     * One node of the category tree. subCategory stays null when arraySubItems is null, and it is
     * never set on third-level nodes.
     */
    public static class CatInfo
    {
            public String categoryName;
            public int recordCount;
            public int categoryID;
            public int catFlag;
            public CatInfo subCategory[];
    }
	public static void CreateTempDir() throws IOException
	{
		// mkdirs also creates missing parents, and its boolean result is ignored, so a folder that
		// cannot be created goes unnoticed here.
		File FOut=new File(Environment.getExternalStorageDirectory().getPath()+"/"+VSFILEPATH);
		// 就放在externalStorageDir根目录下
		FOut.mkdirs();	// 创建目录

		File FGoodPic=new File(Environment.getExternalStorageDirectory().getPath()+"/"+VSFILEPATH+"/pattern");
		FGoodPic.mkdirs();
	}
	
	public static void ClearTempDir() throws IOException
	{
		File FGoodPic=new File(Environment.getExternalStorageDirectory().getPath()+"/"+VSFILEPATH+"/pattern");

		// listFiles returns null when the folder is missing or is not a directory, which makes the
		// clear a no-op. Only direct children are deleted, and a non-empty subfolder survives
		// because File.delete fails on it.
		File[] pFiles=FGoodPic.listFiles();
		if (pFiles!=null)
		{
			for (File f : pFiles)
			{
				f.delete();
			}
		}
	}	
	
	public TServiceInfo()
	{
		// The only per-instance state; every other member is static and shared across all
		// instances.
		m_CollectProduct = new ArrayList<TProduct>();
	}

	public static int AppGetAppParams(String strNameSpace, String strASMX, Context pContext)
	{
		String strAction = "AppGetAppParams";
		SoapObject pRequestSoap = new SoapObject(strNameSpace, strAction);
		
		// 输入参数
		String strInAppID = pContext.getResources().getString(R.string.InAppID);
		String strInMarketID = pContext.getResources().getString(R.string.InMarketID);
		String strInVersion = pContext.getResources().getString(R.string.InVersion);
		String strInTimeStamp = TEyesTools.GetTimeStamp();
		// Must join the same values, in the same order, that are sent below, with _PWD last.
		// Sending a value that differs from the one hashed makes the InHashCode mismatch.
		String strSource = strInAppID + strInMarketID + strInVersion + strInTimeStamp + _PWD ;
		String strInHashCode = GetHashCode(strSource);
		
		pRequestSoap.addProperty("InAppID", strInAppID);
		pRequestSoap.addProperty("InMarketID", strInMarketID);
		pRequestSoap.addProperty("InVersion", strInVersion);
		pRequestSoap.addProperty("InTimeStamp", strInTimeStamp);
		pRequestSoap.addProperty("InHashCode", strInHashCode);

		TServiceResponse pResponse = PostServiceRequest(pRequestSoap, strAction, strNameSpace, strASMX);
		
		if ( !pResponse.IsError) //如果Web Service返回成功
		{
			if ( pResponse.pSoapObject != null )
			{
				SoapObject pSoapObjectRoot = ( SoapObject ) pResponse.pSoapObject.getProperty("OutArrayData");
				int nCount = pSoapObjectRoot.getPropertyCount();
				
				// An empty OutArrayData returns -1 and leaves every setting unchanged.
				if ( nCount > 0 )
				{
					for(int i=0; i<nCount; ++i)
					{
						SoapObject pSoapObjectChild = (SoapObject)pSoapObjectRoot.getProperty(i);
						// Names not matched below are skipped, and several names can arrive in one
						// response. Because the comparisons ignore case, the upper-casing does not
						// affect which branch a name takes.
						String strName = pSoapObjectChild.getProperty("name").toString().toUpperCase();
						String strValue = pSoapObjectChild.getProperty("value").toString();
						
						if ( strName.equalsIgnoreCase("VERSION") )
						{
							AppParamsNEWVERSION = strValue;
						}
						else if ( strName.equalsIgnoreCase("FILEURL") )
						{
							AppParamsUPDATEURL = strValue;
						}
						else if (strName.equalsIgnoreCase("VERSIONSTATUS"))
						{
							try
							{
								AppParamsVERSIONSTATUS=Integer.parseInt(strValue);
							}
							catch(NumberFormatException e)
							{
								// The fallback equals the starting value, 1.
								AppParamsVERSIONSTATUS=1;
							}
						}
						else if (strName.equalsIgnoreCase("visualsearch_count"))
						{
							try
							{
								AppParamsvisualsearch_count=Integer.parseInt(strValue);
							}
							catch(NumberFormatException e)
							{
								// Parse-failure fallback is 30, not the starting value of 72.
								AppParamsvisualsearch_count=30;
							}
						}
						else if (strName.equalsIgnoreCase("findsimilar_count"))
						{
							try
							{
								AppParamsfindsimilar_count=Integer.parseInt(strValue);
							}
							catch(NumberFormatException e)
							{
								AppParamsfindsimilar_count=30;
							}
						}
						else if (strName.equalsIgnoreCase("price_dispaly"))
						{
							try
							{
								AppParamsprice_dispaly=Integer.parseInt(strValue);
							}
							catch(NumberFormatException e)
							{
								// A non-numeric value turns price display to 0, although it starts
								// at 1.
								AppParamsprice_dispaly=0;
							}
						}
						else if(strName.equalsIgnoreCase("ad_display"))
						{
							try
							{
								AppParamsad_display=Integer.parseInt(strValue);
							}catch(NumberFormatException e)
							{
								AppParamsad_display=0;
							}
						}
					}
				}
				else return -1;
			}
			else
			{
				return -2;
			}
		}
		else
		{
			// Passes the service or transport code through unchanged, for example 9 when there is
			// no network.
			LASTESTERRORMESSAGE=pResponse.ErrorMessage;
			return pResponse.ErrorCode;
		}
		return 0;
	}

	public static int AppGetCategoryLists(String strNameSpace, String strASMX)
	{
		String strAction = "AppGetCategoryListsEx";
		Log.i("AppGetCategoryLists","is OK");
		SoapObject pRequestSoap = new SoapObject(strNameSpace, strAction);
		
		// 输入参数
		int nInCategoryNo = -1;
		int nInSubCategoryNo = -1;
		String strInTimeStamp = TEyesTools.GetTimeStamp();
		// With both numbers at -1, the signed text is "-1-1" followed by the timestamp and then
		// _PWD.
		String strSource = Integer.toString(nInCategoryNo) + Integer.toString(nInSubCategoryNo) + strInTimeStamp + _PWD ;
		String strInHashCode = GetHashCode(strSource);
		
		pRequestSoap.addProperty("InCategoryNo", nInCategoryNo);
		pRequestSoap.addProperty("InSubCategoryNo", nInSubCategoryNo);
		pRequestSoap.addProperty("InTimeStamp", strInTimeStamp);
		pRequestSoap.addProperty("InHashCode", strInHashCode);

		// 调用Web Service
		TServiceResponse pResponse = PostServiceRequest(pRequestSoap, strAction, strNameSpace, strASMX);
		
		if ( !pResponse.IsError ) //如果Web Service返回成功
		{
			if ( pResponse.pSoapObject != null )
			{
				SoapObject pSoapObjectRoot = (SoapObject)pResponse.pSoapObject.getProperty("OutArrayData");
				
				int nCount = pSoapObjectRoot.getPropertyCount();
				if ( nCount > 0 )
				{
					// Two passes per level: the first records the indices of children with
					// menuFlag above 0, so the target array can be sized exactly. For flags
					// [1,0,2], the indices are [0,2], the count is 2, and the array holds items 0
					// and 2 in their original order.
					int[] nAvaliableIndex = new int[ nCount ];
					int nAvaliableCount = 0;
					for (int i=0; i<nCount; i++)
					{
						SoapObject pSoapObjectChild = (SoapObject)pSoapObjectRoot.getProperty(i);
						// Integer.valueOf throws NumberFormatException on non-numeric text, and
						// nothing here catches it, so it leaves the method.
						int nMenuFlag = Integer.valueOf(pSoapObjectChild.getProperty("menuFlag").toString());
						if ( nMenuFlag > 0 )
						{
							nAvaliableIndex[nAvaliableCount] = i;
							nAvaliableCount++;
						}
					}
					// Replaces the whole tree, even with an empty array when no entry is flagged,
					// so callers must re-read m_pCatgory after each call.
					m_pCatgory=new CatInfo[nAvaliableCount];
					for(int i=0;i<nAvaliableCount;++i)
					{
						SoapObject pRoot = (SoapObject)pSoapObjectRoot.getProperty(nAvaliableIndex[i]);
						m_pCatgory[i]=new CatInfo();
						m_pCatgory[i].categoryName=pRoot.getProperty("name").toString();
						m_pCatgory[i].categoryID=Integer.valueOf(pRoot.getProperty("id").toString());
						m_pCatgory[i].recordCount=Integer.valueOf(pRoot.getProperty("recordCount").toString());
						m_pCatgory[i].catFlag=Integer.valueOf(pRoot.getProperty("menuFlag").toString());
						SoapObject pSub1 = (SoapObject)pRoot.getProperty("arraySubItems");
						if(pSub1!=null)
						{
							int nChildCount = pSub1.getPropertyCount();
							if ( nChildCount > 0 )
							{
								int[] nChildAvaliableIndex = new int[ nChildCount ];
								int nChildAvaliableCount = 0;
								for (int j=0; j<nChildCount; j++)
								{
									SoapObject pChildObjectChild = (SoapObject)pSub1.getProperty(j);
									int nChildMenuFlag = Integer.valueOf(pChildObjectChild.getProperty("menuFlag").toString());
									if ( nChildMenuFlag > 0 )
									{
										nChildAvaliableIndex[nChildAvaliableCount] = j;
										nChildAvaliableCount++;
									}
								}
								// The second level uses the same filter-then-copy pattern, scoped
								// to this parent.
								m_pCatgory[i].subCategory=new CatInfo[nChildAvaliableCount];
								for(int j=0;j<nChildAvaliableCount;++j)
								{
									SoapObject pRoot2 = (SoapObject)pSub1.getProperty(nChildAvaliableIndex[j]);
									m_pCatgory[i].subCategory[j]=new CatInfo();
									m_pCatgory[i].subCategory[j].categoryName=pRoot2.getProperty("name").toString();
									m_pCatgory[i].subCategory[j].categoryID=Integer.valueOf(pRoot2.getProperty("id").toString());
									m_pCatgory[i].subCategory[j].recordCount=Integer.valueOf(pRoot2.getProperty("recordCount").toString());
									m_pCatgory[i].subCategory[j].catFlag=Integer.valueOf(pRoot2.getProperty("menuFlag").toString());
									SoapObject pSub2 = (SoapObject)pRoot2.getProperty("arraySubItems");
									if(pSub2!=null)
									{
										int nGrandCount = pSub2.getPropertyCount();
										if ( nGrandCount > 0 )
										{
											int[] nGrandAvaliableIndex = new int[ nGrandCount ];
											int nGrandAvaliableCount = 0;
											for (int k=0; k<nGrandCount; k++)
											{
												SoapObject pGrandObjectChild = (SoapObject)pSub2.getProperty(k);
												int nGrandMenuFlag = Integer.valueOf(pGrandObjectChild.getProperty("menuFlag").toString());
												if ( nGrandMenuFlag > 0 )
												{
													nGrandAvaliableIndex[nGrandAvaliableCount] = k;
													nGrandAvaliableCount++;
												}
											}
											// The third level is filtered the same way, but its
											// children are not read further.
											m_pCatgory[i].subCategory[j].subCategory=new CatInfo[nGrandAvaliableCount];
											for(int k=0;k<nGrandAvaliableCount;++k)
											{
												SoapObject pRoot3 = (SoapObject)pSub2.getProperty(nGrandAvaliableIndex[k]);
												m_pCatgory[i].subCategory[j].subCategory[k]=new CatInfo();
												m_pCatgory[i].subCategory[j].subCategory[k].categoryName=pRoot3.getProperty("name").toString();
												m_pCatgory[i].subCategory[j].subCategory[k].categoryID=Integer.valueOf(pRoot3.getProperty("id").toString());
												m_pCatgory[i].subCategory[j].subCategory[k].recordCount=Integer.valueOf(pRoot3.getProperty("recordCount").toString());
												m_pCatgory[i].subCategory[j].subCategory[k].catFlag=Integer.valueOf(pRoot3.getProperty("menuFlag").toString());
											}
										}
									}
								}
							}
						}
					}
				}
				else
				{
					// -1 keeps the previously loaded tree.
					return -1;
				}
			}
			else
			{
				return -2;
			}
		}
		else
		{
			LASTESTERRORMESSAGE=pResponse.ErrorMessage;
			return  pResponse.ErrorCode;
		}
		return 0;
	}

	public static TServiceResponse PostServiceRequest(SoapObject pRequestSoap, String strAction, String strNameSpace, String strASMX)
	{
		TServiceResponse pResponse = new TServiceResponse();
		
		// Fails fast with code 9 and makes no network call when TDeviceInfo.NETWORK is negative.
		if ( TDeviceInfo.NETWORK < 0 )
		{
			pResponse.IsError = true;
			pResponse.ErrorCode = 9;
			pResponse.ErrorMessage = "找不到网络连接！";
		}
		else
		{
			try
			{
				SoapSerializationEnvelope pEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
				// The dotNet flag changes how ksoap2 serializes the request so that it matches an
				// ASMX service.
				pEnvelope.dotNet = true;
				pEnvelope.bodyOut = pRequestSoap;
	
				HttpTransportSE ht = new HttpTransportSE(strASMX);
				
		    	// The SOAPAction joins the namespace and the action with no separator between
		    	// them, so strNameSpace must already end with one.
		    	ht.call(strNameSpace+strAction, pEnvelope);
		    	// a SOAP fault, or no body, comes back in place of the response object
		    	if ( !(pEnvelope.bodyIn instanceof SoapObject) )
		    	{
		    		// Turns a fault or missing body into an IOException so that it takes the same
		    		// -8 path as a transport failure.
		    		throw new IOException("no response object: " + pEnvelope.bodyIn);
		    	}
		    	pResponse.pSoapObject = (SoapObject)pEnvelope.bodyIn;
		    	
		    	int nCount = pResponse.pSoapObject.getPropertyCount();
	    	
		    	if ( nCount > 0 )
		    	{
		    		// Reads the status from a property named after the action plus "Result", for
		    		// example AppGetAppParamsResult. Any nonzero value marks an error but leaves
		    		// ErrorMessage empty. A non-numeric status throws NumberFormatException out of
		    		// this method.
		    		pResponse.ErrorCode = Integer.parseInt(pResponse.pSoapObject.getProperty(strAction+"Result").toString());
		    		
		    		if ( pResponse.ErrorCode != 0 )
		    		{
		    			pResponse.IsError = true;
		    		}
		    	}
		    	else
		    	{
		    		pResponse.IsError = true;
		    		// -9 means a body arrived but had no properties.
		    		pResponse.ErrorCode	= -9;
		    		pResponse.ErrorMessage	= "pResult.pRetSoap.getPropertyCount()<=0!";
		    	}
			}
			catch (IOException e)
			{
				pResponse.IsError = true;
				// -8 covers both transport and XML parse failures, and the exception text goes
				// into ErrorMessage.
				pResponse.ErrorCode = -8;
				pResponse.ErrorMessage = "PostServiceRequest(strAction=" + strAction + ") Exception:" + e.toString(); 
			}
			catch (XmlPullParserException e)
			{
				pResponse.IsError = true;
				pResponse.ErrorCode = -8;
				pResponse.ErrorMessage = "PostServiceRequest(strAction=" + strAction + ") Exception:" + e.toString(); 
			}
		}
		
		return pResponse;
	}	

	// HashCode
    public static String GetHashCode(String val)
    {
        // Hashes the UTF-8 bytes with MD5 and returns 32 uppercase hex characters, two per byte.
        // If MD5 is unavailable, the process exits.
        MessageDigest md5 = null;
        
        try
        {
        	md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(val.getBytes("UTF-8"));
        }
        catch (NoSuchAlgorithmException e1)
        {
        	System.out.println("NoSuchAlgorithmException caught!");   
        	System.exit(-1);
        }
        catch (UnsupportedEncodingException e)
        {
        	e.printStackTrace();
        }
        
        byte[] byteArray = md5.digest();

        StringBuffer md5StrBuff = new StringBuffer();
        
        for (int i = 0; i < byteArray.length; i++)
        {
            // toHexString drops leading zeros, so a byte of 0x0A gives "a", which is padded to
            // "0a" and becomes "0A" after upper-casing.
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

//************************************************************************
// Product
//************************************************************************
	private List<TProduct> m_CollectProduct = null;

	public static final int DATABASE_VERSION = 1;
	public static final String DB_NAME = "searchhistory.db";
	public static final String TABLE_NAME = "products";
 
  	public static final int InSimilarType = 0;
	public static final int InSrcType = 3;
	public static final int InTopNum = 30;
}
