package com.valtevik.webhelp.feedback.token;

import com.valtevik.feedback.database.entities.EncryptionSpecs;
import com.valtevik.feedback.database.repository.EncryptionSpecsRepository;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that manages the HMAC SHA-512 and AES-128 secret keys.
 */
public class SecretKeys {
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(SecretKeys.class);
  /**
   * The number of bits for the hmac key.
   */
  private static final int keyBits = 512;
  /**
   * The number of bits to use in the AES algorithm.
   */
  private static final int aesBits = 128;
  
  private static final int byteBits = 8;

  /**
   * The singleton instance.
   */
  private static SecretKeys instance;
  
  /**
   * The HMAC secret key.
   */
  private SecretKey hmacKey;

  /**
   * The AES secret key.
   */
  private SecretKey aesKey;
  
  /**
   * The vector used for the AES algorithm.
   */
  private byte[] iv;
  
  /**
   * Encryption specs database repository
   */
  private EncryptionSpecsRepository repository;

  private byte[] encryptionKey;
  
  /**
   * Constructor.
   * @param encryptionSpecsRepository the encryption specs repository
   */
  private SecretKeys(EncryptionSpecsRepository encryptionSpecsRepository) {
    this.repository = encryptionSpecsRepository;
  }
 
  /**
   * @return The HMAC secret key. This key is persisted across app starts to allow decoding tokens
   * created with previous keys.
   */
  public SecretKey getHmacKey() {
    return hmacKey;
  }
  
  /**
   * @return The AES secret key. This key is persisted across app starts to allow decoding tokens
   * created with previous keys.
   */
  public SecretKey getAesKey() {
    return aesKey;
  }
  
  /**
   * @return The vector used for AES.
   */
  public byte[] getIv() {
    return iv;
  }

  /**
   * Initializes the SecretKeys.
   */
  private void initialize() {
    // Create or load the specs
    EncryptionSpecs specs = loadOrCreateSpecs();
    encryptionKey = specs.getEncryptionKey();

    // Create the HMAC key
    hmacKey = new SecretKeySpec(encryptionKey, "HMACSHA" + keyBits);

    // Initialize IV
    iv = specs.getVector();

    // Create the AES key
    byte[] aesKeyBytes = Arrays.copyOf(encryptionKey, aesBits / byteBits);
    aesKey = new SecretKeySpec(aesKeyBytes, "AES");
  }
  
  /**
   * Loads or creates the encryption specs from the database.
   * 
   * @return encryption specs 
   */
  private EncryptionSpecs loadOrCreateSpecs() {
    List<EncryptionSpecs> encSpecsList = repository.findAll();
    
    EncryptionSpecs specs;
    
    if (encSpecsList.isEmpty()) {
      logger.info("Building the secret keys");
      
      specs = createSpecs();
    } else {
      logger.info("Reading the secret keys");
      
      specs = encSpecsList.get(0);
      
      // Stored specs without a vector get a new one
      if (specs.getVector() == null || specs.getVector().length == 0) {
        specs.setVector(generateIv());
        
        specs = repository.save(specs);
      }
    }
    
    return specs;
  }

  private EncryptionSpecs createSpecs() {
    // Generating a new key
    int keySize = 64;
    byte[] encryptionKey = new byte[keySize];
    new SecureRandom().nextBytes(encryptionKey);

    byte[] iv = generateIv();

    // Create the specs that will be used by SecretKeys
    EncryptionSpecs specs = new EncryptionSpecs(null, encryptionKey, iv);
    // Save the specs in db
    specs = repository.saveAndFlush(specs);
    return specs;
  }

  private static byte[] generateIv() {
    int ivSize = 16;
    byte[] iv = new byte[ivSize];
    new SecureRandom().nextBytes(iv);
    return iv;
  }

  public byte[] getEncryptionKey() {
    return encryptionKey;
  }

  /**
   * Get the singleton instance.
   *
   * @param encryptionSpecsRepository the encryption specs repository
   * @return instance The singleton instance.
   */
  public static synchronized SecretKeys getInstance(EncryptionSpecsRepository encryptionSpecsRepository) {
    if(instance == null) {
      instance = newInstance(encryptionSpecsRepository);
    }
 
    return instance;
  }

  /**
   * Creates and initializes a new instance, separate from the singleton.
   * 
   * @param repository the repository
   * @return SecretKeys instance of the class
   */
  static synchronized SecretKeys newInstance(EncryptionSpecsRepository repository) {
    SecretKeys keys = new SecretKeys(repository);
    keys.initialize();
    
    return keys;
  }
}
