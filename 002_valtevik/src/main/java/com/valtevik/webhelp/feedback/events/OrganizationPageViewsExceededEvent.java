package com.valtevik.webhelp.feedback.events;

import com.valtevik.webhelp.feedback.model.Recipient;

import java.util.Map;

/**
 * An organization has exceeded the maximum threshold of page views.
 * 
 * <pre>
 * {
 *    "typeOfEvent":"*-page-views-exceeded",
 *    "pageViewsCounts": {
 *       "my project 1" : 1234,
 *       "my project 2" : 567,
 *    },
 *    "details": {
 *       "organizationProfileUrl": "someOrganizationProfileUrl",
 *       "organizationSupportEmailAddress": "someOrgSupportEmail",
 *       "platformName": "..."
 *    }
 * }
 * </pre>
 * 
 */
public class OrganizationPageViewsExceededEvent extends FeedbackEvent {

  /**
   * List of pair (Site Name, Page views).
   */
  private Map<String, Integer> pageViewCounts;

  /**
   * Organization id.
   */
  private String organizationId;
  
  /**
   * The details.
   */
  private Recipient details;
  
  /**
   * Constructor.
   * 
   * @param source The event source.
   * @param pageViewCounts The information about the sites which exceeded the threshold.
   * @param organizationId The organization Id.
   * @param details The details.
   */
  public OrganizationPageViewsExceededEvent(Object source, Map<String, Integer> pageViewCounts, String organizationId, Recipient details) {
    super(source);
    
    // The map is keyed by site name, so two sites with the same name share one entry. It is held
    // by reference, not copied.
    this.pageViewCounts = pageViewCounts;
    this.organizationId = organizationId;
    this.details = details;
  }

  @Override
  public EventType getType() {
    // Fixed type, whose value is "organization-page-views-exceeded".
    return EventType.ORGANIZATION_PAGE_VIEWS_EXCEEDED;
  }
  
  public Map<String, Integer> getPageViewCounts() {
    return pageViewCounts;
  }
  
  public String getOrganizationId() {
    return organizationId;
  }
  
  public Recipient getDetails() {
    return details;
  }
}
