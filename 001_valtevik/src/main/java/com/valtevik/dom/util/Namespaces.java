/*
 * Collects fixed namespace URIs for XSLT, XHTML, XProc, XInclude, schema languages, WSDL and SOAP,
 * Saxon, Schematron quick fixes and XLink. It also holds the local names of the XInclude include
 * element and its attributes. As interface fields these are implicitly public static final
 * compile-time constants. Uses of them are therefore inlined into the referring classes, and a
 * changed value takes effect only after those classes are recompiled.
 */
package com.valtevik.dom.util;

import ro.sync.annotations.api.API;
import ro.sync.annotations.api.APIType;
import ro.sync.annotations.api.SourceType;

/**
 * A common location for the namespaces used for XML applications.
 */
@API(type = APIType.NOT_EXTENDABLE, src = SourceType.PUBLIC)
public interface Namespaces {

	// Core XML stuff.
	
	String XSL_NS = "http://www.w3.org/1999/XSL/Transform";
	String XHTML_NS = "http://www.w3.org/1999/xhtml";
	String XPROC_NS = "http://www.w3.org/ns/xproc";
	String XINCLUDE_NS = "http://www.w3.org/2001/XInclude";
	/**
	 * Same URI that NamespaceBindings.getUri returns for the reserved xml prefix.
	 */
	String XML_NS = "http://www.w3.org/XML/1998/namespace";

	// Schemas
	String NVDL_NS = "http://purl.oclc.org/dsdl/nvdl/ns/structure/1.0";
	String SCHEMATRON_NS = "http://purl.oclc.org/dsdl/schematron";
	/**
	 * Older pre-ISO Schematron namespace, distinct from the ISO one above.
	 */
	String SCHEMATRON_ASCC_NS = "http://www.ascc.net/xml/schematron";
	
	// Various
	String INCLUDE_NAME = "include";
	/**
	 * These are plain local names, not URIs: href, xpointer, parse and encoding are attributes of
	 * the XInclude include element.
	 */
	String HREF_NAME = "href";
	String XPOINTER_NAME = "xpointer";
	String PARSE_NAME = "parse";
	String ENCODING_NAME = "encoding";

	// WSDL
	String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
	String WSDL_SOAP_NS = "http://schemas.xmlsoap.org/wsdl/soap/";
	String WSDL_SOAP12_NS = "http://schemas.xmlsoap.org/wsdl/soap12/";
	String WSDL_MIME_NS = "http://schemas.xmlsoap.org/wsdl/mime/";
	String WSDL_HTTP_NS = "http://schemas.xmlsoap.org/wsdl/http/";
  String SOAP_ENCODING_NS = "http://schemas.xmlsoap.org/soap/encoding/";
	String SOAP_HTTP_NS = "http://schemas.xmlsoap.org/soap/http";
	
	// XML Schema - begin
	String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
	String RELAXNG_NS = "http://relaxng.org/ns/structure/1.0";
	String RELAXNG_COMPAT_NS = "http://relaxng.org/ns/compatibility/annotations/1.0";
	String XSD_NS = "http://www.w3.org/2001/XMLSchema";
	// XML Schema - end
	
	// Saxon extension functions
	String SAXON_NS = "http://saxon.sf.net/";
	String SAXON_ICL_NS = "http://icl.com/saxon";
	
	// XSD versioning functions
	String XSD_VERSIONING_NS = "http://www.w3.org/2007/XMLSchema-versioning";
	
	// Saxonica specific URL
	String SAXONICA_INTERACTIVE_XSLT_NS = "http://saxonica.com/ns/interactiveXSLT";

	// Schematron quick fix
	String SCHEMATRON_QUICKFIX_NS = "http://www.schematron-quickfix.com/validator/process";
	
  String XLINK_NS = "http://www.w3.org/1999/xlink";
}
