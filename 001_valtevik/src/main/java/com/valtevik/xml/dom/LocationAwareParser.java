/*
 * Builds a Xerces DOM tree and attaches a RangePair, stored under the user-data key "Ld", to each
 * element, attribute, comment, processing instruction, CDATA section, text node, entity reference
 * and DOCTYPE node; the RangePair holds line/column ranges and the expanded system id. Each
 * callback lets the base DOMParser create the node first. It then reads the position through
 * resolveLocator and uses the shared startLine/startColumn cursor as the node's start, and
 * updateLocation moves that cursor to the locator. While the CapturingReader installed by
 * setInputSource still captures, findPosition scans the captured text backward for the opening
 * token to refine the start. The DOCTYPE range is deferred until the next element, comment or PI,
 * and general entities push and pop the cursor on entityStack.
 */
package com.valtevik.xml.dom;

import com.valtevik.cancel.ExecutionStoppedXniException;
import com.valtevik.cancel.Stoppable;
import com.valtevik.dom.util.LoggingErrorHandler;
import com.valtevik.dom.util.XmlNodeUtil;
import com.valtevik.xml.dom.range.CapturingReader;
import com.valtevik.xml.dom.range.RangePair;
import com.valtevik.xml.dom.range.SyntacticRange;
import com.valtevik.util.EqualityUtil;
import com.valtevik.util.NumberParser;
import com.valtevik.util.URLUtil;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import org.apache.xerces.impl.XMLErrorReporter;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.xinclude.XIncludeHandler;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XMLResourceIdentifier;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLParserConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Every overridden XNI callback calls the DOMParser implementation so the DOM is built as usual,
 * and adds location data or a cancellation check around that call.
 */
public class LocationAwareParser extends DOMParser {


  /**
   * Local name of xml:base. endGeneralEntity uses it with XML_NAMESPACE to tell which xml:base
   * attributes appeared on an entity's children while the entity was being ended.
   */
  private static final String BASE_ATTRIBUTE = "base";

  /**
   * Namespace URI of the xml prefix, paired with BASE_ATTRIBUTE in the hasAttributeNS and
   * removeNamedItemNS calls.
   */
  private static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";

  /**
   * Feature for computing the location of the attributes.
   */
  public static final String COMPUTE_ATTR_LOCATION_FEATURE = "COMPUTE_ATTR_LOCATION_FEATURE";
  /**
   * The locator
   */
  private XMLLocator locator;
  
  
  /**
   * Set by externalEntityDecl once a general entity declared in the DTD has a literal system id
   * that java.net.URL cannot parse. After that it is never checked again, and reset() leaves it
   * unchanged.
   */
  private boolean hasRelativeExternalEntities;

  /**
   * The start line of a node
   */
  private int startLine;
  /**
   * The start column of a node
   */
  private int startColumn;

  /**
   * Logger for logging.
   */
  private static Logger logger = LoggerFactory.getLogger(LocationAwareParser.class.getName());


  /**
   * Captures the parsed input.
   */
  private CapturingReader inputBuffer;
  /**
   * We are parsing a DTD
   */
  private boolean inDtd = false;
  /**
   *  Accessing FIELD fLocator
   */
  private Field locatorField;
  /**
   * Last information about the position inside the DTD section.
   */
  private int lastReportedDtdLine = 0;
  /**
   * Pairs with lastReportedDtdLine. doctypeDecl sets both, and endDTD overwrites them for a DTD it
   * does not treat as external. flushPendingDtd searches backward from this point for "<!DOCTYPE"
   * and uses it as the end when capture has stopped.
   */
  private int lastReportedDtdColumn = 0;

  /**
   * The document's last child right after endDTD, which is the doctype node. flushPendingDtd gives
   * it a range and then clears it.
   */
  private Node dtdNode;
  /**
   * True when the internal subset is non-empty or the locator's system id differs from the parsed
   * source's. It only decides whether endDTD refreshes lastReportedDtdLine/Column.
   */
  private boolean externalDtd;
  /**
   * Set by endDTD and cleared by flushPendingDtd. While it is true, startElement, comment and
   * processingInstruction store their node's start in dtdLine/dtdColumn before flushing.
   */
  private boolean dtdPending = false;
  /**
   * -1 until a node after the DTD records its start here. flushPendingDtd searches backward from
   * this position for the ">" that closes the DOCTYPE.
   */
  private int dtdLine = -1;
  private int dtdColumn = -1;
  /**
   * When false, startGeneralEntity restarts the cursor at 1:1 for the entity's content.
   */
  private boolean preserveEntityRefs;
  /**
   * Optional; while null, checkExecutionStopped never throws.
   */
  private Stoppable executionStopper = null;
  /**
   * Xerces internal error reporter whose private fLocator resolveLocator reads. A non-null value
   * implies that locatorField was found.
   */
  private XMLErrorReporter errorReporter;
  /**
   * System id of the InputSource passed to setInputSource. It becomes the DOCTYPE range label, and
   * endDTD compares it with the locator's expanded system id.
   */
  private String systemId;
  /**
   * Used as a set: an element is a key when it already had xml:base before the entity ended. The
   * Boolean values are never read.
   */
  private HashMap baseAttrElements;
  /**
   * Top-level element children of the entity node, captured in endGeneralEntity before the base
   * class finishes the entity.
   */
  private List childElements;
  /**
   * Expanded system id seen by the last updateLocation. startElement compares it with the locator
   * to notice that parsing moved to another resource after capture stopped.
   */
  private String currentSystemId = null;
  /**
   * Positions saved at the start of a general entity and restored at its end.
   */
  private Stack entityStack = new Stack();

  /**
   * Use the error reporter to access the locator. 
   */
  private final XMLLocator resolveLocator() {
    // The locator saved in startDocument is the fallback when no error reporter is usable.
    XMLLocator localLocator = locator;
    
    if (errorReporter != null) {
      try {
        // Read on every call instead of cached, so whatever locator the reporter currently holds
        // is returned.
        localLocator = (XMLLocator)locatorField.get(errorReporter);
      } catch (IllegalArgumentException e) {
        logger.error(e.getMessage(), e);
        // Dropping the reporter makes this call and every later one return the startDocument
        // locator.
        errorReporter = null;
      } catch (IllegalAccessException e) {
        logger.error(e.getMessage(), e);
        errorReporter = null;   
      }
    }
    
    return localLocator;
  }

  /**
   * Default constructor.
   */
  public LocationAwareParser() {
    this(false);
    initLocatorAccess();
  }
  
  /**
   * Allow control over whether we want the parser to resolve
   * entities or not.
   * 
   * @param preserveEntityRefs
   */
  LocationAwareParser(boolean preserveEntityRefs) {
    // Features must be set before initLocatorAccess, which reads the error-reporter property from
    // the same configuration.
    configureFeatures(preserveEntityRefs);
    initLocatorAccess();
    this.preserveEntityRefs = preserveEntityRefs;
  }
  
  /**
   * @param executionStopper Stoppable
   */
  public void setExecutionStopper(Stoppable executionStopper) {
    this.executionStopper = executionStopper;
  }

  /**
   * Initialize accessing mechanism for locator
   */
  private void initLocatorAccess() {
    // Runs inside doPrivileged so that getDeclaredField and setAccessible on a Xerces private
    // field are permitted where a security manager is installed.
    AccessController.doPrivileged(
        new PrivilegedAction(){

          public Object run() {
            try{
              // Private field of XMLErrorReporter holding the scanner's current locator.
              locatorField = XMLErrorReporter.class.getDeclaredField("fLocator"); 
              locatorField.setAccessible(true);
            } catch (SecurityException st) {
              logger.error("Cannot identify the locator field in the error reporter (1).", st);
              
              locatorField = null;
            } catch (NoSuchFieldException st) {
              logger.error("Cannot identify the locator field in the error reporter (2).");
              
              locatorField = null;
            }
            
            // The reporter is fetched even when the field lookup failed, but it is then discarded.
            // This keeps the rule resolveLocator depends on: errorReporter non-null means
            // locatorField non-null.
            errorReporter = (XMLErrorReporter)fConfiguration.getProperty("http://apache.org/xml/properties/internal/error-reporter");
            if (locatorField == null) {
              errorReporter = null;
            }
            
            return null;
          }

        }
    );
  }

  /**
   * Same setup as the package constructor, but on a caller-supplied parser configuration.
   */
  public LocationAwareParser(XMLParserConfiguration configuration, boolean preserveEntityRefs) {
    super(configuration);
    configureFeatures(preserveEntityRefs);
    initLocatorAccess();
    this.preserveEntityRefs = preserveEntityRefs;
  }
  
  /**
   * Method setInputSource.
   * @param source
   */
  public void setInputSource(InputSource source) {
    // Requires a character stream. Sources with only a byte stream or only a system id throw
    // UnsupportedOperationException before parsing starts.
    this.systemId = source.getSystemId();
    Reader is = source.getCharacterStream();
    if (is == null) {
      throw new UnsupportedOperationException(
          "This class requires a character stream to be set on the given input source"
      );
    }
    // Wraps the reader so the text consumed by the parser is captured, and puts the wrapper back
    // into the source so the parser reads through it. The captured text is what findPosition
    // scans.
    inputBuffer = new CapturingReader(is);
    source.setCharacterStream(inputBuffer);
  }

  /**
   * Method configureFeatures.
   * @param preserveEntities
   */
  private void configureFeatures(boolean preserveEntities) {
    // Custom feature key. If the configuration rejects it, parsing still works, but attribute
    // augmentations carry no positions and startElement leaves attributes without ranges.
    try {
      setFeature(COMPUTE_ATTR_LOCATION_FEATURE, true);
    } catch (Exception e) {
      // Ignored when the feature is not supported.
    }

    // These settings share one try block, so a failure on any of them skips the remaining ones and
    // the error handler. The exception is only logged.
    try {
      setFeature("http://xml.org/sax/features/namespaces", true);
      setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
      // With deferred expansion off, fCurrentNode is a real DOM node in every callback, which the
      // annotations below depend on.
      setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
       
      // preserveEntities=true disables entity-reference nodes and loads the external DTD. false
      // enables entity-reference nodes and external parameter entities, and disables external
      // general entities and the external DTD.
      if (preserveEntities) {
        setFeature("http://apache.org/xml/features/dom/create-entity-ref-nodes", false);
        
        setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", true);
      } else {
        setFeature("http://apache.org/xml/features/dom/create-entity-ref-nodes", true);
        setFeature("http://xml.org/sax/features/external-parameter-entities", true);
        setFeature("http://xml.org/sax/features/external-general-entities", false);
        
        setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      }
      
      setErrorHandler(new LoggingErrorHandler());
    } catch (Exception se) {
      logger.error(se.getMessage(), se);
    }
  }
  
  @Override
  public void startDocument(XMLLocator locator, String encoding, NamespaceContext namespaceContext, 
      Augmentations augs) throws XNIException {
    // Kept as the fallback locator for resolveLocator.
    this.locator = locator;
    super.startDocument(locator, encoding, namespaceContext, augs);
  }

  /**
   * Method startElement.
   * @param element
   * @param attributes
   * @param augs
   * @throws XNIException
   * @see org.apache.xerces.xni.XMLDocumentHandler#startElement(QName, XMLAttributes, Augmentations)
   */
  @Override
  public void startElement(QName element, XMLAttributes attributes, Augmentations augs)
      throws XNIException {
    
    // Read before the base call. The locator's current position becomes the end of the start-tag
    // range.
    XMLLocator currentLocator = resolveLocator();

    if (logger.isDebugEnabled()) {
      logger.debug(
          "Start Element: "
            + "elemName = "
            + element
            + " line = "
            + currentLocator.getLineNumber()
            + " column = "
            + currentLocator.getColumnNumber()
            + " sysID = "
            + URLUtil.maskPassword(currentLocator.getExpandedSystemId())
      );
    }

    // After this call, fCurrentNode is the newly created element.
    super.startElement(element, attributes, augs);
    
    Node currentNode = fCurrentNode;
    
    // Attribute qualified names are collected in attribute order and handed to
    // XmlNodeUtil.setPrefixes for the new element.
    int len = attributes.getLength();
    String[] qNames = new String[len];
    for (int i = 0; i < len; i++) {
      qNames[i] = attributes.getQName(i);
    }

    if (currentNode != null) {
      XmlNodeUtil.setPrefixes(currentNode, qNames);
    }

    // fix node location (if possible)
    boolean captureRunning = inputBuffer != null && !inputBuffer.isCaptureStopped();

    // Example: captured text "<a>\n  <b x='1'>" with the locator at 2:12 gives findPosition the
    // result 2:3, the "<" of <b>, as the element start.
    if (captureRunning) {
      int[] pos =
          findPosition(
              getInputBuffer(),
              currentLocator.getLineNumber(),
              currentLocator.getColumnNumber(),
              "<");

      startLine = pos[0];
      startColumn = pos[1];
    }
    
    // Runs when capture has stopped and the locator now reports a different resource. There the
    // cursor is meaningless, so the start is reset to the locator line at column 1 or to the
    // XInclude end position.
    if (!captureRunning
        && !EqualityUtil.isEqual(currentSystemId, currentLocator.getExpandedSystemId())) {
      
      // We are in another XML file.
      startLine = currentLocator.getLineNumber();
      // Get artificial column number.
      startColumn = 1;

      restoreXIncludePosition();
    }

    // Start range runs from the cursor to the locator. endElement later adds the end range to this
    // same object.
    RangePair r = new RangePair(currentLocator.getExpandedSystemId());
    r.setStartRange(
        new SyntacticRange(
            startLine,
            startColumn,
            currentLocator.getLineNumber(),
            currentLocator.getColumnNumber()
        )
    );
    
    // The first node after a DOCTYPE marks where flushPendingDtd must start looking backward for
    // the DOCTYPE's ">".
    if (dtdPending) {
      // When a DTD node is pending indicate the <! position for that
      dtdLine = startLine;
      dtdColumn = startColumn;
    }

    XmlNodeUtil.setUserData(currentNode, "Ld", r, null);

    // Sets the location information of the attributes
    if (len > 0) {
      NamedNodeMap attributeNodes = currentNode.getAttributes();

      for (int i = 0; i < len; i++) {
        // With the custom feature supported, each attribute's augmentations hold an int[4] of
        // start line, start column, end line and end column. A null item leaves that attribute
        // without a range.
        final Object customInfo = attributes.getAugmentations(i).getItem(COMPUTE_ATTR_LOCATION_FEATURE);
        
        final int[] pos = (int[])customInfo;
        
        if (pos != null) {
          RangePair attr = new RangePair(currentLocator.getExpandedSystemId());
          
          attr.setStartRange(
              new SyntacticRange(
                  pos[0],
                  pos[1],
                  pos[2],
                  pos[3]
              )
          );

          // The attribute node is found by qualified name on the element just created.
          XmlNodeUtil.setUserData(attributeNodes.getNamedItem(attributes.getQName(i)), "Ld", attr, null);          
        }
      } 
    }

    // Must come after dtdLine/dtdColumn were set above, because the flush searches from there.
    flushPendingDtd();
    
    // Capture ends at the first start tag. From then on findPosition is never called, and every
    // start comes from the cursor alone.
    if (captureRunning) {
      // Stop capturing and clear the captured buffer
      inputBuffer.stopCapture();
      inputBuffer.clearCaptured();
    }

    // Moves the cursor to the end of the start tag, which becomes the start of the next content or
    // child.
    updateLocation();
  }

  /**
   * Uses the end position of the last XInclude, if the XInclude handler reports one.
   */
  private void restoreXIncludePosition() {
    
    // Takes its values from the configuration's XInclude handler, if one is present.
    XIncludeHandler xiHandler = (XIncludeHandler)fConfiguration.getProperty("http://apache.org/xml/properties/internal/xinclude-handler");
    if (xiHandler != null) {
      try {
        // Read the end position through reflection.
        Field startXIncludeLineNumber = XIncludeHandler.class.getDeclaredField("endXIncludeLineNumber");
        // endXIncludeLineNumber and endXIncludeColNumber are read by reflection, and -1 means no
        // end position is recorded.
        final int xincLineNo = ((Integer)startXIncludeLineNumber.get(xiHandler)).intValue();
        if (xincLineNo != -1) {
          Field startXIncludeColNumber = XIncludeHandler.class.getDeclaredField("endXIncludeColNumber");
          final int xincColNo = ((Integer)startXIncludeColNumber.get(xiHandler)).intValue();
          
          // The start is placed at the recorded end position instead of 1.
          startLine = xincLineNo;
          startColumn = xincColNo;
          
          // Reset the reported end position.
          startXIncludeLineNumber.set(xiHandler, -1);
          startXIncludeColNumber.set(xiHandler, -1);
        }
      } catch (Exception ex) {
        // We cannot do anything
      }
    } 
  }

  /**
   * Find the start position of an element.
   * @param captured
   * @param line
   * @param col
   * @param s
   * @return the position
   */
  private static int[] findPosition(StringBuffer captured, int line, int col, String s) {
    
    // Returns {line, column}, 1-based, of the last occurrence of s before the given position. It
    // returns {0,0} if s never occurs, and the given line and col if scanning throws.
    int workLn = 1;
    int index = 0;
    int lastLine = 0;
    int[] result = new int[2];
    try {
      if (logger.isDebugEnabled()) {
        logger.debug("Header:\n " + captured);
      }
      if (logger.isDebugEnabled()) {
        logger.debug("lineNumber:\n " + line);
      }
      if (logger.isDebugEnabled()) {
        logger.debug("columnNumber:\n " + col);
      }
      if (logger.isDebugEnabled()) {
        logger.debug("sequence:\n " + s);
      }
      // Walks each complete line before the target line. The latest line containing s overwrites
      // the result, so an earlier hit is kept only when later lines lack s.
      for (; workLn < line; workLn++) {
        // Reaching the end of the buffer before enough line breaks throws
        // StringIndexOutOfBoundsException, and the catch turns it into the input position.
        while (!isLineBreakAt(captured, index)) {
          index++;
        }
        String line2 = captured.substring(lastLine, index);
        int idx = line2.lastIndexOf(s);
        if (idx != -1) {
          result[0] = workLn;
          result[1] = idx + 1;
        }
        // Skips the break character so the next line starts after it.
        index++;
        lastLine = index;
      }
      // Only the first col-1 characters of the target line are searched, which is the text before
      // the locator column. Math.min guards a shorter buffer.
      String line1 = captured.substring(lastLine, Math.min(lastLine + col - 1, captured.length()));
      
      int idx = line1.lastIndexOf(s);
      if (idx != -1) {
        result[0] = workLn;
        result[1] = idx + 1;
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      result[0] = line;
      result[1] = col;
    }

    return result;
  }

  /**
   * Method isLineBreakAt.
   * @param captured
   * @param index
   * @return boolean
   */
  private static final boolean isLineBreakAt(StringBuffer captured, int index) {
    
    // A "\r\n" pair counts as one break, at the "\n": the "\r" returns false so the scan moves on.
    // A lone "\r", or one at the end of the buffer, is a break on its own.
    char ch = captured.charAt(index);
    if (ch == '\n' ) {
      return true;
    } 
    
    if (ch == '\r') {
      if (index < captured.length() - 1) {
        if (captured.charAt(index + 1) == '\n') {
          return false;
        }
        return true;
      } 
      return true;
    }
    
    return false;
  }

  /**
   * Method endCDATA.
   * @param augs
   * @throws XNIException
   * @see org.apache.xerces.xni.XMLDocumentHandler#endCDATA(Augmentations)
   */
  @Override
  public void endCDATA(Augmentations augs) throws XNIException {
    XMLLocator currentLocator = resolveLocator();
    
    if (logger.isDebugEnabled()) {
      logger.debug(
          "End CDATA: "
              + " line = "
              + currentLocator.getLineNumber()
              + " column = "
              + currentLocator.getColumnNumber()
      );
    }
    
    // After the base call, the finished CDATA section is the last child of the current node.
    super.endCDATA(augs);
    
    Node cdata = fCurrentNode.getLastChild();
    // The range starts at the cursor, which characters() leaves untouched inside CDATA and which
    // therefore still marks where the section began.
    if (cdata != null && cdata.getNodeType() == Node.CDATA_SECTION_NODE) {

      RangePair r = new RangePair(currentLocator.getExpandedSystemId());

      r.setStartRange(
          new SyntacticRange(
              startLine,
              startColumn,
              currentLocator.getLineNumber(),
              currentLocator.getColumnNumber()
          )
      );

      XmlNodeUtil.setUserData(cdata, "Ld", r, null);
      
      updateLocation();
    }
  }
  
  /**
   * Method startDTD.
   * @param locator
   * @param augs
   * @throws XNIException
   * @see org.apache.xerces.xni.XMLDocumentHandler#startDTD(XMLLocator, Augmentations)
   */
  @Override
  public void startDTD(XMLLocator locator, Augmentations augs) throws XNIException {
    // While true, comments and PIs belong to the DTD and get no range.
    inDtd = true;
    super.startDTD(locator, augs);
  }
  
  /**
   * Method endDTD.
   * @param augs
   * @throws XNIException
   * @see org.apache.xerces.xni.XMLDocumentHandler#endDTD(Augmentations)
   */
  @Override
  public void endDTD(Augmentations augs) throws XNIException {
    XMLLocator currentLocator = resolveLocator();

    if (logger.isDebugEnabled()) {
      logger.debug(
          "End DTD"
          + ": line = " + currentLocator.getLineNumber()
          + " column = " + currentLocator.getColumnNumber()
          + " systemID = " + URLUtil.maskPassword(currentLocator.getExpandedSystemId())
          + " lastReportedLineInDTD: " + lastReportedDtdLine
          + " lastReportedColumnInDTD: " + lastReportedDtdColumn
        );
    }

    super.endDTD(augs);
    
    // Right after the base call, the document's last child is the doctype node.
    dtdNode = fCurrentNode.getLastChild();
    externalDtd = (fInternalSubset != null && fInternalSubset.length() > 0)
        || !EqualityUtil.isEqual(this.systemId, currentLocator.getExpandedSystemId());
    
    // For a DTD not treated as external, the position at endDTD replaces the one doctypeDecl
    // recorded as the search point for "<!DOCTYPE".
    if (!externalDtd) {
      lastReportedDtdLine = currentLocator.getLineNumber();
      lastReportedDtdColumn = currentLocator.getColumnNumber();
    }
    
    inDtd = false;
    // The range is finished only when the next element, comment or PI supplies a position after
    // the DOCTYPE.
    dtdPending = true;
  }
  
  /**
   * Sets the location of a pending DTD node.
   */
  private void flushPendingDtd() {
    
    if (dtdPending) {
      dtdPending = false;
      
      // When capture has stopped, the end stays at the last reported DTD position.
      int dtdEndLine = lastReportedDtdLine;
      int dtdEndCol = lastReportedDtdColumn;
      String originalSystemId = this.systemId;
      RangePair r = new RangePair(originalSystemId);
      
      /* Do we have the data to compute the correct range?
       * Sure, when the inputBuffer is not null and inputBuffer.stopCapture has not been 
       * called. */
      boolean captureRunning = inputBuffer != null && !inputBuffer.isCaptureStopped();
      
      // Find the position of >
      int pendingDTDCol = dtdColumn;
      int pendingDTDLine = dtdLine;
      if (captureRunning) {
        int[] endPos = findPosition(getInputBuffer(), pendingDTDLine, pendingDTDCol, ">");
        dtdEndLine = endPos[0];
        dtdEndCol = endPos[1] + 1;
      }
      
      if (captureRunning) {
        // Find <!DOCTYPE in case of comments before first token 
        int[] startPos = findPosition(getInputBuffer(), lastReportedDtdLine, lastReportedDtdColumn, "<!DOCTYPE");
        // Searching backward from the reported DTD position skips comments placed before the
        // declaration.
        startLine = startPos[0];
        startColumn = startPos[1];
      }

      if (logger.isDebugEnabled()) {
        logger.debug(
            " +++ Create DTD : "
            + " start: " + startLine + ":" + startColumn
            + " End " + dtdEndLine + ":" + dtdEndCol
          );
      }
      r.setStartRange(new SyntacticRange(startLine, startColumn, dtdEndLine, dtdEndCol));

      XmlNodeUtil.setUserData(dtdNode, "Ld", r, null);

      // Set the current position at the end of the DTD
      startLine = dtdEndLine;
      startColumn = dtdEndCol;

      // Set the current location URI as the one of the source XML document
      this.currentSystemId = this.systemId;
      dtdNode = null;
    }
  }

  /**
   * Method endElement.
   * @param element
   * @param augs
   * @throws XNIException
   * @see org.apache.xerces.xni.XMLDocumentHandler#endElement(QName, Augmentations)
   */
  @Override
  public void endElement(QName element, Augmentations augs) throws XNIException {
    // The base call makes the parent current again, so the closed element is its last child.
    super.endElement(element, augs);
    
    Node elemNode = fCurrentNode.getLastChild();
    
    // This is the RangePair that startElement stored. The end range runs from the cursor, the end
    // of the last content, to the locator after the end tag.
    RangePair r = (RangePair) XmlNodeUtil.getUserData(elemNode, "Ld");

    // get the current locator
    XMLLocator currentLocator = resolveLocator();

    r.setEndRange(
        new SyntacticRange(
            startLine,
            startColumn,
            currentLocator.getLineNumber(),
            currentLocator.getColumnNumber()
        )
    );

    // Range id 1 marks an element with children. 2 marks an element like "<a></a>" with none, and
    // emptyElement replaces it with 0 for "<a/>".
    if(elemNode.getFirstChild() != null) {
      // Container element
      r.setRangeId(1);
    } else {
      // Element with empty content
      r.setRangeId(2);
    }

    XmlNodeUtil.setUserData(elemNode, "Ld", r, null);
    
    updateLocation();
  }

  /**
   * Method comment.
   * @param text
   * @param augs
   * @throws XNIException
   * @see org.apache.xerces.xni.XMLDocumentHandler#comment(XMLString, Augmentations)
   */
  @Override
  public void comment(final XMLString text, Augmentations augs) throws XNIException {
    super.comment(text, augs);
    
    // Checked after the node exists, so a stop request aborts parsing with
    // ExecutionStoppedXniException.
    checkExecutionStopped(false);

    // Comments inside the DTD are not positioned.
    if (!inDtd) {
      XMLLocator currentLocator = resolveLocator();

      if(logger.isDebugEnabled()) {
        logger.debug(
            "Comment : "
            + "test =  " 
            + text
            + " line = "
            + currentLocator.getLineNumber()
            + " column = "
            + currentLocator.getColumnNumber()
            );
      }
      // Get the created comment node.
      Node comment = fCurrentNode.getLastChild();

      if(logger.isDebugEnabled()) {
        logger.debug(
            " +++ Create comment :  "
            + text
            + " start: "
            + startLine
            + ":"
            + startColumn
            + " End "
            + currentLocator.getLineNumber()
            + ":"
            + currentLocator.getColumnNumber()
        );
      }

      /* Do we have the data to compute the correct range?
       * Sure, when the inputBuffer is not null and inputBuffer.stopCapture has not been 
       * called. */
      boolean captureRunning = inputBuffer != null && !inputBuffer.isCaptureStopped();
      // Before the root start tag, the captured text locates the "<!--" that opened this comment.
      if (captureRunning) {
        // Find position 
        int[] startPos =
            findPosition(
                getInputBuffer(),
                currentLocator.getLineNumber(),
                currentLocator.getColumnNumber(),
                "<!--");

        startLine = startPos[0];
        startColumn = startPos[1];
      }
    
      RangePair r = new RangePair(currentLocator.getExpandedSystemId());

      r.setStartRange(
          new SyntacticRange(
              startLine,
              startColumn,
              currentLocator.getLineNumber(),
              currentLocator.getColumnNumber()
          )
      );
      
      // A comment right after the DOCTYPE marks where its ">" search begins.
      if (dtdPending) {
        // When a DTD node is pending indicate the <! position for that
        dtdLine = startLine;
        dtdColumn = startColumn;
      }

      XmlNodeUtil.setUserData(comment, "Ld", r, null);

      // Set current position
      updateLocation();
    }
    
    // Runs after this comment's start was recorded, so a pending DOCTYPE can be closed here.
    flushPendingDtd();
  }

  private void checkExecutionStopped(boolean forceCheck) {
    // A stop request surfaces as an exception thrown out of the current callback, which ends the
    // parse.
    if (executionStopper != null && executionStopper.isStopRequested()) {
      throw new ExecutionStoppedXniException();
    }
  }

  /**
   * Method processingInstruction.
   * @param target
   * @param data
   * @param augs
   * @throws XNIException
   * @see org.apache.xerces.xni.XMLDocumentHandler#processingInstruction(String, XMLString, Augmentations)
   */
  @Override
  public void processingInstruction(String target, final XMLString data, Augmentations augs)
      throws XNIException {
    // Read before the base call, so the locator marks the end of the processing instruction.
    XMLLocator currentLocator = resolveLocator();
    if (logger.isDebugEnabled()) {
      logger.debug(
        "PI : "
        + "target =  " 
        + target
        + " line = "
        + currentLocator.getLineNumber()
        + " column = "
        + currentLocator.getColumnNumber()
        );
    }

    super.processingInstruction(target, data, augs);
    
    checkExecutionStopped(false);

    // PIs inside the DTD are not positioned.
    if (!inDtd) {
      // The processing instruction node the base call just appended.
      Node comment = fCurrentNode.getLastChild();

      /* Do we have the data to compute the correct range?
       * Sure, when the inputBuffer is not null and inputBuffer.stopCapture has not been 
       * called. */
      boolean captureRunning = inputBuffer != null && !inputBuffer.isCaptureStopped();
      // The "<?" that opened this instruction is located the same way comments use "<!--".
      if (captureRunning) {
        // Find position 
        int[] startPos =
            findPosition(
                getInputBuffer(),
                currentLocator.getLineNumber(),
                currentLocator.getColumnNumber(),
                "<?");

        startLine = startPos[0];
        startColumn = startPos[1];
      }

      if(logger.isDebugEnabled()) {
        logger.debug(
            " +++ Create PI :  "
            + target
            + " start: "
            + startLine
            + ":"
            + startColumn
            + " End "
            + currentLocator.getLineNumber()
            + ":"
            + currentLocator.getColumnNumber()
          );
      }
      RangePair r = new RangePair(currentLocator.getExpandedSystemId());

      r.setStartRange(
          new SyntacticRange(
              startLine,
              startColumn,
              currentLocator.getLineNumber(),
              currentLocator.getColumnNumber()
          )
      );

      // A processing instruction right after the DOCTYPE marks where its ">" search begins.
      if (dtdPending) {
        // When a DTD node is pending indicate the <! position for that
        dtdLine = startLine;
        dtdColumn = startColumn;
      }

      XmlNodeUtil.setUserData(comment, "Ld", r, null);
      
      updateLocation();
    }

    // A pending DOCTYPE is flushed after this node's start is recorded.
    flushPendingDtd();
  }

  /**
   * Method ignorableWhitespace.
   * @param text
   * @param augs
   * @throws XNIException
   * @see org.apache.xerces.xni.XMLDocumentHandler#ignorableWhitespace(XMLString, Augmentations)
   */
  @Override
  public void ignorableWhitespace(final XMLString text, Augmentations augs) throws XNIException {
    XMLLocator currentLocator = resolveLocator();
    if (logger.isDebugEnabled()) {
      logger.debug(
          "IW : "
          + "text =  " 
          + text
          + " line = "
          + currentLocator.getLineNumber()
          + " column = "
          + currentLocator.getColumnNumber()
        );
    }

    super.ignorableWhitespace(text, augs);
    
    // Get last child. It is possible to have several continuous children characters() and 
    // ignorableWhitespace() calls 
    Node comment = fCurrentNode.getLastChild();
    // Consecutive whitespace and character events can add to one text node, so an existing range
    // is updated instead of replaced.
    if (comment.getNodeType() == Node.TEXT_NODE) {
      Object oldRangeObj = XmlNodeUtil.getUserData(comment, "Ld");
      if (oldRangeObj != null && oldRangeObj instanceof RangePair) {
        if(logger.isDebugEnabled()) {
          logger.debug(
                " +++ Buffer IW Set new end :  "
                + " End " + currentLocator.getLineNumber()
                + ":" + currentLocator.getColumnNumber()
                );
        }
    
        SyntacticRange sRange = ((RangePair)oldRangeObj).getStartRange();
        sRange.setStartColumn(currentLocator.getLineNumber());
        sRange.setEndColumn(currentLocator.getColumnNumber());
      } else {

        if(logger.isDebugEnabled()) {
          logger.debug(
                " +++ Create IW first time :  "
                + text
                + " start: "
                + startLine
                + ":"
                + startColumn
                + " End "
                + currentLocator.getLineNumber()
                + ":"
                + currentLocator.getColumnNumber()
                );
        }
        // First event for this text node: the range runs from the cursor to the locator.
        RangePair r = new RangePair(currentLocator.getExpandedSystemId());

        r.setStartRange(
            new SyntacticRange(
                startLine,
                startColumn,
                currentLocator.getLineNumber(),
                currentLocator.getColumnNumber()
            )
        );

        XmlNodeUtil.setUserData(comment, "Ld", r, null);
      }
    }

    updateLocation();
  }
  
  /**
   * Method characters.
   * @param text
   * @param augs
   * @throws XNIException
   * @see org.apache.xerces.xni.XMLDocumentHandler#characters(XMLString, Augmentations)
   */
  @Override
  public void characters(final XMLString text, Augmentations augs)throws XNIException {
    // The base call appends to the last text node or creates one, which is why the last child is
    // checked for an existing range.
    super.characters(text, augs);
    
    XMLLocator currentLocator = resolveLocator();

    // Text inside CDATA gets no range here and does not move the cursor, so endCDATA can still see
    // where the section began.
    if(!fInCDATASection) {
      Node textNode = fCurrentNode.getLastChild();
      if (textNode.getNodeType() == Node.TEXT_NODE) {
        Object oldRangeObj = XmlNodeUtil.getUserData(textNode, "Ld");
        // A text node that already has a range received earlier characters or whitespace events.
        if (oldRangeObj != null && oldRangeObj instanceof RangePair) {
          SyntacticRange sRange = ((RangePair)oldRangeObj).getStartRange();
          // Check the file location URI
          if(EqualityUtil.isEqual(((RangePair)oldRangeObj).getLabel(), currentLocator.getExpandedSystemId())) {
            if (logger.isDebugEnabled()) {
              logger.debug(
                      " +++ Buffer text, same file , set new end :"
                      + " End " + currentLocator.getLineNumber()
                      + ":" + currentLocator.getColumnNumber()
                    );
            }

            sRange.setStartColumn(currentLocator.getLineNumber());
            sRange.setEndColumn(currentLocator.getColumnNumber());
          } else {
            if (logger.isDebugEnabled()) {
              logger.debug(
                  " +++ Buffer text, other file , set new end :"
                  + " End " + currentLocator.getLineNumber()
                  + ":" + currentLocator.getColumnNumber()
                );
            }

            sRange.setStartColumn(sRange.getStartLine());
            sRange.setEndColumn(sRange.getEndLine());
          }
        } else {
          if (logger.isDebugEnabled()) {
            logger.debug(
                    " +++ Create text first time :  "
                    + text + " start: "
                    + startLine + ":" + startColumn
                    + " End " + currentLocator.getLineNumber()
                    + ":" + currentLocator.getColumnNumber()
                  );
          }
          
          // First chunk of this text node: the range runs from the cursor to the locator, labelled
          // with the current system id.
          RangePair r = new RangePair(currentLocator.getExpandedSystemId());
          r.setStartRange(
              new SyntacticRange(
                  startLine,
                  startColumn,
                  currentLocator.getLineNumber(),
                  currentLocator.getColumnNumber()
              )
          );
          
          XmlNodeUtil.setUserData(textNode, "Ld", r, null);
        }
      }
      
      updateLocation();
    }

  }
  
  private void updateLocation() {
    XMLLocator currentLocator = resolveLocator();
    
    // A locator reporting -1 leaves the cursor unchanged, but the system id is still recorded.
    if (currentLocator.getLineNumber() != -1 && currentLocator.getColumnNumber() != -1) {
      //update only if the locator is fine
      startLine = currentLocator.getLineNumber();
      startColumn = currentLocator.getColumnNumber();
    }
    
    // Remember the current document
    currentSystemId = currentLocator.getExpandedSystemId();
  }

  @Override
  public void xmlDecl(String version, String encoding, String standalone, Augmentations augs) throws XNIException {
    XMLLocator currentLocator = resolveLocator();

    if(logger.isDebugEnabled()) {
      logger.debug(
            "XML Decl : "
            + " line = "
            + currentLocator.getLineNumber()
            + " column = "
            + currentLocator.getColumnNumber());
    }

    // Afterwards the cursor moves past the XML declaration, so the next node starts after it.
    super.xmlDecl(version, encoding, standalone, augs);

    updateLocation();
  }

  @Override
  @Deprecated
  public void parse(InputSource source) throws SAXException, IOException {
    // Installs the capturing reader before parsing. It throws on a source without a character
    // stream.
    setInputSource(source);
    super.parse(source);
  }
  
  public void parse(Reader reader, String sysId) throws SAXException, IOException {
    // Goes through parse(InputSource), so the reader is captured as well.
    InputSource source = new InputSource();
    source.setCharacterStream(reader);
    source.setSystemId(sysId);
    parse(source);
  }

  @Override
  public void parse(String systemId) throws SAXException, IOException {
    // Does not call setInputSource, so inputBuffer keeps any earlier value. When that is null,
    // positions come from the locator and the cursor only.
    super.parse(systemId);
  }

  /**
   * Method getInputBuffer.
   * @return StringBuffer
   */
  private StringBuffer getInputBuffer() {
    // An empty buffer stands in when nothing is captured. Callers check that capture is running
    // before using the result.
    return inputBuffer != null ? inputBuffer.getCaptured() : new StringBuffer(); 
  }

  @Override
  public void endGeneralEntity(final String name, Augmentations augs) throws XNIException {
    // Before the base call, records the entity node's element children and which of them already
    // carry xml:base.
    if (baseAttrElements == null) {
      //Elements with xml:base attribute on the first level.
      baseAttrElements = new HashMap(1);
    } else {
      baseAttrElements.clear();
    }

    if (childElements == null) {
      // Child elements are found on the first level.
      childElements = new Vector(1);
    } else {
      childElements.clear();
    }

    Node child = fCurrentNode.getFirstChild();
    while (child != null) {
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        Element e = (Element)child;
        childElements.add(e);
        
        if (e.hasAttributeNS(XML_NAMESPACE, BASE_ATTRIBUTE)) {
          // The map is used as a set; only the key matters.
          baseAttrElements.put(e, Boolean.TRUE);
        }
      }
      
      child = child.getNextSibling();
    }
    
    if (logger.isDebugEnabled()) {
      logger.debug("=== End entity " + name);
    }
    // Any xml:base that appears on those children during this call is removed afterwards. Ones
    // present before the call are kept.
    super.endGeneralEntity(name, augs);
    
    Iterator it = childElements.iterator();
    while (it.hasNext()) {
      Element elem = (Element)it.next();
      
      if (elem.hasAttributeNS(XML_NAMESPACE, BASE_ATTRIBUTE) && !baseAttrElements.containsKey(elem)) {
        elem.getAttributes().removeNamedItemNS(XML_NAMESPACE, BASE_ATTRIBUTE);
      }
    }

    // Restore values.
    if (entityStack.isEmpty()) {
      throw new XNIException("Quillon internal error. start and end of general entity do not match.");
    }
    
    // Restores the cursor to just after "&name;" in the referencing text, along with that text's
    // system id.
    Object[] entityPos = (Object[])entityStack.pop();
    startLine = ((Integer)entityPos[0]).intValue();
    startColumn = ((Integer)entityPos[1]).intValue();
    currentSystemId = (String)entityPos[2];
    
    if (logger.isDebugEnabled()) {
      logger.debug("Restored " + URLUtil.maskPassword(currentSystemId));
    }
  }

  @Override
  public void startGeneralEntity(String name, XMLResourceIdentifier identifier, String encoding, Augmentations augs) throws XNIException {
    // The reference spans "&", the name and ";" on one line. Example: cursor at column 5 and name
    // "amp" give an end column of 5+3+2=10.
    int endColumn = startColumn + name.length() + 2; 
    super.startGeneralEntity(name, identifier, encoding, augs);
    // With entity-reference nodes enabled, the base call makes the new reference node current, and
    // that node gets the range below.
    Node entityReferenceNode = fCurrentNode;
    
    if (logger.isDebugEnabled()) {
      logger.debug(
            " +++ Create ENTITY node :"
            +name
            + "  start: "
            + startLine
            + ":"
            + startColumn
            + " End "
            + startLine
            + ":"
            + endColumn
      );
    }
    XMLLocator currentLocator = resolveLocator();
    RangePair r = new RangePair(currentLocator.getExpandedSystemId());
    r.setStartRange(
        new SyntacticRange(startLine, startColumn, startLine, endColumn)
    );
    XmlNodeUtil.setUserData(entityReferenceNode, "Ld", r, null);
    // Boxed start line, end column and system id, popped by endGeneralEntity.
    Object[] entityPos = new Object[] {
        NumberParser.boxInt(startLine), 
        NumberParser.boxInt(endColumn),
        currentSystemId};
    
    entityStack.push(entityPos);
    
    // Without preserved references, the entity's replacement text is positioned from 1:1.
    if (!preserveEntityRefs) {
      startColumn = 1;
      startLine = 1;
    }
  }

  @Override
  public void emptyElement(final QName elemName, XMLAttributes attrs, Augmentations augs) throws XNIException {
    // The base implementation runs startElement and endElement, so the element already has its
    // range and id here, and 0 marks the self-closing form.
    super.emptyElement(elemName, attrs, augs);
    
    Node elemNode = fCurrentNode.getLastChild();
    ((RangePair)XmlNodeUtil.getUserData(elemNode, "Ld")).setRangeId(0);
  }

  @Override
  public void doctypeDecl(String rootElement, String publicId, final String systemId, Augmentations augs) throws XNIException {
    super.doctypeDecl(rootElement, publicId, systemId, augs);
    
    XMLLocator currentLocator = resolveLocator();
    if(logger.isDebugEnabled()) {
      logger.debug("doctypeDecl Locator line: " + resolveLocator().getLineNumber() + " col: " + resolveLocator().getColumnNumber());
    }
    // Default search point for "<!DOCTYPE" in flushPendingDtd. endDTD may replace it.
    lastReportedDtdLine = currentLocator.getLineNumber();
    lastReportedDtdColumn = currentLocator.getColumnNumber();
  }

  @Override
  public void internalEntityDecl(String name, XMLString text, XMLString nonNormalizedText, Augmentations augs) throws XNIException {
    super.internalEntityDecl(name, text, nonNormalizedText, augs);
    // Declarations in long DTDs are also cancellation points.
    checkExecutionStopped(false);
  }

  @Override
  public void externalEntityDecl(String name, XMLResourceIdentifier identifier, Augmentations augs) throws XNIException {
    // Only general entities declared inside the DTD are tested, since parameter entity names carry
    // a leading "%". A literal system id without a protocol, such as "ents/a.xml", makes new URL
    // throw and sets the flag.
    if (!hasRelativeExternalEntities && inDtd && !name.startsWith("%")) {
      try {
        new URL(identifier.getLiteralSystemId());
      } catch (MalformedURLException ex) {
        hasRelativeExternalEntities = true;
      }
    }
    super.externalEntityDecl(name, identifier, augs);
    checkExecutionStopped(false);
  }

  @Override
  public void startParameterEntity(String name, XMLResourceIdentifier identifier, String encoding, Augmentations augs) throws XNIException {
    super.startParameterEntity(name, identifier, encoding, augs);
    checkExecutionStopped(false);
  }

  @Override
  public void unparsedEntityDecl(String name, XMLResourceIdentifier identifier, String notation, Augmentations augs) throws XNIException {
    super.unparsedEntityDecl(name, identifier, notation, augs);
    checkExecutionStopped(false);
  }

  @Override
  public void notationDecl(String name, XMLResourceIdentifier identifier, Augmentations augs) throws XNIException {
    super.notationDecl(name, identifier, augs);
    checkExecutionStopped(false);
  }

  @Override
  public void elementDecl(String name, String contentModel, Augmentations augs) throws XNIException {
    super.elementDecl(name, contentModel, augs);
    checkExecutionStopped(false);
  }

  @Override
  public void attributeDecl(String elementName, String attributeName, String type, String[] enumeration, String defaultType, XMLString defaultValue, XMLString nonNormalizedDefaultValue, Augmentations augs) throws XNIException {
    super.attributeDecl(elementName, attributeName, type, enumeration, defaultType, defaultValue, nonNormalizedDefaultValue, augs);
    // Attribute declarations are cancellation points like the other DTD declarations.
    checkExecutionStopped(true);
  }

  @Override
  public void reset() throws XNIException {
    // Clears the DTD and entity bookkeeping used during one parse before the base reset. Only
    // these four fields are cleared here.
    childElements = null;
    externalDtd = false;
    dtdPending = false;
    dtdNode = null;
    super.reset();
  }
  
  public boolean isContainsRelativeExternalEntityDeclarations() {
    // True once any DTD parsed by this instance declared a general entity with a relative system
    // id.
    return hasRelativeExternalEntities;
  }
}
