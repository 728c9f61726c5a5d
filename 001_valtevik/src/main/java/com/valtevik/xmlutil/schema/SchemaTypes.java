package com.valtevik.xmlutil.schema;

/**
 * Schema type codes shared by ValidationSettings and its typeFromMimeType literals. Value 8 is not
 * assigned here.
 */
public interface SchemaTypes {
	
	/** DTD schema. */
	public static final int SCHEMA_DTD = 1;
	
	/** XSD schema. */
	public static final int SCHEMA_XSD = 2;

	/** No schema associated (XML document). */
	public static final int SCHEMA_NONE = 0;
	
	/** RNC Schema (Relax NG Compact). */
	public static final int SCHEMA_RNC = 3;
	
	/** RNG Schema (Relax NG). */
	public static final int SCHEMA_RNG = 4;
	
	/** Alternate schema (plugin). */
	public static final int SCHEMA_ALTERNATE = 5;
	
	/** Legacy schema. */
	public static final int SCHEMA_LEGACY = 6;
	
	/** Schematron schema. */
	public static final int SCHEMA_SCHEMATRON = 7;
	
	/** NVDL schema. */
  public static final int SCHEMA_NVDL = 9;
	
	/** JSON instance. */
	public static final int SCHEMA_JSON = 10;

	/** JSON schema. */
	public static final int SCHEMA_JSON_SCHEMA = 11;
}
