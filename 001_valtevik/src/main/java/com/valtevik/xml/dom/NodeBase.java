/*
 * Implements org.w3c.dom.Node so that almost every method throws UncheckedUtilException with "Not
 * implemented", and subclasses override only what they support. User data is the exception:
 * setUserData, getUserData and clearUserData keep key and value pairs in one list shared by the
 * three methods. A key set twice is moved to the end with its new value, and clearUserData drops
 * every pair at once.
 */
package com.valtevik.xml.dom;

import com.valtevik.util.UncheckedUtilException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

public class NodeBase implements Node {

	/**
	 * Flat list of alternating key and value, key at an even index and its value at the next odd
	 * index; null until the first setUserData call and again after clearUserData.
	 */
	private List userData;

	@Override
	public String getNodeName() {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public String getNodeValue() throws DOMException {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public void setNodeValue(String nodeValue) throws DOMException {
		throw new UncheckedUtilException("Not implemented");
		
	}

	@Override
	public short getNodeType() {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public Node getParentNode() {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public NodeList getChildNodes() {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public Node getFirstChild() {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public Node getLastChild() {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public Node getPreviousSibling() {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public Node getNextSibling() {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public NamedNodeMap getAttributes() {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public Document getOwnerDocument() {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public Node insertBefore(Node newChild, Node refChild) throws DOMException {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public Node removeChild(Node oldChild) throws DOMException {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public Node appendChild(Node newChild) throws DOMException {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public boolean hasChildNodes() {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public Node cloneNode(boolean deep) {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public void normalize() {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public boolean isSupported(String feature, String version) {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public String getNamespaceURI() {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public String getPrefix() {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public void setPrefix(String prefix) throws DOMException {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public String getLocalName() {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public boolean hasAttributes() {
		throw new UncheckedUtilException("Not implemented");
	}

	/**
	 * The handler is ignored, and the value returned is the data passed in, not a previous value.
	 * A previous entry for the same key is removed before the key is stored again with the new
	 * data, so a null data stores the key with null and leaves other keys untouched.
	 */
	@Override
	public Object setUserData(String key, Object data, UserDataHandler handler) {
		
		if (userData != null) {
			// Steps by two so only keys are compared; the match test also accepts a null key.
			for (int i = 0; i < userData.size(); i += 2) {
				Object existing = userData.get(i);
				if (key == null ? existing == null : key.equals(existing)) {
					// The value is removed before the key so that index i still points at the key;
					// removing i first would shift the value down to i and the second remove would
					// take the following key.
					userData.remove(i + 1);
					userData.remove(i);
					break;
				}
			}
		}
		
		// Runs on the first call and after clearUserData; a list emptied by removal is kept and
		// reused.
		if (userData == null) {
			userData = new ArrayList(2);
		}
		
		// The pair always goes at the end, so re-setting a key reorders it: [a, 1, b, 2] with a
		// set to 3 becomes [b, 2, a, 3].
		userData.add(key);
		userData.add(data);
		
		return data;
	}

	@Override
	public void setTextContent(String textContent) throws DOMException {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public String lookupPrefix(String namespaceURI) {
		throw new UncheckedUtilException("Not implemented");
	}
	@Override
	public String lookupNamespaceURI(String prefix) {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public boolean isSameNode(Node other) {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public boolean isEqualNode(Node arg) {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public short compareDocumentPosition(Node other) throws DOMException {
		throw new UncheckedUtilException("Not implemented");
	}
	
	@Override
	public String getBaseURI() {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public Object getFeature(String feature, String version) {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public String getTextContent() throws DOMException {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public Object getUserData(String key) {
		// Returns the value of the first matching key, or null when there is none; a key stored
		// with a null value also returns null, so a caller cannot tell the two cases apart.
		if (userData != null) {
			int length = userData.size(); 
			for (int i = 0; i < length; i += 2) {
				// Calls equals on the argument, so a null key throws NullPointerException here
				// even though setUserData accepts one.
				if (key.equals(userData.get(i))) {
					return userData.get(i + 1);
				}
			}
		}
		
		return null;
	}
	
	@Override
	public boolean isDefaultNamespace(String namespaceURI) {
		throw new UncheckedUtilException("Not implemented");
	}

	/**
	 * Drops every stored pair at once; the next setUserData allocates a fresh list.
	 */
	public void clearUserData() {
		userData = null;
	}
}
