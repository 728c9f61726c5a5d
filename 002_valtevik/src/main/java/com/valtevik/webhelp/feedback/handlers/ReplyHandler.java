/*
 * Converts a core comment event into one of thirteen framework-facing comment events. convert
 * looks up the acting user (the current user, who may differ from the comment's author) and that
 * user's role on the comment's site. The nested EventTypeResolver then turns the core EventKind
 * into an EventType, using that role, the site's moderation setting, the comment's state and
 * whether the comment is a reply. A switch hands each EventType to its own private builder, which
 * gathers the page, version, site, avatar, formatted date, converted text and URLs its event
 * constructor needs. The builders keep no state between calls; if Markdown conversion fails in any
 * builder, convert returns null.
 */
package com.valtevik.webhelp.feedback.handlers;

import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.constants.SiteCommentsModeration;
import com.valtevik.webhelp.feedback.comment.CommentServiceImpl;
import com.valtevik.webhelp.feedback.events.CommentEvent;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.events.FeedbackEvent;
import com.valtevik.webhelp.feedback.events.FeedbackUrls;
import com.valtevik.webhelp.feedback.events.MarkdownConversionException;
import com.valtevik.webhelp.feedback.events.MarkdownConverter;
import com.valtevik.webhelp.feedback.events.MessageApprovedEvent;
import com.valtevik.webhelp.feedback.events.MessageAddedApprovedEvent;
import com.valtevik.webhelp.feedback.events.MessageAddedEvent;
import com.valtevik.webhelp.feedback.events.MessageEditedApprovedEvent;
import com.valtevik.webhelp.feedback.events.MessageEditedEvent;
import com.valtevik.webhelp.feedback.events.MessageMovedToTrashEvent;
import com.valtevik.webhelp.feedback.events.MessageRejectedEvent;
import com.valtevik.webhelp.feedback.events.MessageReopenedEvent;
import com.valtevik.webhelp.feedback.events.MessageResolvedEvent;
import com.valtevik.webhelp.feedback.events.MessageRestoredEvent;
import com.valtevik.webhelp.feedback.events.ReplyAddedApprovedEvent;
import com.valtevik.webhelp.feedback.events.ReplyAddedEvent;
import com.valtevik.webhelp.feedback.events.ReplyApprovedEvent;
import com.valtevik.webhelp.feedback.site.SiteRole;
import com.valtevik.webhelp.feedback.site.SiteServiceImpl;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;
import com.valtevik.webhelp.feedback.user.UserAvatar;
import com.valtevik.webhelp.feedback.user.UserDTOConverter;
import com.valtevik.webhelp.feedback.util.DateUtils;

import java.time.ZoneOffset;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose five collaborators are field-injected, so convert works only on a
 * container-managed instance; on an instance made with new, those fields stay null.
 */
@Component
public class ReplyHandler implements EventMapper<com.valtevik.webhelp.feedback.event.CommentEvent> {

	/**
	 * Static, so the nested static EventTypeResolver also uses it to report unmatched kinds.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ReplyHandler.class);

	/**
	 * Supplies the acting user. Builders put this user's name, email and organization id in the
	 * actor fields, and the comment's own user in separate author fields.
	 */
	@Autowired
	private CurrentUserProviderImpl userService;

	/**
	 * Gives the acting user's role on the comment's site, looked up by site id; the resolver's
	 * trusted checks depend on it.
	 */
	@Autowired
	private SiteServiceImpl siteRoleService;

	/**
	 * Used only by the three reply builders, to load the parent comment from the value held in
	 * getReferedComment.
	 */
	@Autowired
	private CommentServiceImpl commentService;

	/**
	 * Supplies avatar URL and color for either the acting user or a comment's author, depending on
	 * the builder.
	 */
	@Autowired
	private UserDTOConverter userDTOConverter;
	
	/**
	 * Converts comment text for the events. Its MarkdownConversionException is declared by every
	 * builder and ends up in convert's catch.
	 */
	@Autowired 
	private MarkdownConverter textFormatter;

	/**
	 * Returns null in two cases: the resolved type matches no case, or Markdown conversion fails.
	 * Callers must handle a null result.
	 */
	@Override
	public FeedbackEvent convert(com.valtevik.webhelp.feedback.event.CommentEvent coreEvent) {
		Comment comment = coreEvent.getComment();
		com.valtevik.feedback.database.entities.User author = userService.getCurrentUser();
		// The page → version → site chain must be fully populated on the comment, because it is
		// navigated here and again in every builder.
		SiteRole role = siteRoleService.getSiteRoleForUser(author, comment.getPage().getVersion().getSite().getSiteId());

		// Created per call because it captures this call's role and comment.
		EventTypeResolver eventTypeResolver = new EventTypeResolver(role, comment);
		com.valtevik.webhelp.feedback.events.EventType eventType = eventTypeResolver.toEventType(coreEvent.getType());

		// Stays null when the default branch runs or a builder throws.
		CommentEvent event = null;
		try {
			switch (eventType) {
			case MESSAGE_ADDED:
				event = buildAddedEvent(coreEvent, author);
				break;
			case MESSAGE_ADDED_APPROVED:
				event = buildAddedApprovedEvent(coreEvent, author);
				break;
			case MESSAGE_APPROVED:
				event = buildApprovedEvent(coreEvent, author);
				break;
			case REPLY_ADDED:
				event = buildReplyAddedEvent(coreEvent, author);
				break;
			case REPLY_ADDED_APPROVED:
				event = buildReplyAddedApprovedEvent(coreEvent, author);
				break;
			case REPLY_APPROVED:
				event = buildReplyApprovedEvent(coreEvent, author);
				break;
			case MESSAGE_EDITED:
				event = buildEditedEvent(coreEvent, author);
				break;
			case MESSAGE_EDITED_APPROVED:
				event = buildEditedApprovedEvent(coreEvent, author);
				break;
			case MESSAGE_MOVED_TO_TRASH:
				event = buildTrashedEvent(coreEvent, author);
				break;
			case MESSAGE_REJECTED:
				event = buildRejectedEvent(coreEvent, author);
				break;
			case MESSAGE_RESTORED:
				event = buildRestoredEvent(coreEvent, author);
				break;
			case MESSAGE_RESOLVED:
				event = buildResolvedEvent(coreEvent, author);
				break;
			case MESSAGE_REOPENED:
				event = buildReopenedEvent(coreEvent, author);
				break;
			// Reached for any EventType the resolver can produce but this switch does not list;
			// the error is logged and null is returned.
			default:
				if (logger.isErrorEnabled()) {
					logger.error("No event matches for the given event type");
				}
				break;
			}
		} catch (MarkdownConversionException e) {
			if (logger.isDebugEnabled()) {
				logger.debug(e.getMessage(), e);
			}
		}

		return event;
	}

	/**
	 * The location is the core event's URI. It fills the location field and, together with the
	 * site id and the actor's organization id, builds the site comments URL. The creation date is
	 * converted in the JVM's default zone before formatting, so the same comment yields different
	 * strings on servers in different zones. Unlike the resolved, restored, rejected and trashed
	 * builders, this one passes no comment-author email.
	 */
	private CommentEvent buildReopenedEvent(com.valtevik.webhelp.feedback.event.CommentEvent coreEvent,
			User author) throws MarkdownConversionException {
		EventKind kind = coreEvent.getType();
		String location = coreEvent.getUri();
		Comment comment = coreEvent.getComment();
		Site site = comment.getPage().getVersion().getSite();
		UserAvatar commentAuthor = userDTOConverter.getAvatar(comment.getUser());
		MessageReopenedEvent event = new MessageReopenedEvent(kind, author.getName(), author.getEmail(),
				author.getOrganization().getOrganizationId(), comment.getPage().getTitle(),
				FeedbackUrls.buildCommentUrl(comment), site.getName(), this.textFormatter.convert(comment.getText()), comment.getUser().getName(),
				commentAuthor.getUrl(), commentAuthor.getColor(), location, comment.getPage().getVersion().getVersion(),
				DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
				site.getSiteId(),
				FeedbackUrls.buildSiteCommentsUrl(site.getSiteId(), location, author.getOrganization().getOrganizationId()));
		return event;
	}

	/**
	 * Same arguments as the reopened builder, plus the comment author's email placed just before
	 * the site comments URL.
	 */
	private CommentEvent buildResolvedEvent(com.valtevik.webhelp.feedback.event.CommentEvent coreEvent,
			User author) throws MarkdownConversionException {
		EventKind kind = coreEvent.getType();
		String location = coreEvent.getUri();
		Comment comment = coreEvent.getComment();
		Site site = comment.getPage().getVersion().getSite();
		UserAvatar commentAuthor = userDTOConverter.getAvatar(comment.getUser());
		MessageResolvedEvent event = new MessageResolvedEvent(kind, author.getName(), author.getEmail(),
				author.getOrganization().getOrganizationId(), comment.getPage().getTitle(),
				FeedbackUrls.buildCommentUrl(comment), site.getName(), this.textFormatter.convert(comment.getText()), comment.getUser().getName(),
				commentAuthor.getUrl(), commentAuthor.getColor(), location, comment.getPage().getVersion().getVersion(),
				DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
				site.getSiteId(), comment.getUser().getEmail(),
				FeedbackUrls.buildSiteCommentsUrl(site.getSiteId(), location, author.getOrganization().getOrganizationId()));
		return event;
	}

	/**
	 * Like the resolved builder, but it also passes comment.getState() right after the converted
	 * text. The event therefore carries whatever state the comment has at conversion time.
	 */
	private CommentEvent buildRestoredEvent(com.valtevik.webhelp.feedback.event.CommentEvent coreEvent,
			User author) throws MarkdownConversionException {
		EventKind kind = coreEvent.getType();
		String location = coreEvent.getUri();
		Comment comment = coreEvent.getComment();
		Site site = comment.getPage().getVersion().getSite();
		UserAvatar commentAuthor = userDTOConverter.getAvatar(comment.getUser());
		MessageRestoredEvent event = new MessageRestoredEvent(kind, author.getName(), author.getEmail(),
				author.getOrganization().getOrganizationId(), comment.getPage().getTitle(),
				FeedbackUrls.buildCommentUrl(comment), site.getName(), this.textFormatter.convert(comment.getText()), comment.getState(), comment.getUser().getName(),
				commentAuthor.getUrl(), commentAuthor.getColor(), location, comment.getPage().getVersion().getVersion(),
				DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
				site.getSiteId(), comment.getUser().getEmail(),
				FeedbackUrls.buildSiteCommentsUrl(site.getSiteId(), location, author.getOrganization().getOrganizationId()));
		return event;
	}

	/**
	 * Takes exactly the same argument sequence as the resolved builder; only the event class
	 * differs.
	 */
	private CommentEvent buildRejectedEvent(com.valtevik.webhelp.feedback.event.CommentEvent coreEvent,
			User author) throws MarkdownConversionException {
		EventKind kind = coreEvent.getType();
		String location = coreEvent.getUri();
		Comment comment = coreEvent.getComment();
		Site site = comment.getPage().getVersion().getSite();
		UserAvatar commentAuthor = userDTOConverter.getAvatar(comment.getUser());
		MessageRejectedEvent event = new MessageRejectedEvent(kind, author.getName(), author.getEmail(),
				author.getOrganization().getOrganizationId(), comment.getPage().getTitle(),
				FeedbackUrls.buildCommentUrl(comment), site.getName(), this.textFormatter.convert(comment.getText()), comment.getUser().getName(),
				commentAuthor.getUrl(), commentAuthor.getColor(), location, comment.getPage().getVersion().getVersion(),
				DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
				site.getSiteId(), comment.getUser().getEmail(),
				FeedbackUrls.buildSiteCommentsUrl(site.getSiteId(), location, author.getOrganization().getOrganizationId()));
		return event;
	}

	/**
	 * Same argument sequence as the rejected builder, producing a moved-to-trash event.
	 */
	private CommentEvent buildTrashedEvent(com.valtevik.webhelp.feedback.event.CommentEvent coreEvent,
			User author) throws MarkdownConversionException {
		EventKind kind = coreEvent.getType();
		String location = coreEvent.getUri();
		Comment comment = coreEvent.getComment();
		Site site = comment.getPage().getVersion().getSite();
		UserAvatar commentAuthor = userDTOConverter.getAvatar(comment.getUser());
		MessageMovedToTrashEvent event = new MessageMovedToTrashEvent(kind, author.getName(), author.getEmail(),
				author.getOrganization().getOrganizationId(), comment.getPage().getTitle(),
				FeedbackUrls.buildCommentUrl(comment), site.getName(), this.textFormatter.convert(comment.getText()), comment.getUser().getName(),
				commentAuthor.getUrl(), commentAuthor.getColor(), location, comment.getPage().getVersion().getVersion(),
				DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
				site.getSiteId(), comment.getUser().getEmail(),
				FeedbackUrls.buildSiteCommentsUrl(site.getSiteId(), location, author.getOrganization().getOrganizationId()));
		return event;
	}

	/**
	 * The argument order differs from the moderation builders: version label and date come first,
	 * then the comment author's name, email and avatar, then the version id and relative page
	 * path. No site comments URL is passed. The avatar is that of the comment's own user, not the
	 * acting user.
	 */
	private CommentEvent buildEditedApprovedEvent(com.valtevik.webhelp.feedback.event.CommentEvent coreEvent,
			User author) throws MarkdownConversionException {
		EventKind kind = coreEvent.getType();
		String location = coreEvent.getUri();
		Comment comment = coreEvent.getComment();
		Site site = comment.getPage().getVersion().getSite();
		UserAvatar commentAuthor = userDTOConverter.getAvatar(comment.getUser());
		MessageEditedApprovedEvent event = new MessageEditedApprovedEvent(kind, author.getName(), author.getEmail(),
				author.getOrganization().getOrganizationId(), comment.getPage().getTitle(),
				comment.getPage().getVersion().getVersion(),
				DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
				comment.getUser().getName(), comment.getUser().getEmail(),
				commentAuthor.getUrl(), commentAuthor.getColor(), location,
				FeedbackUrls.buildCommentUrl(comment), textFormatter.convert(comment.getText()), site.getName(),
				site.getSiteId(), comment.getPage().getVersion().getVersionId(), comment.getPage().getRelPath());
		return event;
	}

	/**
	 * The avatar comes from the acting user rather than the comment's user, because the actor here
	 * is the editor. The site comments URL comes before the location in this constructor.
	 */
	private CommentEvent buildEditedEvent(com.valtevik.webhelp.feedback.event.CommentEvent coreEvent,
			User author) throws MarkdownConversionException {
		EventKind kind = coreEvent.getType();
		String location = coreEvent.getUri();
		Comment comment = coreEvent.getComment();
		Site site = comment.getPage().getVersion().getSite();
		UserAvatar userAvatar = userDTOConverter.getAvatar(author);
		MessageEditedEvent event = new MessageEditedEvent(kind, author.getName(), userAvatar.getUrl(),
				userAvatar.getColor(), author.getEmail(), author.getOrganization().getOrganizationId(),
				comment.getPage().getTitle(), comment.getPage().getVersion().getVersion(),
				DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
				FeedbackUrls.buildSiteCommentsUrl(site.getSiteId(), location, author.getOrganization().getOrganizationId()),
				location, FeedbackUrls.buildCommentUrl(comment), textFormatter.convert(comment.getText()), site.getName(),
				site.getSiteId());
		return event;
	}

	/**
	 * Loads the parent comment through commentService, which must return a non-null comment
	 * because its user is dereferenced. Both the reply text and the parent text are converted, so
	 * either can raise the conversion failure. Adds the parent author's id and, last, the site
	 * comments URL.
	 */
	private CommentEvent buildReplyApprovedEvent(com.valtevik.webhelp.feedback.event.CommentEvent coreEvent,
			User author) throws MarkdownConversionException {
		EventKind kind = coreEvent.getType();
		String location = coreEvent.getUri();
		Comment comment = coreEvent.getComment();
		Comment referedComment = commentService.getComment(comment.getReferedComment());
		Site site = comment.getPage().getVersion().getSite();
		UserAvatar commentAuthor = userDTOConverter.getAvatar(comment.getUser());
		UserAvatar referedCommentAuthor = userDTOConverter.getAvatar(referedComment.getUser());
		ReplyApprovedEvent event = new ReplyApprovedEvent(kind, author.getName(), author.getEmail(),
				author.getOrganization().getOrganizationId(), comment.getPage().getTitle(),
				comment.getPage().getVersion().getVersion(),
				DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
				comment.getUser().getName(), commentAuthor.getUrl(), commentAuthor.getColor(),
				location, FeedbackUrls.buildCommentUrl(comment), textFormatter.convert(comment.getText()), site.getName(), site.getSiteId(),
				comment.getPage().getVersion().getVersionId(), comment.getPage().getRelPath(),
				referedComment.getUser().getName(), referedCommentAuthor.getUrl(),
				referedCommentAuthor.getColor(),
				DateUtils.formatDateTime(DateUtils.toLocalDateTime(referedComment.getCreationDate(), ZoneOffset.systemDefault())),
				textFormatter.convert(referedComment.getText()),
				referedComment.getUser().getId(),
				FeedbackUrls.buildSiteCommentsUrl(site.getSiteId(), location, author.getOrganization().getOrganizationId()));
		return event;
	}

	/**
	 * Same sequence as the reply-approved builder up to the parent author's id, but it ends with
	 * the core event's published flag instead of a site comments URL.
	 */
	private CommentEvent buildReplyAddedApprovedEvent(com.valtevik.webhelp.feedback.event.CommentEvent coreEvent,
			User author) throws MarkdownConversionException {
		EventKind kind = coreEvent.getType();
		String location = coreEvent.getUri();
		Comment comment = coreEvent.getComment();
		Comment referedComment = commentService.getComment(comment.getReferedComment());
		Site site = comment.getPage().getVersion().getSite();
		UserAvatar commentAuthor = userDTOConverter.getAvatar(comment.getUser());
		UserAvatar referedCommentAuthor = userDTOConverter.getAvatar(referedComment.getUser());
		ReplyAddedApprovedEvent event = new ReplyAddedApprovedEvent(kind, author.getName(), author.getEmail(),
				author.getOrganization().getOrganizationId(), comment.getPage().getTitle(),
				comment.getPage().getVersion().getVersion(),
				DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
				comment.getUser().getName(), commentAuthor.getUrl(), commentAuthor.getColor(),
				location, FeedbackUrls.buildCommentUrl(comment), textFormatter.convert(comment.getText()), site.getName(), site.getSiteId(),
				comment.getPage().getVersion().getVersionId(), comment.getPage().getRelPath(),
				referedComment.getUser().getName(), referedCommentAuthor.getUrl(),
				referedCommentAuthor.getColor(),
				DateUtils.formatDateTime(DateUtils.toLocalDateTime(referedComment.getCreationDate(), ZoneOffset.systemDefault())),
				textFormatter.convert(referedComment.getText()), referedComment.getUser().getId(),
				coreEvent.isPublished());
		return event;
	}

	/**
	 * Carries the version id and relative page path, and ends with the site comments URL; the
	 * avatar is that of the comment's author.
	 */
	private CommentEvent buildApprovedEvent(com.valtevik.webhelp.feedback.event.CommentEvent coreEvent,
			User author) throws MarkdownConversionException {
		EventKind kind = coreEvent.getType();
		String location = coreEvent.getUri();
		Comment comment = coreEvent.getComment();
		Site site = comment.getPage().getVersion().getSite();
		UserAvatar commentAuthor = userDTOConverter.getAvatar(comment.getUser());
		MessageApprovedEvent event = new MessageApprovedEvent(kind, author.getName(), author.getEmail(),
				author.getOrganization().getOrganizationId(), comment.getPage().getTitle(),
				comment.getPage().getVersion().getVersion(),
				DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
				comment.getUser().getName(), commentAuthor.getUrl(), commentAuthor.getColor(),
				location, FeedbackUrls.buildCommentUrl(comment), textFormatter.convert(comment.getText()), site.getName(), site.getSiteId(),
				comment.getPage().getVersion().getVersionId(), comment.getPage().getRelPath(),
				FeedbackUrls.buildSiteCommentsUrl(site.getSiteId(), location, author.getOrganization().getOrganizationId()));
		return event;
	}

	/**
	 * Like the approved builder, but the final argument is the core event's published flag instead
	 * of the site comments URL.
	 */
	private CommentEvent buildAddedApprovedEvent(com.valtevik.webhelp.feedback.event.CommentEvent coreEvent,
			User author) throws MarkdownConversionException {
		EventKind kind = coreEvent.getType();
		String location = coreEvent.getUri();
		Comment comment = coreEvent.getComment();
		Site site = comment.getPage().getVersion().getSite();
		UserAvatar commentAuthor = userDTOConverter.getAvatar(comment.getUser());
		MessageAddedApprovedEvent event = new MessageAddedApprovedEvent(kind, author.getName(), author.getEmail(),
				author.getOrganization().getOrganizationId(), comment.getPage().getTitle(),
				comment.getPage().getVersion().getVersion(),
				DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
				comment.getUser().getName(), commentAuthor.getUrl(), commentAuthor.getColor(),
				location, FeedbackUrls.buildCommentUrl(comment), textFormatter.convert(comment.getText()), site.getName(), site.getSiteId(),
				comment.getPage().getVersion().getVersionId(), comment.getPage().getRelPath(),
				coreEvent.isPublished());
		return event;
	}

	/**
	 * Uses the acting user's avatar, since for a comment still awaiting approval the actor is the
	 * poster. Also passes the site comments URL, which the approved variants omit.
	 */
	private CommentEvent buildAddedEvent(com.valtevik.webhelp.feedback.event.CommentEvent coreEvent,
			User author) throws MarkdownConversionException {
		EventKind kind = coreEvent.getType();
		String location = coreEvent.getUri();
		Comment comment = coreEvent.getComment();
		Site site = comment.getPage().getVersion().getSite();
		UserAvatar userAvatar = userDTOConverter.getAvatar(author);
		MessageAddedEvent event = new MessageAddedEvent(kind, author.getName(), userAvatar.getUrl(), userAvatar.getColor(),
				author.getEmail(), author.getOrganization().getOrganizationId(), comment.getPage().getTitle(),
				comment.getPage().getVersion().getVersion(),
				DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
				FeedbackUrls.buildSiteCommentsUrl(site.getSiteId(), location, author.getOrganization().getOrganizationId()),
				location, FeedbackUrls.buildCommentUrl(comment), textFormatter.convert(comment.getText()),
				site.getName(), site.getSiteId());
		return event;
	}

	/**
	 * Combines the actor's avatar with the parent comment's author name, avatar, date and
	 * converted text. Unlike the approved reply builders, it passes no parent user id.
	 */
	private CommentEvent buildReplyAddedEvent(com.valtevik.webhelp.feedback.event.CommentEvent coreEvent,
			User author) throws MarkdownConversionException {
		EventKind kind = coreEvent.getType();
		String location = coreEvent.getUri();
		Comment comment = coreEvent.getComment();
		Comment referedComment = commentService.getComment(comment.getReferedComment());
		Site site = comment.getPage().getVersion().getSite();
		UserAvatar userAvatar = userDTOConverter.getAvatar(author);
		UserAvatar referedCommentAuthor = userDTOConverter.getAvatar(referedComment.getUser());
		ReplyAddedEvent event = new ReplyAddedEvent(kind, author.getName(), userAvatar.getUrl(), userAvatar.getColor(),
				author.getEmail(), author.getOrganization().getOrganizationId(), comment.getPage().getTitle(),
				comment.getPage().getVersion().getVersion(),
				DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
				FeedbackUrls.buildSiteCommentsUrl(site.getSiteId(), location, author.getOrganization().getOrganizationId()),
				location, FeedbackUrls.buildCommentUrl(comment), textFormatter.convert(comment.getText()),
				site.getName(), site.getSiteId(), referedComment.getUser().getName(),
				referedCommentAuthor.getUrl(), referedCommentAuthor.getColor(),
				DateUtils.formatDateTime(DateUtils.toLocalDateTime(referedComment.getCreationDate(), ZoneOffset.systemDefault())),
				textFormatter.convert(referedComment.getText()));
		return event;
	}

	/**
	 * Chooses the framework EventType for one comment and role. Only three kinds depend on role,
	 * moderation, state or reply status; the others map directly.
	 */
	private static class EventTypeResolver {

		private SiteRole role;

		private Comment comment;

		public EventTypeResolver(SiteRole role, Comment comment) {
			this.role = role;
			this.comment = comment;
		}

		/**
		 * Added, approved and edited kinds go to the helpers below. The five deleted, rejected,
		 * restored, resolved and reopened kinds map one to one. Any other kind logs an error and
		 * returns null.
		 */
		public com.valtevik.webhelp.feedback.events.EventType toEventType(EventKind eventType) {
			com.valtevik.webhelp.feedback.events.EventType result = null;
			switch (eventType) {
			case COMMENT_ADDED:
				result = resolveAddedType();
				break;
			case COMMENT_APPROVED:
				result = resolveApprovedType();
				break;
			case COMMENT_EDITED:
				result = resolveEditedType();
				break;
			case COMMENT_DELETED:
				result = com.valtevik.webhelp.feedback.events.EventType.MESSAGE_MOVED_TO_TRASH;
				break;
			case COMMENT_REJECTED:
				result = com.valtevik.webhelp.feedback.events.EventType.MESSAGE_REJECTED;
				break;
			case COMMENT_RESTORED:
				result = com.valtevik.webhelp.feedback.events.EventType.MESSAGE_RESTORED;
				break;
			case COMMENT_RESOLVED:
				result = com.valtevik.webhelp.feedback.events.EventType.MESSAGE_RESOLVED;
				break;
			case COMMENT_REOPENED:
				result = com.valtevik.webhelp.feedback.events.EventType.MESSAGE_REOPENED;
				break;
			default:
				if (logger.isErrorEnabled()) {
					logger.error("No event matches for the given event source");
				}
				break;
			}

			return result;
		}

		private com.valtevik.webhelp.feedback.events.EventType resolveAddedType() {
			com.valtevik.webhelp.feedback.events.EventType eventType = null;
			// Exact, case-sensitive comparison against the two state strings.
			final boolean isManuallyApprovedOrOpen = comment.getState().equals("approved")
					|| comment.getState().equals("open");

			// Only untrusted users on fully moderated sites produce comments still awaiting approval.
			if (!SiteRole.isTrusted(role) && isModerated() && !isManuallyApprovedOrOpen) {
				// Worked case: an untrusted role, site moderation "all", a state that is neither
				// "approved" nor "open", and a non-null referred comment. This line first sets
				// MESSAGE_ADDED, and the reply check then overrides it to REPLY_ADDED. Make the
				// role trusted instead, and the else branch gives REPLY_ADDED_APPROVED.
				eventType = com.valtevik.webhelp.feedback.events.EventType.MESSAGE_ADDED;
				if (isReply()) {
					eventType = com.valtevik.webhelp.feedback.events.EventType.REPLY_ADDED;
				}
			} else {
				eventType = com.valtevik.webhelp.feedback.events.EventType.MESSAGE_ADDED_APPROVED;
				if (isReply()) {
					eventType = com.valtevik.webhelp.feedback.events.EventType.REPLY_ADDED_APPROVED;
				}
			}

			return eventType;
		}

		/**
		 * Approval ignores role and moderation; only reply status splits the result.
		 */
		private com.valtevik.webhelp.feedback.events.EventType resolveApprovedType() {
			com.valtevik.webhelp.feedback.events.EventType eventType = com.valtevik.webhelp.feedback.events.EventType.MESSAGE_APPROVED;
			if (isReply()) {
				eventType = com.valtevik.webhelp.feedback.events.EventType.REPLY_APPROVED;
			}
			return eventType;
		}

		/**
		 * Edits never distinguish replies and ignore the comment's state. So an untrusted user's
		 * edit on a fully moderated site is MESSAGE_EDITED, even for a comment that was already
		 * approved.
		 */
		private com.valtevik.webhelp.feedback.events.EventType resolveEditedType() {
			com.valtevik.webhelp.feedback.events.EventType eventType = com.valtevik.webhelp.feedback.events.EventType.MESSAGE_EDITED;
			if (SiteRole.isTrusted(role) || !isModerated()) {
				eventType = com.valtevik.webhelp.feedback.events.EventType.MESSAGE_EDITED_APPROVED;
			}
			return eventType;
		}
		
		/**
		 * A comment counts as a reply exactly when it holds a referred-comment value.
		 */
		private boolean isReply() {
			return comment.getReferedComment() != null;
		}

		private boolean isModerated() {
			final String commentsModeration = comment.getPage().getVersion().getSite().getCommentsModeration();
			// The comparison ignores case, so any casing of the ALL constant's name counts as
			// moderated. Any other setting, or null, counts as not moderated.
			return SiteCommentsModeration.ALL.name().toLowerCase(Locale.UK).equalsIgnoreCase(commentsModeration);
		}

	}

}
