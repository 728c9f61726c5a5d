/*
 * Sends assistant thread statistics for the past day to the recipients registered for AI thread
 * events on each organization's sites. run skips organizations that already have a notification
 * recorded since the cutoff. For the others it groups the sites by recipient with
 * buildAdminMappings, passes each group to sendAiThreadsStatistics, which builds and dispatches
 * one AIThreadsEvent, and then records the notification. The cutoff computed once in run is shared
 * by the existence check, the statistics queries and the saved record.
 */
package com.valtevik.webhelp.feedback.tasks;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.feedback.database.entities.custom.AssistantThreadsStatisticsForSite;
import com.valtevik.webhelp.feedback.assistant.AssistantThreadService;
import com.valtevik.webhelp.feedback.assistant.ThreadsStatisticsDTOConverter;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.event.AIThreadsEvent;
import com.valtevik.webhelp.feedback.events.EventHandler;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.FeedbackUrls;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.model.UserRepository;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.site.SiteServiceImpl;
import com.valtevik.webhelp.feedback.user.UserServiceImpl;
import com.valtevik.webhelp.feedback.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AiThreadsNotificationTask implements Runnable {

  @Autowired
  private EventHandler botSender;

  @Autowired
  private FeedbackSettings feedbackSettings;

  @Autowired
  private AssistantThreadService assistantThreadsService;

  @Autowired
  private OrganizationService organizationService;

  @Autowired
  private SiteServiceImpl siteService;

  @Autowired
  private UserRepository siteEventRegistry;

  @Autowired
  private UserServiceImpl userService;

  @Override
  public void run() {
    // One day back, in milliseconds.
    long sinceTime = DateUtils.currentTimeMillis() - 86400000L;

    Iterable<Organization> organizations = organizationService.getOrganizations(false);

    for (Organization org : organizations) {
      // Looked up by the numeric id, while the events built below carry the string from
      // getOrganizationId.
      Optional<?> existingNotification = assistantThreadsService.findNotification(org.getId(), sinceTime);

      if (existingNotification.isPresent()) {
        continue;
      }

      List<AdminToSitesMapping> mappings = buildAdminMappings(org);

      if (mappings.isEmpty()) {
        continue;
      }

      for (AdminToSitesMapping mapping : mappings) {
        sendAiThreadsStatistics(EventKind.AI_THREADS_EVENT, mapping, org.getOrganizationId(), sinceTime);
      }

      // Reached whenever at least one recipient exists, even if every send returned early for lack
      // of statistics. Such an organization is then also skipped by later runs for as long as
      // findNotification matches this record.
      assistantThreadsService.saveNotification(org.getId(), sinceTime);
    }
  }

  /**
   * Inverts the per-site recipient sets into one entry per recipient: if site A lists x and y and
   * site B lists x, the result holds x with [A, B] and y with [A], in no fixed order. Recipient
   * equality decides which entries merge.
   */
  private List<AdminToSitesMapping> buildAdminMappings(Organization org) {
    int organizationId = org.getId();

    Iterable<Site> sites = siteService.getSitesPaged(organizationId, false);
    Map<Recipient, AdminToSitesMapping> adminToSitesMap = new HashMap<>();
    for (Site site : sites) {
      Set<Recipient> recipients = siteEventRegistry.findUsersByOrganizationAndRole(site.getSiteId(), EventType.AI_THREADS_EVENT);

      for (Recipient recipient : recipients) {
        // The lambda runs only the first time a recipient appears, so the user lookup in
        // isOrganizationAdmin happens once per recipient rather than once per site.
        AdminToSitesMapping mapping = adminToSitesMap.computeIfAbsent(recipient, r -> new AdminToSitesMapping(r, new ArrayList<>(), isOrganizationAdmin(r, org)));
        mapping.getSites().add(site);
      }
    }

    return new ArrayList<>(adminToSitesMap.values());
  }

  /**
   * True only for a user found by the recipient's email in this organization whose role is
   * organization admin or owner; an unknown email gives false.
   */
  private boolean isOrganizationAdmin(Recipient recipient, Organization organization) {
    User user = userService.getUserByEmail(recipient.getEmail(), organization.getOrganizationId());
    
    if (user != null) {
      OrganizationRoles organizationRole = user.getOrganizationRole();
      
      return organizationRole == OrganizationRoles.ROLE_ORGANIZATION_ADMIN
             || organizationRole == OrganizationRoles.ROLE_ORGANIZATION_OWNER;
      
    } else {
      return false;
    }
  }

  /**
   * Sites with no statistics for the window are left out of both maps, so the URL map and the
   * statistics map always share the same keys.
   */
  private void sendAiThreadsStatistics(EventKind eventKind, AdminToSitesMapping mapping,
                                         String organizationId, long sinceTime) {
    List<Site> sites = mapping.getSites();
    Map stats = new HashMap<>();
    Map<Site, String> siteSettingsUrls = new HashMap<>();

    for (Site site : sites) {
      AssistantThreadsStatisticsForSite statsForSite = assistantThreadsService.getThreadsStatisticsBySiteAndDay(site.getSiteId(), sinceTime);
      
      if (statsForSite != null) {
        stats.put(site, ThreadsStatisticsDTOConverter.convertSiteStatisticsToAIThreadsDTO(statsForSite));
        String siteSettingsUrl = FeedbackUrls.buildSiteSettingsUrl(site.getSiteId(), feedbackSettings.getServerHostUrl(), organizationId);
        siteSettingsUrls.put(site, siteSettingsUrl);
      }
    }

    // A recipient whose sites all lacked statistics gets no event.
    if (stats.isEmpty()) {
      return;
    }

    AIThreadsEvent aiThreadsStatisticsEvent = new AIThreadsEvent(
        eventKind,
        feedbackSettings.getServerHostUrl(),
        mapping.getAdmin(),
        siteSettingsUrls,
        stats,
        organizationId,
        mapping.getOrganizationAdmin()
    );
    
    botSender.handle(aiThreadsStatisticsEvent);
  }
}
