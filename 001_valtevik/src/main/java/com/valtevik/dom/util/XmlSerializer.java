package com.valtevik.dom.util;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.sf.saxon.TransformerFactoryImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * XML serializer based on the W3C DOM LS API, with a Saxon fallback.
 * 
 */
public class XmlSerializer {
  
	 /**
   * Logger for logging.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(XmlSerializer.class.getName());

  /**
   * The LSSerializerImpl class.
   */
  private static final Class SERIALIZER_CLASS = loadSerializerClass();

  /**
   * Try to load the {@link #SERIALIZER_CLASS}.
   * 
   * @return the loaded class.
   */
  private static Class loadSerializerClass() {
    // Loaded by reflection, so this class still works without that serializer on the classpath;
    // the field is then null.
    Class ser = null;
    try {
      ser = Class.forName("org.apache.xml.serializer.dom3.LSSerializerImpl");
    } catch (Exception e) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Cannot load LSSerializerImpl:", e);
      }
    }
    return ser;
  }
  
	/**
	 * Serialize {@link Node}.
	 * 
	 * @param node     Node to be serialized.
	 * @param omitXmlDeclaration <code>true</code> to omit the XML declaration.
	 * 
	 * @return The string containing the serialized node.
	 * 
	 * @throws Exception If serialization fails.
	 */
	public static String serialize(Node node, boolean omitXmlDeclaration) throws Exception {
	  String serialized = null;
	  
	  // Stays true unless the reflective path completes, so any failure there falls through to
	  // Saxon.
	  boolean useSaxonAsSerializer = true;
	  try {
	    if (SERIALIZER_CLASS != null) {
  	    Object serializer = SERIALIZER_CLASS.newInstance();
  	    SERIALIZER_CLASS.getMethod("setNewLine", String.class).invoke(serializer, "\n");
  	    // The declaration is always suppressed here and prepended below when requested, so both
  	    // paths produce it the same way.
  	    SERIALIZER_CLASS.getMethod(
  	                           "setParameter", 
                                 String.class, new Object().getClass())
              .invoke(serializer, "xml-declaration", Boolean.FALSE);

  	    serialized = (String)SERIALIZER_CLASS.getMethod("writeToString", Node.class).invoke(serializer, node);
  	    useSaxonAsSerializer = false;
	    }
	  } catch (Exception e) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("LSSerializerImpl not available:", e);
      }
	  }
	  
	  if (useSaxonAsSerializer) {
  	  Transformer transformer = new TransformerFactoryImpl().newTransformer();
  	  // Suppressed for the same reason as in the reflective path.
  	  transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
  	  transformer.setOutputProperty(OutputKeys.METHOD, "xml");
  	  StringWriter sw = new StringWriter();
  	  StreamResult result = new StreamResult(sw);
  	  transformer.transform(new DOMSource(node), result);
  	  sw.close();

  	  serialized = sw.toString();
	  }
	  
	  if (!omitXmlDeclaration) {
	  	// Always declares UTF-8, whatever encoding the caller later writes the string in.
	  	serialized = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + serialized;
	  }

	  return serialized;
	}
}
