/*
 * Stores remember-me tokens as PersistentLogins rows keyed by series, with the organization ID and
 * email that identify the user. A token is written on creation, and each update replaces its value
 * and last-used time. It is read back by series as an OrganizationPersistentRememberMeToken. Rows
 * are deleted per user, or in bulk once their last use is older than the configured validity. Each
 * public method is transactional.
 */
package com.valtevik.webhelp.feedback.security.rememberme;

import com.valtevik.feedback.database.entities.PersistentLogins;
import com.valtevik.feedback.database.repository.PersistentLoginsRepository;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.util.DateUtils;

import java.sql.Timestamp;
import java.util.Date;

import jakarta.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.web.authentication.rememberme.PersistentRememberMeToken;
import org.springframework.stereotype.Component;

/**
 * Customized persistent repository for remember me tokens that stores tokens
 * in the database.
 */
@Component
public class DatabasePersistentTokenRepository implements OrganizationPersistentTokenRepository {

  /**
   * Logger.
   */
  private static final Logger LOG = LoggerFactory.getLogger(DatabasePersistentTokenRepository.class);
  
  @Autowired
  private PersistentLoginsRepository persistentLoginsRepository;
  
  @Autowired
  private FeedbackSettings rememberMeSettings;

  @Transactional
  @Override
  public void createNewToken(PersistentRememberMeToken token) {
    // Only the organization subtype carries an organization ID. Any other token is logged and not
    // stored, so a later lookup by its series finds nothing.
    if (token instanceof OrganizationPersistentRememberMeToken) {
      OrganizationPersistentRememberMeToken tokenFromDb = (OrganizationPersistentRememberMeToken) token;
      
      // The token's date becomes the entity's Timestamp, and getTokenForSeries converts it back
      // into a Date.
      PersistentLogins tokenEntity = new PersistentLogins(
          tokenFromDb.getSeries(),
          tokenFromDb.getOrganizationId(),
          tokenFromDb.getEmail(),
          tokenFromDb.getTokenValue(),
          new Timestamp(token.getDate().getTime()));
      persistentLoginsRepository.save(tokenEntity);
    } else {
      LOG.info("Usupported token type: {}. Only OrganizationPersistentRememberMeToken tokens are allowed.", token.getClass()); 
    }
  }

  @Transactional
  @Override
  public void updateToken(String series, String tokenValue, Date lastUsed) {
    // Loads the existing row by series and saves it with the new value and time; the series itself
    // stays the same.
    PersistentLogins persistedToken = persistentLoginsRepository.findBySeries(series);
    persistedToken.setToken(tokenValue);
    persistedToken.setLastUsed(new Timestamp(lastUsed.getTime()));
    persistentLoginsRepository.save(persistedToken);
  }

  @Transactional
  @Override
  public PersistentRememberMeToken getTokenForSeries(String seriesId) {
    PersistentLogins token = persistentLoginsRepository.findBySeries(seriesId);
    
    OrganizationPersistentRememberMeToken tokenDb = null;
    // When no row exists, null is returned and a debug message is the only trace.
    if (token != null) {
      tokenDb = new OrganizationPersistentRememberMeToken(
          token.getOrganizationId(),
          token.getEmail(),
          token.getSeries(),
          token.getToken(),
          new Date(token.getLastUsed().getTime()));
    } else if (LOG.isDebugEnabled()) {
      LOG.debug("Querying token for series'{}' returned no results. ", seriesId);
    }
    return tokenDb;
  }

  @Transactional
  @Override
  public void deleteUserTokens(String organizationId, String email) {
    // Takes the place of removeUserTokens, which the interface makes throw, since tokens are
    // identified by organization ID and email together.
    persistentLoginsRepository.deleteByOrganizationIdAndEmail(organizationId, email);
  }
  
  /**
   * Deletes all expired tokens.
   */
  @Transactional
  public void deleteExpiredTokens() {
    // The product is a span in milliseconds. For example, a setting of 1,209,600 gives
    // 1,209,600,000 ms, and rows last used before now minus that span are deleted.
    long tokenValiditySeconds = rememberMeSettings.getTwoWeeksInSeconds() * 1000;
    long expiredTime = DateUtils.currentTimeMillis() - tokenValiditySeconds;
    
    persistentLoginsRepository.deleteByLastUsedLessThan(new Timestamp(expiredTime));
  }
}
