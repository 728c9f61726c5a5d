package com.valtevik.encoding;

import com.valtevik.fileio.ResettableInputSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.List;

import org.xml.sax.InputSource;

/**
 * Interface implemented by various tools that detect the encoding
 * of an XML document.
 * 
 *
 */
public interface XmlEncodingDetector {

  /**
   * A marker value, not one of the encoding names listed in this package. The int constants below
   * form two separate groups, ENCODING_SOURCE_* and ERROR_*, that reuse the values 0 to 2. A value
   * from one group must never be compared with a constant from the other. Within ERROR_*, higher
   * values are more severe: none, then warning, then fatal.
   */
  public static final String NO_ENCODING = "xmlNoEncoding";
  
  /**
   * Used for providing information regarding the reader
   * No encoding source.
   */
  int ENCODING_SOURCE_NONE = 0;
  
  /**
   * Used for providing information regarding the reader
   * The encoding was given by a BOM.
   */
  int ENCODING_SOURCE_BOM = 1;
  
  /**
   * Used for providing information regarding the reader
   * The encoding was read from the xml declaration.
   */
  int ENCODING_SOURCE_DECLARATION = 2;

  /**
   * Used for providing information regarding the reader
   * No error
   */
  int ERROR_NONE = 0;

  /**
   * Used for providing information regarding the reader
   * Warning.
   */
  int ERROR_WARNING = 1;

  /**
   * Used for providing information regarding the reader
   * Error.
   */
  int ERROR_FATAL= 2;
  
  /**
   * Method that tries to read the encoding of a document.
   * 
   * @param source the ResettableInputSource of input source.
   * @param problemList the problem list (out param)
   * @return the detected encoding.
   */
  public String detectDocumentEncoding(ResettableInputSource source, List problemList);
  
  /**
   * Method that tries to read the encoding of a document using strict detection.
   * 
   * @param inputSource the input source
   * @param problemList the problem list (out param)
   * @return the detected encoding.
   * @throws EncodingException encoding exception.
   */  
  public String detectDocumentEncodingStrict(ResettableInputSource inputSource, List problemList) throws EncodingException;
  
  /**
	 * Method that tries to read the encoding of a document in a string.
	 *
	 * @param initialString the string
	 * @param problemList output parameter for errors or warnings
	 */
	public String detectStringEncoding(String initialString, List problemList) throws EncodingException;

  /**
   * Method that tries to read the encoding of a document from a reader.
   * 
   * @param bufferedReader The reader used to read from an XML source.
   * @param problemList output parameter for errors or warnings
   * @return the detected encoding.
   * @throws EncodingException
   */
  public abstract String detectReaderEncoding(BufferedReader bufferedReader, List problemList) throws EncodingException;
  
  /**
	 * Reads the encoding in the XML declaration of an XML input.
	 * 
	 * @param reader            The reader 
	 * @param useConsumedBuffer <code>true</code> - use the buffer of the <code>reader</code>
	 *            to read the consumed characters
	 * @return The encoding code name from the XML declaration.
	 */
  public abstract String readEncodingFromReader(Reader reader, boolean useConsumedBuffer) throws IOException;

  /**
   * Return the canonical encoding code name of a given encoding code name.
   *
   * @param sEncoding - The encoding code name.
   * @return the canonical encoding code name.
   */
  public abstract String canonicalEncodingName(String sEncoding);
  
  /**
   * Return the IANA encoding name of a given encoding code name.
   *
   * @param encoding The source encoding name.
   * @return the IANA encoding name.
   */
  public String toIanaName(String encoding);
  
  /**
   * Checks the encoding name.
   */
  public String validateEncodingName(String encoding) throws EncodingException ;
  
  /**
   * Gets the default encoding used to decode files.
   * 
   * @return default encoding used to decode files
   */
  public String getDefaultEncoding();

  /**
   * Gets the system default encoding.
   * @return system default encoding.
   */
  public String getSystemEncoding();
  
  /**
   * The method tries to detect the encoding by the bytes sequence.
   *
   * @param bytes is the byte array read from the stream.
   * @param length is the lenght of the array of bytes.
   * @return The detection result.
   */
  public Object[] detectBomEncoding(byte[] bytes ,int length);
  
  /**
   * Creates an input stream reader for this input stream and detected encoding.
   *
   * @param inputStream 		The input stream.
   * @param detectedEncoding 	Detected encoding
   * @param encodingSettings	Encoding settings
   * @param xmlDeclEncoding     Optional encoding declaration from the XML prolog. 
   * @param consumedChars    	The list of consumed bytes
   * @return  An encoding aware reader.
   */
  public InputStreamReader openEncodedStream(
      InputStream inputStream,
      String detectedEncoding,
      EncodingSettings encodingSettings,      
      String xmlDeclEncoding,
      List<Byte> consumedChars) 
      throws IOException;
  
  /**
   * Creates an input stream reader for this url object.
   * @param url 							The URL.
   * @param encodingSettings	Encoding settings
   * @param acceptEncodingHeader The accept encoding header.
   * @param problemList A list used to add problems detected (errors/warnings).
   * @return   An encoding aware reader.
   */
  public InputStreamReader openUrlStream(
    URL url,    
    EncodingSettings encodingSettings,
    String acceptEncodingHeader,
    List problemList)
      throws IOException;
  
  /**
   * Reads the encoding of the given file.
   * 
   * @param file The file.
   * @return The encoding.
   */
  public String readFileEncoding(
      File file) throws IOException ;

  /**
   * Creates a writer based on the given encoding.
   * 
   * @param out The destination output stream.
   * @return The writer.
   */
  OutputStreamWriter createEncodedWriter(
      OutputStream out,
      String useEncoding,
      String declaredEncoding,
      boolean allowWriteBOM)
      throws UnsupportedEncodingException, IOException;
  
  /**
   * Creates an encoding aware reader for the given file.
   * 
   * @param inputFile The given file.
   * @return The reader.
   */
  InputStreamReader openFileReader(File inputFile)
      throws IOException;
  
  /**
   * Creates an encoding aware reader for the given file using detection.
   * 
   * @param inputFile           The given file.
   * @param problemList         List used to add problems detected.
   * @return The reader created using detection.
   */
  InputStreamReader openFileReaderWithDetection(File inputFile, List problemList)
      throws IOException;
  
  /**
   * Returns the Java encoding name for the given encoding name.
   *
   * @param encoding The source encoding name.
   * @return the Java encoding name.
   */
  public String toJavaName(String encoding);
  
  /**
   * Reads the encoding from the given reader.
   * @param stream The reader
   * @param useConsumedBuffer Whether the consumed buffer of the reader is used
   * @param problems List of problems
   * @return the encoding name
   */
  public String readEncodingFromReaderWithDeclaration(Reader stream, boolean useConsumedBuffer, List problems)  throws IOException;
  
  /**
	 * The returned numeric code for the encoding name.
	 * 
	 * @param encodingName
	 *            the encoding name
	 * @return The integer code for the charset encoding.
	 */
	public int getEncodingCode(String encodingName);
	
  /**
   * Method that tries to detect the encoding from an encoding name.
   * 
   * @param encodingName the encoding name
   * @return the encoding.
   */
  public String detectEncodingFromName(String encodingName, List problems) throws EncodingException ;
  
  /**
   * Attempts to detect the encoding of an input source.
   * 
   * @param source The <code>InputSource</code>
   * @return The encoding of the <code>InputSource</code>
   * @throws IOException if the encoding could not be detected
   */
  public String detectSourceEncoding(InputSource source) throws IOException;
  
  /**
   * Checks if an encoding is supported
   * @param enc
   * @return
   */
  public boolean isSupportedEncoding(String enc);
}
