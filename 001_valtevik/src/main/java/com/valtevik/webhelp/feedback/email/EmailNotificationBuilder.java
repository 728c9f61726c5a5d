/*
 * Turns one Notification into the list of Mail objects to send for it. The sender address and
 * display name come from the notification's type, and the sender is the same for every mail
 * produced. createMailBuilders switches on that type, casts the notification to its concrete event
 * class and wraps it, with one or more template providers, in EventMailBuilder objects.
 * buildEmails then gives each builder the template location, asks it for its recipients and
 * renders one mail per recipient with that recipient's user id. The injected repository and
 * services feed model builders that are created fresh on every call.
 */
package com.valtevik.webhelp.feedback.email;

import com.valtevik.webhelp.feedback.token.TokenEncodingException;
import com.valtevik.webhelp.feedback.token.TokenService;
import com.valtevik.webhelp.feedback.mail.template.CommentTemplateProvider;
import com.valtevik.webhelp.feedback.mail.template.SiteTemplateProvider;
import com.valtevik.webhelp.feedback.mail.template.PlatformPageViewsExceededMail;
import com.valtevik.webhelp.feedback.mail.template.MessageApprovedMail;
import com.valtevik.webhelp.feedback.mail.template.SiteMailContext;
import com.valtevik.webhelp.feedback.mail.template.MessageResolvedMail;
import com.valtevik.webhelp.feedback.mail.template.CommonTemplateModelBuilder;
import com.valtevik.webhelp.feedback.mail.template.TrialExpiresTomorrowMail;
import com.valtevik.webhelp.feedback.mail.template.OrganizationRoleChangedMail;
import com.valtevik.webhelp.feedback.mail.template.SiteDeletedMail;
import com.valtevik.webhelp.feedback.mail.template.PaidExpiresTomorrowMail;
import com.valtevik.webhelp.feedback.mail.template.CommentModelBuilder;
import com.valtevik.webhelp.feedback.mail.template.UserRegisteredMail;
import com.valtevik.webhelp.feedback.mail.template.OrganizationInvitationMail;
import com.valtevik.webhelp.feedback.mail.template.SiteNotificationParams;
import com.valtevik.webhelp.feedback.mail.template.CommentModerationParams;
import com.valtevik.webhelp.feedback.mail.template.PageRatingsParams;
import com.valtevik.webhelp.feedback.mail.template.ProjectParams;
import com.valtevik.webhelp.feedback.mail.template.MemberCommentParams;
import com.valtevik.webhelp.feedback.mail.template.VersionCommentParams;
import com.valtevik.webhelp.feedback.mail.template.ReplyCommentParams;
import com.valtevik.webhelp.feedback.mail.template.ReplyApprovedMail;
import com.valtevik.webhelp.feedback.mail.template.ApprovedMessageAddedMail;
import com.valtevik.webhelp.feedback.mail.template.VersionEditedMail;
import com.valtevik.webhelp.feedback.mail.template.InvalidWebhookEventMail;
import com.valtevik.webhelp.feedback.mail.template.EventMailBuilder;
import com.valtevik.webhelp.feedback.mail.template.FollowUpMail;
import com.valtevik.webhelp.feedback.mail.template.ApprovedReplyAddedMail;
import com.valtevik.webhelp.feedback.mail.template.ThresholdOneExceededMail;
import com.valtevik.webhelp.feedback.mail.template.MessageRestoredMail;
import com.valtevik.webhelp.feedback.mail.template.CommentReplyTemplateProvider;
import com.valtevik.webhelp.feedback.mail.template.MessageTrashedMail;
import com.valtevik.webhelp.feedback.mail.template.MemberResolvedParams;
import com.valtevik.webhelp.feedback.mail.template.MessageReopenedMail;
import com.valtevik.webhelp.feedback.mail.template.VersionAddedMail;
import com.valtevik.webhelp.feedback.mail.template.BaseTemplateModelBuilder;
import com.valtevik.webhelp.feedback.mail.template.CommentsAppUserRegisteredMail;
import com.valtevik.webhelp.feedback.mail.template.UserAlreadyRegisteredMail;
import com.valtevik.webhelp.feedback.mail.template.UserResetPasswordMail;
import com.valtevik.webhelp.feedback.mail.template.OrganizationParams;
import com.valtevik.webhelp.feedback.mail.template.SiteTransferTemplateProvider;
import com.valtevik.webhelp.feedback.mail.template.ThresholdTemplateProvider;
import com.valtevik.webhelp.feedback.mail.template.TrialExpiringMail;
import com.valtevik.webhelp.feedback.mail.template.UserTemplateProvider;
import com.valtevik.webhelp.feedback.mail.template.PaidExpiringMail;
import com.valtevik.webhelp.feedback.mail.template.PaidExpiredMail;
import com.valtevik.webhelp.feedback.mail.template.ThresholdTwoExceededMail;
import com.valtevik.webhelp.feedback.mail.template.ThresholdThreeExceededMail;
import com.valtevik.webhelp.feedback.mail.template.SubscriptionUpdateMail;
import com.valtevik.webhelp.feedback.mail.template.SubscriptionParams;
import com.valtevik.webhelp.feedback.mail.template.TechnicalSupportContactMail;
import com.valtevik.webhelp.feedback.mail.template.OneMonthBeforeDeletionMail;
import com.valtevik.webhelp.feedback.mail.template.OrganizationTemplateProvider;
import com.valtevik.webhelp.feedback.events.VersionAddedEvent;
import com.valtevik.webhelp.feedback.events.UserRegisteredEvent;
import com.valtevik.webhelp.feedback.storage.FeedbackRepository;
import com.valtevik.webhelp.feedback.storage.Recipient;
import com.valtevik.webhelp.feedback.storage.SiteInfo;
import com.valtevik.webhelp.feedback.events.MessageAddedEvent;
import com.valtevik.webhelp.feedback.events.ReplyAddedEvent;
import com.valtevik.webhelp.feedback.events.TrialSubscriptionCloseToExpireEvent;
import com.valtevik.webhelp.feedback.events.CommentReplyEvent;
import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.PaidSubscriptionExpiresInOneDayEvent;
import com.valtevik.webhelp.feedback.events.ReplyAddedApprovedEvent;
import com.valtevik.webhelp.feedback.events.CommentMessage;
import com.valtevik.webhelp.feedback.events.SubscriptionThresholdTwoExceededEvent;
import com.valtevik.webhelp.feedback.events.SubscriptionThresholdOneExceededEvent;
import com.valtevik.webhelp.feedback.events.MessageRestoredEvent;
import com.valtevik.webhelp.feedback.events.ReplyApprovedEvent;
import com.valtevik.webhelp.feedback.events.TrialSubscriptionExpiresInOneDayEvent;
import com.valtevik.webhelp.feedback.events.MessageAddedApprovedEvent;
import com.valtevik.webhelp.feedback.events.SubscriptionThresholdThreeExceededEvent;
import com.valtevik.webhelp.feedback.events.Notification;
import com.valtevik.webhelp.feedback.events.OrganizationUserInvitationEvent;
import com.valtevik.webhelp.feedback.events.MessageApprovedEvent;
import com.valtevik.webhelp.feedback.events.SiteDeletedEvent;
import com.valtevik.webhelp.feedback.events.SiteEditedEvent;
import com.valtevik.webhelp.feedback.events.OneMonthBeforePermanentDeletionEvent;
import com.valtevik.webhelp.feedback.events.EditedApprovedEvent;
import com.valtevik.webhelp.feedback.events.MessageTrashedEvent;
import com.valtevik.webhelp.feedback.events.CommentData;
import com.valtevik.webhelp.feedback.events.MessageReopenedEvent;
import com.valtevik.webhelp.feedback.events.ProjectInfo;
import com.valtevik.webhelp.feedback.events.VersionEditedEvent;
import com.valtevik.webhelp.feedback.events.AlreadyRegisteredNotification;
import com.valtevik.webhelp.feedback.events.ResetPasswordNotification;
import com.valtevik.webhelp.feedback.events.ProductInfo;
import com.valtevik.webhelp.feedback.events.OrganizationRoleNotification;
import com.valtevik.webhelp.feedback.events.SiteEvent;
import com.valtevik.webhelp.feedback.events.SiteTransferEvent;
import com.valtevik.webhelp.feedback.events.PlatformPageViewsExceededEvent;
import com.valtevik.webhelp.feedback.events.OrganizationPageViewsExceededEvent;
import com.valtevik.webhelp.feedback.events.TrialSubscriptionExpiredEvent;
import com.valtevik.webhelp.feedback.events.PaidSubscriptionCloseToExpireEvent;
import com.valtevik.webhelp.feedback.events.PaidSubscriptionExpiredEvent;
import com.valtevik.webhelp.feedback.events.SubscriptionUpdateEvent;
import com.valtevik.webhelp.feedback.events.Subscription;
import com.valtevik.webhelp.feedback.events.FollowUpEvent;
import com.valtevik.webhelp.feedback.events.InvalidWebhookEvent;
import com.valtevik.webhelp.feedback.events.PageRatingsEvent;
import com.valtevik.webhelp.feedback.events.ContactTechnicalSupportEvent;
import com.valtevik.webhelp.feedback.events.OneWeekBeforeDeletionEvent;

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
 * Builds all emails related to an event (the notification).
 */
@Component
public class EmailNotificationBuilder {

	/**
	 * Shared by all instances; used only by buildEmails for an info line per call and a debug dump
	 * of each builder's recipients.
	 */
	private static final Logger logger = LoggerFactory.getLogger(EmailNotificationBuilder.class);

	/**
	 * Replaces the configured sender address, but only for FOLLOW_UP notifications; every other
	 * type uses senderEmail.
	 */
	private static final String SUPPORT_EMAIL = "support@helpdesk.example";
	/**
	 * Display name set only on FOLLOW_UP mails; every other type gets a null from-name.
	 */
	private static final String FEEDBACK_TEAM_NAME = "Support Team";
		
	/**
	 * The email address used to send notifications to users.
	 */
	@Value("${feedback.email.sender}")
	private String senderEmail;

	/**
	 * Location of the email templates
	 */
	@Value("classpath:/email-templates")
	private String emailTemplatesLocation;
	
	/**
	 * Passed into CommonTemplateModelBuilder and, as a second argument, into most comment, site
	 * and version providers; the builders receive this instance, so all providers of one call use
	 * the same object.
	 */
	@Autowired
	private FeedbackRepository emailSettings;
	
	/**
	 * Reaches the mail code only through the CommonTemplateModelBuilder built in
	 * createMailBuilders; no provider receives it directly.
	 */
	@Autowired
	private TokenService organizationService;

	/**
	 * Given to CommonTemplateModelBuilder, to each BaseTemplateModelBuilder for the account mails,
	 * and directly to the organization, role, subscription, follow-up and deletion providers.
	 */
	@Autowired
	private SiteInfo userRepository;

	/**
	 * Constructs the emails for the given notification. Returns the mails to
	 * send.
	 * 
	 * @param notification The base notification for which to create the emails.
	 * @return The emails Can return more than 1 email if more than one user has
	 *         email notifications for events enabled.
	 */
	public List<Mail> buildEmails(Notification notification) throws IOException, TemplateException, TokenEncodingException {
		// USER_ROLE_CHANGED_BANNED skips this log line, and since it has no case in
		// createMailBuilders it also yields an empty list, so such a notification passes through
		// without any visible trace at info level.
		if (notification.getType() != EventType.USER_ROLE_CHANGED_BANNED) {
			logger.info("Building emails. ");
		}

		// Stays empty when the type has no case in the switch or when every builder reports no
		// recipients; callers get an empty list, not null.
		List<Mail> mails = new ArrayList<>();
		// Resolved once before the loop, so all mails for this notification, across all builders,
		// share one from-address and one from-name.
		String fromEmail = resolveSender(notification);
		String fromName = resolveSenderName(notification);
		
		// The list order decides the mail order: for MESSAGE_RESOLVED, all mails of the first
		// provider come before those of the second.
		List<EventMailBuilder<? extends Notification>> emailBuilders = createMailBuilders(notification);
		for (EventMailBuilder<? extends Notification> emailBuilder : emailBuilders) {
		  // Every builder receives the location before this loop asks it for recipients, subject
		  // or text.
		  emailBuilder.setTemplatesLocation(emailTemplatesLocation);

		  // A Set, so a builder yields at most one mail per distinct Recipient as that class
		  // defines equality; an empty set adds nothing for this builder.
		  Set<Recipient> users = emailBuilder.getRecipients();
		  
		  logger.debug("Users to send: '{}'", users);
          
		  // Any IOException, TemplateException or TokenEncodingException from rendering leaves the
		  // method at once, so mails already built for earlier recipients or builders are
		  // discarded with the unreturned list.
		  for (Recipient recipient : users) {
            String to = recipient.getEmail();
            // Passed to both render calls, so plain and HTML text may differ per recipient even
            // though subject and reply-to come from the builder alone.
            Integer userId = recipient.getUserId();
            
			// Subject and reply-to are requested again for each recipient rather than once per
			// builder; fromName is null here for every type except FOLLOW_UP.
			Mail mail = new Mail.MailBuilder(fromEmail, to, emailBuilder.getSubject())
					.withPlainText(emailBuilder.buildPlainText(userId))
					.withHtmlText(emailBuilder.buildHtmlText(userId))
					.withFromName(fromName)
					.withReplyTo(emailBuilder.getReplyTo())
					.build();
			// One entry per recipient per builder: a MESSAGE_RESOLVED event whose two providers
			// report 3 and 2 recipients yields 5 mails.
			mails.add(mail);
		  }
		}

		return mails;
	}

	/**
	 * Returns the sender of the email.
	 * 
	 * @param notification The event notification.
	 * 
	 * @return The sender.
	 */
	private String resolveSender(Notification notification) {
		// Starts from the value of the feedback.email.sender property; for example MESSAGE_ADDED
		// keeps it, while FOLLOW_UP switches to the support constant.
		String sender = senderEmail;
		// Only FOLLOW_UP is checked; resolveSenderName makes the same test, so both values change
		// together.
		if (notification.getType() == EventType.FOLLOW_UP) {
			sender = SUPPORT_EMAIL;
		}

		return sender;
	}

	/**
	 * Returns the name of the sender of the email or null.
	 * 
	 * @param notification The event notification.
	 * 
	 * @return The sender name.
	 */
	private String resolveSenderName(Notification notification) {
		// Null is the default for every type but one; the Mail builder receives it as is through
		// withFromName.
		String senderName = null;
		if (notification.getType() == EventType.FOLLOW_UP) {
			senderName = FEEDBACK_TEAM_NAME;
		}

		return senderName;
	}

	/**
	 * Creates the builders that will produces the emails.
	 * 
	 * @param notification The event notification.
	 * @return The mail builders.
	 */
	@SuppressWarnings("unchecked")
	private List<EventMailBuilder<? extends Notification>> createMailBuilders(Notification notification) {
		// A null type reaches the enum switch below, which throws NullPointerException.
		EventType eventType = notification.getType();

		// Created per call from the three injected collaborators; the comment, site and version
		// context objects below all wrap this same instance, and several late providers receive it
		// directly too.
		CommonTemplateModelBuilder commonModelBuilder = new CommonTemplateModelBuilder(
				organizationService, userRepository, emailSettings);
		
		// Shared by every comment event case (added, approved, reply, edited, trashed, rejected,
		// restored, resolved, reopened).
		CommentModelBuilder commentModelBuilder = new CommentModelBuilder(commonModelBuilder);

		// Used by the two site cases; SITE_EDITED pairs it with emailSettings, SITE_DELETED does
		// not.
		SiteMailContext siteMailContext = new SiteMailContext(commonModelBuilder);

		// Used by the three version cases, each also given emailSettings.
		VersionCommentParams versionCommentParams = new VersionCommentParams(commonModelBuilder);

		List<EventMailBuilder<? extends Notification>> result = new ArrayList<EventMailBuilder<? extends Notification>>();
		
		// Each case casts the notification to the class that matches its type; a notification
		// whose runtime class differs throws ClassCastException. Types with no case, including
		// USER_ROLE_CHANGED_BANNED, leave the list empty.
		switch (eventType) {
		// Comment cases from here through MESSAGE_REOPENED each build one provider from
		// commentModelBuilder plus emailSettings and wrap it with the cast event.
		case MESSAGE_ADDED: {
			MessageAddedEvent event = (MessageAddedEvent) notification;

			CommentTemplateProvider provider = new CommentTemplateProvider(commentModelBuilder, 
					emailSettings);
			result.add(new EventMailBuilder<MessageAddedEvent>(provider, event));
			break;
		}
		case MESSAGE_ADDED_APPROVED: {
			MessageAddedApprovedEvent event = (MessageAddedApprovedEvent) notification;
			
			ApprovedMessageAddedMail provider = new ApprovedMessageAddedMail(commentModelBuilder, emailSettings);
			result.add(new EventMailBuilder<MessageAddedApprovedEvent>(provider, event));			
			break;
		}
		case MESSAGE_APPROVED: {
			MessageApprovedEvent event = (MessageApprovedEvent) notification;
			
			MessageApprovedMail provider = new MessageApprovedMail(commentModelBuilder, emailSettings);
			result.add(new EventMailBuilder<MessageApprovedEvent>(provider, event));					
			break;
		}
		case REPLY_ADDED: {
			ReplyAddedEvent event = (ReplyAddedEvent) notification;

			ReplyCommentParams provider = new ReplyCommentParams(commentModelBuilder, emailSettings);
			result.add(new EventMailBuilder<ReplyAddedEvent>(provider, event));
			break;
		}
		case REPLY_ADDED_APPROVED: {
			ReplyAddedApprovedEvent event = (ReplyAddedApprovedEvent) notification;
			
			ApprovedReplyAddedMail provider = new ApprovedReplyAddedMail(commentModelBuilder, emailSettings);
			result.add(new EventMailBuilder<ReplyAddedApprovedEvent>(provider, event));				
			break;
		}
		case REPLY_APPROVED: {
			ReplyApprovedEvent event = (ReplyApprovedEvent) notification;
			
			ReplyApprovedMail provider = new ReplyApprovedMail(commentModelBuilder, emailSettings);
			result.add(new EventMailBuilder<ReplyApprovedEvent>(provider, event));					
			break;
		}
		case MESSAGE_EDITED: {
			// MESSAGE_EDITED expects a CommentReplyEvent, not a class named after the edit.
			CommentReplyEvent event = (CommentReplyEvent) notification;
			
			CommentReplyTemplateProvider provider = new CommentReplyTemplateProvider(commentModelBuilder, emailSettings);
			result.add(new EventMailBuilder<CommentReplyEvent>(provider, event));			
			break;
		}		
		case MESSAGE_EDITED_APPROVED: {
			EditedApprovedEvent event = (EditedApprovedEvent) notification;
			
			MemberCommentParams provider = new MemberCommentParams(commentModelBuilder, emailSettings);
			result.add(new EventMailBuilder<EditedApprovedEvent>(provider, event));					
			break;
		}
		case MESSAGE_MOVED_TO_TRASH: {
			MessageTrashedEvent event = (MessageTrashedEvent) notification;
			
			MessageTrashedMail provider = new MessageTrashedMail(commentModelBuilder, emailSettings);
			result.add(new EventMailBuilder<MessageTrashedEvent>(provider, event));						
			break;
		}
		case MESSAGE_REJECTED: {
			// MESSAGE_REJECTED expects a CommentData notification.
			CommentData event = (CommentData) notification;

			CommentModerationParams provider = new CommentModerationParams(commentModelBuilder, emailSettings);
			result.add(new EventMailBuilder<CommentData>(provider, event));
			break;
		}
		case MESSAGE_RESTORED: {
			MessageRestoredEvent event = (MessageRestoredEvent) notification;
			
			MessageRestoredMail provider = new MessageRestoredMail(commentModelBuilder, emailSettings);
			result.add(new EventMailBuilder<MessageRestoredEvent>(provider, event));
			break;
		}
		// The only case that adds two builders, both wrapping the same CommentMessage, so one
		// resolve event can produce two separate mail sets with their own recipients.
		case MESSAGE_RESOLVED: {
			CommentMessage event = (CommentMessage) notification;
			
			MessageResolvedMail provider = new MessageResolvedMail(commentModelBuilder, emailSettings);
			result.add(new EventMailBuilder<CommentMessage>(provider, event));

			// Added second, so its mails follow those of MessageResolvedMail in the returned list.
			MemberResolvedParams providerMember = new MemberResolvedParams(commentModelBuilder, emailSettings);
			result.add(new EventMailBuilder<CommentMessage>(providerMember, event));
			break;
		}
		case MESSAGE_REOPENED: {
			MessageReopenedEvent event = (MessageReopenedEvent) notification;
			
			MessageReopenedMail provider = new MessageReopenedMail(commentModelBuilder, emailSettings);
			result.add(new EventMailBuilder<MessageReopenedEvent>(provider, event));
			break;
		}
		// Site cases wrap siteMailContext, which itself wraps the shared common builder.
		case SITE_EDITED: {
			SiteEditedEvent event = (SiteEditedEvent) notification;
			SiteNotificationParams provider = new SiteNotificationParams(siteMailContext, emailSettings);
			result.add(new EventMailBuilder<SiteEditedEvent>(provider, event));			
			break;
		}
		case SITE_DELETED: {
			SiteDeletedEvent event = (SiteDeletedEvent) notification;

			// Built without emailSettings, unlike the SITE_EDITED provider above.
			SiteDeletedMail deletedSiteProvider = new SiteDeletedMail(siteMailContext);
			result.add(new EventMailBuilder<SiteDeletedEvent>(deletedSiteProvider, event));			
			break;
		}
		// Version cases wrap versionCommentParams and also receive emailSettings.
		case VERSION_ADDED: {
			VersionAddedEvent event = (VersionAddedEvent) notification;

			VersionAddedMail versionAddedProvider = new VersionAddedMail(versionCommentParams, emailSettings);
			result.add(new EventMailBuilder<VersionAddedEvent>(versionAddedProvider, event));
			break;
		}
		case VERSION_DELETED: {
			// VERSION_DELETED expects a ProjectInfo notification.
			ProjectInfo event = (ProjectInfo) notification;

			ProjectParams projectParams = new ProjectParams(versionCommentParams, emailSettings);
			result.add(new EventMailBuilder<ProjectInfo>(projectParams, event));
			break;
		}
		case VERSION_EDITED: {
			VersionEditedEvent event = (VersionEditedEvent) notification;

			VersionEditedMail versionEditedMail = new VersionEditedMail(versionCommentParams, emailSettings);
			result.add(new EventMailBuilder<VersionEditedEvent>(versionEditedMail, event));
			break;
		}
		// Account cases build their own BaseTemplateModelBuilder from userRepository only, so they
		// do not use the common builder or the TokenService.
		case USER_REGISTERED: {
			UserRegisteredEvent event = (UserRegisteredEvent) notification;

			UserRegisteredMail userRegisteredMail = new UserRegisteredMail(
                    new BaseTemplateModelBuilder(userRepository));
			result.add(new EventMailBuilder<UserRegisteredEvent>(userRegisteredMail, event));
			break;
		}
		case USER_REGISTERED_FROM_COMMENTS_APP: {
			// Same event class as USER_REGISTERED; only the provider differs, so the type, not the
			// class, picks the template.
			UserRegisteredEvent event = (UserRegisteredEvent) notification;

			CommentsAppUserRegisteredMail userRegisteredMail = new CommentsAppUserRegisteredMail(
					new BaseTemplateModelBuilder(userRepository));
			result.add(new EventMailBuilder<UserRegisteredEvent>(userRegisteredMail, event));
			break;
		}
		case USER_ALREADY_REGISTERED: {
			AlreadyRegisteredNotification event = (AlreadyRegisteredNotification) notification;

			UserAlreadyRegisteredMail provider = new UserAlreadyRegisteredMail(
					new BaseTemplateModelBuilder(userRepository));
			result.add(new EventMailBuilder<AlreadyRegisteredNotification>(provider, event));
			break;
		}
		case USER_RESET_PASSWORD: {
			ResetPasswordNotification event = (ResetPasswordNotification) notification;

			UserResetPasswordMail provider = new UserResetPasswordMail(
					new BaseTemplateModelBuilder(userRepository));
			result.add(new EventMailBuilder<ResetPasswordNotification>(provider, event));
			break;
		}
		// Organization cases from here hand userRepository straight to the provider, with no model
		// builder in between.
		case USER_RECOVER_ORGANIZATIONS_IDS: {
			ProductInfo event = (ProductInfo) notification;
			
			OrganizationParams provider = new OrganizationParams(userRepository);
			result.add(new EventMailBuilder<ProductInfo>(provider, event));
			break;
		}
		case ORGANIZATION_USER_INVITATION: {
			OrganizationUserInvitationEvent event = (OrganizationUserInvitationEvent) notification;

			OrganizationInvitationMail provider = new OrganizationInvitationMail(userRepository);
			result.add(new EventMailBuilder<OrganizationUserInvitationEvent>(provider, event));
			break;
		}
		case ORGANIZATION_USER_ROLE_CHANGED: {
			OrganizationRoleNotification event = (OrganizationRoleNotification) notification;

			OrganizationRoleChangedMail provider = new OrganizationRoleChangedMail(userRepository);
			result.add(new EventMailBuilder<OrganizationRoleNotification>(provider, event));
			break;
		}

		// Four role types fall through to one case and share one provider; the banned role type is
		// not listed and produces no mail.
		case USER_ROLE_CHANGED_ADMIN:
		case USER_ROLE_CHANGED_MODERATOR:
		case USER_ROLE_CHANGED_TRUSTED:
		case USER_ROLE_CHANGED_USER: {
			SiteEvent event = (SiteEvent) notification;
			
			SiteTemplateProvider provider = new SiteTemplateProvider(userRepository);
			result.add(new EventMailBuilder<SiteEvent>(provider, event));
			break;
		}

		// Like the account cases, this gets a fresh BaseTemplateModelBuilder rather than the
		// common builder.
		case SITE_TRANSFER_OWNERSHIP: {
			SiteTransferEvent event = (SiteTransferEvent) notification;

			SiteTransferTemplateProvider provider = new SiteTransferTemplateProvider(
                    new BaseTemplateModelBuilder(userRepository));
			result.add(new EventMailBuilder<SiteTransferEvent>(provider, event));
			break;
		}

		// Page-view, subscription and follow-up cases from here pass only userRepository to their
		// provider.
		case PLATFORM_PAGE_VIEWS_EXCEEDED: {
			PlatformPageViewsExceededEvent event = (PlatformPageViewsExceededEvent) notification;

			PlatformPageViewsExceededMail provider = new PlatformPageViewsExceededMail(userRepository);
			result.add(new EventMailBuilder<PlatformPageViewsExceededEvent>(provider, event));
			break;
		}

		case ORGANIZATION_PAGE_VIEWS_EXCEEDED: {
			OrganizationPageViewsExceededEvent event = (OrganizationPageViewsExceededEvent) notification;

			ThresholdTemplateProvider provider = new ThresholdTemplateProvider(userRepository);
			result.add(new EventMailBuilder<OrganizationPageViewsExceededEvent>(provider, event));
			break;
		}

		// Trial lifecycle: close to expiry, one day left and expired each map to a separate event
		// class and provider.
		case TRIAL_SUBSCRIPTION_IS_CLOSE_TO_EXPIRE: {
			TrialSubscriptionCloseToExpireEvent event = (TrialSubscriptionCloseToExpireEvent) notification;

			TrialExpiringMail provider = new TrialExpiringMail(userRepository);
            result.add(new EventMailBuilder<TrialSubscriptionCloseToExpireEvent>(provider, event));
			break;
		}
		case TRIAL_SUBSCRIPTION_EXPIRES_IN_ONE_DAY: {
			TrialSubscriptionExpiresInOneDayEvent event = (TrialSubscriptionExpiresInOneDayEvent) notification;
			
			TrialExpiresTomorrowMail provider = new TrialExpiresTomorrowMail(userRepository);
            result.add(new EventMailBuilder<TrialSubscriptionExpiresInOneDayEvent>(provider, event));
			break;
		}
		case TRIAL_SUBSCRIPTION_EXPIRED: {
			TrialSubscriptionExpiredEvent event = (TrialSubscriptionExpiredEvent) notification;
			
			UserTemplateProvider provider = new UserTemplateProvider(userRepository);
            result.add(new EventMailBuilder<TrialSubscriptionExpiredEvent>(provider, event));
			break;
		}

		// Paid lifecycle mirrors the trial cases with its own three event classes and providers.
		case PAID_SUBSCRIPTION_IS_CLOSE_TO_EXPIRE: {
			PaidSubscriptionCloseToExpireEvent event = (PaidSubscriptionCloseToExpireEvent) notification;
			
			PaidExpiringMail provider = new PaidExpiringMail(userRepository);
            result.add(new EventMailBuilder<PaidSubscriptionCloseToExpireEvent>(provider, event));
			break;
		}
		case PAID_SUBSCRIPTION_EXPIRES_IN_ONE_DAY: {
			PaidSubscriptionExpiresInOneDayEvent event = (PaidSubscriptionExpiresInOneDayEvent) notification;
			
			PaidExpiresTomorrowMail provider = new PaidExpiresTomorrowMail(userRepository);
            result.add(new EventMailBuilder<PaidSubscriptionExpiresInOneDayEvent>(provider, event));
			break;
		}
		case PAID_SUBSCRIPTION_EXPIRED: {
			PaidSubscriptionExpiredEvent event = (PaidSubscriptionExpiredEvent) notification;
			
			PaidExpiredMail provider = new PaidExpiredMail(userRepository);
            result.add(new EventMailBuilder<PaidSubscriptionExpiredEvent>(provider, event));
			break;
		}

		// Three threshold levels, each with its own event class and provider.
		case SUBSCRIPTION_THRESHOLD_ONE_EXCEEDED: {
			SubscriptionThresholdOneExceededEvent event = (SubscriptionThresholdOneExceededEvent) notification;
			
			ThresholdOneExceededMail provider = new ThresholdOneExceededMail(userRepository);
            result.add(new EventMailBuilder<SubscriptionThresholdOneExceededEvent>(provider, event));
			break;
		}
		
		case SUBSCRIPTION_THRESHOLD_TWO_EXCEEDED: {
			SubscriptionThresholdTwoExceededEvent event = (SubscriptionThresholdTwoExceededEvent) notification;
			
			ThresholdTwoExceededMail provider = new ThresholdTwoExceededMail(userRepository);
            result.add(new EventMailBuilder<SubscriptionThresholdTwoExceededEvent>(provider, event));
			break;
		}
		
		case SUBSCRIPTION_THRESHOLD_THREE_EXCEEDED: {
			SubscriptionThresholdThreeExceededEvent event = (SubscriptionThresholdThreeExceededEvent) notification;
			
			ThresholdThreeExceededMail provider = new ThresholdThreeExceededMail(userRepository);
            result.add(new EventMailBuilder<SubscriptionThresholdThreeExceededEvent>(provider, event));
			break;
		}

		case SUBSCRIPTION_UPDATE: {
			SubscriptionUpdateEvent event = (SubscriptionUpdateEvent) notification;
			
			SubscriptionUpdateMail provider = new SubscriptionUpdateMail(userRepository);
			result.add(new EventMailBuilder<SubscriptionUpdateEvent>(provider, event));
            break;
		}

		case SUBSCRIPTION_FIVE_DAYS_PASSED: {
			// SUBSCRIPTION_FIVE_DAYS_PASSED expects a Subscription notification.
			Subscription event = (Subscription) notification;
			
			SubscriptionParams provider = new SubscriptionParams(userRepository);
			result.add(new EventMailBuilder<Subscription>(provider, event));
			break;
		}
		
		// The only case whose mails also get the support sender address and team name from
		// resolveSender and resolveSenderName.
		case FOLLOW_UP: {
			FollowUpEvent event = (FollowUpEvent) notification;
			
			FollowUpMail provider = new FollowUpMail(userRepository);
			result.add(new EventMailBuilder<FollowUpEvent>(provider, event));
			break;
		}
		
		case INVALID_WEBHOOK_EVENT: {
			InvalidWebhookEvent event = (InvalidWebhookEvent) notification;
			
			InvalidWebhookEventMail provider = new InvalidWebhookEventMail(userRepository);
			result.add(new EventMailBuilder<InvalidWebhookEvent>(provider, event));
			break;
		}
		
		// From here the providers take both userRepository and the shared common builder.
		case PAGE_RATINGS_EVENT: {
			PageRatingsEvent event = (PageRatingsEvent) notification;
			
			PageRatingsParams provider = new PageRatingsParams(userRepository, commonModelBuilder);
			result.add(new EventMailBuilder<PageRatingsEvent>(provider, event));
			break;
		}

		case CONTACT_TECHNICAL_SUPPORT_EVENT: {
			ContactTechnicalSupportEvent event = (ContactTechnicalSupportEvent) notification;
			
			TechnicalSupportContactMail  provider = new TechnicalSupportContactMail(userRepository, commonModelBuilder);
			result.add(new EventMailBuilder<ContactTechnicalSupportEvent>(provider, event));
			break;
		}


		// One-month and one-week deletion notices use different event classes and different
		// providers.
		case ONE_MONTH_BEFORE_PERMANENT_DELETION_EVENT: {
			OneMonthBeforePermanentDeletionEvent event = 
					(OneMonthBeforePermanentDeletionEvent) notification;
			
			OneMonthBeforeDeletionMail  provider = 
					new OneMonthBeforeDeletionMail(userRepository, commonModelBuilder);
			result.add(new EventMailBuilder<OneMonthBeforePermanentDeletionEvent>(provider, event));
			break;
		}

		case ONE_WEEK_BEFORE_PERMANENT_DELETION_EVENT: {
			OneWeekBeforeDeletionEvent event = 
					(OneWeekBeforeDeletionEvent) notification;
			
			OrganizationTemplateProvider  provider = 
					new OrganizationTemplateProvider(userRepository, commonModelBuilder);
			result.add(new EventMailBuilder<OneWeekBeforeDeletionEvent>(provider, event));
			break;
		}

		}

		// Holds one builder for most types, two for MESSAGE_RESOLVED and none for types without a
		// case.
		return result;
	}
}
