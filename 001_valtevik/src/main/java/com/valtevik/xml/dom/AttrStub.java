/*
 * Supplies every Attr method as one that throws UncheckedUtilException with "Not implemented",
 * while the Node methods come from NodeBase. A subclass overrides only the members it supports, as
 * AttrImpl does for the getters; calling any other, such as setValue or isId, fails at run time
 * rather than at compile time.
 */
package com.valtevik.xml.dom;

import com.valtevik.util.UncheckedUtilException;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.TypeInfo;

public class AttrStub extends NodeBase implements Attr {

	@Override
	public String getName() {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public boolean getSpecified() {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public String getValue() {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public void setValue(String value) throws DOMException {
		throw new UncheckedUtilException("Not implemented");		
	}

	@Override
	public Element getOwnerElement() {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public TypeInfo getSchemaTypeInfo() {
		throw new UncheckedUtilException("Not implemented");
	}

	@Override
	public boolean isId() {
		throw new UncheckedUtilException("Not implemented");
	}

}
