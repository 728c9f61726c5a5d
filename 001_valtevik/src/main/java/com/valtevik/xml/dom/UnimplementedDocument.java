/*
 * Gives a Document in which each method declared here throws UncheckedUtilException with the
 * message "Not implemented", while the Node side comes from NodeBase. A subclass overrides only
 * the methods its callers use; any other call fails at run time instead of returning a default
 * value. No state is kept in this class.
 */
package com.valtevik.xml.dom;

import com.valtevik.util.UncheckedUtilException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * A default implementation of the Document that throws {@link UncheckedUtilException}.
 */
public class UnimplementedDocument extends NodeBase implements Document {
  /**
   * Structural accessors: code that walks from the document to its doctype, implementation or root
   * element fails here unless a subclass supplies them.
   */
  @Override
  public DocumentType getDoctype() {
    throw new UncheckedUtilException("Not implemented");
  }

  @Override
  public DOMImplementation getImplementation() {
    throw new UncheckedUtilException("Not implemented");
  }

  @Override
  public Element getDocumentElement() {
    throw new UncheckedUtilException("Not implemented");
  }

  /**
   * Node factories start here; each create method below throws as well, so a subclass that builds
   * content must override every kind of node it creates.
   */
  @Override
  public Element createElement(String tagName) throws DOMException {
    throw new UncheckedUtilException("Not implemented");
  }

  @Override
  public DocumentFragment createDocumentFragment() {
    throw new UncheckedUtilException("Not implemented");
  }

  @Override
  public Text createTextNode(String data) {
    throw new UncheckedUtilException("Not implemented");
  }

  @Override
  public Comment createComment(String data) {
    throw new UncheckedUtilException("Not implemented");
  }

  @Override
  public CDATASection createCDATASection(String data) throws DOMException {
    throw new UncheckedUtilException("Not implemented");
  }

  @Override
  public ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException {
    throw new UncheckedUtilException("Not implemented");
  }

  @Override
  public Attr createAttribute(String name) throws DOMException {
    throw new UncheckedUtilException("Not implemented");
  }

  @Override
  public EntityReference createEntityReference(String name) throws DOMException {
    throw new UncheckedUtilException("Not implemented");
  }

  /**
   * Lookups by tag name, namespace or ID throw instead of returning an empty list or null, so an
   * unsupported search is never mistaken for no match.
   */
  @Override
  public NodeList getElementsByTagName(String tagname) {
    throw new UncheckedUtilException("Not implemented");
  }

  /**
   * Bringing nodes in from another document, by copy here or by adoption below, is refused too.
   */
  @Override
  public Node importNode(Node importedNode, boolean deep) throws DOMException {
    throw new UncheckedUtilException("Not implemented");
  }

  @Override
  public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
    throw new UncheckedUtilException("Not implemented");
  }

  @Override
  public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException {
    throw new UncheckedUtilException("Not implemented");
  }

  @Override
  public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
    throw new UncheckedUtilException("Not implemented");
  }

  @Override
  public Element getElementById(String elementId) {
    throw new UncheckedUtilException("Not implemented");
  }

  @Override
  public Node adoptNode(Node source) throws DOMException {
    throw new UncheckedUtilException("Not implemented");
  }

  /**
   * Document properties below throw even for plain getters, so code that only reads encoding,
   * version or URI also needs an override.
   */
  @Override
  public String getDocumentURI() {
    throw new UncheckedUtilException("Not implemented");
  }

  @Override
  public DOMConfiguration getDomConfig() {
    throw new UncheckedUtilException("Not implemented");
  }

  @Override
  public String getInputEncoding() {
    throw new UncheckedUtilException("Not implemented");
  }

  /**
   * A boolean getter cannot report a default false here; callers get the exception.
   */
  @Override
  public boolean getStrictErrorChecking() {
    throw new UncheckedUtilException("Not implemented");
  }

  @Override
  public String getXmlEncoding() {
    throw new UncheckedUtilException("Not implemented");
  }

  @Override
  public boolean getXmlStandalone() {
    throw new UncheckedUtilException("Not implemented");
  }

  @Override
  public String getXmlVersion() {
    throw new UncheckedUtilException("Not implemented");
  }

  /**
   * Whole-document operations such as normalizing or renaming a node are not supported.
   */
  @Override
  public void normalizeDocument() {
    throw new UncheckedUtilException("Not implemented");
  }

  @Override
  public Node renameNode(Node n, String namespaceURI, String qualifiedName) throws DOMException {
    throw new UncheckedUtilException("Not implemented");
  }

  /**
   * Setters throw before storing anything, and this class has no field that could hold the value.
   */
  @Override
  public void setDocumentURI(String documentURI) {
    throw new UncheckedUtilException("Not implemented");
  }

  @Override
  public void setStrictErrorChecking(boolean strictErrorChecking) {
    throw new UncheckedUtilException("Not implemented");
  }

  /**
   * Setting XML declaration values is refused the same way as reading them.
   */
  @Override
  public void setXmlStandalone(boolean xmlStandalone) throws DOMException {
    throw new UncheckedUtilException("Not implemented");
  }

  @Override
  public void setXmlVersion(String xmlVersion) throws DOMException {
    throw new UncheckedUtilException("Not implemented");
  }
}
