package com.valtevik.webhelp.feedback.event;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.site.AIThreadsDTO;

import java.util.Collections;
import java.util.Map;

/**
 * Reports AI threads grouped by site, for one AI support admin recipient.
 */
public class AIThreadsEvent extends FeedbackEvent {
  
  /**
   * The recipient - AI support admin user.
   */
  private Recipient user;

  /**
   * AI threads grouped by site.
   */
  Map<Site, AIThreadsDTO> aiThreadsBySite;

  
  /**
   *  Session id for the session in which the AI threads are retrieved.
   */
  private String sessionId;

  
  /**
   * The names of the sites.
   */
  private Map<Site, String> siteNames;


  /**
   * Is AI enabled for the sites or not.
   */
  private Boolean enabled;

  /**
   * The constructor.
   * 
   * @param kind            The type of event.
   * @param uri             The host URI.
   * @param user            The AI support admin.
   * @param siteNames       The names of the sites.
   * @param aiThreadsBySite The AI threads grouped by site.
   * @param sessionId       The session id.
   * @param enabled         Is AI enabled in the given sites or not.
   */
  public AIThreadsEvent(EventKind kind, String uri, Recipient user, Map<Site, String> siteNames, 
      Map<Site, AIThreadsDTO> aiThreadsBySite, String sessionId, Boolean enabled) {
    super(kind, uri);
    this.user = user;
    this.sessionId = sessionId;
    this.enabled = enabled;
    // Both maps become read-only views, and null maps make the constructor throw
    // NullPointerException. Lookups depend on Site equality and hashing.
    this.aiThreadsBySite = Collections.unmodifiableMap(aiThreadsBySite);
    this.siteNames = Collections.unmodifiableMap(siteNames);
  }

  public Recipient getUser() {
    return user;
  }

  public Map<Site, AIThreadsDTO> getAiThreadsBySite() {
    return aiThreadsBySite;
  }

  public String getSessionId() {
    return sessionId;
  }

  public Map<Site, String> getSiteNames() {
    return siteNames;
  }

  /**
   * Returns the Boolean wrapper, which may be null. Unboxing a null value throws
   * NullPointerException.
   */
  public Boolean isEnabled() {
    return enabled;
  }

}
