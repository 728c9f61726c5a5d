package com.valtevik.webhelp.feedback.user.temporary;

import com.valtevik.feedback.database.entities.TemporaryUser;
import com.valtevik.feedback.database.repository.TemporaryUserRepository;
import com.valtevik.webhelp.feedback.user.token.TokenGenerator;
import com.valtevik.webhelp.feedback.util.DateUtils;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthProvider;

import jakarta.transaction.Transactional;

import java.sql.Timestamp;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service for creating temporary users.
 *
 */
@Service
public class TemporaryUserService {
  
  @Autowired
  private TemporaryUserRepository temporaryUserRepository;
  
  @Autowired
  private TokenGenerator tokenGenerator;
  
  @Autowired
  private DateUtils clock;

  /**
   * Creates a temporary user identified by a newly generated token.
   *
   * @param name Name of the user.
   * @param email Email address.
   * @param provider The SSO provider.
   *
   * @return The temporary user.
   */
  @Transactional
  public TemporaryUser createTemporaryUser(String name, String email, OAuthProvider provider) {
    // The token is the only key used to find the new row again, so it must be generated before the
    // save and passed unchanged to both calls.
    String token = tokenGenerator.generateToken();
    // Stores the enum constant name, so renaming an OAuthProvider constant changes the stored
    // value; a null provider throws before anything is saved.
    temporaryUserRepository.saveWithCustomQuery(name, email, provider.name(), token, new Timestamp(clock.getCurrentTimeMillis()));
    // Reads back the row just inserted by its token; the insert and the lookup share this one
    // transaction.
    return temporaryUserRepository.findByToken(token);
  }

}
