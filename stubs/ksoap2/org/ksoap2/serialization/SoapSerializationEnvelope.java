/*
 * Stand-in for the ksoap2 library (not served by Maven Central): a small working replacement with
 * only the members RaltaRo calls.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** Writes the properties in the method's namespace, as .NET web services expect. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}
}
