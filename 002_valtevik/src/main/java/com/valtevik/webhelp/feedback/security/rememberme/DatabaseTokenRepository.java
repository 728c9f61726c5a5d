package com.valtevik.webhelp.feedback.security.rememberme;

import com.valtevik.feedback.database.entities.PersistentLogins;
import com.valtevik.feedback.database.repository.PersistentLoginsRepository;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.util.DateUtils;

import jakarta.transaction.Transactional;

import java.sql.Timestamp;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.web.authentication.rememberme.PersistentRememberMeToken;
import org.springframework.stereotype.Component;

/**
 * Implementation of {@link PersistentTokenRepository} using the database for storage.
 */
@Component
public class DatabaseTokenRepository implements OrganizationTokenRepository {

  private static final Logger logger = LoggerFactory.getLogger(DatabaseTokenRepository.class);

  @Autowired
  private PersistentLoginsRepository loginsRepository;
  @Autowired
  private FeedbackSettings settings;
  
  @Override
  @Transactional
  public void createNewToken(PersistentRememberMeToken token) {
    if (token instanceof OrganizationPersistentRememberMeToken) {
      OrganizationPersistentRememberMeToken orgToken = (OrganizationPersistentRememberMeToken) token;
      PersistentLogins persistentToken = new PersistentLogins(orgToken.getSeries(),
          orgToken.getOrganizationId(), orgToken.getEmail(),
          orgToken.getTokenValue(), new Timestamp(token.getDate().getTime()));
      loginsRepository.save(persistentToken);
    } else {
      logger.info("Usupported token type: {}. Only OrganizationPersistentRememberMeToken tokens are allowed.", 
          token.getClass());
    }
  }

  @Override
  @Transactional
  public void updateToken(String series, String tokenValue, Date lastUsed) {
    PersistentLogins token = loginsRepository.findBySeries(series);
    token.setToken(tokenValue);
    token.setLastUsed(new Timestamp(lastUsed.getTime()));
    loginsRepository.save(token);
  }

  @Override
  @Transactional
  public PersistentRememberMeToken getTokenForSeries(String seriesId) {
    PersistentLogins prevToken = loginsRepository.findBySeries(seriesId);
    OrganizationPersistentRememberMeToken token = null;
    if(prevToken != null) {
      token = new OrganizationPersistentRememberMeToken(prevToken.getOrganizationId(), prevToken.getEmail(), 
          prevToken.getSeries(), prevToken.getToken(),
          new Date(prevToken.getLastUsed().getTime()));
    } else {
      if (logger.isDebugEnabled()) {
        logger.debug("Querying token for series'{}' returned no results. ", seriesId);
      }
    }
    return token;
  }

  @Override
  @Transactional
  public void removeTokens(String organizationId, String email) {
    loginsRepository.deleteByOrganizationIdAndEmail(organizationId, email);
  }

  /**
   * Removes the expired remember me tokens.
   */
  @Transactional
  public void deleteExpiredTokens() {
    final long validityPeriod = settings.getTokenValiditySeconds() * 1000;
    final long currentDate = DateUtils.currentTimeMillis();
    final long expiredTime = currentDate - validityPeriod;
    
    Timestamp expiredTimestamp = new Timestamp(expiredTime);
    loginsRepository.deleteByLastUsedLessThan(expiredTimestamp);
  }
}
