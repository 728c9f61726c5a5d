package com.valtevik.xmlutil.schema;

import com.valtevik.fileio.UrlTimestamps;
import com.valtevik.util.EqualityUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ValidationSettings.
 * <p>
 * Additional validation settings for a resource, i.e which schema to use for
 * the validation
 */
public class ValidationSettings extends UrlTimestamps implements Cloneable, SchemaTypes {

	/**
	 * Default for both type fields. The constructors always overwrite it.
	 */
	private static final int NO_TYPE = 0;
	/** The type of the schema(s) detection algorithm. */
	public static final int DETECT_DTD = 1;
	/**
	 * DTD to RNG use the same numbers as the matching SchemaTypes constants.
	 */
	public static final int DETECT_XSD = 2;
	public static final int DETECT_RNC = 3;
	public static final int DETECT_RNG = 4;
	public static final int DETECT_OTHER = 5;
	
	/** The type of the schema(s). */
	private int schemaType = NO_TYPE;
	
	/** The type of schema(s) detection algorithm. */
	private int detectionType = NO_TYPE;
	
	/**
	 * Defaults to false. It is copied by clone but is not part of equals or hashCode.
	 */
	private boolean enabled;
	
	public String[] schematronPhases;
	/**
	 * Matched to urls by index, as splitByUrl pairs entries[j] with urls[j]. It may be null or
	 * shorter than urls, and is not part of equals or hashCode.
	 */
	private TypedEntry[] entries;

	/**
	 * DTD info when having an external DTD.
	 */
	private ExternalDtdInfo externalDtdInfo;
	/**
	 * Compared in equals and hashCode, but not passed on by clone or splitByUrl.
	 */
	private String[] phaseNames;

	public ValidationSettings(URL[] urls, int schemaType, int detectionType) {
		this(urls, null, schemaType, detectionType);
	}

	public ValidationSettings(URL[] urls, String[] schematronPhases, int schemaType, int detectionType) {
		this(urls, schematronPhases, schemaType, detectionType, null);
	}

	/**
	 * The arrays are stored as given, not copied.
	 */
	public ValidationSettings(URL[] urls, String[] schematronPhases, int schemaType, int detectionType, TypedEntry[] entries) {
		super(urls);
		this.schematronPhases = schematronPhases;
		this.schemaType = schemaType;
		this.detectionType = detectionType;
		this.entries = entries;
	}

	/**
	 * @return a textual representation of this ValidationSettings.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append("\nSchemas type: ").append(this.schemaType).append(
				" detection type: ").append(this.detectionType);
		// Schematron phases
		if (this.schematronPhases != null && this.schematronPhases.length > 0) {
			sb.append("\nSchematron phases: ");
			sb.append(Arrays.asList(this.schematronPhases));
		}
		return sb.toString();
	}
	
	/**
	 * Adds up the fields that equals compares, apart from the URLs, which super handles, so equal
	 * objects give equal sums. Phase arrays must not contain null elements here.
	 */
	public int hashCode() {
		int result = super.hashCode();
		
		result += this.schemaType;
		result += this.detectionType;
		if (this.schematronPhases != null) {
  		for (int i = 0; i < this.schematronPhases.length; i++) {
  			result += this.schematronPhases[i].hashCode();
  		}
		}
		if (this.phaseNames != null) {
			for (int i = 0; i < this.phaseNames.length; i++) {
				result += this.phaseNames[i].hashCode();
			}
		}
		if (this.externalDtdInfo != null) {
			result += this.externalDtdInfo.hashCode();
		}
		return result;
	}
	
	/**
	 * enabled and entries are not compared. super.equals, which checks the URLs, is reached only
	 * when everything before it matches.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof ValidationSettings) {
			ValidationSettings settings = (ValidationSettings) obj;

			// check schema type
			boolean notEqual = this.schemaType != settings.schemaType;
			// check detection type
			notEqual = notEqual || this.detectionType != settings.detectionType;
			// check schematron phases
			notEqual = notEqual || !EqualityUtil.isEqualArray(this.schematronPhases, settings.schematronPhases);
			notEqual = notEqual || !EqualityUtil.isEqualArray(this.phaseNames, settings.phaseNames);
      notEqual = notEqual || !EqualityUtil.isEqual(this.externalDtdInfo, settings.externalDtdInfo);
			// check urls
			notEqual = notEqual || !super.equals(obj);

			return !notEqual;
		}
		return false;
	}

	/**
	 * Enable, disable the validation.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled ;
	}
	
	/*
	 * Get the type of Schema(s).
	 * 
	 * @return The type of the schemas. 
	 * 
	 * @see SchemaTypes
	 */
	public int getSchemaType() {
		return this.schemaType;
	}
	
	public void setSchemaType(int type) {
	  this.schemaType = type;
	}
	
	/**
	 * Get the type of schema(s) detection algorithm.
	 * 
	 * @return The type of schema(s) detection algorithm.
	 */
	public int getDetectionType() {
		return this.detectionType;
	}
	
	/**
	 * The caller wants to know if the validation is enabled.
	 */
	public boolean isEnabled() {
		return this.enabled;
	}
	
	@Override
	public Object clone() {
		// The URL and phase arrays are passed by reference. Entries are rebuilt as new
		// TypedEntryImpl objects, and null slots stay null.
		ValidationSettings settings = new ValidationSettings(urls, this.schematronPhases, 
				this.getSchemaType(), this.getDetectionType());
		settings.setEnabled(isEnabled());
		// Entries.
		if (this.entries != null) {
		  settings.entries = new TypedEntry[this.entries.length];
		  for (int i = 0; i < this.entries.length; i++) {
		    if (entries[i] != null) {
		      settings.entries[i] = new TypedEntryImpl(entries[i].getType(), entries[i].getValue());
		    }
		  }
		}
		return settings;
	}

	/**
	 * Obtain a schema type constant from a provided mime type.
	 * @param mimeType A mime type.
	 * @return The resulting schema type constant.
	 */
	public static int typeFromMimeType(String mimeType) {
		// The literals match SchemaTypes: 1 DTD, 9 NVDL, 3 RNC, 4 RNG, 7 Schematron, 2 XSD, 10
		// JSON, 11 JSON schema. A null or unknown type gives 0, SCHEMA_NONE.
		int result = 0;
		if ("text/dtd".equals(mimeType)) {
		  result = 1;
		} else if ("text/nvdl".equals(mimeType))  {
			result = 9;
		} else if ("text/rnc".equals(mimeType)) {
			result = 3;
		} else if ("text/rng".equals(mimeType)) {
			result = 4;
		} else if ("text/sch".equals(mimeType)) {
		  result = 7;
		} else if ("text/xsd".equals(mimeType)) {
		  result = 2;
		} else if ("text/json".equals(mimeType))  {
			result = 10;
		} else if ("text/json-schema".equals(mimeType))  {
			result = 11;
		}
		return result;
	}

	public void setDetectionType(int detectionType) {
		this.detectionType = detectionType;
	}
	
	/**
	 * @return The schema typed entries.
	 */
	public TypedEntry[] getEntries() {
	  return entries;
	}

	/**
	 * Split the supplied settings into one settings object per URL. 
	 * <p>It allows to have a way to relate specific phases to a specific file. Else the code 
	 * should process all phases or get only one phase from all settings. Typical Schematron files will 
	 * not mix the phases.
	 * 
	 * @param validations The validations to split.
	 * 
	 * @return Validations split - one entry per URL.
	 */
	public static ValidationSettings[] splitByUrl(ValidationSettings... validations) {
		// Settings with 2 URLs and 1 URL give 3 results. A null argument gives an empty array.
		// Elements and their urls must not be null.
		List<ValidationSettings> result = new ArrayList<>();

		if (validations != null) {
			for (int i = 0; i < validations.length; i++) {
				for (int j = 0; j < validations[i].urls.length; j++) {
				  TypedEntry entry = null;
				  // URLs past the end of entries get no entry.
				  if (validations[i].getEntries() != null && j < validations[i].getEntries().length) {
				    entry = validations[i].getEntries()[j];
				  }
					result.add(
					    new ValidationSettings(new URL[] { validations[i].urls[j] }, 
					        validations[i].schematronPhases, validations[i].getSchemaType(), 
					        validations[i].getDetectionType(), entry != null ? new TypedEntry[] {entry} : null));
				}
			}
		}

		return result.toArray(new ValidationSettings[result.size()]);
	}

	public void setExternalDtdInfo(ExternalDtdInfo externalDtdInfo) {
		this.externalDtdInfo = externalDtdInfo;
	}

	public ExternalDtdInfo getExternalDtdInfo() {
		return this.externalDtdInfo;
	}

	public String[] getPhaseNames() {
		return this.phaseNames;
	}

	public void setPhaseNames(String[] phaseNames) {
		this.phaseNames = phaseNames;
	}
}
