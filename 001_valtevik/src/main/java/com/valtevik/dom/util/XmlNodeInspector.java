package com.valtevik.dom.util;

/**
 * A class capable of inspecting, navigating a DOM structure and reading attribute values. The node
 * model is generic in the sense that it may help supporting different, even custom, DOM models.
 */
public interface XmlNodeInspector {

  /**
   * Tells whether the instance supports the specified type of node.
   * 
   * @param node The node for which to check if the instance supports it or not.
   * 
   * @return An indication of whether the node instance is supported by the inspector.
   */
  boolean supports(Object node);
  
  /**
   * Gets the local name of the node.
   * 
   * @param node The node object to get the local name for.
   * 
   * @return The local name. <code>null</code> might be valid for certain situations.
   */
  String getLocalName(Object node);

  /**
   * Gets the namespace URI of the node.
   * 
   * @param node The node object for which to get the namespace.
   * 
   * @return The namespace URI. Might return <code>null</code> for certain valid situations (when there is
   * no namespace URI for such a node).
   */
  String getNamespaceUri(Object node);

  /**
   * Gets the parent of the given node.
   *
   * @param node The node for which to get the parent.
   *
   * @return The parent node or <code>null</code> if there is no such parent.
   */
  Object getParent(Object node);
	
	/**
	 * Resolves the specified attribute of the current node based on its prefix. If the namespace
	 * information is provided, might be used for resolving the attribute object correctly.
	 * 
	 * @param node The attribute holding element.
	 * @param prefix The attribute prefix. Might be <code>null</code>. If so, will be treated as empty.
	 * @param localName The attribute local name. Must not be <code>null</code>.
	 * 
	 * @return The attribute value or <code>null</code> if the attribute is not specified.
	 */
	String resolveAttribute(Object node, String prefix, String localName);
	
	/**
	 * Gets the value of the specified attribute. The attribute is identified based on its name, 
	 * which contains the optional prefix followed by local name (e.g. {@code xml:base},
	 * {@code myattr}, {@code x:handle}).
	 * 
	 * @param node The node having the searched attribute.
	 * @param attributeName The attribute name. Might contain the namespace prefix.
	 * 
	 * @return The attribute value or <code>null</code> if the attribute is not specified.
	 */
	String getAttributeValue(Object node, String attributeName);
	
	/**
	 * Gets the node name of a DOM node object. Of course, might be <code>null</code> for non-DOM nodes object.
	 * @param node The node for which to get the name.
	 * @return The name of the specified node. Might return <code>null</code> if such a concept does not corresponding
	 * to the node.
	 */
	String getNodeName(Object node);
	
  /**
   * Tells whether the inspector is enabled.
   * 
   * @return <code>true</code> if the inspector instance is active.
   */
  boolean isEnabled();
}
