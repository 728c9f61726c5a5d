package com.valtevik.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.valtevik.fileio.StreamUtils2;

/**
 * InputStream comparator
 *
 */
public class StreamComparator {
	/**
	 * Logger for logging.
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(StreamComparator.class.getName());
	
	/**
	 * Buffer size in by default {@value}.
	 */
	public static int bufferSize = 2048;
	
	/**
	 * Compares two streams and if the two streams are identical then the method returns
	 * <code>true</code>. <code>\r</code> carriage return is ignored during comparison.
	 * @param is1
	 * @param is2
	 * @return - <code>true</code> if the streams are identical.
	 * <code>false</code> - different streams.
	 */
  public static boolean equalsIgnoreCR(InputStream is1, InputStream is2){
    BufferedInputStream bis1 = null;
    BufferedInputStream bis2 = null;
    try{


      bis1 = new BufferedInputStream(is1);
      bis2 = new BufferedInputStream(is2);
      // Compare with CR insensitive
      int val1 = -1;
      do{
        val1 = bis1.read();
        // Need to skip all CR character
        while(val1 == '\r'){
          val1 = bis1.read();
        }
        int val2 = -1;
        do{
          val2 = bis2.read();
        } while(val2 == '\r'); // Skip all CR characters
        // Both ends read -1 together only when the streams match. If one stream ends early, -1
        // differs from the other side's byte and the result is false.
        if(val1 != val2){
          //Streams are different
          return false;
        }
      } while(val1 != -1);
      // The streams are equal
      return true;
    } catch (IOException e) {
      // An IOException falls through to return false after the stack trace is printed.
      e.printStackTrace();
    } finally{
      // Closing the buffered wrappers also closes the caller's streams.
      closeQuietly(bis1);
      closeQuietly(bis2);
    }
    return false;
  }
  
  /**
   * Closes the stream without potentially throwing an exception
   * 
   * @param is The stream to close. This may be <code>null</code> or the close() operation
   * may throw an IOException, either of which will be dealt with gracefully.
   */
  private static void closeQuietly(InputStream is){
    if(is != null){
      try {
        is.close();
      } catch (IOException e) {
        // Just swallow
        logger.debug(e.getMessage(), e);
      }
    }
  }
  
  /**
   * Compares the two input streams. If they are different
   * an exception is thrown containing the difference.
   * 
   * @param is1 - input stream 1.
   * @param is2 - input stream 2.
   * @param stream1Name - the file name 1.
   * @param stream2Name - the file name 2.
   * @throws ComparisonException - an exception is thrown with the information
   * about the difference.
   */
  public static void assertStreamsEqual(
      InputStream is1,
      InputStream is2,
      String stream1Name,
      String stream2Name) throws ComparisonException {
    BufferedInputStream bis1 = null;
    BufferedInputStream bis2 = null;
    try {
      bis1 = new BufferedInputStream(is1);
      bis2 = new BufferedInputStream(is2);
      
      // Holders for what has been read
      int offset = 0;
      byte[] buff1 = new byte[bufferSize];
      byte[] buff2 = new byte[bufferSize];
      
      // The number of bytes that has been read
      int no1 = -1;
      int no2 = -1;
      do{
        
        // Read form each streams
        no1 = StreamUtils2.readFully(bis1, buff1);
        no2 = StreamUtils2.readFully(bis2, buff2);
        
        ComparisonException exception = null;
        // Only the shorter chunk is compared first, so a content difference is reported ahead of a
        // length difference.
        int cmp = no1;
        if(no1 < no2){
          // The second file is bigger
          cmp = no1;
          exception = new ComparisonException(
              "File '" + stream2Name + "' is longer than file '" + stream1Name + "'");
        } else if(no1 > no2){
          // The first file is bigger
          cmp = no2;
          exception = new ComparisonException(
            "File '" + stream1Name + "' is longer than file '" + stream2Name + "'");
        }
        
        // Both reads returning -1 means both streams are exhausted, which is the only exit from
        // the loop.
        if( ! (no1 == no2 && no1 == -1)){
          // We've not reached the end of the streams
          for(int i = 0; i < cmp; i++){
            if(buff1[i] != buff2[i]){
              throw new ComparisonException(
                  "Files are different starting with offset " + offset);
            }
            offset++;
          }  
        }
        else {
            break;
          }
        if(exception != null){
          throw exception;
        }
      } while(true);
      
    } catch (IOException e) {
      // Only the message of the IOException is carried into the ComparisonException.
      throw new ComparisonException(e.getMessage());
    } finally{
      closeQuietly(bis1);
      closeQuietly(bis2);
    }
  }
  
  /**
   * Exception thrown in case of stream compare failure.
   */
  public static class ComparisonException extends Exception {
    /**
     * Ctor.
     * @param message The message.
     */
    public ComparisonException(String message){
      super(message);
    }
    
  }
  
}
