package com.valtevik.license;

import com.valtevik.ZYL.properties.LicenseProperties;
import com.valtevik.util.platform.Base64Decoder;
import com.valtevik.util.platform.Base64Encoder;
import com.valtevik.util.io.LicenseOutputStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import ro.sync.licensemanager.base.SwPrivateKey;

/**
 * Signs license information and verifies signed licenses.
 * 
 */
public final class LicenseSigner {
	/**
	 * Instantiation of this utility class is not allowed!
	 */
	private LicenseSigner() {
		throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
	}

	/**
	 * These are the valid characters of a signed field. 
	 * Any other character is replaced by the underscore to generate the signed form of the field.
	 */
	static final String SAFE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 _-.@";
	
	/**
	 * The messages of signature exceptions
	 */
	private static final Map<Class<?>, String> ERROR_MESSAGES;
	
	static {
		Map<Class<?>, String> map = new HashMap<>();
		map.put(InvalidKeyException.class           , "Invalid key.");
		map.put(NoSuchAlgorithmException.class      , "No such algorithm:");
		map.put(InvalidKeySpecException.class       , "Invalid key specification:");
		map.put(SignatureException.class            , "Signature problem:");
		ERROR_MESSAGES = Collections.unmodifiableMap(map);
  }
  
        /**
	 * Sanitize a string by replacing all invalid characters.
	 * Invalid character is considered any character that is not an ASCII letter or digit or one of the characters: '-', '_', '.', '@' and ' '.
	 * 
	 * @param str The field to sanitize. Not null.
	 * 
	 * @return The sanitized form of the field.
	 */
	public static String sanitize(String str) {
	    StringBuilder sb = new StringBuilder(str);
	    int size = sb.length();
	    for (int i = 0; i < size; i++) {
      char c = sb.charAt(i);
        if (SAFE_CHARS.indexOf(Character.toUpperCase(c)) == -1) {
          sb.setCharAt(i, '_');
        }
      }
		return sb.toString();
	}

    public static License parseLicense(String licenseStr) throws LicenseException {
        return new License(parseProperties(licenseStr));
	}
	
        /**
         * Verifies that the given information matches the given signature.
         * 
         * @param license The license to verify.
         * 
         * @throws LicenseException If anything goes wrong - in the key, in the text 
         * of the license, in the signature, etc, or if signature is not matching.
         */
        public static void verifyLicense(License license) throws LicenseException {
          String sgn = license.getSgn();
          if(sgn == null || sgn.trim().isEmpty()) {
            throw new LicenseException("The SGN field is missing from the license key.");
          }
          String str = toSigningString(license);
          try {
                Signature sig = Signature.getInstance("SHA1withDSA");
                
                sig.initVerify(new LicenseKeyPublic().getPublicKey());
                sig.update(str.getBytes(StandardCharsets.UTF_8));
                
                if (!sig.verify(Base64Decoder.decode(sgn))) {
                  throw new LicenseException("Invalid license key.");
                }
          } catch (InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException | SignatureException e) {
            throw new LicenseException(describeError(e));
          }
        }
        
        /**
         * Get information about the error that occurred.
         * 
         * @param caught The exception.
         * 
         * @return Message describing the error.
         */
        private static String describeError(Exception caught) {
          String message = ERROR_MESSAGES.get(caught.getClass());
          if (message != null) {
            message += caught.getClass() == InvalidKeyException.class ? "" : caught.getMessage();
          }
          return message;
        }
	
	/**
	 * Get the string that will be signed for a given license.
	 * 
	 * @param info The license.
	 * 
	 * @return The string to sign.
	 */
  static String toSigningString(License info) {
  	String newLine = "";
  	
  	StringBuilder sb = new StringBuilder()
  		.append(newLine)
  		.append(sanitize(info.getRegistrationName()))
  		.append(sanitize(info.getCompany()))
  		.append(newLine)
  		.append(License.dateFormat().format(info.getStartDate()));
    if (info.getLicenseType() != License.LicenseType.EVALUATION) {
        		sb.append(newLine)
      		.append(info.getDuration());      		
  	}else{
      		sb .append(newLine);
  	}        		
		sb .append(info.getLicenseCount())
		.append(sanitize(info.getCategory()))
		.append(newLine)
		.append(sanitize(info.getComponents().toString()))
		.append(newLine);
		
		sb.append(sanitize(info.getVersion()))
			.append(newLine);
		
	
		// Sort the names.
		appendProperties(sb, info.getProperties());
		
		return sb.toString();
	}

  /**
   * Appends the passed properties to the StringBuilder.
   * 
   * @param sb The properties will be appended to this builder. 
   * @param properties The properties to be appended. 
   */
  private static void appendProperties(StringBuilder sb, Properties properties) {
    Set<Object> keys = properties.keySet();
    
		List<String> strings = keys
  		.stream()
  		.map((key) -> (String)key)
  		.collect(Collectors.toCollection(ArrayList::new));
		strings.sort(Comparator.naturalOrder());
		
		for (String str : strings) {
			String value = ((String) properties.get(str)).trim();

			// For name and value, replace all illegal symbols with underscore.
			sb.append(sanitize(str))
				.append(sanitize(value))
				.append("");
		}
	}

    /**
     * Parses the properties of the license key.
     * 
     * @param licenceText The text of the key.
     * 
     * @return Properties of the given license.
     * 
     * @throws LicenseException If the properties cannot be parsed.
     */
    public static Properties parseProperties(String licenceText) throws LicenseException {
        return LicenseProperties.parse(licenceText);
    }
    
    static String toSigningText(LicenseInfo info) {
        StringBuilder sb = new StringBuilder();
        sb.append(LicenseSigner.sanitize(info.getIntegrator()));
        sb.append(LicenseSigner.sanitize(info.getComponent()));
        
        switch (info.getLicenseKind()) {
          case ALL:
              sb.append("All");
              break;
          case SERVER:
              sb.append("Server");
              break;
          case TEXT:
              sb.append("Text");
              break;
          default:
              System.err.println("Unknown license kind: " + info.getLicenseKind());
        }
        
        return sb.toString();
    }

    /**
     * Verifies that the given information matches its signature.
     * 
     * @param info The license information to verify.
     * 
     * @throws LicenseVerifyException If anything goes wrong - in the key, in the text 
     * of the license, in the signature, etc, or if signature is not matching.
     */
    public static void verifySignature(LicenseInfo info) throws LicenseVerifyException {
      String signature = info.getSignature();
      if(signature == null) {
        throw new LicenseVerifyException("The signature is missing.");
      }
      
      String str = toSigningText(info);
      try {
        Signature sig = Signature.getInstance("SHA1withDSA");
              
        sig.initVerify(new LicenseKeyPublic().getPublicKey());
        sig.update(str.getBytes(StandardCharsets.UTF_8));
        
        if (!sig.verify(Base64Decoder.decode(signature))) {
          throw new LicenseVerifyException("Invalid license key.");
        }
      } catch (InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException | SignatureException e) {
        throw new LicenseVerifyException(describeError(e));
      }
    }
    
    /**
     * Signs the license using the private key. 
     * 
     * @param info The license to sign.
     * @param newLine The newline sequence to use.
     * 
     * @throws LicenseWriteException If anything goes wrong when signing - in the key, in the text 
     * of the license, in the signature, etc. Also if something goes wrong when writing the result.
     */
    public static String signLicense(LicenseInfo info, String newLine) throws LicenseWriteException {
      try {
        String licenseText = toSigningText(info);
        Signature sig = Signature.getInstance("SHA1withDSA");
        sig.initSign(new SwPrivateKey().getPrivateKey());
        sig.update(licenseText.getBytes(StandardCharsets.UTF_8));
        
        byte[] realSig = sig.sign();
        info.setSignature(Base64Encoder.encode(realSig));
        Properties props = new Properties();
        info.store(props);
        LicenseOutputStream os = new LicenseOutputStream();
        props.store(os, "");
        os.close();
        
        // Read the result to remove the comment line
        BufferedReader bowReader = new BufferedReader(new InputStreamReader(os.getInputStream(), StandardCharsets.ISO_8859_1));
        String[] lines = new String[5];
        String line = null;
        while((line = bowReader.readLine()) != null) {
            if(line.charAt(0) != '#') {
                if(line.startsWith("Integrator_Name")) {
                    lines[0] = line;
                } else if(line.startsWith("Component")) {
                    lines[1] = line;
                } else if(line.startsWith("Platform")) {
                    lines[2] = line;
                } else if(line.startsWith("LicenseKind")) {
                    lines[3] = line;
                } else if(line.startsWith("SGN")) {
                    lines[4] = line;
                }
            }
        }
        bowReader.close();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
          if (lines[i] != null) {
            result.append(lines[i]).append(newLine).append(newLine);
          }
        }
        return result.toString();
      } catch(IOException e) {
        throw new LicenseWriteException("Cannot write license to the output stream");
      } catch (InvalidKeyException | InvalidKeySpecException | NoSuchAlgorithmException | SignatureException e) {
        throw new LicenseWriteException(e.getMessage());
      }
    }
    
	public static void runCommandLine(String[] args) {
		try {
			String licenceString = args[0];
			License info = LicenseSigner.parseLicense(licenceString);
			// Throws exception if something is wrong.
			LicenseSigner.verifyLicense(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
