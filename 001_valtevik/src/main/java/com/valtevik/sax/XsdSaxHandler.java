/*
 * Stops a SAX parse once the root element's start tag has been reached. Control leaves the parse
 * through EndProcessingException, so callers must catch that exception to tell this deliberate
 * stop apart from a real failure. The document locator is kept in a protected field for subclasses
 * to use.
 */
package com.valtevik.sax;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that ends the processing at the first element.
 * 
 *
 */
public class XsdSaxHandler extends DefaultHandler{
	/**
	 * Document locator. 
	 */
	protected Locator documentLocator;

	/**
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
		Attributes attributes) throws SAXException, EndProcessingException  {
		// This runs on the very first startElement, so the parser never gets past the root start
		// tag.
		throw new EndProcessingException("Ending xsd proc.");
	}
	
	@Override
	public void setDocumentLocator(Locator locator) {
		// The superclass call comes first, and the same locator is then stored for subclasses.
		super.setDocumentLocator(locator);
		this.documentLocator = locator;
		
	}
	
		 @Override
		public void fatalError(SAXParseException exception)
			throws SAXException {
			    // Writes the exception's stack trace out as text so that the names of the methods
			    // on the call path can be searched.
			    StringWriter sw = new StringWriter();
			    PrintWriter pw = new PrintWriter(sw);
			    exception.printStackTrace(pw);
			    pw.close();
			    try {
			    	sw.close();
				} catch (IOException e) {
					// Nothing to do here
				}	   
		    
		    // When the trace contains ".scanAttribute(", the error arose while attributes were
		    // being scanned and it becomes a deliberate stop. Any other fatal error returns
		    // without throwing.
		    if(sw.toString().indexOf(".scanAttribute(") != -1){
		    		throw new EndProcessingException("Ending xsd proc. Root attr.");
		    }
	}
		
		/**
		 * Exception to end XML processing
		 *  
		 * 
		 */
		public static class EndProcessingException extends SAXException{

			/**
			 * Constructor.
			 * @param str The message
			 */
			public EndProcessingException(String str) {
				super(str);
			}
		}
}
