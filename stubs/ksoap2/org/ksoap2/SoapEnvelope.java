/*
 * Stand-in for the ksoap2 library (not served by Maven Central): a small working replacement with
 * only the members RaltaRo calls.
 */
package org.ksoap2;

public class SoapEnvelope {
	/** SOAP 1.1. */
	public static final int VER10 = 100;

	public int version;
	/** The request body, a SoapObject named after the called method. */
	public Object bodyOut;
	/** The response body, the method's response element read as a SoapObject. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
