package com.valtevik.dom.util;

import com.valtevik.util.EqualityUtil;
import com.valtevik.util.NumberParser;
import com.valtevik.util.OrderedPairs;
import com.valtevik.util.UtilityException;
import com.valtevik.xml.dom.NodeBase;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.SourceLocator;
import javax.xml.transform.Transformer;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.NodeImpl;
import org.apache.xerces.util.XMLChar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Entity;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;

import ro.sync.annotations.obfuscate.SkipLevel;
import ro.sync.annotations.obfuscate.SkipObfuscate;

/**
 * XML node utility class.
 */
@SkipObfuscate(classes=SkipLevel.NOT_SPECIFIED, fields=SkipLevel.NOT_SPECIFIED, methods=SkipLevel.PUBLIC)
public class XmlNodeUtil {
	/**
	 * logger
	 */
	private static Logger logger = LoggerFactory.getLogger(XmlNodeUtil.class.getName());
	
	//states
	private static final int STATE_TEXT = 0;

	private static final int STATE_TAG = 1;
	/**
	 * Debug logger flag.
	 */
	private static final boolean debugEnabled = logger.isDebugEnabled();

	/**
	 * Escapes '<', '&' and the '>' of "]]>". Quotes, any other '>' and non-ASCII characters are
	 * left as they are.
	 */
	static private EscapeOptions defaultEscapeOptions = new EscapeOptions(true, false, true, false, false, false, true, false, 0, false, false);
	
	/**
	 * Resolves the five predefined entities and character references.
	 */
	public static final UnescapeOptions defaultUnescapeOptions = new UnescapeOptions(true, true, true, true, true, true);

	/**
	 * A sub-pattern corresponding to one attribute name / value pair.
	 */
	private static final String attributePatternSource = "([^\\s=<]+)\\s*(=\\s*(\\'[^<\\']*\\'|\"[^<\"]*\"))?";
	/**
	 * A pattern used by the <code>parseAttributes</code> method to parse
	 * start tag attributes.
	 */
	private static final Pattern attributePattern = Pattern.compile(attributePatternSource);
	
	/**
	 * Key under which each document stores its map from node to user data, used by getUserData and
	 * setUserData.
	 */
	public static final String USER_DATA_KEY = "U";

	/**
	 * The user data key holding the preferred prefixes.
	 */
	public static final String PREFIXES_KEY = "aord";

	/**
	 * Return the text that appears directly under this node.
	 * 
	 * @return The node text
	 */
	public static String getDirectText(Node node) {
		if (node.getNodeType() == Node.TEXT_NODE) {
			return node.getNodeValue();
		} else {
			Node childNode = node.getFirstChild();

			StringBuilder nodeText = new StringBuilder();
			while (childNode != null) {
				if (childNode.getNodeType() == Node.TEXT_NODE) {
					nodeText.append(childNode.getNodeValue());
				}
				childNode = childNode.getNextSibling();
			}

			// Only immediate text children count, with no CDATA and no descendants, and the joined
			// text is trimmed. A text node passed in directly is returned untrimmed.
			return nodeText.toString().trim();
		}
	}

	/**
	 * Returns the text content of this node. This method returns textual 
	 * content even for comment and CDATA nodes.
	 * 
	 * @return The node text or <code>null</code>.
  	 * @see #getNodeText
	 */
	public static String getText(Node node) {
		return getNodeText(node, true);
	}
	/**
	 * Returns the textual content of a node. 
	 * 
	 * @param node
	 * @param withComments <code>true</code> to also count the comment nodes.
	 * @return The text content.
	 */
	public static String getNodeText(Node node, boolean withComments) {
		//Xerces nodes compute the text content themselves
		if (node instanceof NodeImpl) {
			return ((NodeImpl) node).getTextContent();
		} else {
			if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE || (withComments && node.getNodeType() == Node.COMMENT_NODE)) {
				return node.getNodeValue();
			}
			Node childNode = node.getFirstChild();
			
			StringBuilder nodeText = new StringBuilder();
			while (childNode != null) {
				// Descendants are visited with withComments false, so only a comment node passed
				// in directly yields its text and nested comments are skipped.
				nodeText.append(getNodeText(childNode, false));
				childNode = childNode.getNextSibling();
			}			
			return nodeText.toString();
		}
	}
	/**
	 * @return The length of the node text content.
	 * 
	 * @see #getText(org.w3c.dom.Node)
	 */
	public static int getTextLength(Node node) {
    	// A null text counts as length 0.
    	String text = getText(node);
    	if (text != null) {
    		return text.length();
    	} else {
    		return 0;
    	}
	}
	/**
	 * Returns The text-relative offset of the specified node.
	 * @return The offset.
	 */
	public static int getTextOffset(Node node) {
		Node parent = node.getParentNode();
		if (parent == null) {
			return 0;
		}
		Node sibling = parent.getFirstChild();
		// The offset is the parent's own offset plus the text length of every earlier sibling, so
		// it is measured from the start of the root's text. Example: in <a>ab<b>c</b>d</a> the
		// text "d" is at 2 + 1 = 3. Earlier comment siblings add their length too, since getText
		// returns comment text.
		int offset = getTextOffset(parent);
		while (sibling != node) {
			offset += getTextLength(sibling);
			sibling = sibling.getNextSibling();
		}
		return offset;
	}
	/**
	 * Collects the text node children under the specified node node.
	 * @param node The node to check.
	 * @param textNodes Storage for text nodes.
	 */
	public static void collectTextNodes(Node node, List<Node> textNodes) {
		if (node.getNodeType() == Node.TEXT_NODE) {
			textNodes.add(node);
		} else {
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				collectTextNodes(child, textNodes);
			}
		}		
	}
	/**
	 * Appends text, truncating it if necessary and marking that by <code>...</code>.
	 * @param buff buff that holds text which could be empty at start.
	 * @param text text to append.
	 * @param limit do not allow buff to grow above that.
	 * @return <code>true</code> if text was truncated, <code>false</code> otherwise.
	 */
	static boolean appendTruncated(StringBuilder buff, String text, int limit) {
		int min = limit - buff.length();
		if (min > 0) {
			if (min >= text.length()) {
				buff.append(text);
				return false;
			} else {
				// The " ..." marker is added after filling up to the limit, so buff can end up to
				// four characters longer than limit. Example: limit 10, buff length 6, text
				// "abcdefg" appends "abcd ...", for a length of 14.
				buff.append(text.substring(0, min)).append(" ...");
				return true;
			}
		} else {
			return true;
		}
	}
	public static List<String> stripTags(String xml) {
		List<String> result = new ArrayList<String>();
		int length = xml.length();
		int state = STATE_TEXT;
		//builder
		StringBuilder builder = null;

		for (int i = 0; i < length; i++) {
			switch (state) {
				case STATE_TEXT:{
					// Text is collected only outside tags and is added to the result when the next
					// '<' starts a tag or the input ends. A '>' outside a tag is kept as text.
					if(xml.charAt(i) == '<'){
						state = STATE_TAG;
						if(builder != null){
							result.add(builder.toString());
							builder.delete(0, builder.length());
						}
					}else{
						if(builder == null){
							builder = new StringBuilder();
						}
						builder.append(xml.charAt(i));
					}
					break;
				}
				case STATE_TAG:{
					if(xml.charAt(i) == '>'){
						state = STATE_TEXT;
					}
					break;
				}
				default:{
				}
			}
		}
		if(builder != null && builder.length() > 0){
			result.add(builder.toString());
		}
		// debugEnabled is read once when the class loads, so enabling debug logging later does not
		// turn on the messages guarded by it.
		if(debugEnabled){
			logger.debug("Text list: "+result);
		}
		return result;
	}	
	/**
	 * Checks the children of this node and its descendants and removes 
	 * nodes of type text that contain only whitespace, unless they are in
	 * a context preserving whitespace.
	 * @param startingNode The starting node for the whitespace check. 
	 */
	public static void removeIgnorableWhitespace(Node startingNode){		
		removeWhitespace(startingNode, false);
	}
	
	/**
	 * Checks the children of this node 
	 * (descendants to be processed by the recursive calls)
	 * and removes nodes of type text that contain only whitespace, 
	 * unless they are in a context preserving whitespace.
	 * 
	 * @param startingNode The starting node for processing whitespace.
	 * @param preserve <code>true</code> if the context preserves whitespace.
	 */
	public static void removeWhitespace(Node startingNode, boolean preserve){
		
		Node parentNode = startingNode.getParentNode();
		if (startingNode.getNodeType() == Node.TEXT_NODE) {
				//if it's a text node
				// if the content contains only whitespace (includes the empty 
			  //case) delete the text node
			if (!preserve && startingNode.getNodeValue().trim().length() == 0) {
				try {
					parentNode.removeChild(startingNode);
				} catch (DOMException e) {
				}
			}
		}else{
			if(startingNode.getNodeType() == Node.ELEMENT_NODE){
				// Check if the node contains the xml:space  attribute
				String xmlSpaceAttr = ((Element) startingNode).getAttribute("xml:space");
				if (xmlSpaceAttr != null && xmlSpaceAttr.length() >0) {
					if (!preserve) {
						// If this node doesn't preserve the whitespace and the
						// value of the current instruction is "preserve"
						if("preserve".equals(xmlSpaceAttr)) {
							//process the children
							preserve = true;
						} // Else do nothing
					} else if ("default".equals(xmlSpaceAttr)) {
					// If we are in a context that preserves the whitespace and we find
					// the value "default", than the default behavior of the parser is 
					// to not keep whitespace.
						preserve = false;
					}
				}
			}
			Node furtherNode = startingNode.getFirstChild();
			while (furtherNode != null) {
				// The next sibling is read before recursing because the recursive call may remove
				// the current child.
				Node next = furtherNode.getNextSibling();
				removeWhitespace(furtherNode, preserve);
				furtherNode = next;
			}
		}		
	}
	
	/**
	 * Delete all text nodes from the specified node.
	 * @param node The node whose text has to be removed.
	 */
	public static void removeTextNodes(Node node) {
		if (node.getNodeType() == Node.TEXT_NODE) {
			node.getParentNode().removeChild(node);			
		}
		 else {
		  for (Node child = node.getFirstChild(); child != null;) {
		    // The sibling is read first because the recursive call may remove child.
		    Node next = child.getNextSibling();
		    removeTextNodes(child);
		    child = next;
		  }
		 }		
	}
	
	/**
	 * Replaces all entity references with the corresponding text
	 * @param doc The document for which the entity references are replaced.
	 */
	public static void replaceEntityReferences(Document doc){		
		replaceEntityReferencesIn(doc, doc);
		
	}
	/**
	 * NOTE: If text contains already escaped string, it will be escaped again.
	 * If &lt; is in the text, it becomes &amp;lt;.
	 * <p>
	 * Escapes an attribute value.
	 * 	"lt" = '&lt;', "gt" = '&gt;', 
	 * "quot" = '&quot;', "amp" = '&amp;;', "apos" = '&apos;'.
	 * <p>
	 * Uses <code>escapeQuot = true</code> regardless of the quote style used (' or ").
	 * 
	 * @param attributeValue the value to be escaped.
	 * @return the escaped string.
	 * @see #escapeAttributeValueStrict(String) which escapes the value unconditionally.
	 */
	public static String escapeAttributeValue(String attributeValue) {
	    //Check if we do not need any escaping
	    if (attributeValue != null && (attributeValue.indexOf('<') != -1 || attributeValue.indexOf('&') != -1 || attributeValue.indexOf('"') != -1)) {
	      // Only '<', '&' and '"' are escaped; '>' and the apostrophe stay literal.
	      attributeValue = escape(attributeValue, new EscapeOptions(true, false, true, false, true, false, false, false, 0, false, false));
	    }
	    return attributeValue;
	}
	/**
	 * Escape element text.
	 * @param elementText The text to be escaped.
	 * @return The escaped element text.
	 */
	public static String escapeElementText(String elementText) {
	    // Escapes '<', '&', '"' and the apostrophe, but not '>'.
	    return escape(elementText, new EscapeOptions(true, false, true, false, true, true, false, false, 0, false, false));
	}
	
	public static String escape(String input, EscapeOptions options){
		String result = null;
		if(input != null){
			int len = input.length();
			StringBuilder out = new StringBuilder((int) (len * 1.5));
			int cdataEndSeqLen = 0;
			
			for(int i = 0; i < len; i++){
			
				char ch = input.charAt(i);
				
				// With charRefsOnly, the markup characters fall through to the default handling.
				test: switch(ch){
					case '<':{
						if ( !options.charRefsOnly ) {
							if ( options.escapeLt )
								out.append("&lt;");
							else
								out.append(ch);
							break test; 
						}
					}
					// With escapeCdataEnd, a '>' that directly follows a run of two ']' is
					// escaped. So "]]>" becomes "]]&gt;", while "]>" and "] ]>" keep the '>'.
					case '>':{						
						if ( !options.charRefsOnly ) {
							if ( options.escapeGt 
									|| (options.escapeCdataEnd && cdataEndSeqLen == 2 && input.charAt(i - 1) == ']') ) {								
								out.append("&gt;");
							} else {
								out.append(ch);
							}
							break test; 
						}
					}
					case '&':{						
						if ( !options.charRefsOnly ) {
							if ( options.escapeAmp && 
									(!options.keepValidEntities || !isValidEntity(i, input)) ) {
								out.append("&amp;");
							} else {
								out.append(ch);
							}
							break test; 
						}
					}
					case '"':{						
						if ( !options.charRefsOnly ) {
							if ( options.escapeQuot )
								out.append("&quot;");
							else
								out.append(ch);
							break test; 
						}
					}
					case '\'':{						
						if ( !options.charRefsOnly ) {
							if ( options.escapeApos )
								out.append("&apos;");
							else
								out.append(ch);
							break test; 
						}
					}
					
					// The bracket always falls through into the default branch, so it is written
					// there as a literal or a character reference. This case only updates the run
					// counter that the '>' case reads.
					case ']': {
						if ( !options.charRefsOnly ) {
							if ( options.escapeCdataEnd ){
								if (i > 0 && input.charAt(i - 1) == ']'){
									cdataEndSeqLen++;
								} else {
									// "]" -> first "]" seen
									cdataEndSeqLen = 1;
								}
								// The count is capped at 2, so longer runs such as "]]]>" still
								// end in an escaped '>'.
								if (cdataEndSeqLen > 2)
									cdataEndSeqLen = 2;
							}
						}
					}
					
					default:{
						if(options.useCharRefs){
							int codePoint = ch;
							// A high surrogate followed by a low one is combined and the index
							// moves past the low half, so a single reference covers the whole code
							// point. A lone surrogate is handled as its own char value.
							if(Character.isHighSurrogate(ch) && i < input.length()-1){
								char surrogate = input.charAt(i+1);
								if(Character.isLowSurrogate(surrogate)){
									codePoint = Character.toCodePoint(ch, surrogate);
									i++;
								}
							}
							// Example with hexCharRefs and a minimum of 0x80: "é" becomes
							// "&#xe9;", U+1F600 becomes "&#x1f600;", and 'a' stays literal.
							appendCodePoint(out, codePoint, options.charRefMinCodePoint, options.hexCharRefs);
						}else {
							out.append(ch);
						}
					}
				}			
			}
			result = out.toString();
		}
	    return result;
	}
	/**
	 * Return true if we identify a character that can start an entity reference. 
	 * @param ind Index in str.
	 * @param str String to search into.
	 * @return true if a valid entity name is identified.
	 */
	public static boolean isValidEntity(int ind, String str){
		// Only the text up to the first ';' after ind is examined, and only when no other '&'
		// comes before that ';'. Example: "&lt;" and "&foo;" give true (resolved, or a valid
		// name), while "&a b;" and a lone "&x" give false.
		int ampIndex = str.indexOf('&', ind + 1);
		int semicIndex = str.indexOf(';', ind + 1);
		boolean isValidEntity = false;
		if(semicIndex != -1){
			if(ampIndex == -1 || semicIndex < ampIndex){
				String entityRef = str.substring(ind, semicIndex + 1);
				String entityName = str.substring(ind + 1, semicIndex);
				String catRefValue = null;
				try {
					catRefValue = unescape(entityRef, defaultUnescapeOptions);
				} catch (XmlException e) {
				}
				if (EqualityUtil.isEqual(catRefValue, entityRef)) {
					// The reference was not unescaped, check if it 
					// is a valid XML name
					isValidEntity = XMLChar.isValidName(entityName);
				} else {
				  // The reference was unescaped, it is a valid entity
					isValidEntity = true;
				}
			}
		}
		return isValidEntity;
	}
	private static void appendCodePoint(StringBuilder out, int codePoint, int charRefMinCodePoint, boolean hexCharRefs){
		// Code points at or above the minimum become references. A minimum of 0 or -1 turns every
		// character into one.
		if(codePoint >= charRefMinCodePoint){
			if ( hexCharRefs )
				out.append("&#x").append(Integer.toHexString(codePoint)).append(';');
			else
				out.append("&#").append(codePoint).append(';');
		} else
			out.append((char)codePoint);
	}
	/**
	 * Replaces entity and character references in a string by their 
	 * corresponding text, as allowed by the given options.
	 * @param s The parameter string whose references are replaced.
	 * @param options Which references are replaced.
	 * @return The string given as parameter, after entity replacements.
	 * @throws XmlException if a character reference cannot be parsed.
	 */
	public static String unescape(String s, UnescapeOptions options) throws XmlException {
		String result = s;
		// s must not be null. A string without '&' is returned as the same instance.
		if (result.contains("&")) {
			//Get the string buffer
			StringBuilder bufResult = new StringBuilder(s);
			//start and end of ampersand sequence
			int startAmpersand = -1;
			int endAmpersand = -1;
			final int STATE_DEFAULT = 0;
			final int STATE_AMPERSAND = 1;
			int state = STATE_DEFAULT;
			//process character by character
			for(int i = 0; i < bufResult.length(); i++){
				char c = bufResult.charAt(i);
				switch (c) {
					// A new '&' restarts the candidate reference. In "&a&lt;" only "&lt;" is
					// considered, giving "&a<".
					case '&':{
						state = STATE_AMPERSAND;
						endAmpersand = -1;
						startAmpersand = i;
						break;
					}
					case ';':{
						if(state == STATE_AMPERSAND){
							endAmpersand = i + 1;
							//check bounds
							if( startAmpersand != -1 	&& endAmpersand != -1 
							  && startAmpersand < bufResult.length() 
							  && endAmpersand <= bufResult.length()){
								String entityRef = bufResult.substring(startAmpersand,	endAmpersand);

								String entityRepl = null;
								//check the entities
								if (entityRef.startsWith("&#x")) {
									if(options.unescapeCharRefs) {
										// "&#x;" has length 4 and no digits, so it is rejected
										// here instead of being parsed.
										if (entityRef.length() <= 4) {
											throw new XmlException("Cannot parse unicode character value from hex string.");
										} 
										String hexa = entityRef.substring(3, entityRef.length() - 1);
										try {
											int codePoint = NumberParser.parseIntRadix(hexa, 16);
											// The String(int[], int, int) constructor throws
											// IllegalArgumentException for a value that is not a
											// valid code point. That exception is also turned into
											// an XmlException.
											entityRepl = new String(new int[]{codePoint},0,1); 
										} catch (UtilityException | IllegalArgumentException e) {
											throw new XmlException("Cannot parse unicode character value from hex string: '" + hexa + "'");
										}
									}
								} else if(entityRef.startsWith("&#")){
									if(options.unescapeCharRefs) {
										// "&#;" has length 3 and no digits, so it is rejected
										// here.
										if (entityRef.length() <= 3) {
											throw new XmlException("Cannot parse unicode character value from decimal string.");
										}
										String numeric = entityRef.substring(2,	entityRef.length() - 1);
										try {
											int codePoint = NumberParser.parseInt(numeric);
											entityRepl = new String(new int[]{codePoint},0,1); 
										} catch (UtilityException | IllegalArgumentException e) {
											throw new XmlException("Cannot parse unicode character value from decimal string: '" + numeric + "'");
										}
									}
								} else if(entityRef.equals("&amp;")) {
									if(options.unescapeAmp) {
										entityRepl = "&";
									}
								} else if(entityRef.equals("&lt;")) {
									if(options.unescapeLt) {
										entityRepl = "<";
									}
								} else if(entityRef.equals("&gt;")) {
									if(options.unescapeGt) {
										entityRepl = ">";
									}
								} else if(entityRef.equals("&quot;")) {
									if(options.unescapeQuot) {
										entityRepl = "\"";
									}
								} else if(entityRef.equals("&apos;")) {
									if(options.unescapeApos) {
										entityRepl = "'";
									}
								}
								if(entityRepl != null){
									bufResult.replace(startAmpersand, endAmpersand, entityRepl);
									// Scanning resumes right after the inserted text, so a
									// replacement is never scanned again: "&amp;lt;" becomes
									// "&lt;", not "<". Unknown names such as "&foo;" and kinds
									// disabled in the options are left unchanged.
									i = startAmpersand + entityRepl.length() - 1;
								}
							}									
							state = STATE_DEFAULT;
							startAmpersand = -1;
							endAmpersand = -1;
						}
						break;
					}
				}			
			}
			result = bufResult.toString();
		}	
		return result;
	}
	/**
	 * Copy an XML fragment into a new Document.
	 * This method uses the <code>importNode</code> function. One can
	 * pass a DOM node coming from one document to <code>importNode</code> 
	 * to be used in the target document. 
	 * @param node 
	 * @param targetDoc 
	 * @return the new target document
	 */
	public static Document copyNodeInto(Node node, Document targetDoc) {
		// A document holds at most one document element, so targetDoc must not have one yet, or
		// the DOM rejects the append.
		targetDoc.appendChild(targetDoc.importNode(node.cloneNode(true), true));
		return targetDoc;
	}
  /**
   * Replaces all of the entity references of the node and its descendants 
   * with their text using a recursive algorithm, root at the node provided 
   * as parameter.
   * @param doc the documet to be parsed.
   * @param node
   */
	private static void replaceEntityReferencesIn(Document doc, Node node) {
		if (node.getNodeType() == Node.ENTITY_REFERENCE_NODE) {
			EntityReference entRef = (EntityReference) node;
			Node parent = entRef.getParentNode();
			Text text = null;
			// Substitute the XML default entity references by their value. 
			if (entRef.getNodeName().equals("lt"))
				text = doc.createTextNode("<");
			else if (entRef.getNodeName().equals("gt"))
				text = doc.createTextNode(">");
			else if (entRef.getNodeName().equals("quot"))
				text = doc.createTextNode("\"");
			else if (entRef.getNodeName().equals("amp"))
				text = doc.createTextNode("&");
			else if (entRef.getNodeName().equals("apos"))
				text = doc.createTextNode("'");
			else
				text = doc.createTextNode(getNodeText(entRef, false));

			parent.replaceChild(text, entRef);

		} else {
			for (Node child = node.getFirstChild(); child != null;) {
				Node next = child.getNextSibling();
				replaceEntityReferencesIn(doc, child);
				child = next;
			}
		}
	}
	/**
	 * Returns the entity value for the specified entity name ("SYSTEM '&lt;systemID&gt;'"
	 * for external entities).
	 * @param doc
	 * @param entityName
	 * @return The entity value of <code>null</code>.
	 */
	public static String getEntityValue(Document doc, String entityName) {
	    String entityValue = null;
	    DocumentType docType = doc.getDoctype();
	    if (docType != null) {
				NamedNodeMap entities = docType.getEntities();
	    	Entity entity = (Entity) entities.getNamedItem(entityName);
	    	if (entity != null) {
	    		// An entity was retrieved
	    		String systemID = entity.getSystemId();
	    		if (systemID != null)
			    	entityValue = "SYSTEM '" + systemID + "'";
			    else {
			    	Node child = entity.getFirstChild();
			    	if (child != null) {
				    	// For an internal entity only the first child's value is returned. When
				    	// that child is an element, its node value is null.
				    	entityValue = child.getNodeValue();
			    	}
			    }
	    	}
	    }
	    return entityValue;
	}
	/**
	 * Returns UTF-8 encoding when no encoding has been specified for an XML
	 * (or unspecified) output method, otherwise the platform default encoding.
	 * Call it after the transformer has been created.
	 * @param transformer
	 * @return the encoding
	 */
	public static String getOutputEncoding( Transformer transformer  ) {
		String encoding = transformer.getOutputProperty(OutputKeys.ENCODING);
		if(debugEnabled){
			logger.debug("Transformer encoding:"+encoding);
		}
		String method = transformer.getOutputProperty(OutputKeys.METHOD);
		if(debugEnabled){
			logger.debug("Transformer method: "+method);
		}
		// The placeholder "unknown_external_xslt_encoding" is handled like a missing encoding. The
		// xml method, or no method at all, then falls back to UTF-8.
		if(encoding == null || "unknown_external_xslt_encoding".equals(encoding)){
			if( "xml".equalsIgnoreCase( method) 
					|| method == null ) {
				encoding = "UTF-8";
			} else {
				try {
				    //try to read the local default encoding
				    InputStreamReader reader = new InputStreamReader(new FileInputStream("fake.txt"));
				    encoding = reader.getEncoding();
				    reader.close();
				} catch (FileNotFoundException e) {
				    encoding = "UTF-8";
				} catch (IOException e) {
				    logger.debug(e.getMessage(), e);
				}
			}
		}
		if(debugEnabled){
			logger.debug("Transformer encoding is: "+encoding);
		}
		return encoding;
	}
	/**
	 * Checks that the string has a name form, accepting ':' characters.
	 *
	 * @param name - name to check.
	 * @return true if the string has a legal name form.
	 * @see #isQName
	 * @see #isName
	 */
	public static boolean isNCName(String name) {
	 return isValidName(name, false);
	}
  
	/**
	 * Internal optimized routine for performing NCName/Name character checks.
	 *
	 * @param name name to check for being a syntactically legal XML name.
	 * @param isName <code>true</code> to reject ':' characters.
	 * @return <code>true</code> if the string is a syntactically legal
	 * XML name, <code>false</code> otherwise.
	 */
	private static boolean isValidName(String name, boolean isName){
	 boolean isValid = true;
	 if (name == null || name.length() <= 0) {
	   isValid = false;
	 } else {
	   for (int i = 0; i < name.length(); i++) {
	 	  char c = name.charAt(i);
	 	  // Examples: "_a.b-c" is valid; "a:b" is valid only when ':' is allowed, as in isNCName;
	 	  // "1a" is invalid.
	 	  if (i == 0) {
        // first character must be a Letter or '_'
	       if (!Character.isLetter(c) && c != '_') 
	         return false;
	     }
       if (!Character.isJavaIdentifierPart(c) && c != '.' && c != '-' && (isName || c != ':'))
	       return false;
     }
	 }
   return isValid;
	}
   
	/**
	 * Returns <code>true</code> if the passed string is a valid XML
	 * <code>QName</code> w.r.t. the definition in the
	 * <a href="http://www.w3.org/TR/REC-xml-names/">XML Namespace</a>
	 * specification. A valid qualified name is a sequence of characters that has
   * the form <code>[prefix:]name</code>. Where <code>prefix</code> and 
   * <code>name</code> have to be valid names.
   *
   * @param nameStr the string to match against the production of
   * <code>QName</code>
	 * @return <code>true</code> if the passed string is a syntactically legal
	 * XML <code>QName</code>, <code>false</code> otherwise.
	 * @see #isNCName
	 * @see #isName
	 */
	public static boolean isQName(String nameStr) {
	  boolean isQName = true;
	  if (nameStr == null || nameStr.length() <= 0) {
	    isQName = false;
	  } else {
	 	  String prefId = null;
	 	  String localId = null;
	 		int prefixIndex = nameStr.indexOf(':');

	 		// check if we have a prefix or not
	 		if (prefixIndex != -1) {
	 			prefId = nameStr.substring(0, prefixIndex);
	 			// A trailing ':' leaves localId null, and isName(null) is false, so "p:" fails.
	 			// ":a" fails on the empty prefix, and "a:b:c" fails because the local part still
	 			// holds a ':'.
	 			if (prefixIndex + 1 < nameStr.length())
					localId = nameStr.substring(prefixIndex + 1);
	 		} else {
	 			localId = nameStr;
	 		}
	 		if (prefId != null)
	 		  isQName = isName(prefId);
	 		isQName = isQName && isName(localId);
	  }
	  return isQName;
	}

	
	/*
	 * Returns <code>true</code> if the passed string has a name form 
	 * without ':' characters.
	 *
	 * @param name the string to test. 
	 * @return <code>true</code> if the passed string is a valid name, 
	 * <code>false</code> otherwise.
	 * @see #isNCName
	 * @see #isQName
	 */
	public static boolean isName(String name) {
		return isValidName(name, true);
	}
	
	/**
	 * Test if two strings are equals. A null strings equals an empty string as
	 * well.
	 * 
	 * @param str1
	 * @param str2
	 * @return true if the strings are equal
	 */
	public static boolean equalsOrBothEmpty(String str1, String str2) {
			// Example: null and "" are equal, while "a" and null are not.
			return ((str1 == null ||  "".equals(str1)) && (str2 == null || "".equals(str2))) || (str1 != null && str2 != null && str1.equals(str2));
	}
	/**
	 * Escape whitespace for reading into a text node.
	 * 
	 * @param value
	 * @return the text value of the node
	 */
	public static String escapeWhitespace(String value) {
		// Only exact matches are replaced, other values are returned unchanged
		if ("\r\n".equals(value)) {
			value = "&#xd;&#xa;";
		} else if ("\n".equals(value)) {
			value = "&#xa;";
		} else if ("\t".equals(value)) {
			value = "&#x9;";
		}
		return value;
	}

	/**
	 * Unescape escaped whitespace.
	 * 
	 * @param string
	 * @return the text value of the node
	 */
	public static String unescapeWhitespace(String string) {
		// Only exact matches are replaced, other values are returned unchanged
		if ("&#xd;&#xa;".equals(string)) {
			string = "\r\n";
		} else if ("&#xa;".equals(string)) {
			string = "\n";
		} else if ("&#x9;".equals(string)) {
			string = "\t";
		}
		return string;
	}

	/**
	 * Decode escaped whitespace for reading into a text node.
	 * 
	 * @param aString
	 *          The string to decode.
	 * @return the text value of the node
	 */
	public static String decodeEscapedWhitespace(String aString) {
		// Only exact matches are replaced, other values are returned unchanged
		if ("\\r\\n".equals(aString)) {
			// The inputs are literal backslash sequences, such as the two characters '\' and 'n',
			// not control characters.
			aString = "\r\n";
		} else if ("\\n".equals(aString)) {
			aString = "\n";
		} else if ("\\t".equals(aString)) {
			aString = "\t";
		}
		return aString;
	}
	/**
	 * Retrieves the XPATH expression (starting from the document root) 
	 * for a given node.
	 * 
	 * @param aNode
	 * @return The given node's path.
	 */
	public static String getXPath(Node aNode) {
		// turn node into element if it is an attribute
		// and store the owner element
		String path = "";
		if (aNode.getNodeType() == Node.ATTRIBUTE_NODE) {
			path = "/@" + ((Attr) aNode).getName();
			aNode = ((Attr) aNode).getOwnerElement();
			if(debugEnabled){
				logger.debug("The parent element is: " + aNode);
			}
		}
		// process if not the root node which has a null parent
		for( ; aNode != null; aNode = aNode.getParentNode()) {
			if(aNode.getParentNode() != null) {
				String nodeName = aNode.getNodeName();
				String namespace = aNode.getNamespaceURI();

				int index = 1;
				short nodeType = aNode.getNodeType();
				Node prev = aNode;
				while ((prev = prev.getPreviousSibling()) != null) {
					if (prev.getNodeType() == nodeType && 
						EqualityUtil.isEqual(prev.getNodeName(), nodeName) &&
						EqualityUtil.isEqual(prev.getNamespaceURI(), namespace)) {
						index++;
					}
				}

				String stepName = getNodeStepName(aNode);
				stepName += "[" + index + "]";
				path = "/"+ stepName+ path;
			}
		}

		if (path.length() == 0) {
			path = "/";
		}

		return path;
	}
	
	/**
	 * Return the name of this node in an XPath step.
	 * 
	 * @param aNode The node whose name is returned.
	 * @return The node name in a step.
	 */
	private static String getNodeStepName(Node aNode) {
		String name = aNode.getNodeName();
		if (name.startsWith("#")) {
			// "#text" becomes "text()" and "#comment" becomes "comment()". Processing instructions
			// are named by their target.
			name = name.substring(1) + "()";
		} else if (aNode.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
			name = "processing-instruction('" + name + "')";
		}
		return name;
	}
	
  /**
   * Tests if an expanded name, consisting of a local name and a namespace,
   * matches a name (prefixed or unprefixed) with a set of valid
   * prefix bindings.
   *
   * @param localName Local name part of the expanded name.
   * @param namespace Namespace URI part of the expanded name.
   * @param name Prefixed or unprefixed element name to be tested
   * against the expanded name.
   * @param bindings Valid prefix bindings.
   * @param useNull specifies if the returned parameter should be null, in the 
   * case of missing namespace
   * @return True if the expanded name match the test name.
   */
  public static boolean matchesName(String localName, String namespace, String name, NamespaceBindings bindings, boolean useNull) {
    // getLocalName splits at the last ':' and getPrefix at the first, so "a:b:c" gives prefix "a"
    // and local name "c".
    String testLocalName = getLocalName(name);
    String prefix = getPrefix(name);
    String testNamespace;
    if(useNull){
    	testNamespace = bindings.getUri(prefix);
    } else {
    	testNamespace = bindings.getUriOrEmpty(prefix);
    }
    if(debugEnabled) {
  		logger.debug("LN:" + localName + " tln:" + testLocalName + " Ns:" + namespace + " tns: " + testNamespace);
    }
    
    return EqualityUtil.isEqual(localName, testLocalName) && EqualityUtil.isEqual(namespace, testNamespace);
  }
  
  /**
   * Converts a possibly prefixed name to the form &lt;local name&gt;#&lt;namespace&gt;
   *
   * @param name 
   * @param bindings
   * @param useNull specifies if the namespace in the namespace parameter should be null or "". 
   * This value is requested for correct comparison between namespace-aware and namespace-unaware methods.
   * @return An expanded name.
   */
  public static String toExpandedName(String name, NamespaceBindings bindings, boolean useNull) {
    String expandedName = getLocalName(name) + "#";
    String namespace = null;
    if(useNull){
    	namespace = bindings.getUri(getPrefix(name));
    } else {
    	namespace = bindings.getUriOrEmpty(getPrefix(name));
    }
    
    // An unbound prefix is kept in braces. "x:item" gives "item#{x}" when x is unbound, and
    // "item#urn:a" when x maps to "urn:a".
    if (namespace == null) {
      expandedName += "{" + getPrefix(name) + "}";
    } else {
      expandedName += namespace;
    }
    
    return expandedName;
  }

	/**
	 * Generates a prefix for a namespace.
	 * 
	 * <p>
	 * The prefix has the form <code>ns%d</code>.
	 * </p>
	 * 
	 * @param bindings Bindings in scope.
	 * @param set prefixes that must not be used.
	 * @param useNull selects how the bindings are looked up.
	 * @return A prefix that is not in scope yet.
	 */
	public static String generatePrefix(NamespaceBindings bindings, Collection<String> set, boolean useNull) {
	    int id  = 0;
	    String prefix = "";
	    String namespace;
	    // Tries ns1, ns2 and so on, and returns the first one that passes the lookup and is not in
	    // set. Example: with ns1 bound and "ns2" in set, the result is "ns3".
	    do {
	      ++id;
	      prefix = "ns" + id;
	      if ( useNull ) {
	      	namespace = bindings.getUriOrEmpty(prefix);
	      } else {
	      	namespace = bindings.getUri(prefix);
	      }
	    } while (namespace != null || (set != null && set.contains(prefix)));
			
	    return prefix;
	  }
  /**
   * Finds or generates a prefix usable for given namespace.
   * 
   * May append a numeric suffix to the prefix to make it unique.
   * The used prefix counts are updated in the given map.
   *  
   * @param uri Namespace URI.
   * @param bindings Prefix bindings in scope.
   * @param prefixCounts prefix -> use count;
   * @return prefix - may be an empty string 
   */
  public static String createPrefix(String uri, NamespaceBindings bindings,  HashMap<String, Integer> prefixCounts) {
    String prefix = bindings.getPrefix(uri);
     // do we need to generate something
    if (prefix == null || "".equals(prefix)) {
    	// do we have at least something to work on.
    	int index = uri.lastIndexOf('/');
    	if (index != -1) {
    		// Example: "urn:x/Library" yields "library", and "urn:x/products" (8 characters)
    		// yields "pr". A last segment that is not an NCName, or a URI with no '/', falls back
    		// to "ns". uri must not be null.
    		prefix = uri.substring(index + 1);
    		//Don't admit suffixes with more than 7 signs
    		if (prefix.length() > 7) {
    			//Use the first two signs
    			prefix = prefix.substring(0, 2);
    		}
    		// check if we have a valid prefix
     		prefix = XMLChar.isValidNCName(prefix) ? prefix.toLowerCase() : null;
    	} 
    	
     	boolean used = false;
     	if (prefix == null || "".equals(prefix)) {
    		prefix = "ns";
    		used  = true;
    	}
     	// The first suffix for a prefix is 1, and the stored count then moves on: two calls that
     	// both need "ns" give "ns1" and then "ns2". The generic "ns" always gets a suffix; a
     	// derived prefix gets one only when it is already bound.
     	if (used || bindings.getUri(prefix) != null) {
     		Integer n = prefixCounts.get(prefix);
     		if (n == null) {
     			n = 1;
     		}
     		prefixCounts.put(prefix, n + 1);
     		prefix += n;
     	}
    }
    return prefix;
  }
 
  /**
	 * Extract an attribute value from a (start) tag which is frequently an 
	 * incorrect XML fragment. Does not attempt to parse the tag accurately.
	 * If <code>resolve</code> is false, does not attempt to resolve character 
	 * entity references.
	 * @param value Markup text.
	 * @param name Attribute name.
	 * @param resolve true if entity references should be resolved.
	 * @return value or <code>null</code>.
	 */
	public static String extractAttributeValue(String value, String name, boolean resolve) {
		// Input shorter than four characters never enters the loop and gives null.
		int k;
		// each step continues after the closing quote of the current value
		outer: for (int i = 0; i <= value.length() - 4; i = k + 1) {
			int j = -1;
			for (int p = i; p < value.length(); p++ ) {
				if (value.charAt(p) == '"' || value.charAt(p) == '\'') {
					j = p;
					break;
				}
			}
			if (j < 0)
				break;

			char ch = value.charAt(j);
			k = value.indexOf(ch, j + 1);
			if (k < 0) {
				break;
			}
			// The name counts only if it starts before the current opening quote and is followed
			// by nothing but whitespace and '='. Otherwise the scan moves on to the next quoted
			// value. Example: asking for "y" in <a x='1' y="2"> skips '1' and returns "2".
			int n = value.indexOf(name, i);
			if (n < 0) {
				break;
			}
			if (n < j) {
				// only whitespace and '=' may separate the name from the value
				for (int m = n + name.length(); m < j; ++m) {
					ch = value.charAt(m);
					if (!Character.isWhitespace(ch) && ch != '=')
						continue outer;
				}
				String quotValue = value.substring(j + 1, k);
				// With resolve set, decoding may give null when the value holds an unknown entity.
				return resolve ? decodeEntities(quotValue) : quotValue; 
			}
		}
	
		return null;
	}
	/**
	 * Decodes character references. 
	 * @param value Value of the attribute.
	 * @return value with references resolved, or <code>null</code> if there were
	 * any errors.
	 */
	private static String decodeEntities(String value) {
		if (value.indexOf('&') < 0)
			return value;
	
		StringBuilder buf = new StringBuilder();
		// Any named entity other than the five predefined ones, or a bad digit in a character
		// reference, makes the whole result null. Hex digits may be upper or lower case. Example:
		// "a&#x41;&amp;" becomes "aA&".
		for (int i = 0; i < value.length(); i++ ) {
			char ch = value.charAt(i);
			if (ch == '&') {
				if ((i + 2 < value.length()) && value.charAt(i+1) == '#') {
					int h = -1;
					if (value.charAt(i+2) == 'x') {
						// hexa
						int ch1;
						h = 0;
						for (i = i + 3; i < value.length(); i++ ) {
							char chi = value.charAt(i);
							if (chi == ';')
								break;
							ch1 = "0123456789abcdef".indexOf(value.charAt(i));
							if (ch1 < 0)
								ch1 = "0123456789ABCDEF".indexOf(value.charAt(i));
							if (ch1 < 0) {
								return null;
							}
							h = h * 16 + ch1;
						}
					} else {
						// decimal
						int ch1;
						h = 0;
						for (i = i + 2; i < value.length(); i++ ) {
							char chi = value.charAt(i);
							if (chi == ';')
								break;
							ch1 = "0123456789".indexOf(value.charAt(i));
							if (ch1 < 0) {
								return null;
							}
							h = h * 10 + ch1;
						}
					}
					if (!Character.isValidCodePoint(h)) {
						return null;
					}
					buf.appendCodePoint(h);
				} else {
					String ss = value.substring(i + 1);
					if (ss.startsWith("lt;")) {
						buf.append('<');
						i += 3;
					} else if (ss.startsWith("gt;")) {
						buf.append('>');
						i += 3;
					} else if (ss.startsWith("amp;")) {
						buf.append('&');
						i += 4;
					} else if (ss.startsWith("quot;")) {
						buf.append('"');
						i += 5;
					} else if (ss.startsWith("apos;")) {
						buf.append('\'');
						i += 5;
					} else {
						// arbitrary entity, treated as error.
						return null;
					}
				}
			} else {
				buf.append(ch);
			}
		}
		return buf.toString();
	}
	/**
	 * Returns index of next markup start or bad entity reference.
	 * @param text Text to process.
	 * @return First mark-up position.
	 */
	public static int indexOfMarkupStart(String text) {
		return indexOfMarkupOrBadEntity(text, true);
	}
	/**
	 * Splits the expanded name {namespace-uri}local-name into an array of size 2
	 * where result[0] is the namespace-uri (or null, if no namespace-uri present)
	 * and result[1] is the local-name.
	 * 
	 * @param expandedName The expanded name.
	 * @return The namespace and local name.
	 */
	public static String[] splitExpandedName(String expandedName){
	    // Text before '{' is dropped. "{urn:a}item" gives ["urn:a", "item"], "item" gives [null,
	    // "item"], and a '{' with no '}' leaves the whole input in result[1].
	    String[] splittedExpName = new String[] { null, expandedName};
		 if( expandedName == null ) return splittedExpName;
	    int idx1 = expandedName.indexOf( '{' );
	    if( idx1 != -1 ){
	        int idx2 = expandedName.indexOf( '}', idx1 );
	        if( idx2 != -1 ){
	            splittedExpName[0] = expandedName.substring( idx1+1, idx2);
	            splittedExpName[1] = expandedName.substring( idx2+1);
	        }
	    }
	    return splittedExpName;
	}
	  /**
	   * Escapes a string using the default escape options.
	   * 
	   * @param xml
	   *          The string to escape.
	   * @return The value escaped.
	   */
	  public static String escapeWithDefaults(String xml) {
	    return escape(xml, defaultEscapeOptions);
	}
	
	  /**
	   * NOTE: If text contains already escaped string, it will be escaped again. 
	   * If &lt; is in the text, it becomes &amp;lt;. 
	   * <p>
	   * Escapes an attribute value
	   * 	"lt" = '&lt;', "amp" = '&amp;', "quot" = '&quot;'. 
	   * </p>
	   * 
	   * @param string
	   *          The string to be escaped.
	   * @return The escaped string.
	   * @see #escapeAttributeValue(String) which escapes only when needed.
	   */
	  public static  String escapeAttributeValueStrict(String string) {
	    // Uses the same options as escapeAttributeValue but without its pre-check, so the value is
	    // always run through escape. A null input still gives null.
	    return escape(string,  new EscapeOptions(true, false, true, false, true, false, false,
		    false, 0, false, false));
	  }

    /**
     * Retrieves the namespace associated with a node.
     * 
     * @param node The XML node
     * @param legacyCatNS <code>true</code> to resolve the namespace from the 
     * node prefix bindings.
     * @return The node namespace URI.
     */
    public static String getNamespaceUri(Node node, boolean legacyCatNS) {
      String namespaceURI;
      if (legacyCatNS) {
        // Resolves the prefix of the qualified name against bindings built from the node, instead
        // of asking the DOM for the namespace.
        return new NamespaceBindings(node).getUri(XmlNodeUtil.getPrefix(node.getNodeName()));
      } else {
        namespaceURI = node.getNamespaceURI();
      }
      return namespaceURI;
    }
    /**
     * Parses the attributes of an element.
     * 
     * @param text XML string containing attribute declarations in the form name,
     * name=value or name="value". Whitespace is allowed anywhere before the
     * start or between elements.
     * @param unescapeValues <code>true</code> to resolve the entity escapes within quotes.
     * @return A map of attribute name/value pairs or <code>null</code>.
     */
    public static LinkedHashMap<String, String> parseAttributes(String text, boolean unescapeValues) {
      LinkedHashMap<String, String> result = null;
      try {
        if (text != null) {
          // extract the non-blank strings from the split up
          // structure
          Matcher matcher = attributePattern.matcher(text);
          
          int currentPos = 0;
          while (matcher.find()) {
            // Parsing stops at the first non-whitespace text between matches. Example: "a b='1'
            // =c" yields only a and b, and an unquoted "a=1" yields only a with "".
            if (!isWhitespaceRange(text, currentPos, matcher.start())){
              break;
            } else {
              currentPos = matcher.end();
              if(matcher.groupCount() > 0){
                String name = matcher.group(1);
                if(name != null && !name.isEmpty()){
                  String value = "";
                  // The pattern always has three groups. Group 3 still contains the quotes and is
                  // null for a bare name, which then maps to "".
                  if(matcher.groupCount() == 3){
                    String quotValue = matcher.group(3);
                    if(quotValue != null && quotValue.length() > 2){
                      value = quotValue.substring(1, quotValue.length() - 1);
                    }
                  }
                  if (result == null){
                    result = new LinkedHashMap<String, String>();
                  }
                  if(unescapeValues){
                    // Unescape the predefined XML entities
                    try{
                      // Only the five predefined entities are resolved here; character references
                      // stay as written.
                      value = XmlNodeUtil.unescape(value, new UnescapeOptions(true, true, true, true, true, false));
                    } catch (XmlException e) {
                      if (logger.isDebugEnabled()) {
                        logger.debug(e.getMessage(), e);
                      }
                    }
                  }
                  
                  // A repeated name overwrites the earlier value but keeps its first position in
                  // the map. The result stays null when nothing matched.
                  result.put(name, value);
                }
              }
            }
          }
        }
      } catch (Exception e) {
        logger
            .error(e.getMessage(), e);
      }
      return result;
    }
	/**
	 * Split a string to tokens.
	 * @param string	The string to be split in tokens.
	 * @param delimiters	A set of characters to be used as delimiters. If this is 
	 * 												null or the empty string a default one will be used.
	 * @return	A List of tokens or null if the string does not contain any token.
	 */
	public static List<String> splitTokens(String string, String delimiters){
	  List<String> nameParts = null;
	  //Optimization for case when there is no point splitting the string.
	  if (delimiters != null && delimiters.length() > 0 && !containsAnyChar(string, delimiters)) {
	    nameParts = new ArrayList<String>();
	    nameParts.add(string);
	  } else {
	    StringTokenizer st = null;
	    // A null or blank delimiter set falls back to StringTokenizer's default whitespace
	    // delimiters. A string with no tokens yields null, not an empty list.
	    if (delimiters != null && delimiters.trim().length() != 0) {
	      st = new StringTokenizer(string, delimiters);
	    } else {
	      st = new StringTokenizer(string);
	    }
  
	    if (st.hasMoreTokens()) {
        nameParts = new ArrayList<String>();
        // process the tokens one by one
        while (st.hasMoreTokens()) {
          String part = st.nextToken();
          nameParts.add(part);
        }
	    }
	  }
  
	  return nameParts;
	}

	/**
	 * Checks if the string contains any of the given characters.
	 * @param string The string to search.
	 * @param chars The characters to look for.
	 * @return true if at least one of the characters occurs in the string.
	 */
	private static boolean containsAnyChar(String string, String chars) {
	  for (int i = 0; i < chars.length(); i++) {
	    if (string.indexOf(chars.charAt(i)) != -1) {
	      return true;
	    }
	  }
	  return false;
	}

	/**
	 * Extracts the part after the first <code>:</code>, up to the first space 
	 * if there is one.
	 * 
	 * @param string  A name such as a QName (prefix:localName)
	 * @return Returns the localName part
	 */
	public static String getLocalPart(String string) {
		// Example: "p:name extra" gives "name", and "name" is returned unchanged.
		String localPart = string;
		if (string != null) {
			int pos = string.indexOf(':');
			if(pos != -1){
				int space = string.indexOf(' ');
				if (space > 0) {
					localPart = string.substring(pos + 1, space);
				} else {
					localPart = string.substring(pos + 1);
				}
			}
		}
		return localPart;
	}
	/**
	 * Returns XML header <code>&lt;?xml version="1.0" encoding="..."?&gt;</code> or null.
	 * @param xml xml text.
	 * @return XML header or null.
	 */
	public static String getXmlDeclaration(String xml) {
		String result = null;
		// The declaration must start at offset 0, so leading whitespace or a byte order mark gives
		// null.
		if (xml != null && xml.startsWith("<?xml ")) {
			int i = xml.indexOf("?>");
			if (i > 0) {
				result = xml.substring(0, i + 2);
			}
	}
		return result;
	}
	/**
	 * Returns line count and the length of the last line plus one for nonempty text.
	 * If the text is empty or null it is not counted as one line.
	 * @param text text to check.
	 * @return <code>[lineCount, lastLineLength + 1]</code> if there is at least one 
	 * character (at least one line) of text, otherwise a null array.
	 */
	public static int[] getLineInfo(String text) {
		int[] result = null;
		if (text != null && text.trim().length() > 0) {
			try {
				int length = 1;
				int count = 0;
				BufferedReader reader = new BufferedReader(new StringReader(text));
				// readLine drops line terminators, and a final terminator adds no line. "ab\ncde"
				// gives [2, 4], "ab\n" gives [1, 3], and whitespace-only text gives null.
				String line = reader.readLine();
				while (line != null) {
					count++;
					length = line.length() + 1;
					line = reader.readLine();
				}
				result = new int[] {count, length };
			} catch (IOException e) {
			  logger.error(e.getMessage(), e);
			}
		}
		return result;
	}
	/**
	 * Gets source locator for the node. If the nodes provides that locator,
	 * this location would come from the Xalan DTM.
	 * @param node the node to check.
	 * @return source locator or <code>null</code> if not available. 
	 */
  public static SourceLocator getSourceLocator(Node node) {
  	// The class is matched by name and its methods are called reflectively, so Xalan need not be
  	// on the class path. Any reflective failure yields null.
  	if (node != null && "org.apache.xml.dtm.ref.DTMNodeProxy".equals(node.getClass().getName())) {
	  	try {
	  		Object dtm = node.getClass().getMethod("getDTM").invoke(node);
	  		if (dtm == null) {
	  			return null;
	  		}
				Object nr   = node.getClass().getMethod("getDTMNodeNumber").invoke(node);
				return (SourceLocator) dtm.getClass().getMethod("getSourceLocatorFor", int.class).invoke(dtm, nr);
			} catch (Exception e) {
				return null;
			}
  	}
  	return null;
  }
	/**
	 * Returns next possible begin of mark-up (<code>&lt;</code>) unless it is 
	 * after a bad entity reference - an reference that was not valid for the resolver.
	 * @param text Text to check.
	 * @param strictNames true to also report references that are not resolved
	 * and whose name is not valid.
	 * @return position of mark-up start in the text or -1 if not present.
	 */
	public static int indexOfMarkupOrBadEntity(String text, boolean strictNames) {
		// Any '<' wins over earlier references. Otherwise an unterminated or nested reference
		// returns the index of its '&'. An unparsable character reference, or an unresolved
		// reference with an invalid name, returns the index just after its '&'. The result is -1
		// when nothing is found.
		int i = text.indexOf('<');
		//if a tag start was found return it
		if (i != -1) {
			return i;
		} 
		int pos = 0;
		while (pos < text.length() && (i = text.indexOf('&', pos)) != -1) {
			int end = text.indexOf(';', i);
			if (end == -1) {
				// an opened entity
				break;
			}
			try {
				String entity = text.substring(i, end + 1);
				if (entity.indexOf('&', 1) != -1) {
					// nested entities are not valid
					break;
				}
				String resolution = unescape(entity, new UnescapeOptions(true, true, true, true, true, true));
				
				if (strictNames && resolution.equals(entity) && 
						!isName(text.substring(i + 1, end))) {
					return i + 1;
				}
			} catch (XmlException ex) {
				logger.warn(ex.getMessage(), ex);
				return i + 1;
			}
			
			pos = i + 1;
		}
		return i;
	}
	/**
	 * Checks for whitespace.
	 * @param text text to use.
	 * @param start inclusive start.
	 * @param end exclusive end.
	 * @return true if whitespace, false otherwise.
	 */
	private static boolean isWhitespaceRange(String text, int start, int end) {
		boolean result = true;
		for (int i = start; i < end; i++) {
			if (!Character.isWhitespace(text.charAt(i))) {
				result = false;
				break;
			}
		}
		return result;
	}
	/**
	 * Escapes illegal characters for XML.
	 * @param text The text to escape.
	 * @return The escaped text.
	 */
	public static String escapeIllegalChars(String text) {
	  String outText = text;
	  if(outText != null && outText.trim().length() > 0){
	    // fast check of illegal characters
	    if(outText.indexOf('<') != -1){
	      // escape <
	      outText = XmlNodeUtil.escape(outText, 
	          new XmlNodeUtil.EscapeOptions(true, false, false, false, false, false, false, false, -1, false, false));
	    }
	
	    StringBuilder builder = new StringBuilder(outText);
	
	    //find the parts where a mark up definition starts or bad character reference start
	    int offset = 0;
	    // Every '<' is already escaped at this point, so the search can only stop at ampersand
	    // problems. Each pos is relative to the substring that starts at offset.
	    int pos = indexOfMarkupStart(builder.toString());
	    while (pos != -1) {
	      // go to true position
	      offset = offset + pos;
	      // a bad reference is reported just after its '&', so step back onto the '&'
	      if (builder.charAt(offset) != '&' && offset > 0 && builder.charAt(offset - 1) == '&') {
	        offset--;
	      }
	      // process the definition
	      // get the char at that position and escape it
	      builder.replace(offset, offset + 1, 
	          XmlNodeUtil.escape(builder.substring(offset, offset + 1), 
	              new XmlNodeUtil.EscapeOptions(false, false, true, false, false, false, false, false, -1, false, false)));
	      
	      // get the next part to process
	      pos = indexOfMarkupStart(builder.substring(offset));
	    }
	    outText = builder.toString();
	
	  }
	
	  return outText;
	}
	/**
	 * Returns the prefix part (the part on the left of <code>:</code>).
	 * If the name is <code>null</code> then <code>null</code> is returned; if it
	 * does not contain a <code>:</code> an empty string is returned.
	 * @param name name to process.
	 * @return prefix or empty string. 
	 */
	public static String getPrefix(String name) {
		// Example: "a:b" gives "a", "b" gives "", and null gives null.
		String result = null;
		if (name != null) {
			int pos = name.indexOf(':');
			result = "";
			if (pos != -1) {
				result = name.substring(0, pos);
			}
		}
		return result;
	}
	/**
	 * Returns the local name part of a name.
	 * If the name is <code>null</code> or it does not contain a <code>:</code>, 
	 * then the local name is the name itself.
	 * @param name name to process.
	 * @return local name part of the name. 
	 */

	public static String getLocalName(String name) {
		String result = name;
		if (name != null) {
			int pos = name.lastIndexOf(':');
			if (pos != -1) {
				result = name.substring(pos + 1);
			}
		}
		return result;
	}
	
  /**
   * Gets user data from a node.
   * @param node the node.
   * @param key the key for the data.
   * @return the data or null.
   */
	public static final Object getUserData(Node node, String key) {
		// Data for nodes that have an owner document lives in one Hashtable stored on that
		// document under USER_DATA_KEY and keyed by node, and it stays referenced until cleared.
		// Nodes without an owner document use their own getUserData through reflection; a failure
		// there ends in UnsupportedOperationException.
		Document doc = getOwnerDocumentOrSelf(node);
		if (doc != null) {
			Object result = null;
			@SuppressWarnings("unchecked")
			Hashtable<Node, OrderedPairs> pairs = (Hashtable<Node, OrderedPairs>)
					doc.getUserData(USER_DATA_KEY);
			if (pairs != null) {
				OrderedPairs np  = pairs.get(node);
				if (np != null) {
					result = np.get(key);
				}
			}
			return result;
		} else {
      // call getUserData on the node through reflection
			try {
  			return node.getClass().getMethod("getUserData", String.class).invoke(node, key);
			} catch (Exception e) {
        logger.error(e.getMessage(), e);
        reportUnsupported(node, " getUserData ");
      }
		}
		return null;
	}
	/**
	 * Reports that node does not support an operation.
	 * @param node the node, its class name is reported.
	 * @param operation operation name.
	 * @throws UnsupportedOperationException always
	 */
  public static void reportUnsupported(Node node, String operation) throws UnsupportedOperationException {
    String dtm = null;
    if (node != null) {
      dtm = node.getClass().getName();
    }
    throw new UnsupportedOperationException("The DOM implementation does not support " + operation + "!\n" 
    		+ dtm + "\n");
  }
	
	

  private static final Document getOwnerDocumentOrSelf(Node node) {
  	Document doc;
    if (node instanceof Document) {
    	doc = (Document) node;
    } else {
    	try {
    		// A getOwnerDocument call that throws is handled like a missing document, which sends
    		// the node to the reflective path.
    		doc = node.getOwnerDocument();
    	} catch (RuntimeException e) {
        doc = null;
      }
    }
    return doc;
  }

	/**
	 * Sets user data for a node.
	 * @param node the node.
	 * @param key the key for the data.
	 * @param data data or null to remove
	 * @param handler passed only to nodes without an owner document.
	 */
	public static final void setUserData(Node node, String key, Object data, UserDataHandler handler) {
  	
		Document doc = getOwnerDocumentOrSelf(node);
		if (doc != null) {
			@SuppressWarnings("unchecked")
			Hashtable<Node, OrderedPairs> pairs = (Hashtable<Node, OrderedPairs>)
					doc.getUserData(USER_DATA_KEY);
			if (pairs == null) {
				pairs = new Hashtable<Node, OrderedPairs>();
				// The map is created on the first write. handler is not used on this path.
				doc.setUserData(USER_DATA_KEY, pairs, null);
			}
			OrderedPairs np  = pairs.get(node);
			if (np == null) {
				np = new OrderedPairs();
				pairs.put(node, np);
			}
			np.put(key, data);
		} else {
  		if (node != null) {
        try {
          node.getClass().getMethod("setUserData", String.class, Object.class, UserDataHandler.class).
                invoke(node, key, data, handler);
        } catch (Throwable t) {
          logger.error(t.getMessage(), t);
          reportUnsupported(node, " setUserData ");
        }
      }
  	}
    
	}
	/**
	 * Sets set of prefixes for the root element.
	 * This set of prefixes is preferred for the element attributes.
	 * @param root root element.
	 * @param prefixes set of prefixes to use.
	 */
  public static void setPrefixes(Node root, String[] prefixes) {
    XmlNodeUtil.setUserData(root, PREFIXES_KEY, prefixes, null);
  }
	
  /**
   * Reads node text content.
   * @param node The Node to process.
   * @return text content.
   */
	public static String readTextContent(Node node) {
		// use node.getTextContent() if supported  	
    if (node instanceof NodeImpl) {
      return ((NodeImpl) node).getTextContent();
    } else  {
      // call getTextContent on the node through reflection
      try {
        return (String) node.getClass().getMethod("getTextContent").invoke(node);
      } catch (Throwable t) {
        logger.error(t.getMessage(), t);
        reportUnsupported(node, " getTextContent ");
      }
    }
	  return null;
	}
	/**
	 * Writes text into a node.
	 * @param node node to write into.
	 * @param text text to write
	 */
  public static void writeTextContent(Node node, String text) {
    if (node instanceof NodeImpl) {
      ((NodeImpl) node).setTextContent(text);
    } else  {
      try {
        node.getClass().getMethod("setTextContent", String.class).
              invoke(node, text);
      } catch (Throwable t) {
        logger.error(t.getMessage(), t);
        reportUnsupported(node, " setTextContent ");
      }
    }
	}
  /**
   * Clears user data from whole document.
   * @param doc document to work on.
   * @param key root key.
   */
  public static void clearUserData(Document doc, String key) {
		if (doc instanceof DocumentImpl) {
			// For Xerces documents the whole map is dropped, which clears every key of every node,
			// not only key.
			doc.setUserData(USER_DATA_KEY, null, null);
  	} else {
      try {
        clearUserDataRecursive(doc.getDocumentElement(), key);
      } catch (UnsupportedOperationException e) {
	      // User data not supported by the DOM implementation.
      	if (logger.isDebugEnabled()) {
      		logger.debug(e.getMessage(), e);
      	}
      }
  	}
  }

  /**
   * Clears user data from a whole subtree.
   * @param node root node of the subtree.
   * @param key root key.
   * @throws UnsupportedOperationException for unsupported implementation of user data.
   */
  public static void clearUserDataRecursive(Node node, String key) throws UnsupportedOperationException {
    if (node instanceof NodeBase) {
      ((NodeBase) node).clearUserData();
    } else {
      if (node != null) {
        try {
          node.getClass().getMethod("setUserData", String.class, Object.class, UserDataHandler.class).
                invoke(node, key, null, null);
        } catch (Throwable t) {
          reportUnsupported(node, " setUserData ");
        }
      }
    }
    // Recursion goes only through element children. Nodes below any non-element node are not
    // visited.
    if (node instanceof Element) {
      Element elem = (Element) node;
      for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling()) {
        clearUserDataRecursive(n, key);
      }
    }
  }
  /**
   * Returns prefixes, if they are attached to the document.
   * @param doc document to use/
   * @return prefixes or <code>null</code>.
   */
  public static String[] getPrefixes(Node doc){
    return (String[]) XmlNodeUtil.getUserData(doc, PREFIXES_KEY);
  }
  
  /**
   * Copies the prefixes user data from a source tree to a destination tree. 
   * The data is copied only for the element nodes.
   * Both the source and destination trees must have the same structure.
   * 
   * @param src - source tree node from which the user data is copied.
   * @param dest - destination tree node to which the user data is copied.
   */
  public static void copyUserData(Node src, Node dest){
      
      //Element nodes must be treated only
      if( src.getNodeType() == Node.ELEMENT_NODE ){
          // Copy the prefix ordered data
          Object data = XmlNodeUtil.getUserData(src, XmlNodeUtil.PREFIXES_KEY );
          XmlNodeUtil.setUserData(dest, XmlNodeUtil.PREFIXES_KEY, data, null);
      }

      NodeList srcNodes = src.getChildNodes();
      NodeList dstNodes = dest.getChildNodes();
      
      // Children are paired by index, so dest must have at least as many children as src at every
      // level.
      for (int i = 0, length = srcNodes.getLength(); i < length; i++ ){
        copyUserData(srcNodes.item(i), dstNodes.item(i));
      }
  }
  /**
   * 
   * @param xml
   * @return the xml with ids replaced by an ordered set of ids.
   */
  public static String remapIds(String xml){
    LinkedHashMap<String, Integer> ids = new LinkedHashMap<String, Integer>();
    Pattern p = Pattern.compile("[\"|#|\\[]d([A-Fa-f0-9]*?)[\"|\\]]");
    String group;
    int index = 0;
    
    //find ids 
    Matcher matcher = p.matcher(xml);
    while(matcher.find()){
      //get id
      group = matcher.group(1);
      //and replace if it was not previously found
      if(!ids.containsKey(group)){
        // Ids are numbered from 1 in order of first appearance, and repeats keep their number.
        // Example: "d9f" followed by "d0a" become "remapped_id_1" and "remapped_id_2".
        index++;
        ids.put(group, index);
      }
    }
    //replace old ids with ordered ones
    for(String key : ids.keySet() ){
      xml = xml.replaceAll("(?<=[\"|#\\[])d" + Pattern.quote(key) + "(?=[\"|\\]])", "remapped_id_" + ids.get(key));
    }
    
    return xml;
  }
  
	public static class ReaderInput {
		/**
		 * The name of the reader.
		 */
		public final String name;
		/**
		 * The reader.
		 */
		public Reader reader;

		public ReaderInput(Reader reader, String name) {
			this.reader = reader;
			this.name = name;
		}
	}

	public static class EscapeOptions {

		boolean escapeLt, escapeGt, escapeAmp, keepValidEntities, escapeQuot, escapeApos, escapeCdataEnd;
		boolean useCharRefs;
		int charRefMinCodePoint;
		boolean hexCharRefs;	
		boolean charRefsOnly;

		public EscapeOptions(boolean escapeLt, boolean escapeGt, boolean escapeAmp, boolean escapeQuot, boolean escapeApos,
				boolean useCharRefs, int charRefMinCodePoint, boolean hexCharRefs) {
			this(escapeLt, escapeGt, escapeAmp, escapeQuot, escapeApos, false, useCharRefs, charRefMinCodePoint, hexCharRefs);
		}
		
		public EscapeOptions(boolean escapeLt, boolean escapeGt, boolean escapeAmp, boolean escapeQuot, boolean escapeApos,
				boolean escapeCdataEnd,
				boolean useCharRefs, int charRefMinCodePoint, boolean hexCharRefs) {
			this(escapeLt, escapeGt, escapeAmp, false, escapeQuot, escapeApos, escapeCdataEnd, useCharRefs, charRefMinCodePoint, hexCharRefs, false);
		}

		/**
		 * Every character becomes a character reference, markup included. charRefsOnly sends '<',
		 * '&' and the quotes on to the default branch, and the minimum is -1. Example: "<" becomes
		 * "&#60;", or "&#x3c;" with hexCharRefs.
		 */
		public EscapeOptions(boolean hexCharRefs) {
			this(false, false, false, 
					false, false, false, false, 
					true, -1, hexCharRefs, true);
		}
		
		/**
		 * keepValidEntities appears as an argument only in this constructor, in fourth place, and
		 * the shorter constructors pass false for it. Positional arguments therefore shift by one
		 * between the overloads.
		 */
		public EscapeOptions(boolean escapeLt, boolean escapeGt, boolean escapeAmp, boolean keepValidEntities, boolean escapeQuot, boolean escapeApos,
				boolean escapeCdataEnd,
				boolean useCharRefs, int charRefMinCodePoint, boolean hexCharRefs, boolean charRefsOnly) {
			super();
			this.escapeLt = escapeLt;
			this.escapeGt = escapeGt;
			this.escapeAmp = escapeAmp;
			this.keepValidEntities = keepValidEntities;
			this.escapeQuot = escapeQuot;
			this.escapeApos = escapeApos;
			this.escapeCdataEnd = escapeCdataEnd;
			this.useCharRefs = useCharRefs;
			this.charRefMinCodePoint = charRefMinCodePoint;
			this.hexCharRefs = hexCharRefs;
			this.charRefsOnly = charRefsOnly;
		}
		
	}
	
	public static class UnescapeOptions {
		
		boolean unescapeLt, unescapeGt, unescapeAmp, unescapeQuot, unescapeApos;
		boolean unescapeCharRefs;
		
		public UnescapeOptions(boolean unescapeLt, boolean unescapeGt, boolean unescapeAmp, boolean unescapeQuot, boolean unescapeApos,
				boolean unescapeCharRefs) {
			super();
			this.unescapeLt = unescapeLt;
			this.unescapeGt = unescapeGt;
			this.unescapeAmp = unescapeAmp;
			this.unescapeQuot = unescapeQuot;
			this.unescapeApos = unescapeApos;
			this.unescapeCharRefs = unescapeCharRefs;
		}

	}
}
