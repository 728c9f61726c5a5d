package com.valtevik.constants;

public interface MediaConstants {

  /**
   * MIME type for Relax NG files, compact syntax.
   */
  String MIME_RELAXNG_COMPACT = "application/relax-ng-compact-syntax";
  /**
   * MIME type for DTD files.
   */
  String MIME_DTD = "application/xml-dtd";
		
  final static String MIME_XML ="application/xml";
  
	// Schema namespaces
	final static String NS_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
	final static String NS_RELAXNG = "http://relaxng.org/ns/structure/1.0";
	final static String NS_SCHEMATRON = "http://purl.oclc.org/dsdl/schematron";
	final static String NS_NVDL = "http://purl.oclc.org/dsdl/nvdl/ns/structure/1.0";

	// Schema type codes
	final static int TYPE_NONE = 0;
  final static int TYPE_XSD = 1;
	/**
	 * The codes are not contiguous, because 2 is unused, so a type code cannot serve directly as a
	 * dense array index.
	 */
	final static int TYPE_DTD = 3;
	final static int TYPE_RNG = 4;
	final static int TYPE_SCHEMATRON = 5;
	final static int TYPE_NVDL = 6;
	
	/**
	 * OTHER and UNKNOWN are separate codes and must be checked separately.
	 */
	final static int TYPE_OTHER = 7;

	final static int TYPE_UNKNOWN = 8;
	
}
