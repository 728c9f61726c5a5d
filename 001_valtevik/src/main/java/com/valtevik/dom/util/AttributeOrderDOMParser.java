/*
 * Parses XML into a Xerces DOM while recording extra per-element data for later use. Deferred node
 * expansion is switched off so that a real element node exists as each start tag is handled. After
 * the superclass builds an element, startElement records its attribute qualified names in parse
 * order through XmlNodeUtil.setPrefixes, unless ordering is disabled. When requested, it also
 * stores name and non-normalized value pairs as user data under "nnv". endCDATA also keeps an
 * empty CDATA block as an empty section node.
 */
package com.valtevik.dom.util;

import java.util.Arrays;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.util.XMLAttributesImpl;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XNIException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * DOM parser which memorize the attributes order.
 */
public class AttributeOrderDOMParser extends DOMParser {
  /**
   * A UserData identifier.
   */
  public static final String NOT_NORMALIZED_VALUES = "nnv";
  
  /**
   * Logger for logging.
   */
  private static Logger LOGGER = LoggerFactory.getLogger(AttributeOrderDOMParser.class.getName());
  
  /**
   * Shall we disabled the memorization of the attributes order.
   */
  private boolean orderDisabled;
  
  /**
   * Shall we save the non normalized values that will lose them in the DOM document.
   */
  private boolean keepNonNormalized;
  
  /**
   * Constructor.
   * 
   * @param disableOrder Disable saving the attributes order.
   * @param saveNonNormalized does it need the non-normalized attribute?
   */
  public AttributeOrderDOMParser(boolean disableOrder, boolean saveNonNormalized) {
    // If setFeature throws, neither flag is assigned and both stay false, so order is recorded and
    // non-normalized values are not kept.
    try {
      // Disable the deferred node expansion.
      setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
      
      this.orderDisabled = disableOrder;
      this.keepNonNormalized = saveNonNormalized;
    } catch (SAXException e) {
      LOGGER.warn(e.getMessage(), e);
    }
  }
  
  @Override
  public void startElement(QName name, XMLAttributes attrs,
          Augmentations augs) throws XNIException {
      Node currentElement = null; 
      // The superclass must run first; it creates the element node that the property read below
      // returns.
      super.startElement(name, attrs, augs);
      try {
      	// On failure currentElement stays null and only the warning is logged.
      	currentElement = (Node) getProperty("http://apache.org/xml/properties/dom/current-element-node");
      } catch (SAXException e) {
      	LOGGER.warn(e.getMessage(), e);
      }
      
      // An element with no attributes gets neither the order list nor the value table.
      int numAttrs = attrs.getLength();
      if (numAttrs != 0) {
        if (!orderDisabled) {
          String[] prefixes = new String[numAttrs];
          for (int i = 0; i < numAttrs; ++i) {
            // Qualified names such as xml:lang, kept in the order the parser reports them.
            String attrName = attrs.getQName(i);
            prefixes[i] = attrName;
          }
          
          if (currentElement != null) {
            XmlNodeUtil.setPrefixes(currentElement, prefixes);
            
            if (LOGGER.isDebugEnabled()) {
          	  LOGGER.debug("Order for " + currentElement.getNodeName() + " is : " + Arrays.asList(prefixes));
            }
          }
        }
        
        if (keepNonNormalized) {
	        // Each row holds the qualified name at index 0 and the non-normalized value at index
	        // 1.
	        String[][] nnvAttrs = new String[numAttrs][2];
	        for (int i = 0; i < numAttrs; ++i) {
	          String attrName = attrs.getQName(i);
	          nnvAttrs[i][0] = attrName;
	          // The non-normalized value is the text before attribute-value normalization, so a
	          // literal tab that the DOM value shows as a space stays a tab here. The cast needs
	          // attrs to be an XMLAttributesImpl.
	          nnvAttrs[i][1] = ((XMLAttributesImpl) attrs).getNonNormalizedValue(i);
	        }
	        XmlNodeUtil.setUserData(currentElement, NOT_NORMALIZED_VALUES, nnvAttrs, null);
        }
      }/* else no attributes.*/
  }
  
  /* (non-Javadoc)
   * @see org.apache.xerces.parsers.AbstractDOMParser#endCDATA(org.apache.xerces.xni.Augmentations)
   */
  @Override
  public void endCDATA(Augmentations augs) throws XNIException {
    // Deferred, filtered or already-built CDATA sections are left to the superclass.
    if (fDeferNodeExpansion || fFilterReject || fCurrentCDATASection != null) {
      super.endCDATA(augs);
    } else {
      // Here no CDATA node exists yet, as for an empty <![CDATA[]]>. An empty section is appended
      // so the block still appears in the tree.
      fInCDATASection = false;
      CDATASection cdata = fDocument.createCDATASection("");
      fCurrentNode.appendChild(cdata);
    }
  }
}
