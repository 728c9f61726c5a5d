/*
 * Gives an Element in which every Element method throws UncheckedUtilException with "Not
 * implemented". Node behaviour comes from NodeBase, so user data storage works on instances while
 * navigation and text methods also throw. A subclass supplies real behaviour by overriding just
 * the methods it needs; anything left alone fails only when it is called.
 */
package com.valtevik.xml.dom;

import com.valtevik.util.UncheckedUtilException;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

public class ElementStub extends NodeBase implements Element {

	@Override
	public String getTagName() {
		throw new UncheckedUtilException("Not implemented");
	}

	/**
	 * Attribute reads by name, with or without a namespace, all throw here, including
	 * hasAttribute, so code that only checks whether an attribute exists still needs an override.
	 */
	@Override
	public String getAttribute(String name) {
		throw new UncheckedUtilException("Not implemented");
	}

	/**
	 * Every mutator in this class throws before touching any state, so an instance is left as it
	 * was after a failed call.
	 */
	@Override
	public void setAttribute(String name, String value) throws DOMException {
		throw new UncheckedUtilException("Not implemented");		
	}

	@Override
	public void removeAttribute(String name) throws DOMException {
		throw new UncheckedUtilException("Not implemented");		
		
	}

	@Override
	public Attr getAttributeNode(String name) {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public Attr setAttributeNode(Attr newAttr) throws DOMException {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
		throw new UncheckedUtilException("Not implemented");
	}

	/**
	 * Descendant searches throw too, and NodeBase's child accessors throw as well, so there is no
	 * inherited tree for an override to walk.
	 */
	@Override
	public NodeList getElementsByTagName(String name) {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public String getAttributeNS(String namespaceURI, String localName) {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public void setAttributeNS(String namespaceURI, String qualifiedName, String value) throws DOMException {
		throw new UncheckedUtilException("Not implemented");		
	}

	@Override
	public void removeAttributeNS(String namespaceURI, String localName) throws DOMException {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public Attr getAttributeNodeNS(String namespaceURI, String localName) {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public boolean hasAttribute(String name) {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public boolean hasAttributeNS(String namespaceURI, String localName) {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public TypeInfo getSchemaTypeInfo() {
		throw new UncheckedUtilException("Not implemented");
	}

	/**
	 * The three ID-marking methods throw, so no attribute can be flagged as an ID through this
	 * class.
	 */
	@Override
	public void setIdAttribute(String name, boolean isId) throws DOMException {
		throw new UncheckedUtilException("Not implemented");		
	}

	@Override
	public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException {
		throw new UncheckedUtilException("Not implemented");
	}

}
