/*
 * Parses a document from a URL with validation, external DTD loading and external entities off,
 * evaluates an XPath expression over it and returns the result as text. The file and URL variants
 * all funnel into evaluateUrlWithCallback. Node-set results go to an optional callback and are
 * then serialized one node per line; other results are turned into text with String.valueOf.
 * Parser and XPath errors surface as IOException.
 */
package com.valtevik.xmlutil.xpath;

import com.valtevik.xmlutil.serialize.NodeSerializer;
import com.valtevik.xmlutil.serialize.SerializationException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XPathUtil {

  public static String evaluateUrl(URL url, String xPathExpression) throws IOException {
    // NODESET makes the result a NodeList, so it goes through serializeNodes.
    return evaluateUrlAs(url, xPathExpression, XPathConstants.NODESET);
  }

  public static String evaluateUrlAs(URL url, String xPathExpression, QName xPathConstant) throws IOException {
    return evaluateUrlWithCallback(url, xPathExpression, xPathConstant, null);
  }
  
  public static String evaluateUrlWithCallback(URL url, String xPathExpression, QName xPathConstant,
      NodeListCallback callback) throws IOException {
    try {
      XPath xpath = XPathFactory.newInstance().newXPath();
      // The URL string becomes the system id, so the parser opens the resource itself and resolves
      // relative references against it.
      InputSource systemId = new InputSource(url.toString());

      DocumentBuilderFactory newInstance = DocumentBuilderFactory.newInstance();
      newInstance.setValidating(false);
      // Xerces feature that stops the DTD from being fetched when not validating.
      newInstance.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      newInstance.setFeature("http://xml.org/sax/features/validation", false);
      // Do not resolve external entities.
      newInstance.setFeature("http://xml.org/sax/features/external-general-entities", false);
      newInstance.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

      Document document = newInstance.newDocumentBuilder().parse(systemId);
      Object result = xpath.evaluate(xPathExpression, document, xPathConstant);

      String stringResult;
      if (result instanceof NodeList) {
        NodeList nodeList = (NodeList) result;
        if (callback != null) {
          // The callback sees the same list before it is serialized.
          callback.accept(nodeList);
        }
        stringResult = serializeNodes(nodeList);
      } else {
        // For NUMBER, STRING or BOOLEAN results, e.g. count(//a) as NUMBER over three elements
        // gives the Double 3.0, returned as "3.0".
        stringResult = String.valueOf(result);
        // In this case the evaluation wasn't done on nodes
      }

      return stringResult;
    } catch (SAXException | ParserConfigurationException e) {
      throw new IOException(e);
    } catch (XPathExpressionException e) {
      throw new IOException("Cannot execute XPath", e);
    }
  }

  public static String evaluateFile(File file, String xPathExpression) throws IOException {
    return evaluateUrl(file.toURI().toURL(), xPathExpression);
  }

  public static String extractElementContent(String in, String contentElement) {
    // For "<a x='1'>hi</a>" and "a", group 1 holds " x='1'" and group 2 "hi"; without a match the
    // method returns null.
    Pattern p = Pattern.compile("<" + contentElement + "(.*)>(.*)</" + contentElement + ">",
        Pattern.DOTALL | Pattern.MULTILINE);
    String content = null;
    Matcher matcher = p.matcher(in);
    if (matcher.find()) {
      content = matcher.group(2);
    }
    return content;
  }

  public static String serializeNodes(NodeList nodeList) throws IOException {
    StringWriter resultWriter = new StringWriter();

    try {
      int length = nodeList.getLength();
      for (int i = 0; i < length; i++) {
        Node item = nodeList.item(i);
        resultWriter.write(NodeSerializer.serialize(item, true));
        // Newline only between nodes: two nodes give "A\nB", an empty list gives "".
        if (i != length - 1) {
          resultWriter.write("\n");
        }
      }
      // Removing carriage returns leaves "\n" as the only line separator.
      return resultWriter.toString().replace("\r", "");
    } catch (SerializationException e) {
      throw new IOException(e.getMessage(), e);
    } finally {
      try {
        // Closing a StringWriter has no effect, so the exception is ignored.
        resultWriter.close();
      } catch (IOException e) {
        // Should never happen.
      }
    }
  }
}
