/*
 * Turns a CommentEvent into a notification object. handle finds the acting user and that user's
 * role on the comment's site. The nested EventTypeResolver then maps the source event type to a
 * notification EventType, using that role, the site's moderation setting, the comment state and
 * whether the comment replies to another one. handle then calls one factory method per EventType.
 * Every factory converts comment text from markdown, formats the creation date in the system
 * default zone and builds links through EventUrlBuilder; the reply factories also load the comment
 * being answered. If conversion fails or the type is unmatched, handle returns null.
 */
package com.valtevik.webhelp.feedback.notification;

import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.constants.SiteCommentsModeration;
import com.valtevik.webhelp.feedback.comment.CommentAccessService;
import com.valtevik.webhelp.feedback.events.CommentData;
import com.valtevik.webhelp.feedback.events.CommentFeedbackEvent;
import com.valtevik.webhelp.feedback.events.CommentMessage;
import com.valtevik.webhelp.feedback.events.CommentReplyEvent;
import com.valtevik.webhelp.feedback.events.EditedApprovedEvent;
import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.events.EventUrlBuilder;
import com.valtevik.webhelp.feedback.events.MarkdownConversionException;
import com.valtevik.webhelp.feedback.events.MarkdownConverter;
import com.valtevik.webhelp.feedback.events.MessageAddedApprovedEvent;
import com.valtevik.webhelp.feedback.events.MessageAddedEvent;
import com.valtevik.webhelp.feedback.events.MessageApprovedEvent;
import com.valtevik.webhelp.feedback.events.MessageReopenedEvent;
import com.valtevik.webhelp.feedback.events.MessageRestoredEvent;
import com.valtevik.webhelp.feedback.events.MessageTrashedEvent;
import com.valtevik.webhelp.feedback.events.Notification;
import com.valtevik.webhelp.feedback.events.ReplyAddedApprovedEvent;
import com.valtevik.webhelp.feedback.events.ReplyAddedEvent;
import com.valtevik.webhelp.feedback.events.ReplyApprovedEvent;
import com.valtevik.webhelp.feedback.events.SourceEventType;
import com.valtevik.webhelp.feedback.event.CommentEvent;
import com.valtevik.webhelp.feedback.util.DateUtils;
import com.valtevik.webhelp.feedback.site.SiteRole;
import com.valtevik.webhelp.feedback.site.SiteService;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;
import com.valtevik.webhelp.feedback.user.UserAvatar;
import com.valtevik.webhelp.feedback.user.UserDTOConverter;

import java.time.ZoneOffset;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Converts the specific comment events to the comment notification events.
 */
@Component
public class CommentEventHandler implements EventHandler<CommentEvent> {

  /**
   * Logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(CommentEventHandler.class);

  /**
   * Supplies the acting user, whose name, email and organization id are written into every
   * notification.
   */
  @Autowired
  private CurrentUserProviderImpl userService;

  /**
   * Gives the acting user's role on the site, which decides whether added or edited comments count
   * as already approved.
   */
  @Autowired
  private SiteService siteService;

  /**
   * Used only by the three reply factories, to load the comment a reply points to.
   */
  @Autowired
  private CommentAccessService commentService;

  /**
   * Builds the avatar URL and color. Some factories pass the comment author, others the acting
   * user.
   */
  @Autowired
  private UserDTOConverter userDtoConverter;

  /**
   * Converts comment text from markdown. Every factory calls it, and its
   * MarkdownConversionException is caught in handle.
   */
  @Autowired
  private MarkdownConverter textFormatter;

  @Override
  public Notification handle(CommentEvent event) {
    // The comment must be linked to a page, version and site, since every step below follows that
    // chain.
    Comment comment = event.getComment();

    // The current user is read once here and passed to each factory. It need not be the comment's
    // author, for example when a moderator approves someone else's comment.
    User user = userService.getCurrentUser();
    // The role is looked up for the site that owns the comment's page, not for any site named in
    // the event.
    SiteRole role = siteService.getUserRole(user, comment.getPage().getVersion().getSite().getSiteId());

    // A new resolver is built per call because it holds this call's role and comment.
    EventType eventType = new EventTypeResolver(role, comment).resolve(event.getType());

    // Stays null unless a case below completes without a conversion error.
    CommentFeedbackEvent feedbackEvent = null;
    // A conversion failure in any factory ends the whole dispatch, so no partial notification is
    // ever returned.
    try {
      switch (eventType) {
        case MESSAGE_ADDED:
          feedbackEvent = createMessageAddedEvent(event, user);
          break;
        case MESSAGE_ADDED_APPROVED:
          feedbackEvent = createMessageAddedApprovedEvent(event, user);
          break;
        case MESSAGE_APPROVED:
          feedbackEvent = createMessageApprovedEvent(event, user);
          break;
        case REPLY_ADDED:
          feedbackEvent = createReplyAddedEvent(event, user);
          break;
        case REPLY_ADDED_APPROVED:
          feedbackEvent = createReplyAddedApprovedEvent(event, user);
          break;
        case REPLY_APPROVED:
          feedbackEvent = createReplyApprovedEvent(event, user);
          break;
        case MESSAGE_EDITED:
          feedbackEvent = createEditedEvent(event, user);
          break;
        case MESSAGE_EDITED_APPROVED:
          feedbackEvent = createEditedApprovedEvent(event, user);
          break;
        case MESSAGE_MOVED_TO_TRASH:
          feedbackEvent = createMovedToTrashEvent(event, user);
          break;
        case MESSAGE_REJECTED:
          feedbackEvent = createRejectedEvent(event, user);
          break;
        case MESSAGE_RESTORED:
          feedbackEvent = createRestoredEvent(event, user);
          break;
        case MESSAGE_RESOLVED:
          feedbackEvent = createResolvedEvent(event, user);
          break;
        case MESSAGE_REOPENED:
          feedbackEvent = createReopenedEvent(event, user);
          break;
        // The resolver returns only the thirteen types handled above, so this branch just logs and
        // keeps the result null for any other value.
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

    // Callers must accept null, which means no notification for this event.
    return feedbackEvent;
  }

  /**
   * Builds the reopened notification. Its actor fields come from the acting user, while its author
   * name and avatar come from the comment's author. Unlike the resolved, rejected and trashed
   * factories, it passes no author email.
   */
  private CommentFeedbackEvent createReopenedEvent(CommentEvent event, User user) throws MarkdownConversionException {
    SourceEventType source = event.getType();
    String webhelpUrl = event.getUrl();
    Comment comment = event.getComment();
    
    Site site = comment.getPage().getVersion().getSite();
    
    UserAvatar userAvatar = userDtoConverter.getAvatar(comment.getUser());
    
    // The creation date goes from the stored value to LocalDateTime in the JVM default zone, then
    // to text. The same comment can therefore show a different time on a server running in another
    // zone.
    CommentFeedbackEvent feedbackEvent = new MessageReopenedEvent(
        source,
        user.getName(),
        user.getEmail(),
        user.getOrganization().getOrganizationId(), 
        comment.getPage().getTitle(),
        EventUrlBuilder.buildCommentUrl(comment),
        site.getName(),
        textFormatter.convert(comment.getText()),
        comment.getUser().getName(),
        userAvatar.getUrl(),
        userAvatar.getColor(),
        webhelpUrl,
        comment.getPage().getVersion().getVersion(),
        DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
        site.getSiteId(),
        EventUrlBuilder.buildSiteUrl(site.getSiteId(), webhelpUrl, user.getOrganization().getOrganizationId())
        );
    return feedbackEvent;
  }
  
  /**
   * Builds a plain CommentMessage for the resolved case. It carries the same fields as the
   * reopened case plus the author's email, placed just before the site URL.
   */
  private CommentFeedbackEvent createResolvedEvent(CommentEvent event, User user) throws MarkdownConversionException {
    SourceEventType source = event.getType();
    String webhelpUrl = event.getUrl();
    Comment comment = event.getComment();
    
    Site site = comment.getPage().getVersion().getSite();
    
    UserAvatar userAvatar = userDtoConverter.getAvatar(comment.getUser());
    
    CommentFeedbackEvent feedbackEvent = new CommentMessage(
        source,
        user.getName(),
        user.getEmail(),
        user.getOrganization().getOrganizationId(), 
        comment.getPage().getTitle(),
        EventUrlBuilder.buildCommentUrl(comment),
        site.getName(),
        textFormatter.convert(comment.getText()),
        comment.getUser().getName(),
        userAvatar.getUrl(),
        userAvatar.getColor(),
        webhelpUrl,
        comment.getPage().getVersion().getVersion(),
        DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
        site.getSiteId(),
        comment.getUser().getEmail(),
        EventUrlBuilder.buildSiteUrl(site.getSiteId(), webhelpUrl, user.getOrganization().getOrganizationId())
        );
    return feedbackEvent;
  }
  
  /**
   * Builds the restored notification. It is the only factory that also passes comment.getState(),
   * so the receiver learns the state the comment holds after the restore.
   */
  private CommentFeedbackEvent createRestoredEvent(CommentEvent event, User user) throws MarkdownConversionException {
    SourceEventType source = event.getType();
    String webhelpUrl = event.getUrl();
    Comment comment = event.getComment();
    
    Site site = comment.getPage().getVersion().getSite();
    
    UserAvatar userAvatar = userDtoConverter.getAvatar(comment.getUser());
    
    CommentFeedbackEvent feedbackEvent = new MessageRestoredEvent(
        source,
        user.getName(),
        user.getEmail(),
        user.getOrganization().getOrganizationId(), 
        comment.getPage().getTitle(),
        EventUrlBuilder.buildCommentUrl(comment),
        site.getName(),
        textFormatter.convert(comment.getText()),
        comment.getState(),
        comment.getUser().getName(),
        userAvatar.getUrl(),
        userAvatar.getColor(),
        webhelpUrl,
        comment.getPage().getVersion().getVersion(),
        DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
        site.getSiteId(),
        comment.getUser().getEmail(),
        EventUrlBuilder.buildSiteUrl(site.getSiteId(), webhelpUrl, user.getOrganization().getOrganizationId())
        );
    return feedbackEvent;
  }

  /**
   * Builds a CommentData for rejection. Its argument list matches the resolved and trashed
   * factories, with the author's avatar and email and the site URL.
   */
  private CommentFeedbackEvent createRejectedEvent(CommentEvent event, User user) throws MarkdownConversionException {
    SourceEventType source = event.getType();
    String webhelpUrl = event.getUrl();
    Comment comment = event.getComment();
    
    Site site = comment.getPage().getVersion().getSite();
    
    UserAvatar userAvatar = userDtoConverter.getAvatar(comment.getUser());
    
    CommentFeedbackEvent feedbackEvent = new CommentData(
        source,
        user.getName(),
        user.getEmail(),
        user.getOrganization().getOrganizationId(), 
        comment.getPage().getTitle(),
        EventUrlBuilder.buildCommentUrl(comment),
        site.getName(),
        textFormatter.convert(comment.getText()),
        comment.getUser().getName(),
        userAvatar.getUrl(),
        userAvatar.getColor(),
        webhelpUrl,
        comment.getPage().getVersion().getVersion(),
        DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
        site.getSiteId(),
        comment.getUser().getEmail(),
        EventUrlBuilder.buildSiteUrl(site.getSiteId(), webhelpUrl, user.getOrganization().getOrganizationId())
        );
    return feedbackEvent;
  }

  /**
   * Deletion maps here through the resolver, so the notification describes a comment moved to
   * trash rather than one removed for good.
   */
  private CommentFeedbackEvent createMovedToTrashEvent(CommentEvent event, User user) throws MarkdownConversionException {
    SourceEventType source = event.getType();
    String webhelpUrl = event.getUrl();
    Comment comment = event.getComment();
    
    Site site = comment.getPage().getVersion().getSite();
    
    UserAvatar userAvatar = userDtoConverter.getAvatar(comment.getUser());
    
    CommentFeedbackEvent feedbackEvent = new MessageTrashedEvent(
        source,
        user.getName(),
        user.getEmail(),
        user.getOrganization().getOrganizationId(), 
        comment.getPage().getTitle(),
        EventUrlBuilder.buildCommentUrl(comment),
        site.getName(),
        textFormatter.convert(comment.getText()),
        comment.getUser().getName(),
        userAvatar.getUrl(),
        userAvatar.getColor(),
        webhelpUrl,
        comment.getPage().getVersion().getVersion(),
        DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
        site.getSiteId(),
        comment.getUser().getEmail(),
        EventUrlBuilder.buildSiteUrl(site.getSiteId(), webhelpUrl, user.getOrganization().getOrganizationId())
        );
    return feedbackEvent;
  }

  /**
   * Builds the notification for an edit that needs no approval. The arguments follow a different
   * order from the other factories; it adds the version id and the page's relative path and passes
   * no site URL.
   */
  private CommentFeedbackEvent createEditedApprovedEvent(CommentEvent event, User user) throws MarkdownConversionException {
    SourceEventType source = event.getType();
    String webhelpUrl = event.getUrl();
    Comment comment = event.getComment();
    
    Site site = comment.getPage().getVersion().getSite();
    
    UserAvatar userAvatar = userDtoConverter.getAvatar(comment.getUser());
    
    CommentFeedbackEvent feedbackEvent = new EditedApprovedEvent(
        source,
        user.getName(),
        user.getEmail(),
        user.getOrganization().getOrganizationId(), 
        comment.getPage().getTitle(),
        comment.getPage().getVersion().getVersion(),
        DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
        comment.getUser().getName(),
        comment.getUser().getEmail(),
        userAvatar.getUrl(),
        userAvatar.getColor(),
        webhelpUrl,
        EventUrlBuilder.buildCommentUrl(comment),
        textFormatter.convert(comment.getText()),
        site.getName(),
        site.getSiteId(),
        comment.getPage().getVersion().getVersionId(),
        comment.getPage().getRelPath()
        );
    return feedbackEvent;
  }

  /**
   * Builds the notification for an edit that still awaits approval. The avatar is taken from the
   * acting user rather than the comment author, as in the other factories for content awaiting
   * approval.
   */
  private CommentFeedbackEvent createEditedEvent(CommentEvent event, User user) throws MarkdownConversionException {
    SourceEventType source = event.getType();
    String webhelpUrl = event.getUrl();
    Comment comment = event.getComment();
    
    Site site = comment.getPage().getVersion().getSite();
    
    // Passing the acting user here, and not comment.getUser(), is what makes the avatar the
    // editor's.
    UserAvatar userAvatar = userDtoConverter.getAvatar(user);
    
    CommentFeedbackEvent feedbackEvent = new CommentReplyEvent(
        source,
        user.getName(),
        userAvatar.getUrl(),
        userAvatar.getColor(),
        user.getEmail(),
        user.getOrganization().getOrganizationId(), 
        comment.getPage().getTitle(),
        comment.getPage().getVersion().getVersion(),
        DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
        EventUrlBuilder.buildSiteUrl(site.getSiteId(), webhelpUrl, user.getOrganization().getOrganizationId()),
        webhelpUrl,
        EventUrlBuilder.buildCommentUrl(comment),
        textFormatter.convert(comment.getText()),
        site.getName(),
        site.getSiteId()
        );
    return feedbackEvent;
  }

  /**
   * Builds the reply-approved notification, which describes both the reply and the comment it
   * answers.
   */
  private CommentFeedbackEvent createReplyApprovedEvent(CommentEvent event, User user) throws MarkdownConversionException {
    SourceEventType source = event.getType();
    String webhelpUrl = event.getUrl();
    Comment comment = event.getComment();
    // The resolver picks REPLY_APPROVED only when getReferedComment() is non-null, so a reference
    // always exists here. The referenced comment itself is loaded through the access service.
    Comment referedComment = commentService.getComment(comment.getReferedComment());
    
    Site site = comment.getPage().getVersion().getSite();
    
    // Two avatars are built: the reply author's and the author of the referenced comment.
    UserAvatar userAvatar = userDtoConverter.getAvatar(comment.getUser());
    UserAvatar referedUserAvatar = userDtoConverter.getAvatar(referedComment.getUser());
    
    // Both texts are converted, so a markdown failure in either the reply or the comment it
    // answers drops the whole notification. The referenced author's id is passed along with the
    // site URL.
    CommentFeedbackEvent feedbackEvent = new ReplyApprovedEvent(
        source,
        user.getName(),
        user.getEmail(),
        user.getOrganization().getOrganizationId(), 
        comment.getPage().getTitle(),
        comment.getPage().getVersion().getVersion(),
        DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
        comment.getUser().getName(),
        userAvatar.getUrl(),
        userAvatar.getColor(),
        webhelpUrl,
        EventUrlBuilder.buildCommentUrl(comment),
        textFormatter.convert(comment.getText()),
        site.getName(),
        site.getSiteId(),
        comment.getPage().getVersion().getVersionId(),
        comment.getPage().getRelPath(),
        referedComment.getUser().getName(),
        referedUserAvatar.getUrl(),
        referedUserAvatar.getColor(),
        DateUtils.formatDateTime(DateUtils.toLocalDateTime(referedComment.getCreationDate(), ZoneOffset.systemDefault())),
        textFormatter.convert(referedComment.getText()),
        referedComment.getUser().getId(),
        EventUrlBuilder.buildSiteUrl(site.getSiteId(), webhelpUrl, user.getOrganization().getOrganizationId())
        );
    return feedbackEvent;
  }

  /**
   * Builds the notification for a reply posted without needing approval. It carries the same reply
   * and referenced-comment fields as the reply-approved case, but ends with the event's visibility
   * flag instead of a site URL.
   */
  private CommentFeedbackEvent createReplyAddedApprovedEvent(CommentEvent event, User user) throws MarkdownConversionException {
    SourceEventType source = event.getType();
    String webhelpUrl = event.getUrl();
    Comment comment = event.getComment();
    // Relies on the same guarantee as the reply-approved case: the resolver returns
    // REPLY_ADDED_APPROVED only when the reply reference is set.
    Comment referedComment = commentService.getComment(comment.getReferedComment());
    
    Site site = comment.getPage().getVersion().getSite();
    
    UserAvatar userAvatar = userDtoConverter.getAvatar(comment.getUser());
    UserAvatar referedUserAvatar = userDtoConverter.getAvatar(referedComment.getUser());
    
    CommentFeedbackEvent feedbackEvent = new ReplyAddedApprovedEvent(
        source,
        user.getName(),
        user.getEmail(),
        user.getOrganization().getOrganizationId(), 
        comment.getPage().getTitle(),
        comment.getPage().getVersion().getVersion(),
        DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
        comment.getUser().getName(),
        userAvatar.getUrl(),
        userAvatar.getColor(),
        webhelpUrl,
        EventUrlBuilder.buildCommentUrl(comment),
        textFormatter.convert(comment.getText()),
        site.getName(),
        site.getSiteId(),
        comment.getPage().getVersion().getVersionId(),
        comment.getPage().getRelPath(),
        referedComment.getUser().getName(),
        referedUserAvatar.getUrl(),
        referedUserAvatar.getColor(),
        DateUtils.formatDateTime(DateUtils.toLocalDateTime(referedComment.getCreationDate(), ZoneOffset.systemDefault())),
        textFormatter.convert(referedComment.getText()),
        referedComment.getUser().getId(),
        event.isVisible()
        );
    return feedbackEvent;
  }

  /**
   * Builds the notification for a reply that awaits approval. The first avatar belongs to the
   * acting user, and the second to the author of the comment being answered.
   */
  private CommentFeedbackEvent createReplyAddedEvent(CommentEvent event, User user) throws MarkdownConversionException {
    SourceEventType source = event.getType();
    String webhelpUrl = event.getUrl();
    Comment comment = event.getComment();
    // The referenced comment is loaded even though the reply itself is not approved yet, so its
    // author, date and text can be shown.
    Comment referedComment = commentService.getComment(comment.getReferedComment());
    
    Site site = comment.getPage().getVersion().getSite();
    
    UserAvatar userAvatar = userDtoConverter.getAvatar(user);
    UserAvatar referedUserAvatar = userDtoConverter.getAvatar(referedComment.getUser());
    
    CommentFeedbackEvent feedbackEvent = new ReplyAddedEvent(
        source,
        user.getName(),
        userAvatar.getUrl(),
        userAvatar.getColor(),
        user.getEmail(),
        user.getOrganization().getOrganizationId(), 
        comment.getPage().getTitle(),
        comment.getPage().getVersion().getVersion(),
        DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
        EventUrlBuilder.buildSiteUrl(site.getSiteId(), webhelpUrl, user.getOrganization().getOrganizationId()),
        webhelpUrl,
        EventUrlBuilder.buildCommentUrl(comment),
        textFormatter.convert(comment.getText()),
        site.getName(),
        site.getSiteId(),
        referedComment.getUser().getName(),
        referedUserAvatar.getUrl(),
        referedUserAvatar.getColor(),
        DateUtils.formatDateTime(DateUtils.toLocalDateTime(referedComment.getCreationDate(), ZoneOffset.systemDefault())),
        textFormatter.convert(referedComment.getText())
        );
    return feedbackEvent;
  }

  /**
   * Builds the approval notification for a top-level comment. The avatar shown is the author's,
   * while the actor fields name the user who approved it.
   */
  private CommentFeedbackEvent createMessageApprovedEvent(CommentEvent event, User user) throws MarkdownConversionException {
    SourceEventType source = event.getType();
    String webhelpUrl = event.getUrl();
    Comment comment = event.getComment();
    
    Site site = comment.getPage().getVersion().getSite();
    
    UserAvatar userAvatar = userDtoConverter.getAvatar(comment.getUser());
    
    CommentFeedbackEvent feedbackEvent = new MessageApprovedEvent(
        source,
        user.getName(),
        user.getEmail(),
        user.getOrganization().getOrganizationId(), 
        comment.getPage().getTitle(),
        comment.getPage().getVersion().getVersion(),
        DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
        comment.getUser().getName(),
        userAvatar.getUrl(),
        userAvatar.getColor(),
        webhelpUrl,
        EventUrlBuilder.buildCommentUrl(comment),
        textFormatter.convert(comment.getText()),
        site.getName(),
        site.getSiteId(),
        comment.getPage().getVersion().getVersionId(),
        comment.getPage().getRelPath(),
        EventUrlBuilder.buildSiteUrl(site.getSiteId(), webhelpUrl, user.getOrganization().getOrganizationId())
        );
    return feedbackEvent;
  }

  /**
   * Builds the notification for a top-level comment posted without needing approval. It ends with
   * the event's visibility flag rather than a site URL.
   */
  private CommentFeedbackEvent createMessageAddedApprovedEvent(CommentEvent event, User user) throws MarkdownConversionException {
    SourceEventType source = event.getType();
    String webhelpUrl = event.getUrl();
    Comment comment = event.getComment();
    
    Site site = comment.getPage().getVersion().getSite();
    
    UserAvatar userAvatar = userDtoConverter.getAvatar(comment.getUser());
    
    CommentFeedbackEvent feedbackEvent = new MessageAddedApprovedEvent(
        source,
        user.getName(),
        user.getEmail(),
        user.getOrganization().getOrganizationId(), 
        comment.getPage().getTitle(),
        comment.getPage().getVersion().getVersion(),
        DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
        comment.getUser().getName(),
        userAvatar.getUrl(),
        userAvatar.getColor(),
        webhelpUrl,
        EventUrlBuilder.buildCommentUrl(comment),
        textFormatter.convert(comment.getText()),
        site.getName(),
        site.getSiteId(),
        comment.getPage().getVersion().getVersionId(),
        comment.getPage().getRelPath(),
        event.isVisible()
        );
    return feedbackEvent;
  }

  /**
   * Builds the notification for a top-level comment that awaits approval, using the acting user's
   * avatar and a site URL.
   */
  private CommentFeedbackEvent createMessageAddedEvent(CommentEvent event, User user) throws MarkdownConversionException {
    SourceEventType source = event.getType();
    String webhelpUrl = event.getUrl();
    Comment comment = event.getComment();
    
    Site site = comment.getPage().getVersion().getSite();
    
    UserAvatar userAvatar = userDtoConverter.getAvatar(user);
    
    CommentFeedbackEvent feedbackEvent = new MessageAddedEvent(
        source,
        user.getName(),
        userAvatar.getUrl(),
        userAvatar.getColor(),
        user.getEmail(),
        user.getOrganization().getOrganizationId(), 
        comment.getPage().getTitle(),
        comment.getPage().getVersion().getVersion(),
        DateUtils.formatDateTime(DateUtils.toLocalDateTime(comment.getCreationDate(), ZoneOffset.systemDefault())),
        EventUrlBuilder.buildSiteUrl(site.getSiteId(), webhelpUrl, user.getOrganization().getOrganizationId()),
        webhelpUrl,
        EventUrlBuilder.buildCommentUrl(comment),
        textFormatter.convert(comment.getText()),
        site.getName(),
        site.getSiteId()
        );
    return feedbackEvent;
  }

  /**
   * Helper class that resolves the type of the comment event.
   *
   */
  private static class EventTypeResolver {
    /**
     * User's role on site.
     */
    private SiteRole role;
    /**
     * The comment.
     */
    private Comment comment;

    /**
     * Constructor. 
     * @param role User's role on site.
     * @param comment The comment.
     */
    public EventTypeResolver(SiteRole role, Comment comment) {
      // Both values are fixed for the resolver's life and are read by every resolve helper.
      this.role = role;
      this.comment = comment;
    }

    /**
     * Resolves the type of the event.
     * @param commentEventType The specific comment event type.
     * @return The specific notification event type.
     */
    public EventType resolve(SourceEventType commentEventType) {
      // Stays null for a source type not listed below; handle then switches on that value.
      EventType resultedEventType = null;
      switch (commentEventType) {
        case COMMENT_ADDED:
          resultedEventType = resolveAddedEvent();
          break;
        case COMMENT_APPROVED:
          resultedEventType = resolveApprovedEvent();
          break;
        case COMMENT_EDITED:
          resultedEventType = resolveEditedEvent();
          break;
        case COMMENT_DELETED:
          // The last five source types map one to one, whatever the role, moderation setting or
          // reply status.
          resultedEventType = EventType.MESSAGE_MOVED_TO_TRASH;
          break;
        case COMMENT_REJECTED:
          resultedEventType = EventType.MESSAGE_REJECTED;
          break;
        case COMMENT_RESTORED:
          resultedEventType = EventType.MESSAGE_RESTORED;
          break;
        case COMMENT_RESOLVED:
          resultedEventType = EventType.MESSAGE_RESOLVED;
          break;
        case COMMENT_REOPENED:
          resultedEventType = EventType.MESSAGE_REOPENED;
          break;
        default:
          if (logger.isErrorEnabled()) {
            logger.error("No event matches for the given event source");
          }
          break;
      }
      return resultedEventType;
    }

    /**
     * Picks between the approved and awaiting-approval types, and between comment and reply. For
     * example, an untrusted user on a site with moderation "ALL", adding a comment whose state is
     * neither "approved" nor "open", gets MESSAGE_ADDED. If that comment references another
     * comment, the result becomes REPLY_ADDED.
     */
    private EventType resolveAddedEvent() {
      EventType eventType = null;
      
      // The comment's state is dereferenced here, so it must be set. An already approved or open
      // comment counts as approved even from an untrusted user.
      boolean isApprovedOrOpen = comment.getState().equals("approved") || comment.getState().equals("open");
      // Any one of the three conditions is enough. A trusted role, or a site not moderating all
      // comments, makes the addition approved whatever the state.
      if(SiteRole.isTrusted(role) || !isCommentsModerated() || isApprovedOrOpen) {
        //It is an approved comment.
        eventType = EventType.MESSAGE_ADDED_APPROVED;
        if(isReply()) {
          eventType = EventType.REPLY_ADDED_APPROVED;
        }
      } else {
        //It is a comment waiting for approval.
        eventType = EventType.MESSAGE_ADDED;
        if(isReply()) {
          eventType = EventType.REPLY_ADDED;
        }
      }
      return eventType;
    }

    /**
     * Approval ignores role and moderation; only the reply check splits the result into
     * MESSAGE_APPROVED and REPLY_APPROVED.
     */
    private EventType resolveApprovedEvent() {
      EventType eventType;
      eventType = EventType.MESSAGE_APPROVED;
      if(isReply()) {
        eventType = EventType.REPLY_APPROVED;
      }
      return eventType;
    }

    /**
     * Unlike additions, edits ignore the comment state and never produce a reply type. An
     * untrusted edit on a site moderating all comments stays MESSAGE_EDITED even if the comment
     * was approved before.
     */
    private EventType resolveEditedEvent() {
      EventType eventType;
      eventType = EventType.MESSAGE_EDITED;
      if(SiteRole.isTrusted(role) || !isCommentsModerated()) {
        //It is an approved comment.
        eventType = EventType.MESSAGE_EDITED_APPROVED;
      }
      return eventType;
    }

    private boolean isReply() {
      // A comment counts as a reply only because its reference to another comment is non-null.
      return comment.getReferedComment() != null;
    }
    
    private boolean isCommentsModerated() {
      // Read again on each call from the comment's own site, not from the site id used for the
      // role lookup.
      String commentsModeration = comment.getPage().getVersion().getSite().getCommentsModeration();
      // The match ignores case, so "ALL", "all" and "All" all count as moderated. Any other value,
      // including null, makes equalsIgnoreCase false, so the site counts as unmoderated.
      return SiteCommentsModeration.ALL.name().toLowerCase(Locale.UK).equalsIgnoreCase(commentsModeration);
    }
  }

}
