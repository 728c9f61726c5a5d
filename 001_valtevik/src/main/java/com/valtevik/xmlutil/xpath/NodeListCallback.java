package com.valtevik.xmlutil.xpath;

import org.w3c.dom.NodeList;

/**
 * allow additional processing on the node list.
 */
public interface NodeListCallback {
  /**
   * Called with the node set before it is serialized.
   */
  void accept(NodeList nodeList);
}
