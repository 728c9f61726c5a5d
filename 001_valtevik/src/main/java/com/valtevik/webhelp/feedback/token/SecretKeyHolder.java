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
 * Holds the singleton secret keys.
 */
public class SecretKeyHolder {
  /**
   * Logger.
   */
  private static final Logger LOG = LoggerFactory.getLogger(SecretKeyHolder.class);
  
  /**
   * The key size bits.
   */
  private static final int KEY_SIZE_BITS = 512;
  
  /**
   * AES key bits.
   */
  private static final int AES_KEY_BITS = 128;
  
  /**
   * Vector minimum length.
   */
  private static final int VECTOR_MIN_LENGTH = 8; 
  
  /**
   * The instance.
   */
  private static SecretKeyHolder instance;
  
  /**
   * The signing key.
   */
  private SecretKey signingKey;
  
  /**
   * Encryption key.
   */
  private SecretKey encryptionKey;
  
  /**
   * Encryption vector.
   */
  private byte[] vector;
  
  /**
   * Repository used to store instance data.
   */
  private EncryptionSpecsRepository encryptionSpecsRepository;
  
  /**
   * Encryption key bytes.
   */
  private byte[] encryptionKeyBytes;
  
  /**
   * Private constructor that at least initializes repository
   * for data storage.
   * 
   * @param encryptionSpecsRepository The encryption repository.
   */
  private SecretKeyHolder(EncryptionSpecsRepository encryptionSpecsRepository) {
    this.encryptionSpecsRepository = encryptionSpecsRepository;
  }
  
  /**
   * @return The signing key.
   */
  public SecretKey getSigningKey() {
    return signingKey;
  }
  
  /**
   * @return The encryption key.
   */
  public SecretKey getEncryptionKey() {
    return encryptionKey;
  }
  
  /**
   * @return Encryption vector.
   */
  public byte[] getVector() {
    return vector;
  }
  
  /**
   * Initializes the keys.
   */
  private void initialize() {
    EncryptionSpecs encryptionSpecs = loadOrCreateSpecs();
    
    encryptionKeyBytes = encryptionSpecs.getEncryptionKey();
    
    // Create the signing key.
    signingKey = new SecretKeySpec(encryptionKeyBytes, CryptoConstants.HMAC_ALGORITHM);
    // Create the encryption key. We take only the first bytes of the KEY_SIZE_BITS key.
    
    this.vector = encryptionSpecs.getVector();
    byte[] encodedEncryptionKey = Arrays.copyOf(encryptionKeyBytes, AES_KEY_BITS / 8);
    encryptionKey = new SecretKeySpec(encodedEncryptionKey, CryptoConstants.AES_ALGORITHM);
  }
  
  /**
   * Loads the encryption specs or creates them if not existing.
   * 
   * @return The entity.
   */
  private EncryptionSpecs loadOrCreateSpecs() {
    EncryptionSpecs encryptionSpecs;
    
    List<EncryptionSpecs> all = encryptionSpecsRepository.findAll();
    if (all.isEmpty()) {
      LOG.info("Building the secret keys");
      // Create the specs.
      encryptionSpecs = createSpecs();
    } else {
      LOG.info("Reading the secret keys");
      // Read the created specs.
      encryptionSpecs = all.get(0);

      // If no vector, we generate one.
      if (encryptionSpecs.getVector() == null || encryptionSpecs.getVector().length == 0) {
        encryptionSpecs.setVector(generateVector());
        encryptionSpecs = encryptionSpecsRepository.save(encryptionSpecs);
      }
    }
    return encryptionSpecs;
  }
  
  /**
   * Creates the encryption keys and the vector.
   * 
   * @return The specs.
   */
  private EncryptionSpecs createSpecs() {
    // Generate the encryption key.
    byte[] encryptionKey = new byte[KEY_SIZE_BITS / 8];
    new SecureRandom().nextBytes(encryptionKey);
    // Generate the vector.
    byte[] vector = generateVector();

    // Save the key.
    EncryptionSpecs specs = new EncryptionSpecs(1, encryptionKey, vector);
    return encryptionSpecsRepository.save(specs);
  }

  /**
   * Generates the vector.
   * 
   * @return The vector.
   */
  private static byte[] generateVector() {
    byte[] vector = new byte[AES_KEY_BITS / 8];
    new SecureRandom().nextBytes(vector);
    return vector;
  }

  /**
   * @return The encryption key bytes.
   */
  public byte[] getEncryptionKeyBytes() {
    return encryptionKeyBytes;
  }
  
  /**
   * @return The instance.
   */
  public static synchronized SecretKeyHolder getInstance(EncryptionSpecsRepository encryptionSpecsRepository) {
    if (instance == null) {
      SecretKeyHolder holder = new SecretKeyHolder(encryptionSpecsRepository);
      // Initialize it
      holder.initialize();
      instance = holder;
    }
    return instance;
  }
}
