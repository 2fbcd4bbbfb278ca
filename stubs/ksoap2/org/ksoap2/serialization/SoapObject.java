/*
 * Stand-in for the ksoap2 library (not served by Maven Central): a small working replacement with
 * only the members RaltaRo calls.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A SOAP element with named properties in document order. A property is a nested SoapObject or a
 * leaf value whose toString() is its text.
 */
public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public String getPropertyName(int index) {
		return names.get(index);
	}

	/** The first property of that name, or null when there is none. */
	public Object getProperty(String name) {
		// A missing name gives null here, unlike ksoap2, which throws a RuntimeException.
		int index = names.indexOf(name);
		return index < 0 ? null : values.get(index);
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	public int getPropertyCount() {
		return values.size();
	}
}
