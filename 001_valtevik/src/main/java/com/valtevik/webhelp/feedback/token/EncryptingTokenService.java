/*
 * Signs and verifies JWT tokens and encrypts or decrypts strings with AES-GCM, using keys from the
 * SecretKeyHolder singleton. Token methods pass claim maps to JwtTokens together with the signing
 * key. encrypt puts a fresh random vector in front of the ciphertext and Base64-encodes the
 * result. decrypt reads that prefix and, if that fails, retries with the stored vector for values
 * written without a prefix. Cipher errors are logged and produce null, while InvalidKeyException
 * propagates to the caller.
 */
package com.valtevik.webhelp.feedback.token;

import com.valtevik.feedback.database.repository.EncryptionSpecsRepository;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service that provides methods to encrypt/decrypt a string and provides
 * methods to encode/decode a jwt token. The encryption and signing keys
 * are stored in the encryption specs repository.
 */
@Service
@Transactional
public class EncryptingTokenService implements TokenService {
  /**
   * Logger.
   */
  private static final Logger LOG = LoggerFactory.getLogger(EncryptingTokenService.class);  

  /**
   * Source of the per-message initialization vectors.
   */
  private static final SecureRandom RANDOM = new SecureRandom();

  /**
   * Used to store the keys.
   */
  private EncryptionSpecsRepository encryptionSpecsRepository;
  
  /**
   * Constructor.
   */
  @Autowired
  public EncryptingTokenService (EncryptionSpecsRepository encryptionSpecsRepository) {
    // The repository is used only by SecretKeyHolder.getInstance, and it matters only on the first
    // call that builds the holder.
    this.encryptionSpecsRepository = encryptionSpecsRepository;
  }
  
  @Override
  public String encodeToken(TokenInfo tokenInfo) throws TokenEncodingException {
    SecretKey signingKey = getSecretKeys().getSigningKey();
    // JwtTokens serializes the claims to JSON and signs them with HMAC-SHA512 using the full key
    // bytes.
    return JwtTokens.encode(tokenInfo.getTokenData(), signingKey);
  }
  
  @Override
  public TokenInfo decodeToken(String jwtToken) throws TokenDecodingException {
    // The signature is verified before the claims are parsed into the map that TokenInfo wraps.
    Map<String, Object> tokenClaims = JwtTokens.decode(jwtToken, getSecretKeys().getSigningKey());
    return new TokenInfo(tokenClaims);
  }
  
  
  @Override
  public byte[] getEncryptionKey() {
    return getSecretKeys().getEncryptionKeyBytes();
  }

  /**
   * @return The secret keys.
   */
  private SecretKeyHolder getSecretKeys() {
    // The first call loads or creates the keys through the repository. Later calls return the same
    // holder.
    return SecretKeyHolder.getInstance(encryptionSpecsRepository);
  }

  @Override
  public String encrypt(String strToEncrypt) throws InvalidKeyException {
    String stringEncrypted = null;
    
    SecretKey encryptionKey = getSecretKeys().getEncryptionKey();
    // The new vector has the stored vector's length, so decrypt can split the prefix using that
    // same length.
    byte[] vector = new byte[getSecretKeys().getVector().length];
    // Because a new random vector is drawn on every call, encrypting the same input twice yields
    // different output.
    RANDOM.nextBytes(vector);
    try {
      Cipher cipher = Cipher.getInstance(CryptoConstants.AES_TRANSFORMATION);
      cipher.init(
          Cipher.ENCRYPT_MODE,
          encryptionKey,
          new GCMParameterSpec(CryptoConstants.AES_KEY_SIZE, vector));
      
      // GCM appends the 128-bit tag, so the result is 16 bytes longer than the UTF-8 input.
      byte[] byteEncrypted = cipher.doFinal(strToEncrypt.getBytes(StandardCharsets.UTF_8));
      // Layout is vector followed by ciphertext and tag. For example, a 5-byte input with a
      // 16-byte vector gives 16 + 5 + 16 = 37 bytes.
      byte[] output = new byte[vector.length + byteEncrypted.length];
      System.arraycopy(vector, 0, output, 0, vector.length);
      System.arraycopy(byteEncrypted, 0, output, vector.length, byteEncrypted.length);
      stringEncrypted = Base64.getEncoder().encodeToString(output);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException
        | IllegalBlockSizeException | BadPaddingException e) {
      // On failure the method returns null rather than throwing.
      LOG.error("The value cannot be encrypted ", e);
    }
    
    return stringEncrypted;
  }

  @Override
  public String decrypt(String strToDecrypt) throws InvalidKeyException {
    String originalValue = null;
    
    SecretKey encryptionKey = getSecretKeys().getEncryptionKey();
    byte[] vector = getSecretKeys().getVector();
    try {
      Cipher cipher = Cipher.getInstance(CryptoConstants.AES_TRANSFORMATION);
      // The input must be valid Base64. Otherwise the IllegalArgumentException is thrown here,
      // outside the inner catch, and reaches the caller.
      byte[] data = Base64.getDecoder().decode(strToDecrypt);
      byte[] byteEncrypted;
      try {
        // Takes the vector from the first vector.length bytes of the data. If the data is shorter
        // than that, the spec constructor throws IllegalArgumentException and the code moves to
        // the fallback.
        cipher.init(
            Cipher.DECRYPT_MODE,
            encryptionKey,
            new GCMParameterSpec(CryptoConstants.AES_KEY_SIZE, data, 0, vector.length));
        // A tag mismatch throws AEADBadTagException, a subclass of BadPaddingException, which
        // sends the value to the fallback path.
        byteEncrypted = cipher.doFinal(data, vector.length, data.length - vector.length);
      } catch (BadPaddingException | IllegalBlockSizeException | IllegalArgumentException e) {
        // Values stored without a leading vector use the stored vector.
        cipher.init(
            Cipher.DECRYPT_MODE,
            encryptionKey,
            new GCMParameterSpec(CryptoConstants.AES_KEY_SIZE, vector));
        // The cipher is re-initialised before this call, and the whole data is decrypted with the
        // stored vector. A failure here falls to the outer catch and yields null.
        byteEncrypted = cipher.doFinal(data);
      }
      // Decodes as UTF-8, matching the encoding used in encrypt.
      originalValue = new String(byteEncrypted, StandardCharsets.UTF_8);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException
        | IllegalBlockSizeException | BadPaddingException e) {
      LOG.error("The value cannot be decoded", e);
    }
    
    return originalValue;
  }
}
