package com.valtevik.webhelp.feedback.token;

import com.valtevik.feedback.database.repository.EncryptionSpecsRepository;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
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
   * Used to store the keys.
   */
  private EncryptionSpecsRepository encryptionSpecsRepository;
  
  /**
   * Constructor.
   */
  @Autowired
  public EncryptingTokenService (EncryptionSpecsRepository encryptionSpecsRepository) {
    this.encryptionSpecsRepository = encryptionSpecsRepository;
  }
  
  @Override
  public String encodeToken(TokenInfo tokenInfo) throws TokenEncodingException {
    SecretKey signingKey = getSecretKeys().getSigningKey();
    return JwtTokens.encode(tokenInfo.getTokenData(), signingKey);
  }
  
  @Override
  public TokenInfo decodeToken(String jwtToken) throws TokenDecodingException {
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
    return SecretKeyHolder.getInstance(encryptionSpecsRepository);
  }

  @Override
  public String encrypt(String strToEncrypt) throws InvalidKeyException {
    String stringEncrypted = null;
    
    SecretKey encryptionKey = getSecretKeys().getEncryptionKey();
    byte[] vector = getSecretKeys().getVector();
    try {
      Cipher cipher = Cipher.getInstance(CryptoConstants.AES_TRANSFORMATION);
      cipher.init(
          Cipher.ENCRYPT_MODE,
          encryptionKey,
          new GCMParameterSpec(CryptoConstants.AES_KEY_SIZE, vector));
      
      byte[] byteEncrypted = cipher.doFinal(strToEncrypt.getBytes(StandardCharsets.UTF_8));
      stringEncrypted = Base64.getEncoder().encodeToString(byteEncrypted);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException
        | IllegalBlockSizeException | BadPaddingException e) {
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
      cipher.init(
          Cipher.DECRYPT_MODE,
          encryptionKey,
          new GCMParameterSpec(CryptoConstants.AES_KEY_SIZE, vector));
      
      byte[] byteEncrypted = cipher.doFinal(Base64.getDecoder().decode(strToDecrypt));
      originalValue = new String(byteEncrypted, StandardCharsets.UTF_8);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException
        | IllegalBlockSizeException | BadPaddingException e) {
      LOG.error("The value cannot be decoded", e);
    }
    
    return originalValue;
  }
}
