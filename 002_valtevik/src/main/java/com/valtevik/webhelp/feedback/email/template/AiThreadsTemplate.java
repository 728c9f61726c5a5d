package com.valtevik.webhelp.feedback.email.template;

import com.valtevik.webhelp.feedback.events.AIThreadsInfo;
import com.valtevik.webhelp.feedback.events.AiThreadsEvent;
import com.valtevik.webhelp.feedback.model.AppConfig;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Email template implementation for AI threads events.
 */
public class AiThreadsTemplate implements TemplateParams<AiThreadsEvent> {
  /**
   * AI threads page path format.
   *
   * <ul>
   * <li>{0} - App base URL.</li>
   * <li>{1} - Organization ID.</li>
   * <li>{2} - Site ID.</li>
   * </ul>
   */
  private static final String AI_THREADS_PATH = "{0}/organizations/{1}/sites/{2}/ai-threads";
  
  /**
   * Statistics page path format.
   *
   * <ul>
   * <li>{0} - App base URL.</li>
   * <li>{1} - Organization ID.</li>
   * <li>{2} - Metrics query parameters.</li>
   * <li>{3} - Filter.</li>
   * </ul>
   */
  private static final String STATISTICS_PATH = "{0}/organizations/{1}/statistics?{2}&statsMetricsFilter={3}";

  /**
   * AI threads filtered by assistant responses path format.
   *
   * <ul>
   * <li>{0} - App base URL.</li>
   * <li>{1} - Organization ID.</li>
   * <li>{2} - Site ID.</li>
   * <li>{3} - Filter.</li>
   * </ul>
   */
  private static final String AI_THREADS_FILTER_PATH = "{0}/organizations/{1}/sites/{2}/ai-threads?assistantReplies={3}";

  /**
   * Configuration parameters
   */
  private AppConfig config;

  
  /**
   * Email template used to build HTML content.
   */
  private UnsubscribeLinkBuilder commonTemplate;

  public AiThreadsTemplate(AppConfig config, UnsubscribeLinkBuilder commonTemplate) {
    this.config = config;
    this.commonTemplate = commonTemplate;
  }

  @Override
  public Map<String, Object> basicParams(AiThreadsEvent notificationEvent) {
    Map<String, Object> params = new HashMap<>();

    params.put("applicationName", config.getApplicationName());
    // The basic set carries getLastMessage under "organizationId"; fullParams uses the same value
    // as the organization id.
    params.put("organizationId", notificationEvent.getLastMessage());

    return params;
  }

  @Override
  public Map<String, Object> templateParams(Integer userId, AiThreadsEvent notificationEvent)
      throws TokenGenerationException {
    // The unsubscribe link is built per organization rather than per comment, with getThreadId as
    // the application base URL.
    String baseUrl = notificationEvent.getThreadId();
    String orgId = notificationEvent.getLastMessage();
    Map<String, Object> params = commonTemplate.unsubscribeParamsByOrg(
        baseUrl, orgId, notificationEvent.getType(), userId);

    params.put("applicationName", config.getApplicationName());
    params.put("organizationId", orgId);  
    
    // Plain-text table: one line per site, each beginning with a newline, with six fields joined
    // by " - " in this order: site, threads, not useful, useful, with errors, inaccurate. For
    // example: "\nDocs - 12 - 1 - 5 - 0 - 2". An empty thread list gives an empty string.
    StringBuilder table = new StringBuilder();
    
    List<AIThreadsInfo> threads = notificationEvent.getThreads();
    for (AIThreadsInfo thread : threads) {
      table.append("\n");

      table.append(thread.getSite())
        .append(" - ");
      table.append(thread.getThreadsNo())
        .append(" - ");
      table.append(thread.getNotUsefulRepliesNo())
        .append(" - ");
      table.append(thread.getUsefulRepliesNo())
        .append(" - ");
      table.append(thread.getThreadsWithErrors())
        .append(" - ");
      table.append(thread.getInaccurateRepliesNo());
    }
    params.put("aiThreadsTable", table.toString());

    return params;
  }

  @Override
  public Map<String, Object> extendedParams(Integer userId, AiThreadsEvent notificationEvent)
      throws TokenGenerationException {
    // Same base values as fullParams; the table below is HTML, but its columns must stay in the
    // same order as the plain-text lines.
    String baseUrl = notificationEvent.getThreadId();
    String orgId = notificationEvent.getLastMessage();
    Map<String, Object> params = commonTemplate.unsubscribeParamsByOrg(
        baseUrl, orgId, notificationEvent.getType(), userId);

    params.put("appLogoURL", TemplateUtils.resolveUrl(notificationEvent.getThreadId(), config.getLogoUrl()));
    params.put("applicationName", config.getApplicationName());
    params.put("organizationId", orgId);

    StringBuilder table = new StringBuilder();
    
    List<AIThreadsInfo> threads = notificationEvent.getThreads();
    for (AIThreadsInfo thread : threads) {
      // Each row has six cells. The site name links to its AI threads page, and getPriority is
      // passed as the site id in that link.
      table.append("<tr>");
      table.append("<td style=\"font-size: 12px; padding-right: 3em;\">")
        .append("<a href=\"")
        .append(aiThreadsUrl(baseUrl, orgId, thread.getPriority()))
        .append("\">")
        .append(thread.getSite())
        .append("</a>")
        .append("</td>");
      table.append("<td style=\"font-size: 12px; padding-right: 3em;\">")
        .append(thread.getThreadsNo())
        .append("</td>");
      table.append("<td style=\"font-size: 12px; padding-right: 3em;\">")
        .append(thread.getNotUsefulRepliesNo())
        .append("</td>");
      table.append("<td style=\"font-size: 12px; padding-right: 3em;\">")
        .append(thread.getUsefulRepliesNo())
        .append("</td>");
      table.append("<td style=\"font-size: 12px; padding-right: 3em;\">")
        .append(thread.getThreadsWithErrors())
        .append("</td>");
      table.append("<td style=\"font-size: 12px; padding-right: 3em;\">")
        .append(thread.getInaccurateRepliesNo())
        .append("</td>")
        .append("</tr>");
    }
    params.put("aiThreadsTable", table.toString());
    // The value under "isOrganizationAdmin" is taken from isHasMore.
    params.put("isOrganizationAdmin", notificationEvent.isHasMore());
    params.put("aiThreadsStatisticsUrl", statisticsUrl(baseUrl, orgId));
    
    return params;
  }

  @Override
  public Set<Recipient> recipients(AiThreadsEvent notificationEvent) {
    // The only recipient is the event owner.
    Set<Recipient> recipients = new HashSet<>();

    recipients.add(notificationEvent.getOwner());

    return recipients;
  }

  /**
   * Generates the AI threads URL.
   * @param appBaseUrl the application base URL.
   * @param orgId organization ID.
   * @param siteId site ID.
   * @return the AI threads URL.
   */
  private static String aiThreadsUrl(String appBaseUrl, String orgId, int siteId) {
    // Fills the base URL, organization id and site id into the path in that order; a null argument
    // appears as the text "null".
    return MessageFormat.format(AI_THREADS_PATH, appBaseUrl, orgId, String.valueOf(siteId));
  }

  /**
   * Generates the URL to the statistics page filtered by AI threads.
   *
   * @param appBaseUrl the application base URL.
   * @param orgId organization ID.
   */
  private static String statisticsUrl(String appBaseUrl, String orgId) {
    // The query flags enable only assistant threads. The same choice is repeated as JSON, which is
    // percent-encoded because braces, quotes and colons cannot stand raw in a query value, e.g.
    // "{" becomes "%7B".
    String dates = "pageViews=false&comments=false&assistantThreadsUsers=false&assistantThreads=true&assistantSearchSummaries=false";
    String metrics = "{\"metrics\":{\"pageViews\":false,\"comments\":false,\"assistantThreadsUsers\":false,\"assistantThreads\":true,\"assistantSearchSummaries\":false}}";

    String metricsEncoded = null;
    try {
      // UTF-8 is a charset every Java platform must support, so the catch branch is not reached in
      // practice.
      metricsEncoded = URLEncoder.encode(metrics, StandardCharsets.UTF_8.toString());
    } catch (UnsupportedEncodingException e) {
      // No matter to catch the exception. The value will be 'null' anyway.
    }

    return MessageFormat.format(STATISTICS_PATH, appBaseUrl, orgId, dates, metricsEncoded);
  }
}
