/*
 * Turns one feedback event into a list of outgoing mail objects, one per recipient of each
 * template renderer that matches the event type. buildEmails first picks the sender address and
 * display name from the event type, then asks createHandlers for the renderers, sets the templates
 * location on each, and builds a mail for every recipient the renderer reports, rendering the
 * plain and HTML bodies with that recipient's user id. createHandlers builds a fresh unsubscribe
 * link builder from the three injected collaborators on every call and wraps it in the comment,
 * site and version helpers that many renderer cases share. Nothing is kept between calls except
 * the injected fields and configured values.
 */
package com.valtevik.webhelp.feedback.email;

import com.valtevik.webhelp.feedback.email.template.BaseEmailContent;
import com.valtevik.webhelp.feedback.email.template.BaseUrlsParams;
import com.valtevik.webhelp.feedback.email.template.CommentAdminTemplateData;
import com.valtevik.webhelp.feedback.email.template.CommentEmailContent;
import com.valtevik.webhelp.feedback.email.template.CommentModelProvider;
import com.valtevik.webhelp.feedback.email.template.CommentParams;
import com.valtevik.webhelp.feedback.email.template.CommentPayloadBuilder;
import com.valtevik.webhelp.feedback.email.template.CommentReplyTemplateData;
import com.valtevik.webhelp.feedback.email.template.CommentStatusModelProvider;
import com.valtevik.webhelp.feedback.email.template.CommentTemplate;
import com.valtevik.webhelp.feedback.email.template.CommentTemplateData;
import com.valtevik.webhelp.feedback.email.template.AiThreadsTemplate;
import com.valtevik.webhelp.feedback.email.template.InvitationEmailContent;
import com.valtevik.webhelp.feedback.email.template.InvitationTemplate;
import com.valtevik.webhelp.feedback.email.template.LicenseTemplate;
import com.valtevik.webhelp.feedback.email.template.LoginEmailContent;
import com.valtevik.webhelp.feedback.email.template.ModerationCommentEmailContent;
import com.valtevik.webhelp.feedback.email.template.ModerationRequestEmailContent;
import com.valtevik.webhelp.feedback.email.template.OrganizationModelProvider;
import com.valtevik.webhelp.feedback.email.template.OrganizationParams;
import com.valtevik.webhelp.feedback.email.template.OrganizationTemplate;
import com.valtevik.webhelp.feedback.email.template.OrganizationThresholdTemplateData;
import com.valtevik.webhelp.feedback.email.template.PasswordResetModelProvider;
import com.valtevik.webhelp.feedback.email.template.ProductTemplate;
import com.valtevik.webhelp.feedback.email.template.RatingsParams;
import com.valtevik.webhelp.feedback.email.template.RegistrationTemplate;
import com.valtevik.webhelp.feedback.email.template.ReplyEmailContent;
import com.valtevik.webhelp.feedback.email.template.ReplyModelProvider;
import com.valtevik.webhelp.feedback.email.template.ReplyParams;
import com.valtevik.webhelp.feedback.email.template.ResolvedCommentParams;
import com.valtevik.webhelp.feedback.email.template.SiteEmailAdapter;
import com.valtevik.webhelp.feedback.email.template.SiteEmailContent;
import com.valtevik.webhelp.feedback.email.template.SiteParams;
import com.valtevik.webhelp.feedback.email.template.SiteTemplate;
import com.valtevik.webhelp.feedback.email.template.SiteTemplateData;
import com.valtevik.webhelp.feedback.email.template.SiteTransferTemplateData;
import com.valtevik.webhelp.feedback.email.template.SubscriptionEmailContent;
import com.valtevik.webhelp.feedback.email.template.SubscriptionModelProvider;
import com.valtevik.webhelp.feedback.email.template.SubscriptionPageParams;
import com.valtevik.webhelp.feedback.email.template.SubscriptionPayloadBuilder;
import com.valtevik.webhelp.feedback.email.template.SubscriptionTemplate;
import com.valtevik.webhelp.feedback.email.template.SubscriptionTemplateData;
import com.valtevik.webhelp.feedback.email.template.SubscriptionWithLogoTemplateData;
import com.valtevik.webhelp.feedback.email.template.SupportModelProvider;
import com.valtevik.webhelp.feedback.email.template.TemplateEmailRenderer;
import com.valtevik.webhelp.feedback.email.template.ThresholdEmailContent;
import com.valtevik.webhelp.feedback.email.template.UnsubscribeLinkBuilder;
import com.valtevik.webhelp.feedback.email.template.UserRegistrationEmailContent;
import com.valtevik.webhelp.feedback.email.template.UserSubscriptionModelProvider;
import com.valtevik.webhelp.feedback.email.template.UserSubscriptionParams;
import com.valtevik.webhelp.feedback.email.template.VersionModelProvider;
import com.valtevik.webhelp.feedback.email.template.VersionParams;
import com.valtevik.webhelp.feedback.email.template.VersionTemplate;
import com.valtevik.webhelp.feedback.email.template.WebHookModelProvider;
import com.valtevik.webhelp.feedback.events.AiThreadsEvent;
import com.valtevik.webhelp.feedback.events.ContactTechnicalSupportEvent;
import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.FeedbackEvent;
import com.valtevik.webhelp.feedback.events.FollowUpEvent;
import com.valtevik.webhelp.feedback.events.GenericSiteEvent;
import com.valtevik.webhelp.feedback.events.InvalidWebhookEvent;
import com.valtevik.webhelp.feedback.events.MessageAddedApprovedEvent;
import com.valtevik.webhelp.feedback.events.MessageAddedEvent;
import com.valtevik.webhelp.feedback.events.MessageApprovedEvent;
import com.valtevik.webhelp.feedback.events.MessageEditedApprovedEvent;
import com.valtevik.webhelp.feedback.events.MessageEditedEvent;
import com.valtevik.webhelp.feedback.events.MessageMovedToTrashEvent;
import com.valtevik.webhelp.feedback.events.MessageRejectedEvent;
import com.valtevik.webhelp.feedback.events.MessageReopenedEvent;
import com.valtevik.webhelp.feedback.events.MessageResolvedEvent;
import com.valtevik.webhelp.feedback.events.MessageRestoredEvent;
import com.valtevik.webhelp.feedback.events.OneMonthBeforePermanentDeletionEvent;
import com.valtevik.webhelp.feedback.events.OrganizationPageViewsExceededEvent;
import com.valtevik.webhelp.feedback.events.OrganizationUserInvitationEvent;
import com.valtevik.webhelp.feedback.events.OrganizationUserRoleChangedEvent;
import com.valtevik.webhelp.feedback.events.PageRatingsEvent;
import com.valtevik.webhelp.feedback.events.PaidSubscriptionExpiredEvent;
import com.valtevik.webhelp.feedback.events.PaidSubscriptionExpiresInOneDayEvent;
import com.valtevik.webhelp.feedback.events.PaidSubscriptionExpiringEvent;
import com.valtevik.webhelp.feedback.events.PermanentDeletionNoticeEvent;
import com.valtevik.webhelp.feedback.events.PlatformPageViewsExceededEvent;
import com.valtevik.webhelp.feedback.events.ReplyAddedApprovedEvent;
import com.valtevik.webhelp.feedback.events.ReplyAddedEvent;
import com.valtevik.webhelp.feedback.events.ReplyApprovedEvent;
import com.valtevik.webhelp.feedback.events.ResourceEvent;
import com.valtevik.webhelp.feedback.events.SimpleActivityEvent;
import com.valtevik.webhelp.feedback.events.SiteDeletedEvent;
import com.valtevik.webhelp.feedback.events.SiteEditedEvent;
import com.valtevik.webhelp.feedback.events.SiteTransferOwnershipEvent;
import com.valtevik.webhelp.feedback.events.SubscriptionFiveDaysPassedEvent;
import com.valtevik.webhelp.feedback.events.SubscriptionThresholdOneExceededEvent;
import com.valtevik.webhelp.feedback.events.SubscriptionThresholdThreeExceededEvent;
import com.valtevik.webhelp.feedback.events.SubscriptionThresholdTwoExceededEvent;
import com.valtevik.webhelp.feedback.events.SubscriptionUpdateEvent;
import com.valtevik.webhelp.feedback.events.TrialSubscriptionCloseToExpireEvent;
import com.valtevik.webhelp.feedback.events.TrialSubscriptionExpiredEvent;
import com.valtevik.webhelp.feedback.events.TrialSubscriptionExpiresInOneDayEvent;
import com.valtevik.webhelp.feedback.events.UserAlreadyRegisteredEvent;
import com.valtevik.webhelp.feedback.events.UserRecoverOrganizationsEvent;
import com.valtevik.webhelp.feedback.events.VersionAddedEvent;
import com.valtevik.webhelp.feedback.events.VersionDeletedEvent;
import com.valtevik.webhelp.feedback.events.VersionEditedEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.model.AppConfig;
import com.valtevik.webhelp.feedback.model.UserRepository;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;
import com.valtevik.webhelp.feedback.token.TokenManager;

import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Build and returns the e-mails content that should be sent to the SMTP server.
 */
@Component
public class EmailBuilder {
  /**
   * Logger for logging.
   */
  private static final Logger LOG = LoggerFactory.getLogger(EmailBuilder.class);
  /**
   * The support email address.
   */
  private static final String SUPPORT_EMAIL = "support@vendor.example";
  
  /**
   * The name of the team.
   */
  private static final String TEAM_NAME = "Example Support Team";
  /**
   * The e-mail of the sender
   */
  @Value("${feedback.email.sender}")
  private String senderAddress;

  /**
   * The location of the .ftl templates that are going to be used for generating the notification emails
   */
  @Value("classpath:/email-templates")
  private String templatesLocation;
  
  /**
   * User repository.
   */
  @Autowired
  private UserRepository recipientRepository;

  /**
   * Token manager.
   */
  @Autowired
  private TokenManager settings;

  /**
   * Recipient service.
   */
  @Autowired
  private AppConfig recipientService;
  
  /**
   * Build the e-mails that have to be sent to the users based on their
   * subscription settings.
   * 
   * @param feedbackEvent Application event that contains information used to
   * decide what kind of e-mail should be sent.
   * 
   * @return The emails to send
   * @throws IOException When a template cannot be read.
   * @throws TemplateException When a template cannot be processed.
   * @throws TokenGenerationException When a token cannot be generated.
   */
  public List<Mail> buildEmails(FeedbackEvent feedbackEvent) throws IOException, TemplateException, TokenGenerationException {
    // Log the start, except for ban role changes.
    if (feedbackEvent.getType() != EventType.USER_ROLE_CHANGED_BANNED) {
      // The banned role-change type is left out of this log line; it also has no case in
      // createHandlers, so an event of that type yields no renderers and no mail.
      LOG.info("Building emails. ");
    }
    
    // Filled across all renderers and returned only if every call below succeeds; there is no try
    // block here, so any IOException, TemplateException or TokenGenerationException thrown while
    // rendering propagates out and the partly filled list is dropped.
    List<Mail> mailsToSend = new ArrayList<>();
    // This local shadows the injected field of the same name, so from here on the value is what
    // senderFor chose: the fixed support constant for FOLLOW_UP, the configured sender otherwise.
    String senderAddress = senderFor(feedbackEvent);
    // Null for every type except FOLLOW_UP, so withFromName below receives null in most cases.
    String senderName = senderNameFor(feedbackEvent);
    
    // An event type with no matching case gives an empty list, and the method then returns an
    // empty list without rendering anything; MESSAGE_RESOLVED gives two renderers, so its
    // recipients are gathered and rendered twice.
    List<TemplateEmailRenderer<? extends FeedbackEvent>> handlers = createHandlers(feedbackEvent);
    // The wildcard type lets one loop handle renderers built for different event classes; only
    // methods that do not depend on the event class are called here.
    for(TemplateEmailRenderer<?> handler : handlers) {
      // The same location is set on each renderer before it is asked for recipients or asked to
      // render anything.
      handler.setTemplatesPath(templatesLocation);
      
      // One e-mail for each recipient.
      Set<Recipient> usersToSend = handler.getRecipients();
      // Logged before the loop, so an empty recipient set still appears in the debug output even
      // though no mail is made for it.
      LOG.debug("Users to send: '{}'", usersToSend);
      // Each renderer's set is used on its own and nothing merges the sets, so for
      // MESSAGE_RESOLVED a user returned by both renderers gets two mails; for example 2
      // recipients from the first renderer and 3 from the second give 5 mails.
      for (Recipient recipient : usersToSend) {
        // The address is used as the To value exactly as the recipient returns it.
        String toAddress = recipient.getEmail();
        // The user id is passed to both body renders, so each recipient's bodies are rendered
        // separately.
        Integer userId = recipient.getUserId();
        // Rendering is repeated per recipient: renderBase supplies the third builder argument,
        // renderModel the plain body and renderFullModel the HTML body, so a renderer with 3
        // recipients is asked to render 9 times. The reply-to address comes from the renderer, not
        // from the sender chosen above.
        mailsToSend.add(new Mail.MailBuilder(senderAddress, toAddress, handler.renderBase())
            .withPlainText(handler.renderModel(userId))
            .withHtmlText(handler.renderFullModel(userId))
            .withFromName(senderName)
            .withReplyTo(handler.getSenderEmail()).build());
      }
    }

    // Mails are ordered by renderer first, then by the iteration order of each recipient set.
    return mailsToSend;
  }
  
  /**
   * @param feedbackEvent The event that gives the kind of event from event type
   * @return The email address of the sender
   */
  private String senderFor(FeedbackEvent feedbackEvent) {
    // Only FOLLOW_UP uses the fixed support constant; every other type, including types that
    // produce no mail, uses the value injected from feedback.email.sender.
    String senderAddress;
    if (feedbackEvent.getType() == EventType.FOLLOW_UP) {
      senderAddress = SUPPORT_EMAIL;
    }
    else {
      // The local declared above shadows the field, so this is needed to reach the injected value;
      // without it the line would read the unassigned local and fail to compile.
      senderAddress = this.senderAddress;
    }
    
    return senderAddress;
  }
  
  /**
   * 
   * @param feedbackEvent The event that gives the kind of event from event type
   * @return the Name of the sender
   */
  private String senderNameFor(FeedbackEvent feedbackEvent) {
    // Stays null unless the type is FOLLOW_UP, in which case the team name constant is returned;
    // buildEmails passes the result on unchanged, null included.
    String senderName = null;
    if (feedbackEvent.getType() == EventType.FOLLOW_UP) {
      senderName = TEAM_NAME;
    }
    
    return senderName;
  }
  
  /**
   * Creates the right handlers for the <code>applicationEvent</code>
   * 
   * @param applicationEvent
   *          The application event
   * @return Handlers for the email types
   */
  private List<TemplateEmailRenderer<? extends FeedbackEvent>> createHandlers(FeedbackEvent applicationEvent) {
    // Pick the renderers that match the event type.
    EventType eventType = applicationEvent.getType();

    // A new link builder is made on every call from the token manager, app config and user
    // repository fields. The three helpers below all wrap this one instance and are built before
    // the switch, whatever the event type.
    UnsubscribeLinkBuilder builder =  new UnsubscribeLinkBuilder(
        settings, 
        recipientService, 
        recipientRepository);
    // Shared by every comment and reply case below, each of which pairs it with the user
    // repository.
    CommentTemplate commentTpl = new CommentTemplate(builder);
    // Shared by the two site cases, SITE_EDITED and SITE_DELETED.
    SiteEmailContent siteEmailContent = new SiteEmailContent(builder);
    // Shared by the three version cases, VERSION_ADDED, VERSION_DELETED and VERSION_EDITED.
    VersionParams versionParams = new VersionParams(builder);
    
    // There is no default branch, so this stays empty when no case matches; for example
    // USER_ROLE_CHANGED_BANNED matches nothing and an empty list is returned.
    List<TemplateEmailRenderer<? extends FeedbackEvent>> handlers = new ArrayList<>();
    // Switching on the enum throws NullPointerException if getType returned null. Each case casts
    // the event to the class that goes with its type, so an event whose object class does not
    // match its type fails with ClassCastException before any renderer is made.
    switch (eventType) {
      // Every case follows the same steps: cast the event, build a template-data object from a
      // shared helper or the app config, and wrap it together with the event in a renderer typed
      // to that event class.
      case MESSAGE_ADDED:
        MessageAddedEvent addedEvent = (MessageAddedEvent) applicationEvent;
        CommentReplyTemplateData commentReplyTemplateData = new CommentReplyTemplateData(commentTpl, recipientRepository);
        handlers.add(new TemplateEmailRenderer<MessageAddedEvent>(commentReplyTemplateData, addedEvent));
        break;
      case MESSAGE_ADDED_APPROVED:
        MessageAddedApprovedEvent messageApprovedAdded = (MessageAddedApprovedEvent) applicationEvent;
        CommentStatusModelProvider commentStatusModelProvider = new CommentStatusModelProvider(commentTpl, recipientRepository);
        handlers.add(new TemplateEmailRenderer<MessageAddedApprovedEvent>(commentStatusModelProvider, messageApprovedAdded));
        break;
      case MESSAGE_APPROVED:
        MessageApprovedEvent messageApprovedEvent = (MessageApprovedEvent) applicationEvent;
        ReplyEmailContent replyEmailContent = new ReplyEmailContent(commentTpl, recipientRepository);
        handlers.add(new TemplateEmailRenderer<MessageApprovedEvent>(replyEmailContent, messageApprovedEvent));
        break;
      case REPLY_ADDED:
        ReplyAddedEvent replyAddedEvent = (ReplyAddedEvent) applicationEvent;
        CommentModelProvider commentModelProvider = new CommentModelProvider(commentTpl, recipientRepository);
        handlers.add(new TemplateEmailRenderer<ReplyAddedEvent>(commentModelProvider, replyAddedEvent));
        break;
      case REPLY_ADDED_APPROVED:
        ReplyAddedApprovedEvent replyAddedApprovedEvent = (ReplyAddedApprovedEvent) applicationEvent;
        CommentPayloadBuilder commentPayloadBuilder = new CommentPayloadBuilder(commentTpl, recipientRepository);
        handlers.add(new TemplateEmailRenderer<ReplyAddedApprovedEvent>(commentPayloadBuilder, replyAddedApprovedEvent));
        break;
      case REPLY_APPROVED:
        ReplyApprovedEvent replyApprovedEvent = (ReplyApprovedEvent) applicationEvent;
        ReplyModelProvider replyModelProvider = new ReplyModelProvider(commentTpl, recipientRepository);
        handlers.add(new TemplateEmailRenderer<ReplyApprovedEvent>(replyModelProvider, replyApprovedEvent));
        break;
      case MESSAGE_EDITED:
        MessageEditedEvent messageEditedEvent = (MessageEditedEvent) applicationEvent;
        CommentAdminTemplateData commentAdminTemplateData = new CommentAdminTemplateData(commentTpl, recipientRepository);
        handlers.add(new TemplateEmailRenderer<MessageEditedEvent>(commentAdminTemplateData, messageEditedEvent));
        break;
      case MESSAGE_EDITED_APPROVED:
        MessageEditedApprovedEvent messageEditedApprovedEvent = (MessageEditedApprovedEvent) applicationEvent;
        ReplyParams replyParams = new ReplyParams(commentTpl, recipientRepository);
        handlers.add(new TemplateEmailRenderer<MessageEditedApprovedEvent>(replyParams, messageEditedApprovedEvent));
        break;

      case MESSAGE_MOVED_TO_TRASH:
        MessageMovedToTrashEvent messageMovedToTrashEvent = (MessageMovedToTrashEvent) applicationEvent;
        ModerationCommentEmailContent moderationCommentEmailContent = new ModerationCommentEmailContent(commentTpl, recipientRepository);
        handlers.add(new TemplateEmailRenderer<MessageMovedToTrashEvent>(moderationCommentEmailContent, messageMovedToTrashEvent));
        break;
      case MESSAGE_REJECTED:
        MessageRejectedEvent messageRejectedEvent = (MessageRejectedEvent) applicationEvent;
        CommentParams commentParams = new CommentParams(commentTpl, recipientRepository);
        handlers.add(new TemplateEmailRenderer<MessageRejectedEvent>(commentParams, messageRejectedEvent));
        break;
      case MESSAGE_RESTORED:
        MessageRestoredEvent messageRestoredEvent = (MessageRestoredEvent) applicationEvent;
        CommentTemplateData commentTemplateData = new CommentTemplateData(commentTpl, recipientRepository);
        handlers.add(new TemplateEmailRenderer<MessageRestoredEvent>(commentTemplateData, messageRestoredEvent));
        break;
      // The only case that adds two renderers for one event. Both are built from the same comment
      // helper and user repository, and each yields its own recipient set and its own mails.
      case MESSAGE_RESOLVED:
        MessageResolvedEvent messageResolvedEvent = (MessageResolvedEvent) applicationEvent;
        ModerationRequestEmailContent moderationRequestEmailContent = new ModerationRequestEmailContent(commentTpl, recipientRepository);
        handlers.add(new TemplateEmailRenderer<MessageResolvedEvent>(moderationRequestEmailContent, messageResolvedEvent));
        // Added second, so mails from this renderer follow those of the first one in the returned
        // list.
        ResolvedCommentParams resolvedCommentParams = new ResolvedCommentParams(commentTpl, recipientRepository);
        handlers.add(new TemplateEmailRenderer<MessageResolvedEvent>(resolvedCommentParams, messageResolvedEvent));
        break;
      case MESSAGE_REOPENED:
        MessageReopenedEvent messageReopenedEvent = (MessageReopenedEvent) applicationEvent;
        CommentEmailContent commentEmailContent = new CommentEmailContent(commentTpl, recipientRepository);
        handlers.add(new TemplateEmailRenderer<MessageReopenedEvent>(commentEmailContent, messageReopenedEvent));
        break;
      // Unlike the deletion case below, this one also receives the user repository.
      case SITE_EDITED:
        SiteEditedEvent siteEditedEvent = (SiteEditedEvent) applicationEvent;
        SiteParams siteParams = new SiteParams(siteEmailContent, recipientRepository);
        handlers.add(new TemplateEmailRenderer<SiteEditedEvent>(siteParams, siteEditedEvent));
        break;
      case SITE_DELETED:
        SiteDeletedEvent siteDeletedEvent = (SiteDeletedEvent) applicationEvent;
        // Built from the site helper alone, with no user repository.
        SiteEmailAdapter siteEmailAdapter = new SiteEmailAdapter(siteEmailContent);
        handlers.add(new TemplateEmailRenderer<SiteDeletedEvent>(siteEmailAdapter, siteDeletedEvent));
        break;
      // The three version cases all pair versionParams with the user repository and differ only in
      // the template-data class.
      case VERSION_ADDED:
        VersionAddedEvent versionAddedEvent = (VersionAddedEvent) applicationEvent;
        VersionTemplate versionTemplate = new VersionTemplate(versionParams, recipientRepository);
        handlers.add(new TemplateEmailRenderer<VersionAddedEvent>(versionTemplate, versionAddedEvent));
        break;
      case VERSION_DELETED:
        VersionDeletedEvent versionDeletedEvent = (VersionDeletedEvent) applicationEvent;
        BaseUrlsParams baseUrlsParams = new BaseUrlsParams(versionParams, recipientRepository);
        handlers.add(new TemplateEmailRenderer<VersionDeletedEvent>(baseUrlsParams, versionDeletedEvent));
        break;
      case VERSION_EDITED:
        VersionEditedEvent versionEditedEvent = (VersionEditedEvent) applicationEvent;
        VersionModelProvider versionModelProvider = new VersionModelProvider(versionParams, recipientRepository);
        handlers.add(new TemplateEmailRenderer<VersionEditedEvent>(versionModelProvider, versionEditedEvent));
        break;
      // This case and those for commenting-app registration, already registered users, password
      // resets and site transfers each wrap a new BaseEmailContent over the app config rather than
      // the link builder; every call creates its own instance.
      case USER_REGISTERED:
        SimpleActivityEvent simpleActivityEvent = (SimpleActivityEvent) applicationEvent;
        RegistrationTemplate registrationTemplate = new RegistrationTemplate(new BaseEmailContent(recipientService));
        handlers.add(new TemplateEmailRenderer<SimpleActivityEvent>(registrationTemplate, simpleActivityEvent));
        break;
      // Shares the SimpleActivityEvent class with USER_REGISTERED, so the two types are told apart
      // only by getType, not by the cast.
      case USER_REGISTERED_FROM_COMMENTS_APP:
        SimpleActivityEvent userRegisteredEvent = (SimpleActivityEvent) applicationEvent;
        UserRegistrationEmailContent userRegistrationEmailContent = new UserRegistrationEmailContent(new BaseEmailContent(recipientService));
        handlers.add(new TemplateEmailRenderer<SimpleActivityEvent>(userRegistrationEmailContent, userRegisteredEvent));
        break;
      case USER_ALREADY_REGISTERED:
        UserAlreadyRegisteredEvent userAlreadyRegisteredEvent = (UserAlreadyRegisteredEvent) applicationEvent;
        LoginEmailContent loginEmailContent = new LoginEmailContent(new BaseEmailContent(recipientService));
        handlers.add(new TemplateEmailRenderer<UserAlreadyRegisteredEvent>(loginEmailContent, userAlreadyRegisteredEvent));
        break;
      // This type is cast to GenericSiteEvent, so the event published for it must be of that
      // class.
      case USER_RESET_PASSWORD:
        GenericSiteEvent genericSiteEvent = (GenericSiteEvent) applicationEvent;
        PasswordResetModelProvider passwordResetModelProvider = new PasswordResetModelProvider( new BaseEmailContent(recipientService));
        handlers.add(new TemplateEmailRenderer<GenericSiteEvent>(passwordResetModelProvider, genericSiteEvent));
        break;
      // From here through INVALID_WEBHOOK_EVENT most renderers receive only the app config, with
      // no link builder or user repository; SITE_TRANSFER_OWNERSHIP instead wraps the app config
      // in a BaseEmailContent.
      case USER_RECOVER_ORGANIZATIONS_IDS:
        UserRecoverOrganizationsEvent userRecoverOrganizationsEvent = (UserRecoverOrganizationsEvent) applicationEvent;
        OrganizationParams organizationParams = new OrganizationParams(recipientService);
        handlers.add(new TemplateEmailRenderer<UserRecoverOrganizationsEvent>(organizationParams, userRecoverOrganizationsEvent));
        break;
      case ORGANIZATION_USER_INVITATION:
        OrganizationUserInvitationEvent organizationUserInvitationEvent = (OrganizationUserInvitationEvent) applicationEvent;
        InvitationTemplate invitationTemplate = new InvitationTemplate(recipientService);
        handlers.add(new TemplateEmailRenderer<OrganizationUserInvitationEvent>(invitationTemplate, organizationUserInvitationEvent));
        break;
      case ORGANIZATION_USER_ROLE_CHANGED:
        OrganizationUserRoleChangedEvent organizationUserRoleChangedEvent = (OrganizationUserRoleChangedEvent) applicationEvent;
        InvitationEmailContent invitationEmailContent = new InvitationEmailContent(recipientService);
        handlers.add(new TemplateEmailRenderer<OrganizationUserRoleChangedEvent>(invitationEmailContent, organizationUserRoleChangedEvent));
        break;
      // Four role types fall through to one renderer over ResourceEvent, so the event for each
      // must be a ResourceEvent; the banned role is not among them.
      case USER_ROLE_CHANGED_USER:
      case USER_ROLE_CHANGED_MODERATOR:
      case USER_ROLE_CHANGED_ADMIN:
      case USER_ROLE_CHANGED_TRUSTED:
        ResourceEvent resourceEvent = (ResourceEvent) applicationEvent;
        SiteTemplateData siteTemplateData = new SiteTemplateData(recipientService);
        handlers.add(new TemplateEmailRenderer<ResourceEvent>(siteTemplateData, resourceEvent));
        break;
      case SITE_TRANSFER_OWNERSHIP:
        SiteTransferOwnershipEvent siteTransferOwnershipEvent = (SiteTransferOwnershipEvent) applicationEvent;
        SiteTransferTemplateData siteTransferTemplateData = new SiteTransferTemplateData(new BaseEmailContent(recipientService));
        handlers.add(new TemplateEmailRenderer<SiteTransferOwnershipEvent>(siteTransferTemplateData, siteTransferOwnershipEvent));
        break;
      case PLATFORM_PAGE_VIEWS_EXCEEDED:
        PlatformPageViewsExceededEvent platformPageViewsExceededEvent = (PlatformPageViewsExceededEvent) applicationEvent;
        ThresholdEmailContent thresholdEmailContent = new ThresholdEmailContent(recipientService);
        handlers.add(new TemplateEmailRenderer<PlatformPageViewsExceededEvent>(thresholdEmailContent, platformPageViewsExceededEvent));
        break;
      case ORGANIZATION_PAGE_VIEWS_EXCEEDED:
        OrganizationPageViewsExceededEvent organizationPageViewsExceededEvent = (OrganizationPageViewsExceededEvent) applicationEvent;
        OrganizationThresholdTemplateData organizationThresholdTemplateData = new OrganizationThresholdTemplateData(recipientService);
        handlers.add(new TemplateEmailRenderer<OrganizationPageViewsExceededEvent>(organizationThresholdTemplateData, organizationPageViewsExceededEvent));
        break;
      // The trial and paid expiry notices each use a different template-data class, although each
      // is built the same way from the app config.
      case TRIAL_SUBSCRIPTION_IS_CLOSE_TO_EXPIRE:
        TrialSubscriptionCloseToExpireEvent trialSubscriptionCloseToExpireEvent = (TrialSubscriptionCloseToExpireEvent) applicationEvent;
        SiteTemplate siteTemplate = new SiteTemplate( recipientService);
        handlers.add(new TemplateEmailRenderer<TrialSubscriptionCloseToExpireEvent>(siteTemplate, trialSubscriptionCloseToExpireEvent));
        break;
      case TRIAL_SUBSCRIPTION_EXPIRES_IN_ONE_DAY:
        TrialSubscriptionExpiresInOneDayEvent trialSubscriptionExpiresInOneDayEvent = (TrialSubscriptionExpiresInOneDayEvent) applicationEvent;
        SubscriptionEmailContent subscriptionEmailContent = new SubscriptionEmailContent(recipientService);
        handlers.add(new TemplateEmailRenderer<TrialSubscriptionExpiresInOneDayEvent>(subscriptionEmailContent, trialSubscriptionExpiresInOneDayEvent));
        break;
      case TRIAL_SUBSCRIPTION_EXPIRED:
        TrialSubscriptionExpiredEvent trialSubscriptionExpiredEvent = (TrialSubscriptionExpiredEvent) applicationEvent;
        SubscriptionWithLogoTemplateData subscriptionWithLogoTemplateData = new SubscriptionWithLogoTemplateData(recipientService);
        handlers.add(new TemplateEmailRenderer<TrialSubscriptionExpiredEvent>(subscriptionWithLogoTemplateData, trialSubscriptionExpiredEvent));
        break;
      case PAID_SUBSCRIPTION_IS_CLOSE_TO_EXPIRE:
        PaidSubscriptionExpiringEvent paidSubscriptionExpiringEvent = (PaidSubscriptionExpiringEvent) applicationEvent;
        UserSubscriptionModelProvider userSubscriptionModelProvider = new UserSubscriptionModelProvider(recipientService);
        handlers.add(new TemplateEmailRenderer<PaidSubscriptionExpiringEvent>(userSubscriptionModelProvider, paidSubscriptionExpiringEvent));
        break;
      case PAID_SUBSCRIPTION_EXPIRES_IN_ONE_DAY:
        PaidSubscriptionExpiresInOneDayEvent paidSubscriptionExpiresInOneDayEvent = (PaidSubscriptionExpiresInOneDayEvent) applicationEvent;
        ProductTemplate productTemplate = new ProductTemplate(recipientService);
        handlers.add(new TemplateEmailRenderer<PaidSubscriptionExpiresInOneDayEvent>(productTemplate, paidSubscriptionExpiresInOneDayEvent));
        break;
      case PAID_SUBSCRIPTION_EXPIRED:
        PaidSubscriptionExpiredEvent paidSubscriptionExpiredEvent = (PaidSubscriptionExpiredEvent) applicationEvent;
        OrganizationTemplate organizationTemplate = new OrganizationTemplate(recipientService);
        handlers.add(new TemplateEmailRenderer<PaidSubscriptionExpiredEvent>(organizationTemplate, paidSubscriptionExpiredEvent));
        break;
      // The three threshold levels map to three separate event classes and template-data classes;
      // which level applies is decided by the event type alone, not by any value read here.
      case SUBSCRIPTION_THRESHOLD_ONE_EXCEEDED:
        SubscriptionThresholdOneExceededEvent subscriptionThresholdOneExceededEvent = (SubscriptionThresholdOneExceededEvent) applicationEvent;
        SubscriptionPayloadBuilder subscriptionPayloadBuilder = new SubscriptionPayloadBuilder(recipientService);
        handlers.add(new TemplateEmailRenderer<SubscriptionThresholdOneExceededEvent>(subscriptionPayloadBuilder, subscriptionThresholdOneExceededEvent));
        break;
      case SUBSCRIPTION_THRESHOLD_TWO_EXCEEDED:
        SubscriptionThresholdTwoExceededEvent subscriptionThresholdTwoExceededEvent = (SubscriptionThresholdTwoExceededEvent) applicationEvent;
        SubscriptionTemplate subscriptionTemplate = new SubscriptionTemplate(recipientService);
        handlers.add(new TemplateEmailRenderer<SubscriptionThresholdTwoExceededEvent>(subscriptionTemplate, subscriptionThresholdTwoExceededEvent));
        break;
      case SUBSCRIPTION_THRESHOLD_THREE_EXCEEDED:
        SubscriptionThresholdThreeExceededEvent subscriptionThresholdThreeExceededEvent = (SubscriptionThresholdThreeExceededEvent) applicationEvent;
        SubscriptionPageParams subscriptionPageParams = new SubscriptionPageParams(recipientService);
        handlers.add(new TemplateEmailRenderer<SubscriptionThresholdThreeExceededEvent>(subscriptionPageParams, subscriptionThresholdThreeExceededEvent));
        break;
      case SUBSCRIPTION_UPDATE:
        SubscriptionUpdateEvent subscriptionUpdateEvent = (SubscriptionUpdateEvent) applicationEvent;
        LicenseTemplate licenseTemplate = new LicenseTemplate(recipientService);
        handlers.add(new TemplateEmailRenderer<SubscriptionUpdateEvent>(licenseTemplate, subscriptionUpdateEvent));
        break;
      case SUBSCRIPTION_FIVE_DAYS_PASSED:
        SubscriptionFiveDaysPassedEvent subscriptionFiveDaysPassedEvent = (SubscriptionFiveDaysPassedEvent) applicationEvent;
        UserSubscriptionParams userSubscriptionParams = new UserSubscriptionParams(recipientService);
        handlers.add(new TemplateEmailRenderer<SubscriptionFiveDaysPassedEvent>(userSubscriptionParams, subscriptionFiveDaysPassedEvent));
        break;
      // FOLLOW_UP is also the type that switches the sender address and display name in
      // buildEmails to the support constants.
      case FOLLOW_UP:
        FollowUpEvent followUpEvent = (FollowUpEvent) applicationEvent;
        OrganizationModelProvider organizationModelProvider = new OrganizationModelProvider(recipientService);
        handlers.add(new TemplateEmailRenderer<FollowUpEvent>(organizationModelProvider, followUpEvent));
        break;
      case INVALID_WEBHOOK_EVENT:
        InvalidWebhookEvent invalidWebhookEvent = (InvalidWebhookEvent) applicationEvent;
        WebHookModelProvider webHookModelProvider = new WebHookModelProvider(recipientService);
        handlers.add(new TemplateEmailRenderer<InvalidWebhookEvent>(webHookModelProvider, invalidWebhookEvent));
        break;
      // This case and the ones after it pass the link builder along with the app config, so the
      // token manager and user repository inside the link builder reach their renderers.
      case PAGE_RATINGS_EVENT:
        PageRatingsEvent pageRatingsEvent = (PageRatingsEvent)applicationEvent;
        RatingsParams ratingsParams = new RatingsParams(recipientService, builder);
        handlers.add (new TemplateEmailRenderer<PageRatingsEvent> (ratingsParams, pageRatingsEvent ));
        break;
      case CONTACT_TECHNICAL_SUPPORT_EVENT: 
        ContactTechnicalSupportEvent contactTechnicalSupportEvent = (ContactTechnicalSupportEvent)applicationEvent;
        SupportModelProvider supportModelProvider = new SupportModelProvider(recipientService, builder);
        handlers.add (new TemplateEmailRenderer<ContactTechnicalSupportEvent> (supportModelProvider, contactTechnicalSupportEvent  ));
        break;  
      case ONE_MONTH_BEFORE_PERMANENT_DELETION_EVENT:
        OneMonthBeforePermanentDeletionEvent oneMonthBeforePermanentDeletionEvent = (OneMonthBeforePermanentDeletionEvent)applicationEvent;
        SubscriptionModelProvider subscriptionModelProvider = new SubscriptionModelProvider (recipientService, builder);
        handlers.add (new TemplateEmailRenderer<OneMonthBeforePermanentDeletionEvent> (subscriptionModelProvider, oneMonthBeforePermanentDeletionEvent ));
        break;
      // The one-week notice is cast to PermanentDeletionNoticeEvent, whose class name does not
      // follow its type name, so the event published for this type must be of that class.
      case ONE_WEEK_BEFORE_PERMANENT_DELETION_EVENT:
        PermanentDeletionNoticeEvent permanentDeletionNoticeEvent = (PermanentDeletionNoticeEvent) applicationEvent;
        SubscriptionTemplateData subscriptionTemplateData = new SubscriptionTemplateData (recipientService, builder);
        handlers.add (new TemplateEmailRenderer<PermanentDeletionNoticeEvent> (subscriptionTemplateData, permanentDeletionNoticeEvent ));
        break;
      case AI_THREADS_EVENT: 
        AiThreadsEvent aiThreadsEvent = (AiThreadsEvent) applicationEvent;
        AiThreadsTemplate aiThreadsTemplate = new AiThreadsTemplate (recipientService, builder);
        handlers.add (new TemplateEmailRenderer<AiThreadsEvent> (aiThreadsTemplate, aiThreadsEvent));
        break;
    }

    // Holds zero, one or two renderers, and buildEmails treats each of them the same way.
    return handlers;
  }
}
