package com.valtevik.dom.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import ro.sync.annotations.obfuscate.SkipLevel;
import ro.sync.annotations.obfuscate.SkipObfuscate;

/**
 * This is an object that records the current namespace bindings. This is like a
 * stack, namespaces can be added and removed. The namespace are added by the
 * {@link #loadFromNode(Node)} method and are removed by the
 * {@link #removeLast()} method.
 */
@SkipObfuscate(
classes = SkipLevel.NOT_SPECIFIED,
fields = SkipLevel.NOT_SPECIFIED,
methods = SkipLevel.PUBLIC)
public class NamespaceBindings implements Cloneable {
	/**
	 * Logger for logging.
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(NamespaceBindings.class.getName());
	
  /**
   * Prefixes.
   */
  protected List<String> prefixes = new ArrayList<String>(2);
  /**
   * Uris.
   */
  protected List<String> uris = new ArrayList<String>(2);
  
  /**
   * Constructor.
   * 
   * @param node Find the parent namespaces for this node to load the namespace
   *          context.
   */
  public NamespaceBindings(Node node) {
    // Replaces all mappings, including the default, with those in scope at node.
    loadFromNode(node);
  }

  /**
   * Constructor.
   */
  public NamespaceBindings() {
		// Default binding is no namespace: xmlns="".
		addMapping("", "");
  }
  
  /**
   * Copies the entries into this object's own lists, so a clone does not share list instances.
   */
  protected NamespaceBindings(List<String> prefixes, List<String> uris) {
  	this.prefixes.addAll(prefixes);
  	this.uris.addAll(uris);
  }

  /**
   * Fill the declared namespaces from the given node. We go to the top of
   * document to load all namespace bindings. They must be injected in proper
   * order. Respect also the order of declarations and keeps this order in a
   * stack.
   * 
   * @param node Find the parent namespaces for this node to load the
   *          namespace context.
   */
  public void loadFromNode(Node node) {
    // Clear the namespaces, will recompute from this node.
    prefixes.clear();
    // Unlike the no-argument constructor, the default mapping is added at the end of the walk, not
    // here.
    uris.clear();

    // Read the namespaces from the node and his parent, until the end of tree.
    Node n = node;
    // Walks from node up to the root, inserting at index 0, so ancestors end up before descendants
    // and the innermost declarations sit at the end, where lookups start. For <a xmlns:p="u1"><b
    // xmlns:p="u2"/></a> loaded from b, getUri("p") gives u2. Within one element the attribute
    // order is reversed.
    while (n != null) {
    	if (n.getNodeType() == Node.ELEMENT_NODE && n.hasAttributes()) {
        NamedNodeMap attrs = n.getAttributes();
        if (attrs != null) {
	        int nL = attrs.getLength();
	        for (int i = 0; i < nL; i++) {
	        	Attr attr = (Attr) attrs.item(i);
	        	String attrName = attr.getNodeName();
	        	if (attrName.startsWith("xmlns")) {
	        		String prefix;
	        		// Length 5 means exactly "xmlns", the default-namespace declaration.
	        		if (attrName.length() == 5) {
	        			prefix = "";
	        		} else {
	        			prefix = attrName.substring("xmlns:".length());
	        		}
	          	// Prefix and uri found.
	        		prefixes.add(0, prefix);
	        		uris.add(0, attr.getValue());
	        	}
	        }
        }
    	}

      // Get parent and continue the changing.
    	n = n.getParentNode();
    }
    // Default binding is no namespace: xmlns="".
    prefixes.add(0, "");
    // Together with the line above, puts the implicit empty default at the bottom of the stack,
    // beneath every declared binding.
    uris.add(0, "");
  }

  /**
   * Add a new proxy mapping. When the namespace context begins, when an
   * element with attributes is find. This method must be called.
   * 
   * @param prefix The prefix to be added.
   * @param uri The uri associated with prefix.
   */
  public void addMapping(String prefix, String uri) {
  	if (LOGGER.isDebugEnabled()) {
  		LOGGER.debug("Add proxy namespace mapping: '" + prefix + "' - '" + uri + "'");
  	}

    // Nulls are rejected up front, so the lookups can call equals on every entry.
    if (prefix == null) {
      throw new IllegalArgumentException("Proxy cannot be null");
    } else if (uri == null) {
      throw new IllegalArgumentException("Namespace cannot be null");
    }
    
    // Pushed on top. An earlier mapping of the same prefix is shadowed, not replaced.
    prefixes.add(prefix);
    uris.add(uri);
  }

  /**
   * Get namespace for provided prefix but return empty string instead of null
   * if the prefix is null or empty.
   * 
   * @param prefix The prefix for which to find the namespace.
   * 
   * @return The URI if the prefix is bound, <code>null</code> if it is not bound,
   *         or empty string if the prefix is null or empty.
   */
  public String getUriOrEmpty(String prefix) {
    String result = "";
    
    // A null or empty prefix yields "" without any lookup, even when a default namespace is
    // declared.
    if (prefix != null && !"".equals(prefix)) {
      result = getUri(prefix);
    }
    
    return result;
  }

  /**
   * Get namespace for provided prefix.
   * 
   * @param prefix The prefix for which to find the namespace.
   * 
   * @return The namespace URI or <code>null</code> if the prefix is not
   *         bound.
   */
  public String getUri(String prefix) {
    // null is treated as the default, empty prefix.
    if (prefix == null) {
      prefix = "";
    }
    
    // xml and xmlns are fixed by the Namespaces in XML rules and never consult the stack.
    if ("xml".equals(prefix)) {
      return "http://www.w3.org/XML/1998/namespace";
    } else if ("xmlns".equals(prefix)) {
      return "http://www.w3.org/2000/xmlns/";
    }
    
    int length = prefixes.size();
    String uri = null;
    // Search from the top, so the innermost binding wins.
    for (int i = length - 1; i >= 0; i--) {
      if (prefixes.get(i).equals(prefix)) {
        uri = uris.get(i);
        break;
      }
    }
    
    return uri;
  }
  
  /**
   * Get the prefixes for an URI.
   * @param uri The uri for which get the prefixes.
   * @return The prefixes for the URI.
   */
  public String[] getPrefixesForUri(String uri) {
    return findPrefixes(uri, true);
  }

  /**
   * Get the prefix for an URI.
   * @param uri The uri for which get the prefix.
   * @return The prefix for the URI.
   */
  public String getPrefix(String uri) {
    return findPrefix(uri, true);
  }
  
  /**
   * Get the non empty prefix for an URI.
   * @param uri The uri for which get the prefix.
   * @return The last non empty prefix for the URI.
   */
  public String getNonEmptyPrefix(String uri) {
    return findPrefix(uri, false);
  }

  /**
   * Find the prefix for an URI.
   * @param uri The uri for which get the prefix.
   * @param allowEmpty <code>true</code> if empty prefix like "default namespace" is acceptable.
   * @return The prefix for the URI.
   */
  protected final String findPrefix (String uri, boolean allowEmpty) {
    if (uri == null) {
      uri = "";
    }
    
    if ("http://www.w3.org/XML/1998/namespace".equals(uri)) {
      return "xml";
    } else if ("http://www.w3.org/2000/xmlns/".equals(uri)) {
      return "xmlns";
    }
    
    int lastAssignmentIndex = prefixes.size() - 1;
    String prefix = null;
    // Search from the top. A matching prefix is skipped if it is rebound further up, because it no
    // longer maps to uri in scope. With [p->u1, p->u2], findPrefix("u1") returns null.
    for (int i = lastAssignmentIndex; i >= 0; i--) {
      String item = uris.get(i);
      if (item.equals(uri)) {
        prefix = prefixes.get(i);
    		if (prefixes.lastIndexOf(prefix) != i || (!allowEmpty && (prefix == null || "".equals(prefix)))) {
    			prefix = null;
    			continue;
    		}
        break;
      }
    }
    
    return prefix;
  }

  /**
   * Get all the prefix that are mapped to an URI.
   * 
   * @param uri The uri for which to get the mapped prefixes.
   * @param allowEmpty <code>true</code> if the empty prefix is allowed.
   * @return The prefixes.
   */
  protected final String[] findPrefixes(String uri, boolean allowEmpty) {
    if (uri == null) {
      uri = "";
    }
    
    // Only xml is special here; the xmlns URI goes through the normal search.
    if ("http://www.w3.org/XML/1998/namespace".equals(uri)) {
      return new String[] {"xml"};
    } 
    
    List<String> validPrefixMappings = new ArrayList<String>();
    int lastAssignmentIndex = prefixes.size() - 1;
    String prefix = null;
    // Unlike findPrefix, prefixes rebound further up are kept, and a prefix appears once per
    // matching entry, innermost first.
    for (int i = lastAssignmentIndex; i >= 0; i--) {
      String item = uris.get(i);
      if (item.equals(uri)) {
        prefix = prefixes.get(i);
        if (!allowEmpty && (prefix == null || "".equals(prefix))) {
          prefix = null;
          continue;
        }
        
        validPrefixMappings.add(prefix);
        prefix = null;
      }
    }
    
    return validPrefixMappings.toArray(new String[0]);
  }
  
  /**
   * Remove the prefix-url mapping for which the prefix corresponds with the
   * one provided as parameter.
   * 
   * @param proxy The prefix to be removed.
   */
  public void removeByPrefix(String proxy) {
    // Removes only the innermost binding of the prefix, exposing any outer one.
    for (int i = prefixes.size() - 1; i >= 0; i--) {
      String string = prefixes.get(i);
      if (string.equals(proxy)) {
        prefixes.remove(i);
        uris.remove(i);
        break;
      }
    }
  }

  /**
   * Remove the prefix-url mapping for which the URL corresponds with the one
   * provided as parameter.
   * 
   * @param uri The uri that has is in the mapping that will be removed.
   */
  public void removeByUri(String uri) {
    // Removes only the innermost binding of the URI.
    for (int i = prefixes.size() - 1; i >= 0; i--) {
      String string = uris.get(i);
      if (string.equals(uri)) {
        prefixes.remove(i);
        uris.remove(i);
        break;
      }
    }
  }

	/**
	 * Reset the namespaces.
	 */
	public void reset() {
		uris.clear();
		prefixes.clear();
		// Default binding is no namespace: xmlns="".
		addMapping("", "");
	}

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(hashCode());
    Iterator it = prefixes.iterator();
    Iterator it1 = uris.iterator();
    while (it.hasNext() && it1.hasNext()) {
      String prefix = (String)it.next();
      String uri = (String)it1.next();
      buf.append("'" + prefix + "'-'" + uri + "',  ");
    }
    return buf.toString();
  }

  /**
   * Remove the last namespace.
   */
  public void removeLast() {
    // Pops one entry. On an empty stack ArrayList throws IndexOutOfBoundsException.
    uris.remove(uris.size() - 1);
    prefixes.remove(prefixes.size() - 1);
  }

  /**
   * @return The loaded namespaces on the stack that are not empty.
   */
  public Set<String> getNonEmptyUris() {
    // Keeps first-seen order, collapses duplicates and drops the empty default.
    Set<String> result = new LinkedHashSet<String>();
    result.addAll(uris);
    result.remove("");
    return result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#clone()
   */
  public Object clone() {
    // Always a plain NamespaceBindings built from copies of both lists.
    return new NamespaceBindings(prefixes, uris);
  }

  /**
   * Return all the prefixes.
   * 
   * @return All the prefixes on the stack, prefix COULD be 
   * the empty string in case of default namespace.
   */
  public List<String> getPrefixes() {
    // The live list; changes made through it alter these bindings.
    return prefixes;
  }
  
  /**
   * <p>
   * Get the difference between this namespaces and <code>otherNamespaces</code>
   * (prefixes that have same namespace are considered the same).
   * </p>
   * 
   * @param otherNamespaces The namespaces.
   * @return The difference between the 2 namespaces.
   */
  @SuppressWarnings("unchecked")
  public <T extends NamespaceBindings> T getDifference(NamespaceBindings otherNamespaces) {
    NamespaceBindings result = createEmpty();
    // createEmpty adds the default mapping, which is cleared so the result holds only differences.
    result.uris.clear();
    result.prefixes.clear();
    
    // The TreeSet visits each prefix once, in sorted order, so the result order is deterministic.
    Set<String> myPrefixes = new TreeSet<String>();
    myPrefixes.addAll(prefixes);
    for (String prefix : myPrefixes) {
      String myNamespace = getUri(prefix);
      String otherNamespace = otherNamespaces.getUri(prefix);
      // Compares innermost bindings and keeps this side's URI: here p->u1 and other p->u2 gives
      // p->u1. myNamespace is never null, since each prefix comes from this stack, so addMapping
      // cannot throw.
      boolean namespacesEqual = (myNamespace == null && otherNamespace == null)
          || (myNamespace != null && otherNamespace != null && myNamespace.equals(otherNamespace));
      if (!namespacesEqual) {
        result.addMapping(prefix, myNamespace);
      }
    }
    
    return (T)result;
  }
  
  /**
   * <p>Subclasses must override this and create an empty instance of the appropriate subclass.</p>
   * @return empty {@link NamespaceBindings} instance.
   */
  protected NamespaceBindings createEmpty() {
    return new NamespaceBindings();
  }
  
  /**
   * <p>Replaces the namespace with a new prefix.</p>
   * <p>This method does nothing if the provided URI is not found in the bindings.</p>
   * @param uri used to find the prefix which must be replaced.
   * @param newPrefix the replacement prefix
   */
  public void replaceUri(String uri, String newPrefix) {
    // Only the innermost binding of uri is replaced, and the new mapping goes on top.
    if (uris.contains(uri)) {
      removeByUri(uri);
      addMapping(newPrefix, uri);
    }
  }
}
