/*
 * Implements an attribute node whose name, value, owner element and owner document are fixed by
 * the constructor; only the getters are overridden, so setValue and the other members still throw
 * from AttrStub and NodeBase.
 */
package com.valtevik.xml.dom;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AttrImpl extends AttrStub {

	private String name;
	private String value;
	private Element ownerElement;
	private Document ownerDocument;
	
	public AttrImpl(String name, String value, Element ownerElement, Document ownerDocument) {
		this.name = name;
		this.value = value;
		this.ownerElement = ownerElement;
		this.ownerDocument = ownerDocument;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public Element getOwnerElement() {
		return ownerElement;
	}

	/**
	 * The DOM node value of an attribute is its value, so this reuses getValue, just as
	 * getNodeName reuses getName.
	 */
	@Override
	public String getNodeValue() {
		return getValue();
	}
	
	@Override
	public String getNodeName() {
		return getName();
	}
	
	@Override
	public short getNodeType() {
		return Node.ATTRIBUTE_NODE;
	}
	
	@Override
	public String toString() {
		// Produces for example "Name : id, val : x1"; a null field appears as the text null.
		StringBuilder buff = new StringBuilder();
		
		buff.append("Name : ");
		buff.append(name);
		buff.append(", ");
		buff.append("val : ");
		buff.append(value);
		
		return buff.toString();
	}
	
	@Override
	public Document getOwnerDocument() {
		return ownerDocument;
	}

}
