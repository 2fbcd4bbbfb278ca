/*
 * Result holder that PostServiceRequest fills: error flag, code, message, SOAP body.
 */
package com.RaltaRo;

import org.ksoap2.serialization.SoapObject;

public class TServiceResponse
{
	public boolean IsError	= false;
	public int ErrorCode	= 0;
	public String ErrorMessage	= "";
	public SoapObject pSoapObject = null;
}
