/*
 * Exposes a fixed array of attributes as a NamedNodeMap that supports lookup by plain name,
 * positional access, length and appending; the namespace-aware lookup and the modifying DOM
 * methods throw UncheckedUtilException.
 */
package com.valtevik.xml.dom;

import com.valtevik.util.UncheckedUtilException;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class NamedNodeMapImpl implements NamedNodeMap {

	/**
	 * Held as passed to the constructor, not copied; appendAttributes replaces it with a larger
	 * array.
	 */
	private Attr[] attributes;

	public NamedNodeMapImpl(Attr[] attributes) {
		this.attributes = attributes;
	}
	
	@Override
	public Node getNamedItem(String name) {
		Attr toRet = null;
		for (int i = 0; i < attributes.length; i++) {
			Attr current = attributes[i]; 
			// Linear scan that returns the first attribute whose getName equals name, or null; a
			// null name throws NullPointerException from equals.
			if (name.equals(current.getName())) {
				toRet = current;
				break;
			}
		}
		return toRet;
	}

	@Override
	public Node setNamedItem(Node arg) throws DOMException {
		throw new UncheckedUtilException("Not implemented.");
	}

	@Override
	public Node removeNamedItem(String name) throws DOMException {
		throw new UncheckedUtilException("Not implemented.");
	}

	@Override
	public Node item(int index) {
		// Reads the array directly, so an index outside 0 to getLength()-1 throws
		// ArrayIndexOutOfBoundsException.
		return attributes[index];
	}

	@Override
	public int getLength() {
		return attributes.length;
	}

	@Override
	public Node getNamedItemNS(String namespaceURI, String localName) {
		throw new UncheckedUtilException("Not implemented.");
	}

	@Override
	public Node setNamedItemNS(Node arg) throws DOMException {
		throw new UncheckedUtilException("Not implemented.");
	}

	@Override
	public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException {
		throw new UncheckedUtilException("Not implemented.");
	}
	
	public void appendAttributes(Attr[] newAttrs) {
		// For 2 existing and 3 new attributes this allocates 5 slots and places the new ones at 2
		// to 4; duplicate names are kept, and getNamedItem then finds the earlier one.
		Attr[] newAttrArray = new Attr[attributes.length + newAttrs.length];
		System.arraycopy(attributes, 0, newAttrArray, 0, attributes.length);
		System.arraycopy(newAttrs, 0, newAttrArray, attributes.length, newAttrs.length);
		attributes = newAttrArray;
	}
}
