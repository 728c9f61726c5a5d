package com.valtevik.webhelp.feedback.email;

import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Convert HTML to a suitable plain text output.
 * <p>
 * Content will be word-wrapped, with list items bulleted.
 */
public class HtmlToText {
	private static final Logger logger = LoggerFactory.getLogger(HtmlToText.class);
	
	/**
	 * Wrap width in characters. A single word longer than this still goes on one line unbroken.
	 */
	private static final int MAX_LINE_LENGTH = 80;
	  
	/**
	 * Converts the HTML content to a plain text output that is meant to be 
	 * a substitute for the HTML one in situations when it is not possible
	 * to send mails using HTML.
	 * <p>
	 * Does not work like a visual text-markup. It is good for emails.
	 * 
	 * @param html HTML string to convert to plain text
	 * 
	 * @return The equivalent plain text or the original html if it has no child elements.
	 */
	public static String toPlainText(String html) {
	  // Input without elements is returned as given, so entities stay encoded: "a &amp; b" comes
	  // back unchanged.
	  String plainText = html;
	  
	  // The HTML is parsed twice, once in hasChildElements and once here for extraction.
	  if (hasChildElements(html)) {
        plainText = extractText(Jsoup.parse(html));
      }
	  
	  if (logger.isDebugEnabled()) {
        logger.debug("HTML text: {}", html);
        logger.debug("Plain text: {}", plainText);
      }
	  
	  // Drops the newline added by the first block element: "<p>Hi</p>" becomes "\nHi\n" and is
	  // returned as "Hi".
	  return plainText.trim();
	}
	
	/**
	 * Format an Element to plain-text
	 * @param element Element to extract text from
	 * @return Plain-text
	 */
	public static String extractText(Element element) {
		TextVisitor formatter = new TextVisitor();
		NodeTraversor.traverse(formatter, element);
		return formatter.toString();
	}

	/**
	 * When an HTML text contains only text (no additional markup) the plain text conversion
	 * needs to be avoided (otherwise not only markup but also regular spaces are removed).
	 * 
	 * @param html HTML string to examine.
	 * 
	 * @return <code>true</code> if the html contains elements inside the body (it is HTML).
	 */
	static boolean hasChildElements(String html) {
      boolean hasElements = false;
      
      // Text-only input still parses into a body, but body.children() lists elements only, so it
      // stays empty.
      Element body = Jsoup.parse(html).body();
      if (body != null) {
        Elements children = body.children();
        hasElements = children != null && !children.isEmpty();
      }

      return hasElements;
	}

	private HtmlToText() {
		
	}
	
	// the formatting rules, implemented in a depth-first DOM traverse
	private static class TextVisitor implements NodeVisitor {
	  private static final Pattern WHITESPACE = Pattern.compile("\\s+");
	  private static final String NEWLINE = "\n";
	  private static final String SPACE = " ";
	  
      private int lineLength;
      private StringBuilder buffer = new StringBuilder();

	  @Override
	  public void head(Node node, int depth) {
		String name = node.nodeName();
		if (node instanceof TextNode) {
		  // TextNode.text() collapses whitespace, so whitespace between tags arrives as a single
		  // space that appendText may drop.
		  appendText(((TextNode) node).text());
		} else if ("li".equals(name)) {
		  appendText(NEWLINE + " * ");
		} else if ("dt".equals(name)) {
		  appendText("  ");
		} else if (StringUtil.in(name, "p", "h1", "h2", "h3", "h4", "h5", "tr")) {
		  appendText(NEWLINE);
		}
	  }

	  @Override
	  public void tail(Node node, int depth) {
		String name = node.nodeName();
		if (StringUtil.in(name, "br", "dd", "dt", "p", "h1", "h2", "h3", "h4", "h5")) {
		  appendText(NEWLINE);
		} else if ("a".equals(name)) {
		  // Jsoup.parse gets no base URI here, so absUrl resolves only hrefs that are already
		  // absolute. Others give an empty string.
		  appendText(String.format(" <%s>", node.absUrl("href")));
		}
	  }
	  
	  // appends text to the string builder with a simple word wrap method
	  private void appendText(String text) {
		// A leading newline resets the column. The newline itself is then counted, so the new line
		// starts at 1.
		if (text.startsWith(NEWLINE))
		  lineLength = 0;
		
		// Skips a lone space at the start of output or right after a space or newline.
		if (SPACE.equals(text) && (buffer.length() == 0 || StringUtil.in(buffer.substring(buffer.length() - 1), SPACE, NEWLINE))) {
		  // don't accumulate long chains of spaces
		} else if (text.length() + lineLength > MAX_LINE_LENGTH)  {
		  appendWrapped(text);
		} else {
		  buffer.append(text);
		  lineLength += text.length();
		}
	  }

	  // breaks long text into words based on spaces
	  private void appendWrapped(String text) {
		String[] words = WHITESPACE.split(text);
		for (int i = 0; i < words.length; i++) {
		  StringBuilder wordSb = new StringBuilder(words[i]);
		  boolean isLast = (i == words.length - 1);
		  if (!isLast || text.endsWith(SPACE)) wordSb.append(' ');
		  
		  // An overflowing word starts a new line, and the column becomes its own length.
		  if (wordSb.length() + lineLength > MAX_LINE_LENGTH) {
			buffer.append(NEWLINE).append(wordSb);
			lineLength = wordSb.length();
		  } else {
			buffer.append(wordSb);
			lineLength += wordSb.length();
		  }
		}
	  }
	  
	  @Override
	  public String toString() {
		return buffer.toString();
	  }
	}
  }
