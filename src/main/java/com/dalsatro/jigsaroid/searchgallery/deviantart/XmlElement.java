/*
 * A reusable holder for the XML element most recently opened inside an item.
 */
package com.dalsatro.jigsaroid.searchgallery.deviantart;

import java.util.HashMap;

final class XmlElement {
	public String name;
	public String text;
	/**
	 * Cleared at each start tag inside an item, so it holds only that element's attributes, keyed
	 * by name with string values.
	 */
	public HashMap attributes;
	
	public XmlElement() {
		attributes = new HashMap();
	}
}
