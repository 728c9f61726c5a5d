package com.valtevik.constants;

import com.valtevik.fileio.ResettableInputSource;
import com.valtevik.fileio.StringInput;
import com.valtevik.dom.util.XmlNodeUtil;
import com.valtevik.core.xmlutil.sax.ElementHandler;
import com.valtevik.core.xmlutil.sax.reader.LenientXmlReader;
import com.valtevik.xmlutil.schema.TypedEntry;
import com.valtevik.xmlutil.schema.TypedEntryImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Reads the schema, DTD and stylesheet references a document declares in processing instructions
 * before its root element. Which kind is read depends on the references code passed to the
 * constructor.
 */
public class DocumentReferences implements MediaConstants {
	
	private static final Logger log = LoggerFactory.getLogger(DocumentReferences.class.getName());
  private static final String XSLT_MIME_TYPE = "text/xslt";
  private static final String XSLT_XML_MIME_TYPE = "application/xslt+xml";
  private static final String CSS_MIME_TYPE = "text/css";

  /**
   * The associated schemas IDs.
   */
	ResourceReference[] references;
	
	/**
	 * A list of Schematron phases. The position in the list corresponds to the
	 * associated ResourceReference position. a null value indicates no specific
	 * phase required.
	 */
	private List<String> schematronPhases = new ArrayList<String>();

  /**
   * The DTD ID, or <code>null</code>.
   */
  private ResourceReference dtdReference;
  
  /**
   * The stylesheet href.
   */
	private String stylesheetHref;
	
	/**
	 * The DTD ID, or <code>null</code>.
	 */
  public ResourceReference getDtdReference() {
    return dtdReference;
  }

  /**
	 * Returns the document's schemas, in declaration order.
	 * <p>
	 * Maybe <code>null</code> if not loaded, or if no schemas.
	 */
	public ResourceReference[] getReferences() {
		return this.references;
	}
	
	/**
	 * Get a list of the eventual Schematron phases required.
	 * 
	 * @return array of phases.
	 */
	public String[] getSchematronPhases() {
		// Returns a new array on each call, so changing it does not alter the collected phases.
		String[] phases = new String[this.schematronPhases.size()];
		return this.schematronPhases.toArray(phases);
	}

	/**
	 * Construct, and load, with the desired references.
	 * 
	 * @param in The document input stream.
	 * @param references See MediaConstants.
	 */
	public DocumentReferences(
		ResettableInputSource in,
		int references) {
		// Only codes 0, 1, 3, 4, 5, 6, 7 and 8 read anything. Any other code leaves every field
		// null.
		switch (references) {
			case 0 :
				// RelaxNG compact syntax
				this.references = readSchemaReferences(in, true);
				break;
			case 1 :
				// RelaxNG XML syntax
				this.references = readSchemaReferences(in, false);
				break;
			case 3 :
				// NVDL
				this.references = readNvdlReferences(in);
				break;
			case 4 :
				// XSL stylesheet
				this.stylesheetHref = readStylesheetHref(in, false /*forXsl*/);
				break;
      case 5: {
        // DTD
        ResourceReference[] dtdReferences = readDtdReferences(in);
        // Only the first oxygen DTD instruction is kept. Later ones are read but dropped.
        this.dtdReference = dtdReferences != null ? dtdReferences[0]
            : null;
        // Each parse rewinds the input before and after reading, so this second pass sees the
        // whole prolog again.
        this.references = readXmlModelReferences(in, 5);
        break;
      }
      case 6:
      	// Schematron
      	this.references = readSchematronReferences(in);
      	break;
      case 7:
      	// CSS stylesheet
      	this.stylesheetHref = readStylesheetHref(in, true /*forCss*/);
      	break;
      case 8:
      	// XML Schema
      	this.references = readXmlModelReferences(in, 8);
      	break;
      default:
      	break;
		}
	}

  /**
   * Read the ID associated with a DTD, or <code>null</code>.
   * 
   * @param ps The document input stream.
   * 
   * @return The DTD if found in a 'SYSTEM' attribute or else in a public id.
   */
  private ResourceReference[] readDtdReferences(ResettableInputSource ps) {
    // These are oxygen processing instructions.
    String instructionTarget = "oxygen";
    String dtdSystemPseudoAttribute = "DTDSystemID";
    String dtdPublicPseudoAttribute = "DTDPublicID";
		
		// Both pseudo attributes are looked up in every oxygen instruction. An instruction with
		// neither still yields a reference whose href and public ID are null.
		List<ParsedProcessingInstruction> parsedResult = parseProcessingInstructions(
			ps, instructionTarget, 
			new String[] {dtdSystemPseudoAttribute, dtdPublicPseudoAttribute});

    List<ResourceReference> configurationReferences = new ArrayList<ResourceReference>();

    for (ParsedProcessingInstruction parsedProcessingInstruction : parsedResult) {
      configurationReferences.add(new ResourceReference(
          parsedProcessingInstruction.pseudoAttributes.get(dtdSystemPseudoAttribute),
          parsedProcessingInstruction.pseudoAttributes.get(dtdPublicPseudoAttribute),
          parsedProcessingInstruction.location));
    }

    // When no oxygen instruction is found, the result is null rather than an empty array.
    ResourceReference[] configurationReferencesArray = configurationReferences.isEmpty() ? null
        : configurationReferences.toArray(
            new ResourceReference[configurationReferences.size()]);

    return configurationReferencesArray;
  }

  /**
   * Returns the href of the first xml-stylesheet instruction that has an href and a type matching
   * the requested kind, or null. An instruction with no type matches either kind. So if an untyped
   * "a.css" instruction comes before an XSL one, both a CSS and an XSL request return "a.css".
   */
  private String readStylesheetHref(ResettableInputSource ps, boolean forCss) {
  	String stylesheetHref = null;
    String instructionTarget = "xml-stylesheet";
    String hrefPseudoAttribute = "href";
    String typePseudoAttribute = "type";
		
		List<Map<String, String>> parsedResult = collectPseudoAttributes(
			ps, instructionTarget, 
			new String[] {hrefPseudoAttribute, typePseudoAttribute});

    for (Map<String, String> mapOfAttributes : parsedResult) {
      String foundType = mapOfAttributes.get(typePseudoAttribute);
      String foundHref = mapOfAttributes.get(hrefPseudoAttribute);
      if(foundHref != null) {
      	// "text/xsl", "text/xslt" and "application/xslt+xml" all count as XSL.
      	if(foundType == null || (forCss && CSS_MIME_TYPE.equals(foundType)) 
      			|| (!forCss && (
      					XSLT_MIME_TYPE.equals(foundType)
    						|| XSLT_XML_MIME_TYPE.equals(foundType) 
    						|| "text/xsl".equals(foundType)))) {
      		stylesheetHref = foundHref;
      		// The first match wins, and later instructions are not looked at.
      		break;
      	}
      }
    }

    return stylesheetHref;
  }

  /**
   * Read the NVDL schema's ID, or <code>null</code>.
   * 
   * @param ps The document input stream.
   * 
   * @return The schema ID.
   */
	private ResourceReference[] readNvdlReferences(ResettableInputSource ps) {
		// Explicit oxygen NVDLSchema references come first in the result, followed by xml-model
		// ones.
		List<ResourceReference> configurationReferences = new ArrayList<ResourceReference>();
		
		// Add explicit NVDL references.
		ResourceReference[] explicitNvdlReferences = readNamedReferences(
				ps, "NVDLSchema");
		if(explicitNvdlReferences != null && explicitNvdlReferences.length > 0) {
			configurationReferences.addAll(Arrays.asList(explicitNvdlReferences));
		}
		ps.reset();
		// Add xml-model references
    ResourceReference[] xmlModelRefs = readXmlModelReferences(ps, 3);
    if(xmlModelRefs != null && xmlModelRefs.length > 0) {
    	configurationReferences.addAll(Arrays.asList(xmlModelRefs));
    }
    
    ResourceReference[] configSchemasArray = configurationReferences.isEmpty()? null :
			configurationReferences.toArray(new ResourceReference[configurationReferences.size()]);
		
		return configSchemasArray;
	}

	/**
	 * Reads oxygen instructions that carry the given pseudo attribute, such as "NVDLSchema" or
	 * "SCHSchema". Instructions without it are skipped, and null is returned when none has it.
	 */
	private ResourceReference[] readNamedReferences(ResettableInputSource ps, String documentType) {
    // These are oxygen processing instructions.
    String instructionTarget = "oxygen";
		
		List<ParsedProcessingInstruction> parsedResult = parseProcessingInstructions(ps, instructionTarget, new String[] {documentType});
		
		if(parsedResult.size() == 0) {
			return null;
		}
		List<ResourceReference> configurationReferences = new ArrayList<ResourceReference>(parsedResult.size());
		for (int i = 0; i < parsedResult.size(); i++) {
			ParsedProcessingInstruction parsedProcessingInstruction = parsedResult.get(i);
			
			String configSchemaId = parsedProcessingInstruction.pseudoAttributes.get(documentType);
			if(configSchemaId != null) {
				configurationReferences.add(new ResourceReference(configSchemaId,  parsedProcessingInstruction.location));
			}
		}
		
		return configurationReferences.size() == 0 ? null : configurationReferences.toArray(new ResourceReference[0]);
	}

  /**
   * With compact true, keeps oxygen RNGSchema references whose type is "compact"; with compact
   * false, keeps those whose type is "xml". Instructions with no type or any other type are
   * skipped.
   */
  private ResourceReference[] readRngReferences(ResettableInputSource ps, boolean compact) {
    // These are oxygen processing instructions.
    String instructionTarget = "oxygen";
    String schemaIdPseudoAttribute = "RNGSchema";
    String typePseudoAttribute = "type";
		
		List<ParsedProcessingInstruction> parsedResult = parseProcessingInstructions(
			ps, instructionTarget, 
			new String[] {schemaIdPseudoAttribute, typePseudoAttribute});
		
		if(parsedResult.size() == 0) {
			return null;
		}
		List<ResourceReference> configurationReferences = new ArrayList<ResourceReference>(parsedResult.size());
		for (int i = 0; i < parsedResult.size(); i++) {
			ParsedProcessingInstruction parsedProcessingInstruction = parsedResult.get(i);

			Map<String, String> attributes = parsedProcessingInstruction.pseudoAttributes;
			String configSchemaId = attributes.get(schemaIdPseudoAttribute);
			String configSchemaType = attributes.get(typePseudoAttribute);
			if (configSchemaId != null && configSchemaType != null
					&& (configSchemaType.equals("compact") || configSchemaType.equals("xml"))) {
				// got the needed configuration
				if (configSchemaType.equals("compact") == compact) {
					configurationReferences.add(new ResourceReference(
							configSchemaId,  parsedProcessingInstruction.location));
				}
			}
		}

		return configurationReferences.size() == 0 ? null : configurationReferences.toArray(new ResourceReference[0]);
	}

  /**
   * Filters xml-model instructions using the same codes as the constructor. A given type must
   * match the expected MIME type exactly. Without schematypens, the href's extension decides,
   * compared case-insensitively: "Main.RNG" counts as RelaxNG XML syntax.
   */
  private ResourceReference[] readXmlModelReferences(ResettableInputSource ps, int references) {
    String instructionTarget = "xml-model";
    String hrefPseudoAttribute = "href";
    String typePseudoAttribute = "type";
    String schemaTypeNsPseudoAttribute = "schematypens";
    String phasePseudoAttribute = "phase";

    List<ParsedProcessingInstruction> parsedResult = parseProcessingInstructions(
        ps, instructionTarget,
        new String[] { hrefPseudoAttribute, typePseudoAttribute,
            schemaTypeNsPseudoAttribute, phasePseudoAttribute });

    if (parsedResult.size() == 0) {
      return null;
    }

    List<ResourceReference> configurationReferences = new ArrayList<ResourceReference>(
        parsedResult.size());
    
    for (int i = 0; i < parsedResult.size(); i++) {
      ParsedProcessingInstruction parsedProcessingInstruction = parsedResult
          .get(i);

      Map<String, String> attributes = parsedProcessingInstruction.pseudoAttributes;
      String configSchemaHref = attributes.get(hrefPseudoAttribute);
      String configSchemaType = attributes.get(typePseudoAttribute);
      String configSchemaNs = attributes.get(schemaTypeNsPseudoAttribute);
      String configPhase = attributes.get(phasePseudoAttribute);
      // Instructions without an href are ignored for every code.
      if (configSchemaHref != null) {
        switch (references) {
        // schematypens is not checked here, so only the type or a ".rnc" extension selects an
        // entry.
        case 0:
          // RelaxNG compact syntax
          if ("application/relax-ng-compact-syntax".equals(configSchemaType)
              || (configSchemaType == null && configSchemaHref.toLowerCase()
                  .endsWith(".rnc"))) {
            configurationReferences.add(new ResourceReference(
                configSchemaHref, parsedProcessingInstruction.location));
          }
          break;
        case 1:
          // RelaxNG XML syntax
          if ((configSchemaType == null || configSchemaType
              .equals("application/xml"))
              && ("http://relaxng.org/ns/structure/1.0"
                  .equals(configSchemaNs) || (configSchemaNs == null && configSchemaHref
                  .toLowerCase().endsWith(".rng")))) {
            configurationReferences.add(new ResourceReference(
                configSchemaHref, parsedProcessingInstruction.location));
          }
          break;
        case 3:
          // NVDL
          if ((configSchemaType == null || configSchemaType
              .equals("application/xml"))
              && ("http://purl.oclc.org/dsdl/nvdl/ns/structure/1.0".equals(configSchemaNs) || (configSchemaNs == null && configSchemaHref
                  .toLowerCase().endsWith(".nvdl")))) {
            configurationReferences.add(new ResourceReference(
                configSchemaHref, parsedProcessingInstruction.location));
          }
          break;
        // DTD entries must have no schematypens and always need a ".dtd" extension, even when the
        // type is given.
        case 5:
          // DTD
          if ((configSchemaType == null || configSchemaType
              .equals("application/xml-dtd")) && configSchemaNs == null
              && configSchemaHref.toLowerCase().endsWith(".dtd")) {
            configurationReferences.add(new ResourceReference(
                configSchemaHref, parsedProcessingInstruction.location));
          }
          break;
        case 6:
          // Schematron
          if ((configSchemaType == null || configSchemaType
              .equals("application/xml"))
              && ("http://purl.oclc.org/dsdl/schematron"
                  .equals(configSchemaNs) || (configSchemaNs == null && configSchemaHref
                  .toLowerCase().endsWith(".sch")))) {
            configurationReferences.add(new ResourceReference(
                configSchemaHref, parsedProcessingInstruction.location));
            // Collect the phase, null when none is specified
            this.schematronPhases .add(configPhase);
          }
          break;
        case 8:
          // XML Schema
          if ((configSchemaType == null || configSchemaType
              .equals("application/xml"))
              && ("http://www.w3.org/2001/XMLSchema"
                  .equals(configSchemaNs) || (configSchemaNs == null && configSchemaHref
                  .toLowerCase()
                  .endsWith(".xsd")))) {
            configurationReferences.add(new ResourceReference(
                configSchemaHref, parsedProcessingInstruction.location));
          }
          break;
        default:
          break;
        }
      }
    }

    return configurationReferences.size() == 0 ? null
        : configurationReferences.toArray(new ResourceReference[0]);
  }
  
  /**
   * RNG references from oxygen instructions come before xml-model ones. The xml-model pass gets
   * code 0 or 1 to match compact.
   */
  private ResourceReference[] readSchemaReferences(ResettableInputSource ps, boolean compact) {
  	List<ResourceReference> configurationReferences = new ArrayList<ResourceReference>();
		
		// Add explicit RNG references.
  	ResourceReference[] explicitRngReferences = readRngReferences(
				ps, compact);
		if(explicitRngReferences != null && explicitRngReferences.length > 0) {
			configurationReferences.addAll(Arrays.asList(explicitRngReferences));
		}
		ps.reset();
		// Add xml-model references
    ResourceReference[] xmlModelRefs = readXmlModelReferences(ps, 
    		(compact ? 0 : 1));
    if(xmlModelRefs != null && xmlModelRefs.length > 0) {
    	configurationReferences.addAll(Arrays.asList(xmlModelRefs));
    }
    
    ResourceReference[] configSchemasArray = configurationReferences.isEmpty()? null :
			configurationReferences.toArray(new ResourceReference[configurationReferences.size()]);
		
		return configSchemasArray;
	}

  /**
   * Explicit SCHSchema references come first, each paired with a null phase, followed by xml-model
   * Schematron references.
   */
  private ResourceReference[] readSchematronReferences(ResettableInputSource ps) {
  	List<ResourceReference> configurationReferences = new ArrayList<ResourceReference>();
		
		// Add explicit Schematron references.
  	ResourceReference[] explicitRngReferences = readNamedReferences(
				ps, "SCHSchema");
		if(explicitRngReferences != null && explicitRngReferences.length > 0) {
			configurationReferences.addAll(Arrays.asList(explicitRngReferences));
			for (int i = 0; i < explicitRngReferences.length; i++) {
				// For explicit schematrons no phase required.
				this.schematronPhases.add(null);
			}
		}
		ps.reset();
		// Add xml-model references
    ResourceReference[] xmlModelRefs = readXmlModelReferences(ps, 6);
    if(xmlModelRefs != null && xmlModelRefs.length > 0) {
    	configurationReferences.addAll(Arrays.asList(xmlModelRefs));
    }
    
    ResourceReference[] configSchemasArray = configurationReferences.isEmpty()? null :
			configurationReferences.toArray(new ResourceReference[configurationReferences.size()]);
		
		return configSchemasArray;
	}

	/**
   * Construct, and load the references.
   * @param document DOM document representation.
   * @param references See MediaConstants.
   */
	public DocumentReferences(Document document, int references) {
		ProcessingInstruction oxygenInstruction = findOxygenInstruction(document);
		if (oxygenInstruction != null) {
			// The instruction data is wrapped back into markup so that it can be parsed like a
			// stream.
			String instruction = "<?oxygen " + oxygenInstruction.getData() + "?>";
			if (log.isDebugEnabled()) {
				log.debug("Parsing:" + instruction);
			}
			DocumentReferences parsed =
					new DocumentReferences(
						new StringInput(instruction), references);
			this.references = parsed.references;
			this.dtdReference = parsed.dtdReference;
			this.schematronPhases = parsed.schematronPhases;
		}
	}


  /**
   * Walks only the document's top-level children, so instructions nested inside elements are never
   * found.
   */
  private static ProcessingInstruction findOxygenInstruction(Document document) {
    Node node = document.getFirstChild();
    while (node != null) {
    	if (node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE && node.getNodeName().equals("oxygen")) {
    		return (ProcessingInstruction)node;
    	}
    	node = node.getNextSibling();
    }
    
    return null;
  }

  public String getStylesheetHref() {
    return stylesheetHref;
  }
  
	/**
	 * One matching instruction: every requested pseudo attribute name is a key, even when the
	 * instruction lacks it.
	 */
	private static class ParsedProcessingInstruction {
		/**
		 * The pseudo attributes map.
		 */
		private final Map<String, String> pseudoAttributes;
		/**
		 * 
		 * The location of the ProcessingInstruction in the passed XML.
		 */
		private final TypedEntry location;

		public ParsedProcessingInstruction(Map<String, String> ps, TypedEntryImpl location) {
			this.pseudoAttributes = ps;
			this.location = location;
		}
	}	

	/**
	 * Collect the pseudo attributes of processing instructions with a target
	 * string at the prolog of the xml document represented by the input stream
	 * 
	 * @param ps
	 *            the input stream representing the xml document.
	 * @param instructionTarget
	 *            the target string the parser will collect pseudo attributes from
	 * @param pseudoAttributesNames
	 *            the pseudo attributes names to be collected
	 * @return a list of maps containing results for each processing instruction
	 *         having <code>instructionTarget</code> as a target. The maps will
	 *         contain the given <code>pseudoAttributesNames</code> as keys and the
	 *         collected values as values.
	 */
	private static List<Map<String, String>> collectPseudoAttributes(
		ResettableInputSource ps,
		String instructionTarget,
		String[] pseudoAttributesNames) {
			List<ParsedProcessingInstruction> parsedPis = 
				parseProcessingInstructions(ps, instructionTarget, pseudoAttributesNames);
			List<Map<String, String>> resultList = new ArrayList<Map<String,String>>();
			for (ParsedProcessingInstruction parsedProcessingInstruction : parsedPis) {
				resultList.add(parsedProcessingInstruction.pseudoAttributes);
			}
			return resultList;
	}

	/**
	 * Parse the processing instructions with a target string at the prolog of
	 * the xml document represented by the input stream
	 * 
	 * @param ps
	 *            the input stream representing the xml document.
	 * @param instructionTarget
	 *            the target string the parser will collect pseudo attributes from
	 * @param pseudoAttributesNames
	 *            the pseudo attributes names to be collected
	 * @return a list with an entry for each processing instruction having
	 *         <code>instructionTarget</code> as a target, holding the collected
	 *         pseudo attributes and the location of the instruction.
	 */
	private static List<ParsedProcessingInstruction> parseProcessingInstructions(
		ResettableInputSource ps,
		final String instructionTarget,
		final String[] pseudoAttributesNames) {

		final ArrayList<ParsedProcessingInstruction> results = new ArrayList<ParsedProcessingInstruction>(2);

		XMLReader reader = new LenientXmlReader();

		// The handler throws at the first start tag, so only instructions before the root element
		// are collected. The exception is swallowed below.
		ElementHandler handler =
			new ElementHandler() {
        /**
         * A simple counter for tracking processing instructions from the document.
         */
        int position = 0;

				@Override
				public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
					// Found the document element, don't get deeper
					throw new SAXException("Ended.");
				}

				@Override
				public void processingInstruction(String target, String data) throws SAXException {
					if (target.equals(instructionTarget)) {
						Map<String, String> pseudoAttributes = new HashMap<String, String>();
						for (int i = 0; i < pseudoAttributesNames.length; i++) {
							String pseudoAttr = pseudoAttributesNames[i];
							
							String attrValue = XmlNodeUtil.extractAttributeValue(data, pseudoAttr, true);
							
							pseudoAttributes.put(pseudoAttr, attrValue);
						}
						// The location holds the instruction's index among the non-xml
						// instructions seen so far, counting every target. It also holds the
						// "href" value when "href" was one of the requested names. For example, in
						// "<?xml ...?><?oxygen ...?><?xml-model ...?>" the xml-model instruction
						// gets position 1.
						results.add(new ParsedProcessingInstruction(pseudoAttributes,
                new TypedEntryImpl(position, pseudoAttributes.get("href"))));
					}
					// The XML declaration is not counted, so the first other instruction is at
					// position 0.
					if(!"xml".equals(target)) {
					  // Count the non-XML processing instructions
					  position++;
					}
				}				
			};
		reader.setContentHandler(handler);
		try {
			// Rewinding here and in the finally block lets callers run several passes over one
			// input without resetting it themselves.
			ps.reset();
			reader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
			reader.parse(new InputSource(ps));
		} catch (IOException e) {
		} catch (Throwable e) {
			// Parsing is stopped on purpose at the document element.
		} finally {
			ps.reset();
		}
		return results;
	}

	/**
	 * Get the encoding specified in the prolog of an XML document. This is the
	 * encoding attribute from <code>&lt;?xml version="1.0" encoding="..." ?></code>
	 * at the top of the XML file (If this exists.)
	 * 
	 * @param ps Valid XML.
	 * @return The declared encoding, empty if the XML declaration has no encoding,
	 * or <code>null</code> if no XML declaration is found.
	 */
	public static String readXmlEncoding(ResettableInputSource ps) {
		String encoding = null;
		String piTarget = "xml";
		String encodingAttribute = "encoding";
		List<Map<String, String>> parsedResult = collectPseudoAttributes(
			ps, piTarget, new String[] {encodingAttribute});

		if (parsedResult.size() > 0) {
		  // Only the first "xml" instruction is used.
		  encoding = parsedResult.get(0).get(encodingAttribute);
		  // A missing value becomes "", which lets callers tell a declaration without an encoding
		  // from no declaration at all.
		  if (encoding == null) {
		    encoding = "";
		  }
		}

		return encoding;
	}

	/**
	 * Resource or configuration reference entry.
	 */
  public static class ResourceReference {

    /**
     * The schema href.
     */
    public final String href;

    /**
     * The public ID
     */
    public final String publicId;

    /**
     * The location of the declaration in the file.
     */
    public final TypedEntry location;

    /**
     * Constructor.
     * 
     * @param href schema location.
     * @param location PI location entry.
     */
    public ResourceReference(String href, TypedEntry location) {
      // The public ID is null.
      this(href, null, location);
    }

    /**
     * Construct.
     * 
     * @param href schema location.
     * @param publicId The public ID, possibly <code>null</code>.
     * @param location PI location entry.
     */
    public ResourceReference(String href, String publicId, TypedEntry location) {
      this.href = href;
      this.publicId = publicId;
      this.location = location;
    }
  }
}
