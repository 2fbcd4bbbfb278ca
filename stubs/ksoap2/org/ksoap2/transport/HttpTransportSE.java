/*
 * Stand-in for the ksoap2 library (not served by Maven Central): a small working replacement with
 * only the members RaltaRo calls.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Posts a SOAP 1.1 request over HTTP and reads the response body back into nested SoapObjects.
 */
public class HttpTransportSE {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		boolean dotNet = envelope instanceof SoapSerializationEnvelope && ((SoapSerializationEnvelope) envelope).dotNet;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		// The envelope namespace is always the SOAP 1.1 one, whatever version the envelope holds,
		// where ksoap2 switches to the SOAP 1.2 namespaces for version 1.2.
		xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		writeElement(xml, (SoapObject) envelope.bodyOut, dotNet);
		xml.append("</v:Body></v:Envelope>");
		byte[] request = xml.toString().getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();
			int status = connection.getResponseCode();
			// Any status but 200 throws IOException here, while ksoap2 parses the SOAP fault in a
			// 500 response and throws SoapFault.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			envelope.bodyIn = readBody(readAll(connection.getInputStream()));
		} finally {
			connection.disconnect();
		}
	}

	private static void writeElement(StringBuilder xml, SoapObject object, boolean dotNet) {
		// dotNet puts the properties in the method's namespace through a default xmlns
		String prefix = dotNet ? "" : "n0:";
		xml.append('<').append(prefix).append(object.getName())
			.append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(object.getNamespace())).append("\">");
		for (int i = 0; i < object.getPropertyCount(); i++) {
			String name = object.getPropertyName(i);
			// Each value goes out as escaped toString() text, so a nested SoapObject is not
			// written as child elements, unlike ksoap2.
			Object value = object.getProperty(i);
			xml.append('<').append(name).append('>');
			xml.append(value == null ? "" : escape(value.toString()));
			xml.append("</").append(name).append('>');
		}
		xml.append("</").append(prefix).append(object.getName()).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	/** The first element inside soap:Body, that is the method's response. */
	private static Object readBody(byte[] response) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(new ByteArrayInputStream(response), "UTF-8");
		boolean inBody = false;
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			if (inBody) {
				return readElement(parser);
			}
			inBody = ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName());
		}
		throw new XmlPullParserException("no soap:Body in the response");
	}

	/**
	 * An element with child elements becomes a SoapObject, and so does an empty one (an empty
	 * array); an element with text alone is that text.
	 */
	private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
		StringBuilder text = new StringBuilder();
		boolean hasChildren = false;
		for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				object.addProperty(name, readElement(parser));
				hasChildren = true;
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		// Text leaves come back as a plain String, where ksoap2 gives a SoapPrimitive.
		return hasChildren || text.length() == 0 ? object : text.toString();
	}
}
