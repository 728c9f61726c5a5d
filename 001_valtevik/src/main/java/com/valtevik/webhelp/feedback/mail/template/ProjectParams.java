/*
 * Supplies email template params and recipients for a ProjectInfo notification by delegating the
 * site, version and token params to VersionCommentParams. The short params are exactly the shared
 * ones. The full params add the notification's base URLs as one comma-separated string. Recipients
 * are the holders of the event's role for the site, minus the user matching the action user name
 * and email.
 */
package com.valtevik.webhelp.feedback.mail.template;

import java.util.Map;
import java.util.Set;

import com.valtevik.webhelp.feedback.token.TokenEncodingException;
import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.ProjectInfo;
import com.valtevik.webhelp.feedback.storage.FeedbackRepository;
import com.valtevik.webhelp.feedback.storage.Recipient;

/**
 * Base params for templates related to {@link ProjectInfo} messages.
 */
public class ProjectParams implements NotificationProvider<ProjectInfo> {

  /**
   * Common params for describing a comment.
   */
  private VersionCommentParams versionCommentParams;

  /**
   * Repository for users and comments info.
   */
  private FeedbackRepository commentRepository;

  /**
   * Constructor.
   * 
   * @param versionCommentParams Common params for describing a comment.
   * @param userRepository Users and comments repository.
   */
  public ProjectParams(VersionCommentParams versionCommentParams,
      FeedbackRepository userRepository) {
    this.versionCommentParams = versionCommentParams;
    this.commentRepository = userRepository;
  }

  @Override
  public Map<String, Object> createBaseParams(ProjectInfo versionPublishedEvent) {
    return versionCommentParams.createSummaryParams(versionPublishedEvent);
  }

  @Override
  public Map<String, Object> createParams(Integer creatorId,
      ProjectInfo versionPublishedEvent) throws TokenEncodingException {
    return versionCommentParams.createParams(versionPublishedEvent,
        creatorId);
  }

  @Override
  public Map<String, Object> createFullParams(Integer creatorId, ProjectInfo notification)
      throws TokenEncodingException {
    Map<String, Object> params = versionCommentParams.createParams(notification,
        creatorId);
    // Base URLs are joined with a comma and a space, so two URLs a and b give a, b, and an empty
    // list gives an empty string.
    params.put("baseURLs", String.join(", ", notification.getBaseUrls()));
    return params;
  }

  @Override
  public Set<Recipient> getRecipients(ProjectInfo notification) {
    Integer siteId = notification.getSiteId();
    EventType type = notification.getEventType();

    Set<Recipient> recipients = commentRepository.findBySiteAndRole(siteId, type);

    Recipient actionUser = commentRepository.findByNameAndEmail(notification.getActionUserName(),
        notification.getActionUserEmail());
    // The removal acts directly on the set the repository returned, with no copy made first.
    recipients.remove(actionUser);
    return recipients;
  }

}
