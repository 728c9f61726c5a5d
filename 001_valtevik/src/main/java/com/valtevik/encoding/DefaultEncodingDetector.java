package com.valtevik.encoding;

import com.valtevik.core.xml.sax.ElementHandler;
import com.valtevik.dom.util.LoggingErrorHandler;
import com.valtevik.dom.util.XmlNodeUtil;
import com.valtevik.core.xml.sax.reader.LenientXmlReader;
import com.valtevik.constants.DocumentReferences;
import com.valtevik.util.NumberParser;
import com.valtevik.util.URLUtil;
import com.valtevik.fileio.ResettableInputSource;
import com.valtevik.fileio.StreamUtils2;
import com.valtevik.fileio.StringInput;
import com.valtevik.core.lang.ClassLoaderUtil;
import com.valtevik.core.mime.ContentTypes;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.util.XMLChar;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XNIException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 *
 * Default encoding detector implementation. The encoding is determined from the
 * byte order mark, the XML declaration, a CSS charset rule or an HTML meta charset,
 * with a fallback default based on the content type of the file.
 *
 */
public class DefaultEncodingDetector  implements XmlEncodingDetector {

  /**
   * Encoding by BOM.
   */
  private static final Hashtable bomTable = new Hashtable();
  
  /**
   * Marker exception signal.
   */
  private static final String BREAK_SIGNAL = "Breaking";

  /**
   * The CSS charset rule keyword.
   */
  private static final String CHARSET_KEYWORD = "@charset";

  static {
    bomTable.put("UTF8", new byte[] {});
    bomTable.put("UTF-8", bomTable.get("UTF8"));
  }
  
  /**
   * Signals if UTF32 is supported.
   */
  final static boolean supportsUtf32;

  static {
    supportsUtf32 = isUtf32Supported();
  }
  
  /*
   * Checks the support for UTF32.
   */
  public static boolean isUtf32Supported() {
    boolean supported = false;
    try {
      supported = Charset.forName("UTF-32") != null;
    } catch (Throwable t) {
    	// Not supported.
    }
    return supported;
  }

  static int bufferSize = 1024;

  private static Logger log = LoggerFactory.getLogger(DefaultEncodingDetector.class.getName());

  @Override
  public String detectDocumentEncoding(ResettableInputSource resettableInputSource, List bomBytes) {
    String detectedEncoding = null;
    try {
      detectedEncoding = detectDocumentEncodingStrict(resettableInputSource, bomBytes);
    } catch (EncodingException e) {
      //	nothing detected.
    }
    return detectedEncoding;
  }

  @Override
  public String detectDocumentEncodingStrict(
          ResettableInputSource resettableInputSource, List bomBytes) throws EncodingException {
    // Start with fresh
    resettableInputSource.rewind();

    BufferedReader bf = null;
    try {
      bf = new BufferedReader(resettableInputSource);

      return detectReaderEncoding(bf, bomBytes);
    } finally {
      // Resets the read - return all bytes to the stream.
      resettableInputSource.rewind();
    }
  }

  /**
   * Detects the encoding from the first characters of the reader, then resets it.
   */
  @Override
  public String detectReaderEncoding(
          BufferedReader bufferedReader, List bomBytes) throws EncodingException {
    String docEncoding = null;
    try {
      // Marks the reader to be able to reset it again,
      // so that could be used again for detection and whatever.
      bufferedReader.mark(1024);

      // To help encoding check, need decode some stream
      char[] chunk = new char[1024];
      int nchars = bufferedReader.read(chunk, 0, chunk.length);
      if (nchars > 0) {
        docEncoding = detectStringEncoding(new String(chunk, 0, nchars), bomBytes);
      }
    } catch (EncodingException e) {
      throw e;
    } catch (IOException e) {
      log.error(e.getMessage(), e);
    } finally {
      // This code always runs.
      try {
        bufferedReader.reset();
      } catch (IOException e) {
        log.error(e.getMessage(), e);
      }
    }
    return docEncoding;
  }

  /**
   * Returns the encoding detected from the given header text.
   */
  @Override
  public String detectStringEncoding(String header, List bomBytes) throws EncodingException {
    //Take the output encoding.
    String encoding = detectEncodingFromName(header, bomBytes);

    //	Return UTF-8 as fallback.
    if (encoding == "xmlNoEncoding") {
      encoding = "UTF8";
    }

    return encoding;
  }

  /**
   * Read an encoding from a reader.
   * Used to detect encoding using heuristics.
   */
  @Override
  public String readEncodingFromReader(Reader reader, boolean keepPosition) throws IOException {
    String startContent = readCharPrefix(reader, keepPosition);
    //Detect encoding from XML declaration or from content (DTD, Schema)
    String encoding = DocumentReferences.readXmlEncoding(new StringInput(startContent));
    if (encoding == null) {
      String charsetRule = extractCssCharset(startContent);
      if (charsetRule != null && charsetRule.length() > 0) {
        encoding = charsetRule;
      }
      if (encoding == null) {
        //Detect the encoding from the HTML META element/attribute indication.
        String detectHtmlMetaCharset = findHtmlMetaCharset(startContent);
        if (detectHtmlMetaCharset != null && detectHtmlMetaCharset.length() > 0) {
          encoding = detectHtmlMetaCharset;
        }
      }
    }
    return encoding;
  }

  /**
   * Read a number of characters from the reader prefix.
   */
  private static String readCharPrefix(Reader reader, boolean keepPosition) throws IOException {
    String startContent = null;
    if (reader != null) {
      if (keepPosition) {
        reader.mark(bufferSize);
      }
      char[] buf = new char[bufferSize];
      if (reader.read(buf) != -1) {
        // Contains few unnecessary nuls at end
        startContent = new String(buf);
      } else {
        startContent = "";
      }
      if (keepPosition) {
        reader.reset();
      }
    }
    return startContent;
  }

  /**
   * Extract encoding from given header, used to parse the XML declaration
   * header.
   *
   * @param header String containing <?xml version="1.0" encoding="foo"?>
   */
  @Override
  public String detectEncodingFromName(String header, List bomBytes) throws EncodingException {
    String encodingName;

    if (header == null) {
      throw new IllegalArgumentException("Argument header cannot be null.");
    }

    //Read the encoding from XML header: xml, Schema, DTD.
    encodingName = DocumentReferences.readXmlEncoding(new StringInput(header));

    //Differentiate an empty string from a null value for encoding.
    if (encodingName != null && encodingName.trim().length() == 0) {
      //Empty encoding => rely on the BOM, if any.
      encodingName = mapToJavaEncoding(null, bomBytes);
      return encodingName == null ? "xmlNoEncoding" : encodingName;
    } else if (encodingName == null) {
      String charsetRule = extractCssCharset(header);
      if (charsetRule != null && charsetRule.length() > 0) {
        encodingName = charsetRule;
      }
      if (encodingName == null) {
        //Detect the encoding from the HTML META element/attribute indication.
        String detectHtmlMetaCharset = findHtmlMetaCharset(header);
        if (detectHtmlMetaCharset != null && detectHtmlMetaCharset.length() > 0) {
          encodingName = detectHtmlMetaCharset;
        }
      }
    }

    return mapToJavaEncoding(encodingName, bomBytes);
  }

  /**
   * See if we have a HTML META element with a charset attribute and use the content as encoding name.
   * @param str the file content. Only the first part of the content has to be submitted.
   * @return the detected HTML meta charset value
   */
  public static String findHtmlMetaCharset(final String str) {
    String charsetRule = null;

    final boolean[] isHtml = new boolean[1];

    // Parse only the head of the file. Try to identify the content root element.
    XMLReader reader = new LenientXmlReader();
    
    ElementHandler elementHandler = new ElementHandler() {

       @Override
       public void startElement(String uri, String localName,
          String rawName, Attributes atts)
          throws SAXException {
         if ("html".equals(XmlNodeUtil.getLocalName(rawName))) {
          isHtml[0] = true;            
        }            
          throw new SAXException("Ended.");
       }
    };
    reader.setContentHandler(elementHandler);
    try {
       reader.setProperty("http://xml.org/sax/properties/lexical-handler",
          elementHandler);
       reader.parse(new InputSource(new StringReader(str)));
    } catch (Throwable e) {
       //Parsing is stopped at the root element.
    }
    
    if (isHtml[0]) {
      String cleanedHeadStr = str.replaceAll("", "");
      String patternString = "\\s+charset\\s*=\\s*(\"|')?[^'\"\\s/>]*";
      Pattern pattern = Pattern.compile(patternString);
      Matcher matcher = pattern.matcher(cleanedHeadStr);
      if (matcher.find()) {
        String metaCharsetAttributeStr = cleanedHeadStr.substring(matcher.start(), matcher.end());
        metaCharsetAttributeStr = metaCharsetAttributeStr.replaceAll("", "");
        charsetRule = metaCharsetAttributeStr.substring(metaCharsetAttributeStr.indexOf('=') + 1);
      }
    }
    return charsetRule;
  }
  
  /**
   * Detects CSS character set declaration
   * @param header The header text.
   * @return Encoding declared in CSS
   */
  private static String extractCssCharset(String header) {
    String charset = null;
    int charsetKeywordLength = CHARSET_KEYWORD.length();
    if (header.length() > charsetKeywordLength &&
        header.substring(0, charsetKeywordLength).toLowerCase().equals(CHARSET_KEYWORD)) {
      int semicolon = header.indexOf(';');
      if (semicolon != -1) {
        String charsetRule = header.substring(charsetKeywordLength, semicolon).trim();
        if (charsetRule.length() > 2) {
          char firstChar = charsetRule.charAt(0);
          if (firstChar == '\'' || firstChar == '"') {
            if (firstChar == charsetRule.charAt(charsetRule.length() - 1)) {
              charset = charsetRule.substring(1, charsetRule.length() - 1);
            }
          }
        }
      }
    }
    return charset;
  }

  /**
   * 
   * Returns the canonical encoding name to be used in a XML declaration or a
   * text file.
   * 
   * @param javaEncodingName
   *          The java encoding.
   */
  @Override
  public String canonicalEncodingName(String javaEncodingName) {
    // Map it into IANA encoding. Could be null.
    return EncodingMapping.getJava2IANAMapping(javaEncodingName);
  }

  /**
   * 
   * Checks if the encoding is consistent, it is supported and parsable.
   * 
   * @param encoding The mime encoding.
   * @return The validated encoding name.
   * 
   * @exception EncodingException If the encoding cannot be mapped.
   */
  @Override
  public String validateEncodingName(String encoding) throws EncodingException {
    return mapToJavaEncoding(encoding, null);
  }

  /**
   * Maps the IANA encoding to Sun JRE encoding. It tries to map to a Java encoding,
   * uses some hints in order to associate the correct java representation.
   * 
   * @param encoding The detected encoding from the document.
   * @param bomList BOM encoding.
   * 
   * @return Matched Java encoding - if it could detect it.
   * @throws EncodingException - no encoding matched.
   */
  private String mapToJavaEncoding(String encoding, List <Byte> bomList) throws EncodingException {
    String javaEncoding = null;

    // ----------------------------------------------------------------
    // Try fixing UTF-16 cases.
    // Look at the BOM to see the endianness.
    if(bomList != null && bomList.size() == 2) {
      // No encoding provided by our declarations,
      // trust BOM as it is detected BOM at position zero.
      if ((encoding == null) || ("UTF-16".equals(encoding))) {
        byte bom0 = bomList.get(0).byteValue();
        byte bom1 = bomList.get(1).byteValue();
        if ((bom0 == (byte) 0xFF) && (bom1 == (byte) 0xFE)) {
          // UCS-2, ISO10646 UTF-16 from LE.
          return "UnicodeLittle";
        } else if ((bom0 == (byte) 0xFE) && (bom1 == (byte) 0xFF)) {
          // UCS-2, ISO10646 UTF-16 from BE.
          return "UnicodeBig";
        }
      }
    } else {
      // Declared UTF-16 without a BOM, use the default used on this system.
      if ("UTF-16".equals(encoding)) {
        return System.getProperty("sun.io.unicode.encoding", "UnicodeLittle"); 
      }
    }

    // -------------------------------------------------------------------
    // - Get the Java representation from the encoding detected.
    // -------------------------------------------------------------------
    if (encoding != null) {
      // Map to Java encoding form the acquired one from document.
      javaEncoding = EncodingMapping.getIANA2JavaMapping(encoding);
      // Bad encoding found from the document.
      if (javaEncoding == null) {
        javaEncoding = EncodingMapping.getIANA2JavaMapping(encoding
          .toUpperCase());
        // Try changing the case, Encoding names guaranteed to be case
        // insensitive. But the mapping is case sensitive.
        if (javaEncoding == null) {
          // If not found in the mapping, but the JVM supports it natively, use it as it is.
          if (isSupportedEncoding(encoding)) {
            javaEncoding = encoding;
          } else {
            String unmappableMessage = null;
            if (this.unmappableMessage != null) {
              unmappableMessage = MessageFormat.format(this.unmappableMessage, new Object[] {encoding});
            } else {
              unmappableMessage = "Cannot map " + encoding + " to a Java encoding";
            }
            //Could not map into Java the detected IANA encoding.
            throw new EncodingException(unmappableMessage);
          }
        }
      }
    }
    return javaEncoding;
  }

  /**
   * Checks if JRE supports an encoding. Works for java native encodings too.
   * 
   * @param encoding Input encoding.
   * 
   * @return <code>true</code> if the encoding is supported.
   */
  @Override
  public boolean isSupportedEncoding(String encoding) {
    try {
      // 1 Step
      // Try to allocate an InputStreamReader
      // to get the java encoding invalidation.
      InputStreamReader dummyReader = null;
      dummyReader = new InputStreamReader(
        new ByteArrayInputStream(new byte[] {}), encoding);

      // 2 Step
      // It was able to allocate a reader, close it.
      dummyReader.close();

      return true;
    } catch(UnsupportedEncodingException ex){
      if(log.isDebugEnabled()){
        log.debug("UEE Is not a java encoding:" + encoding);
      }
    } catch (IOException e) {
      if(log.isDebugEnabled()){
        log.debug(e.getMessage(), e);
      }  
    }

    return false;
  }

  @Override
  public String readEncodingFromReaderWithDeclaration(Reader is, boolean keepPosition, List bomBytes) throws IOException {
    return detectStringEncoding(readCharPrefix(is, keepPosition), bomBytes);
  }

  /**
   * Returns the encoding detected from the first bytes of the given stream.
   * 
   * @param inputStream
   *          The stream to read.
   * @param reset
   *          If should set mark and reset on the stream.
   * @param bomEnc
   *          Detected BOM encoding.
   * @param ianaDefaultEnc
   *          The fallback value if would not found an encoding.
   * @return The detected encoding name.
   */
  private String detectStreamEncoding(InputStream inputStream, boolean reset,
      List bomEnc, String ianaDefaultEnc) throws IOException, EncodingException {
    if (inputStream == null) {
      throw new IllegalArgumentException(
      		"Argument inputStream cannot be null.");
    }
    // Mark it, to be able to reset.
    if(reset) {
      inputStream.mark(bufferSize);
    }
    byte[] inputStreamBuff = new byte[bufferSize];
    StreamUtils2.readFully(inputStream, inputStreamBuff);
    ByteArrayInputStream buffInputStream = new ByteArrayInputStream(
        inputStreamBuff);

    ByteArrayInputStream inStream = buffInputStream;
    String sourceEncoding = detectSourceEncoding(new InputSource(inStream));

    // Set a default values for encodings.
    if (sourceEncoding == null) {
      sourceEncoding = ianaDefaultEnc;
    }
    // We now know what is the encoding
    // is implicitly declared or with a static value.
    try {

      String header = new String(inputStreamBuff, sourceEncoding);
      if(log.isDebugEnabled()){
      	log.debug("The header is: " + header);
      }
      String declaredEncoding = detectEncodingFromName(header, bomEnc);
      if(log.isDebugEnabled()){
      	log.debug("" + declaredEncoding);
      }
      
      boolean noEncodingDeclared = "xmlNoEncoding"
          .equals(declaredEncoding);
      boolean consideredUnicode = (declaredEncoding != null)
          && (declaredEncoding.equals("Unicode") || declaredEncoding
              .equals("UTF-16"));

      // Keep the already detected encoding for missing or generic declarations.
      if (!noEncodingDeclared && !consideredUnicode) {
        sourceEncoding = declaredEncoding;
      }

    } catch (java.io.UnsupportedEncodingException uee) {
      // Can not read the header in that encoding.
      log.warn(uee.getMessage(), uee);
      throw new EncodingException("Cannot determine the encoding.");
    }
    // Reset the stream.
    if(reset) {
      inputStream.reset();
    }
    if(log.isDebugEnabled()){
    	log.debug("The encoding is: " + sourceEncoding);
    }
    return sourceEncoding;
  }

  /**
   * Try to get encoding of a source document, by it encoding declaration.
   * Result encoding can be a Java or IANA encoding, this is up to implementation.
   * 
   * If no exception was detected but encoding is <code>null</code>, then
   * none of the approaches used was able to determine the encoding.
   * 
   * @param inputSource The input source being read.
   * @return The document code. This can be java or IANA or <code>null</code> -
   *         not defined.
   * @throws IOException IO problems. 
   */
  @Override
  public String detectSourceEncoding(final InputSource inputSource)
      throws IOException {
    if (inputSource == null) {
      throw new IllegalArgumentException(
          "inputSource argument cannot be null.");
    }
    // Set the context class loader to the one which originally loaded this class.
    ClassLoader contextCaller = ClassLoaderUtil.installContextClassLoader();
    try {
      // Parser that stops at the document start and records its encoding.
      HeaderSniffingParser parser = new HeaderSniffingParser();

      try {
        if(log.isDebugEnabled()){
          log.debug("Parsing..");
        }
        
        if (log.isDebugEnabled()) {
          log.debug("Setting to true: http://apache.org/xml/features/allow-java-encodings");
        }
        parser.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
        parser.setErrorHandler(new LoggingErrorHandler());
        parser.parse(inputSource);
      } catch (SAXException se) {
        if(log.isDebugEnabled()){
          if (BREAK_SIGNAL.equals(se.getMessage())) {
            log.debug(BREAK_SIGNAL);
          } else {
            log.debug(se.getMessage(), se);
          }
        }
      } catch (FileNotFoundException ex) {
        log.error(ex.getMessage(), ex);
      }
      return parser.resolveMimeCharset();
    } finally {
      ClassLoaderUtil.restoreContextClassLoader(contextCaller);
    }
  }

  /**
   * Returns the default IANA encoding name.
   *
   * @return IANA encoding name.
   */
  @Override
  public String getDefaultEncoding() {    
    return DefaultEncoding.getDefaultEncodingName();
  }

  /**
   * Returns the system encoding.
   *
   * @return IANA encoding
   */
  @Override
  public String getSystemEncoding() {
    return "UTF-8";
  }

  /**
   * Title of the dialog that pops up if the encoding cannot be mapped.
   */
  protected String errorTitle = "Error";
  
  /**
   * Message shown when trying to use a not supported java encoding.
   */
  protected String unmappableMessage = "The document encoding {0} cannot be mapped to a Java encoding";

  /**
   * Message shown when the Reader produces malformed encodings.
   */
  protected String decodeErrorMessage = "Cannot decode character.";

  /**
   * Detected encoding error. Character not mapped to the detected encoding. Using encoding.
   */ 
  protected String encodingErrorMessage = "Character encoding error. Using encoding: {0}.";

  /**
   * Notice shown when a character cannot be decoded with the used encoding.
   */ 
  protected String encodingErrorNotice = "Character encoding error. Using encoding: {0}.";
  
  /**
   * BOM policy at save: 0 writes the BOM when requested, 2 writes it always.
   */
  protected int bomPolicy = 0;
  
  /**
   * Reader mode: 0 reports decoding errors, 2 ignores unreadable characters.
   */
  protected int readerMode = 0;

  /**
   * Default encoding used when all the above detections are not executed.
   */ 
  protected String defaultEncoding = "UTF8";
 
  /**
   * Instance to map a file name to its content type (MIME type). As by default this returns
   * XML mime types, it might be injected from outside.
   */
  private EncodingNameMapper contentTypeResolver = new EncodingNameMapper() {
    @Override
    public String mapEncodingName( String input) {
      return "text/xml";
    }
  };
  
  public DefaultEncodingDetector() {
  }

  /**
   * Constructor. 
   * 
   * @param errorTitle Message title.
   * @param unmappableMessage Message shown when an encoding cannot be mapped.
   * @param decodeErrorMessage Message shown when cannot decode a char.
   * @param encodingErrorMessage Message shown when an encoding error occurs.
   * @param encodingErrorNotice Message shown when an encoding error occurs.
   * @param bomPolicy The BOM policy, as preference.
   * @param readerMode The reader detection mode, as preference.
   * 
   * @param defaultFileEncoding The default file encoding.
   * @param contentTypeResolver Maps a file name to its content type.
   */
  public DefaultEncodingDetector(
      String errorTitle,
      String unmappableMessage,
      String decodeErrorMessage,
      String encodingErrorMessage,
      String encodingErrorNotice,
      int bomPolicy,
      int readerMode,
      String defaultFileEncoding,
      EncodingNameMapper contentTypeResolver) {
    super();
    this.contentTypeResolver = contentTypeResolver;

    // Set the default values.
    if(errorTitle != null){ 
      this.errorTitle = errorTitle;
    }
    if(unmappableMessage != null){ 
      this.unmappableMessage = unmappableMessage;
    }  
    if(decodeErrorMessage != null){ 
      this.decodeErrorMessage = decodeErrorMessage;
    } 
    if(encodingErrorMessage != null){ 
      this.encodingErrorMessage = encodingErrorMessage;
    } 
    if(encodingErrorNotice != null){ 
      this.encodingErrorNotice = encodingErrorNotice;
    }
    
    this.bomPolicy = bomPolicy;
    this.readerMode = readerMode;
    // The default encoding used if not found one.
    this.defaultEncoding = defaultFileEncoding;
  }

  /**
   * Detect the byte order mark, or the byte pattern of the first characters.
   *
   * | Bytes            | Encoding Form           |
   * | 00 00 FE FF      | UTF-32, big-endian     |
   * | FF FE 00 00      | UTF-32, little-endian  |
   * | FE FF            | UTF-16, big-endian     |
   * | FF FE            | UTF-16, little-endian  |
   * | EF BB BF         | UTF-8                  |
   * 
   * @param buffer Buffer to detect BOM from.
   * @param bufferLen Buffer length.
   * @return An array "encoding name, big-endian, bom bytes". For FF FE 00 00
   * a fourth element is present, signaling the BOM bytes are to be skipped.
   */
  @Override
  public Object[] detectBomEncoding(byte[] buffer, int bufferLen) {
    if(bufferLen < 2) {
      // Not a BOM.
      return new Object[]{null, null, NumberParser.boxInt(0)}; 
    }

    // Read the first 2 bytes from the stream.
    int byte1 = buffer[0] & 0xFF;
    int byte2 = buffer[1] & 0xFF;

    if (byte1 == 0xFE && byte2 == 0xFF) {
      // UTF-16, big-endian.
      return new Object[]{"UTF-16BE", Boolean.TRUE, NumberParser.boxInt(2)};
    }
    if (byte1 == 0xFF && byte2 == 0xFE
        && (bufferLen < 4 || buffer[2] != 0x00 || buffer[3] != 0x00)) {
      // UTF-16, little-endian.
      return new Object[]{"UTF-16LE", Boolean.FALSE, NumberParser.boxInt(2)};
    }
    if (bufferLen < 3) {
      return new Object[]{null, null, NumberParser.boxInt(0)};
    }

    // Read a byte for UTF-8.
    int byte3 = buffer[2] & 0xFF;
    if ((byte1 == 0xEF) && (byte2 == 0xBB) && (byte3 == 0xBF)) {
      // UTF-8, with BOM. Doesn't require big-endian.
      return new Object[]{"UTF-8", null, NumberParser.boxInt(3)};
    }
    if (bufferLen < 4) {
      return new Object[]{null, null, NumberParser.boxInt(0)};
    }

    // Read the fourth byte.
    int byte4 = buffer[3] & 0xFF;

    if ((byte1 == 0) && (byte2 == 0) && (byte3 == 0) && (byte4 != 0)) {
      // UCS-4, big-endian.
      return new Object[]{"", Boolean.TRUE, NumberParser.boxInt(4)};
    }
    if ((byte1 != 0) && (byte2 == 0) && (byte3 == 0)
        && (byte4 == 0)) {
      // UCS-4, little-endian.
      return new Object[]{"", Boolean.FALSE, NumberParser.boxInt(4)};
    }
    if ((byte1 == 0) && (byte2 == 0) && (byte3 != 0)
        && (byte4 == 0)) {
      // UCS-4, unusual octet order: 2143.
      return new Object[]{"", null, NumberParser.boxInt(4)};
    }
    if ((byte1 == 0) && (byte2 != 0) && (byte3 == 0)
        && (byte4 == 0)) {
      // UCS-4, unusual octet order: 3412.
      return new Object[]{"", null, NumberParser.boxInt(4)};
    }
    if ((byte1 == 0) && (byte2 == 0) && (byte3 == 0xFE)
        && (byte4 == 0xFF)) {
      return new Object[]{"", null, NumberParser.boxInt(4)};
    }
    if ((byte1 == 0xFF) && (byte2 == 0xFE) && (byte3 == 0x00)
        && (byte4 == 0x00)) {
      return new Object[]{"", Boolean.FALSE, NumberParser.boxInt(4), Boolean.TRUE};
    }
    if ((byte1 == 0x00) && (byte2 != 0x00) && (byte3 == 0x00)
        && (byte4 != 0x00)) {
      // UTF-16, big-endian, not a BOM.
      return new Object[]{"UTF-16BE", Boolean.TRUE, NumberParser.boxInt(0)};
    }
    if ((byte1 != 0x00) && (byte2 == 0x00) && (byte3 != 0x00)
        && (byte4 == 0x00)) {
      // UTF-16, little-endian, not a BOM.
      return new Object[]{"UTF-16LE", Boolean.FALSE, NumberParser.boxInt(0)};
    }
    if ((byte1 == 0x4C) && (byte2 == 0x6F) 
        && (byte3 == 0xA7) && (byte4 == 0x94)) { // This is EBCDIC
      return new Object[]{"", null, NumberParser.boxInt(4)};
    }

    return new Object[] { null, null, NumberParser.boxInt(0) };
  }

  /**
   * Create a stream reader for the given encoding.
   *
   * @param stream The reader stream.
   * @param ianaEncoding Input encoding.
   * @param bigEndian If endianess is present.
   * @param defaultEncoding The default encoding to be used if none specified or recognized.
   *
   * @return An input stream reader wrapped over an input stream for the encoding.
   *
   * @throws IOException when an IO exception occurs.
   */
  private InputStreamReader createReaderForEncoding(final InputStream stream,
      String ianaEncoding, boolean bigEndian, String defaultEncoding) throws IOException {
    String jenc = null;

    // Get default java charset if none defined.
    if(ianaEncoding == null) {
      ianaEncoding = defaultEncoding;
    }

    // No encoding known: use the default reader.
    if (ianaEncoding == null) {
      return createDefaultReader(stream);
    }

    final String upperCase = ianaEncoding.toUpperCase(Locale.ENGLISH);

    if (upperCase.equals("UTF-8")) {
      return createReader(stream, "UTF8");
    }
    if (upperCase.equals("") && !supportsUtf32) {
      throw new IOException("Detected unsupported encoding: ISO-10646-UCS-4");
    }
    if (upperCase.equals("")) {
      throw new IOException("Detected unsupported encoding: ISO-10646-UCS-2");
    }                
    // Check for a valid IANA and Java name.
    boolean validIANA = XMLChar.isValidIANAEncoding(ianaEncoding);
    boolean validJava = XMLChar.isValidJavaEncoding(ianaEncoding);
    if (!validIANA || !validJava) {
      ianaEncoding = "ISO-8859-1";
    }

    // Use the marked Unicode variants if the file contains a BOM.
    jenc = EncodingMapping.getIANA2JavaMapping(upperCase);
    if (bigEndian) {
      if ("UnicodeLittleUnmarked".equals(jenc)) {
        jenc = "UnicodeLittle";
      }
      if ("UnicodeBigUnmarked".equals(jenc)) {
        jenc = "UnicodeBig";
      }
    }
    if (jenc == null) {
      jenc = ianaEncoding;
    }

    if (log.isDebugEnabled()) {
      log.debug("Effectively using for reader:" + jenc);
    }

    return createReader(stream, jenc);
  }

  /**
   * Open a stream by detecting the encoding.
   * 
   * @param inputStream The stream to open a reader for.
   * @param baseId The base ID of the file being opened.
   * @param encodingChooser User file encoding chooser.
   * @param defaultJavaEnc Default java encoding, it could be null.
   * @param bomEnc BOM encoding list.
   * 
   * @return A file reader.
   * 
   * @throws IOException Bubbled IO failure.
   */
  @Override
  public InputStreamReader openEncodedStream(
      final InputStream inputStream, 
      final String baseId,
      EncodingSettings encodingChooser,
      final String defaultJavaEnc,
      final List<Byte> bomEnc) throws IOException {
	  
    if(log.isDebugEnabled()){
      log.debug("defaultJavaEncoding: " + defaultJavaEnc);
    }
    String sourceEncoding = null;
    
    final InputStream is = new BufferedInputStream(inputStream);

    // Stream must support mark in order to set it mark.
    is.mark(1000);

    // Read the BOM bytes from the stream for detection.
    byte[] bomBuffer = new byte[4];
    int counter =0;
    for (counter = 0; counter < bomBuffer.length; counter++) {
      bomBuffer[counter] = (byte) is.read();
    }

    // Try detect BOM encoding.
    Object[] bomData = detectBomEncoding(bomBuffer, counter);

    boolean possibleUcs4 = false;
    if(bomData.length > 3) {
      possibleUcs4 = (Boolean)bomData[3];
    }
    
    int withBom = (Integer) bomData[2];
    Boolean bigEndian = (Boolean) bomData[1];
    String bomEncoding = (String) bomData[0];    

    // Add the BOM encoding if any to the result list.
    if ((withBom > 0) && (bomEnc != null)) {
      bomEnc.clear();
      // Add the BOM declared values in the array extracted from the stream.
      for (int i = 0; i < withBom; i++) {
        bomEnc.add(bomBuffer[i]);
      }
    }

    // Reset back to the start of the stream.
    is.reset();
    
    try {
      sourceEncoding = detectStreamEncoding(is, false, bomEnc, defaultJavaEnc);
    } catch (EncodingException jmee) {
      log.warn(jmee.getMessage(), jmee);
      // Without a chooser, just set the source encoding to the default.
      if (encodingChooser == null) {
        sourceEncoding = defaultJavaEnc;
        if(log.isDebugEnabled()){
          log.debug("encodingChooser is null and JavaMappingEncodingException: " + 
            jmee.getMessage() + "\nso use defaultJavaEncoding: " + defaultJavaEnc);
        }
      } else {
        // The document encoding is not mapped to any java encoding.
        // Change error description
        encodingChooser
                .setEncodingMapping(jmee.getMessage(), errorTitle + " "
                        + baseId);
        sourceEncoding = chooseEncoding(encodingChooser);
      }
    }    

    // *after* determining source encoding. Reset the stream.
    is.reset();

    // Normalize the empty string. It might be also 2143 or 3412 byte order
    // which has lost BOM.
    String bomResult = normalizeEmptyName(bomEncoding, bigEndian);
    if (bomResult != null) {
      sourceEncoding = bomResult;
    }

    // Skip the BOM bytes.
    if (possibleUcs4) {
      is.skip(withBom);
    } else if ((withBom == 3) || (withBom == 2)) {
      is.skip(withBom);
    }

    // Little or big endian ?
    boolean bigEndianDetected = (bigEndian != null) && (withBom == 2);
    return createReaderForEncoding(is, sourceEncoding, bigEndianDetected,
        defaultJavaEnc);
  }

  /**
   * Choose encoding. 
   * 
   * @param encodingChooser Encoding options.
   * 
   * @return Encoding - not null.
   */
  private String chooseEncoding(final EncodingSettings encodingChooser) {
    encodingChooser.setSupportedEncodings(EncodingList
            .getSupportedEncodings());
    String ianaEnc = encodingChooser.getEncodingName();
    if (ianaEnc == null) {
      /*
       * No encoding selected from the list, use UTF8 as
       * default encoding.
       */
      log.warn("No selected encoding from list. Using UTF8");
      ianaEnc = "UTF8";
    }
    if (log.isDebugEnabled()) {
      log.debug("user selected the encoding: " + ianaEnc);
    }
    return ianaEnc;
  }

  /**
   * Open an URL stream.
   * @param inputURL The URL.
   * @param encodingChooser File encoding chooser.
   * @param defaultJavaEncoding Default java encoding.
   * @param bomEnc BOM encoding.
   * 
   * @return A reader corresponding to the URL.
   * @throws IOException IO subsystem failure.
   */
  @Override
  public InputStreamReader openUrlStream(
      URL inputURL, 
      EncodingSettings encodingChooser,
      String defaultJavaEncoding,
      List bomEnc) throws IOException {
    // Normalize the URL.
    inputURL = URLUtil.correct(inputURL);
    
    URLConnection connection = null;
    InputStream is = null;
    String baseId = null;
    InputStreamReader inputStreamReader = null;
    connection = inputURL.openConnection();
    connection.connect();
    is = connection.getInputStream();
    baseId = URLUtil.getBaseId(inputURL);
    
    inputStreamReader = openEncodedStream(is, baseId, 
     encodingChooser, defaultJavaEncoding, bomEnc);
    return inputStreamReader;
    
  }

  /**
   * Open and detect encoding for file.
   * 
   * @param file A file.
   * @return The detected encoding.
   * @throws  IOException Could not detect.
   */
  @Override
  public String readFileEncoding(File file) throws IOException {
    String encoding;

    InputStreamReader inputStreamReader = openEncodedStream(new FileInputStream(file), null, null, null, null);
    encoding = inputStreamReader.getEncoding();

    inputStreamReader.close();
    return encoding;
  }

  /**
   * Create a text file writer by adding the byte order mark if required,
   * according to the BOM policy.
   * 
   * @param fileOutputStream File output stream.
   * @param ianaEncoding The IANA encoding.
   * @param defaultFileEncoding Default file encoding - to be used as fallback.
   * @param addBom Add BOM.
   * 
   * @return A writer for the output stream.
   * 
   * @throws UnsupportedEncodingException Unsupported encoding.
   * @throws IOException Some IO problem.
   */
  @Override
  public OutputStreamWriter createEncodedWriter(final OutputStream fileOutputStream,
      String ianaEncoding, String defaultFileEncoding, boolean addBom) throws UnsupportedEncodingException,
      IOException {
    // Add the byte order mark manually.
    byte[] byteArray = null;

    if (ianaEncoding == null) {
      if (defaultFileEncoding != null) {
        // Use options default for saving non xml files.
        ianaEncoding = defaultFileEncoding;
      } else {
        // There is no encoding declaration and no indication
        // in the options, save in UTF-8.
        ianaEncoding = StandardCharsets.UTF_8.name();
      }
      if (log.isDebugEnabled()) {
        log.debug("Using the options default for non xml: " + ianaEncoding);
      }
    } else {
      if (log.isDebugEnabled()) {
        log.debug("Saving document using java encoding: " + ianaEncoding);
      }
    }
    
    // Write the BOM depending on the BOM policy.
    switch (this.bomPolicy) {
      case 2:
        // Always write out the BOM.
        byteArray = (byte[]) bomTable.get(ianaEncoding);
        break;
      case 0:
        // Write out the BOM only if requested.
        if (addBom) {
          byteArray = (byte[]) bomTable.get(ianaEncoding);
        }
        break;
      default:
    }

    // Write the BOM bytes.
    if (byteArray != null) {
      if(log.isDebugEnabled()){
        for (int i = 0; i < byteArray.length; i++) {
          if(log.isDebugEnabled()){ 
            log.debug("" + i + "]" + byteArray[i]);
          }
        }
      }
      fileOutputStream.write(byteArray);
    }

    // Generic UTF-16 names: use the Unicode encoding preferred by the JRE.
    if ("UTF-16".equals(ianaEncoding) || "UTF16".equals(ianaEncoding)
       || "Unicode".equals(ianaEncoding)) {
      // See what the JRE declares for preference.
      String unicodeVal = System.getProperty("sun.io.unicode.encoding");
      if (unicodeVal != null) {
        if(log.isDebugEnabled()){
          log.debug("The encoding " + ianaEncoding + " is too generic."
                  + " Trying to use the value of the property "
                          + "sun.io.unicode.encoding: " + unicodeVal);
        }
        ianaEncoding = unicodeVal;
      }
    }

    // Create writer with encoding, or the default one.
    OutputStreamWriter writer = null;
    if (ianaEncoding == null) {
      writer = new OutputStreamWriter(fileOutputStream);
    } else {
      // Create a new char set encoder for the given IANA name.
      try {
        boolean isSupp = Charset.isSupported(ianaEncoding);
        if(isSupp) {
          CharsetEncoder encoder = Charset.forName(ianaEncoding).newEncoder();
          
          // When given a malformed input sequence, this encoder
          // will just throw an exception.
          encoder.onMalformedInput(CodingErrorAction.REPORT);
          
          // When given unmappable character, this encoder
          // will just throw an exception.            
          encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
          writer = new OutputStreamWriter(fileOutputStream, encoder);
        } else {
          if(log.isDebugEnabled()){
            log.debug("The encoding is not known by the Charset: ");
          }
          writer = new OutputStreamWriter(fileOutputStream, ianaEncoding);
        }
      } catch (IllegalCharsetNameException icse) {
        // Bad name
        if(log.isDebugEnabled()){
          log.debug(icse.getMessage(), icse);
        } 
        throw new UnsupportedEncodingException("Bad encoding: " + icse);
      } catch (UnsupportedCharsetException uce) {
        if(log.isDebugEnabled()){
          log.debug(uce.getMessage(), uce);
        }
        throw new UnsupportedEncodingException("Bad encoding: " + uce);
      } catch (UnsupportedOperationException usoe) {
        // Could not map into encoder.
        if(log.isDebugEnabled()){
          log.debug(usoe.getMessage(), usoe);
        }
        throw new UnsupportedEncodingException("Cannot create encoder: " + usoe);
      }
    }

    if(log.isDebugEnabled()){
      log.debug("Effectively using for writer: " + writer.getEncoding());
    }
    return writer;
  }

  /**
   * Open file reader by his encoding.
   * 
   * @param file The file to read from.
   * @return An input stream reader.
   * 
   * @throws IOException IO exception.
   */
  @Override
  public InputStreamReader openFileReader(File file) throws IOException {
    URL url = URLUtil.toURL(file);
    return openUrlStream(url, null, toIanaName(file.getAbsolutePath()), null);    
  }

  @Override
  public InputStreamReader openFileReaderWithDetection(File file, List bomEnc) throws IOException {
    URL url = URLUtil.toURL(file);
    return openUrlStream(url, null, toIanaName(file.getAbsolutePath()), bomEnc);
  }

  /**
   * Detect the default encoding based on the content type of the file.
   *
   * @param name The file name.
   * @return default encoding;
   */
  @Override
  public String toIanaName(String name) {
    String ianaEncoding = defaultEncoding;

    if (name != null) {
      String mimeCT = contentTypeResolver.mapEncodingName( name);
      if (log.isDebugEnabled()) {
        log.debug("Detected Content type for file:" + URLUtil.extractFileName(name) + "" + mimeCT);
      }
      ianaEncoding = normalizeEncodingName(mimeCT);
    }
    return ianaEncoding;
  }

  /**
   * Returns the default encoding for the given MIME type.
   * @param contentType The content type.
   * 
   * @return The detected encoding name.
   */
  @Override
  public String normalizeEncodingName(String contentType) {
    String ianaEncoding = defaultEncoding;
    if(contentType != null) {
      // Force UTF-8.
      if (ContentTypes.isXmlContentType(contentType)) {
        ianaEncoding = "UTF8";
      } else if ("".equals(contentType)
          || "text/javascript".equals(contentType)
          || "text/json".equals(contentType)
          || "text/json-schema".equals(contentType) 
          || "text/yaml".equals(contentType)
          || "text/sql".equals(contentType)
          || "text/xquery".equals(contentType)
          || "text/css".equals(contentType)
          || "text/markdown".equals(contentType)
          || "".equals(contentType)) {
        ianaEncoding = "UTF8";
      } else if ("text/properties".equals(contentType)) {
          // Properties are read in the Latin-1 character set.
          ianaEncoding = "8859_1";          
      }
    }
    return ianaEncoding;
  }

  /**
   * Create a default locale InputStreamReader on a given input stream.
   *
   * @param iStream The stream.
   * @return A reader.
   *
   * @throws UnsupportedEncodingException
   */
  private InputStreamReader createDefaultReader(final InputStream iStream)
          throws UnsupportedEncodingException {
    return createReader(iStream, null);
  }
  
  /**
   * Cache of the charsets by name.
   */
  private static class CharsetCache {    
    private final static Map<String, Charset> CHARSET_CACHE = new ConcurrentHashMap<>();

    static {
      CHARSET_CACHE.putAll(Charset.availableCharsets());
    }
  }

  // Returns the cached charset for the given name.
  private static Charset charsetFor(final String iso) {    
    return CharsetCache.CHARSET_CACHE.computeIfAbsent(iso, new Function<String, Charset>() {
      @Override
      public Charset apply(String s) {
        return Charset.forName(iso);
      }
    });
  }
  
  /**
   * Create a new reader on a given input stream, and a given encoding.
   *
   * @param iStream The given input stream.
   * @param encoding encoding to use
   *
   * @return A new reader.
   *
   * @throws UnsupportedEncodingException UEE
   */
  private InputStreamReader createReader(
          final InputStream iStream, 
          String encoding)
          throws UnsupportedEncodingException {
    InputStreamReader streamReader = null;

    // Reader modes 2 (ignore unreadable characters) and 0 (report errors) use a decoder.
    if ((this.readerMode == 2) ||
        (this.readerMode == 0)) {
      
      String input = encoding;
      if(input == null) {
      	input = getDefaultEncoding();
      }
      
      CharsetDecoder dec = null;
      Charset charset = null;
      String charsetName = null;
      // Map the JRE encoding name to its IANA name.
      charsetName = EncodingMapping.getJava2IANAMapping(input);
      
      // Unicode with BOM keeps the Java name.
      if(("UnicodeLittle".equals(input))
    		  || ("UnicodeBig".equals(input))) {
    	 charsetName = null;
      }
      
      // If no such mapping the default.
      if(charsetName == null) {
        charsetName = input;
      }      
      charset = charsetFor(charsetName);
      if (charset != null) {
        dec = charset.newDecoder();
      }

      if (dec != null) {
        if (this.readerMode == 2) {
          // Just ignore the undecodable characters.
          dec.onMalformedInput(CodingErrorAction.IGNORE);
          dec.onUnmappableCharacter(CodingErrorAction.IGNORE);
          streamReader = new InputStreamReader(iStream, dec);
        } else {
          // Report error of unmappable or malformed input.
          dec.onMalformedInput(CodingErrorAction.REPORT);
          dec.onUnmappableCharacter(CodingErrorAction.REPORT);
          streamReader = new ErrorReportingReader(iStream, dec);
        }
      }
    }

    // Standard readers.
    if (streamReader == null) {
      if (encoding == null) {
        streamReader = new InputStreamReader(iStream);
      } else {
        streamReader = new InputStreamReader(iStream, encoding);
      }
    }
    return streamReader;
  }

  /**
   * Reports encoding errors in a more detailed way.
   *
   */
  private class ErrorReportingReader extends InputStreamReader {

    public ErrorReportingReader(InputStream in, CharsetDecoder dec) {
      super(in, dec);
    }

    @Override
    public int read() throws IOException {
      try {
        return super.read();
      } catch (CharacterCodingException ex) {
        throw new EncodingDetectionException(formatDecodeError(), formatEncodingError(), ex);
      } catch (IllegalStateException ex) {
        log.error(ex.getMessage(), ex);
        throw new IOException(describeRuntimeError(ex));
      }
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
      try {
        return super.read(cbuf, off, len);
      } catch (CharacterCodingException ex) {
        throw new EncodingDetectionException(formatDecodeError(), formatEncodingError(), ex);
      } catch (IllegalStateException ex) {
        throw new IOException(describeRuntimeError(ex), ex);
      }
    }

    private String formatDecodeError() {
      return MessageFormat.format(encodingErrorNotice,
            new Object[]{this.getEncoding()});
    }

    private String formatEncodingError() {
      return MessageFormat.format(encodingErrorMessage,
              new Object[]{this.getEncoding()});
    }

    private String describeRuntimeError(RuntimeException iae) {
      return decodeErrorMessage
              + "\n"
              + this.getEncoding()
              + " - "
              + iae.getClass().getName()
              + " ["
              + iae.getMessage()
              + "]";
    }
  }

	/**Map the encoding to an integer code:
	 * 1 for single byte encodings, 2 for UTF-16 encodings, -1 otherwise.
	 * @param encoding The encoding content.
	 * 
	 * @return The int value for that encoding.
	 */
	@Override
	public int getEncodingCode(String encoding) {
		final String upperEnc = encoding.toUpperCase(Locale.ENGLISH);
		int encCode = -1;
		if(upperEnc.equals("ASCII")) {
			encCode = 1;
		} else if (upperEnc.equals("")) {
			encCode = 1;
		} else if (upperEnc.startsWith("ISO-8859")) {
			encCode = 1;
		} else if (upperEnc.startsWith("ISO8859")) {
				encCode = 1;
		}
		if ((upperEnc.indexOf("UTF-16") != -1)
				|| (upperEnc.indexOf("UTF16") != -1)
				|| (upperEnc.indexOf("UNICODE") != -1)) {
			encCode = 2;
		}
		return encCode;
	}
	
  /**
   * Normalize the endianess if UCS-4 endian encoding was declared.
   *
   * @param bomResult Result.
   * @param bigEndian The detected endianess.
   * @return Can be corrected UCS-4 endianess, that uses 2143 or 3412 octet order.
   */
  private static String normalizeEmptyName(String bomResult, Boolean bigEndian) {
    // No encoding, but detected some endianness
    if (("".equals(bomResult)) && (bigEndian != null)) {
      if (!bigEndian) {
        bomResult = "" + bomResult;
      }
    }
    return bomResult;
  }
  
  /**
   * Parser that records the encoding from the document start.
   */
  private static class HeaderSniffingParser extends DOMParser {

    /**
     * Found mime encoding.
     */
    String _mimeEncoding = null;

    private String resolveMimeCharset()
        throws EncodingException {
      String javaEncoding = null;

      final String mEncoding = getMimeEncoding();
      
      if (log.isDebugEnabled()) {
        log.debug("The mime encoding is:" + mEncoding);
      }
      if (mEncoding != null) {
        // Resolve the system default.
        if (mEncoding.equals("DEFAULT")) {
          javaEncoding = "UTF8";
        } else if (mEncoding.equalsIgnoreCase("UTF-16")) {
        	javaEncoding = "Unicode";
        } else {
          javaEncoding = EncodingMapping.getIANA2JavaMapping(mEncoding);
        }
        //
        // Could not map from IANA to Java.
        if (javaEncoding == null) {
          throw new EncodingException("Could not map into Java the specified encoding: "
                  + mEncoding);
        }
        if(log.isDebugEnabled()){
          log.debug("Returning: " + javaEncoding);
        }
      }
      return javaEncoding;
    }
    
    /**
     * The start of the document from the header.
     */
    @Override
    public void startDocument(XMLLocator locator, String encoding,
            NamespaceContext namespaceContext, Augmentations augs)
            throws XNIException {
      if(log.isDebugEnabled()){
         log.debug("Started the document with encoding: " + encoding + "" + augs);
      }
      if (encoding != null) {
        setMimeEncoding(encoding);
      } else {
        setMimeEncoding("UTF-8");
      }

      // Break - no more stuff should be read.
      throw new XNIException("Breaking");
    }
    
    /**
     * Set mime encoding.
     * @param mimeEncoding The mime encoding.
     */
    private void setMimeEncoding(String mimeEncoding) {
      _mimeEncoding = mimeEncoding;
    }
    
    /**
     * @return Return mime encoding.
     */
    private String getMimeEncoding() {
      return _mimeEncoding;
    } 
  }

  /**
   * Set BOM policy.
   * @param bomPolicy BOM policy.
   */
  public void setBomPolicy(int bomPolicy) {
    this.bomPolicy = bomPolicy;
  }

  /**
   * Set reader mode.
   * @param mode Reader mode.
   */
  public void setReaderMode(int mode) {
    this.readerMode = mode;
  }
  
  /**
   * @param defaultEncoding the default encoding to set
   */
  public void setDefaultEncoding(String defaultEncoding) {
    this.defaultEncoding = defaultEncoding;
  }
}
