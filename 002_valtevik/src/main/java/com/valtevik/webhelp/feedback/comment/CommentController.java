/*
 * Serves the REST endpoints under /api/comments for reading, adding, editing, moderating, deleting
 * and restoring feedback comments, and for listing moderation activity. Mutating handlers validate
 * the request body with InputValidator, delegate the change to CommentServiceImpl and convert the
 * resulting Comment with CommentDTOConverter. Add, edit, moderate and restore also publish a
 * CommentEvent through EventHandler, but only when isInCurrentSite returns false for the comment;
 * the event carries the request URL. The batch endpoints loop over ids and call the single-item
 * handler of this same controller for each one, so every item follows the single-item path.
 */
package com.valtevik.webhelp.feedback.comment;

import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.CommentsActionsHistory;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.constants.CommentsActionsHistoryTableColumn;
import com.valtevik.webhelp.feedback.events.EventHandler;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.event.CommentEvent;
import com.valtevik.webhelp.feedback.site.SiteDTO;
import com.valtevik.webhelp.feedback.site.SiteService;
import com.valtevik.webhelp.feedback.validators.InputValidator;
import com.valtevik.webhelp.feedback.version.VersionService;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.parameters.P;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The controller for comment operations.
 */
@RestController
public class CommentController {
  /**
   * The size of the page when doing paginated search.
   */
  private static final int PAGE_SIZE = 10;
  /**
   * Collaborators come in through Spring field injection. The controller keeps no other
   * per-request state, so handlers share only these beans and the PAGE_SIZE constant.
   */
  @Autowired
  private CommentServiceImpl commentService;
  @Autowired
  private SiteService siteService;
  @Autowired
  private VersionService versionService;
  @Autowired
  private CommentDTOConverter converter;
  /**
   * The validator
   */
  @Autowired
  private InputValidator inputValidator;
  /**
   * Receives every CommentEvent that the add, edit, moderate and restore handlers build.
   */
  @Autowired
  private EventHandler eventPublisher;
  
  
  

  @PostMapping(path = "/api/comments")
  public CommentsDTO getComments(@RequestBody GetCommentsInfoDTO getCommentsInfoDTO) {
    return commentService.getComments(
        getCommentsInfoDTO.getPagePath(),
        getCommentsInfoDTO.getDeploymentIdToken(),
        getCommentsInfoDTO.getPageNr(),
        getCommentsInfoDTO.getLimit(),
        getCommentsInfoDTO.getCommentId(),
        getCommentsInfoDTO.getBlockElementId(),
        getCommentsInfoDTO.getBlockExclusionIds(),
        getCommentsInfoDTO.getCommentsFilter()
    );
  }

  /**
   * Adds a comment.
   *
   * @param addCommentInfoDTO The comment info.
   * @return the created comment.
   */
  @PreAuthorize("userNotBanned(#addInfo.deploymentToken)")
  @PostMapping(path = "/api/comments/add")
  public CommentDTO addComment(@RequestBody @P("addInfo") AddCommentInfoDTO addCommentInfoDTO,
      HttpServletRequest request) {
    // Validation comes first, before any lookup or write happens for this request.
    inputValidator.validate(addCommentInfoDTO);

    // A reply sent without a block element id takes the block element id of the comment it refers
    // to. For example, a reply to comment 7 whose block is "p3" is stored under "p3". If the
    // referred comment is not found or has no block, the id stays null.
    if (addCommentInfoDTO.getBlockElementId() == null) {
      Long referredCommentId = addCommentInfoDTO.getReferredCommentId();
      if (referredCommentId != null) {
        Comment referredComment = commentService.getComment(referredCommentId);
        if (referredComment != null) {
          String blockId = referredComment.getBlockElementId();
          if (blockId != null) {
            addCommentInfoDTO.setBlockElementId(blockId);
          }
        }
      }
    }
    // The comment returned here is the stored one, and it is what events and the response are
    // built from.
    Comment c = commentService.addComment(addCommentInfoDTO);

    // Events are published only when the service reports that the new comment is not in the
    // current site.
    if (!commentService.isInCurrentSite(c)) {
      
      // The full URL of this request becomes the address carried by every event built below.
      String configServerAddress = request.getRequestURL().toString();
      if (c.getReferedComment() != null) {
        Comment referredComment = commentService.getComment(c.getReferedComment());
        // Replying to a resolved comment reopens it. COMMENT_REOPENED is published for the parent
        // before COMMENT_ADDED is published for the reply.
        if (CommentUtils.isResolved(referredComment)) {
          Comment reopenedComment = commentService.reopenComment(referredComment);
          CommentEvent reported = new CommentEvent(EventKind.COMMENT_REOPENED, configServerAddress, reopenedComment);

          eventPublisher.handle(reported);  
        }
      } 
      
      // COMMENT_ADDED is published for the new comment whether or not it is a reply.
      CommentEvent resolved = new CommentEvent(EventKind.COMMENT_ADDED, configServerAddress, c);
      eventPublisher.handle(resolved);
    }
    
    return converter.convertToCommentDTO(c);
  }

  /**
   * Deletes a comment.
   * 
   * @param commentId The id of the comment to delete.
   * @return The deleted comment
   */
  @PreAuthorize("hasSiteRole(" +
      "#commentId,"+
      "T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).COMMENT, "+
      "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_MODERATOR)")
  @DeleteMapping(path = "/api/comments/delete/{commentId}")
  public CommentDTO deleteComment(@PathVariable("commentId") @P("commentId") Long commentId) {
   
    
    // Unlike the other mutating handlers, deletion by id publishes no event.
    Comment c = commentService.deleteCommentById(commentId);
    
    return converter.convertToCommentDTO(c);
  }
  
  /**
   * Delete comments.
   *
   * @param commentIds The ids of the comment to delete.
   * @return The deleted comments.
   */
  @PreAuthorize("hasModerationRights(#commentIds)")
  @DeleteMapping(path = "/api/comments/delete")
  public List<CommentDTO> deleteComments(@RequestBody @P("commentIds") Iterable<Long> commentIds) {
    // Results keep the order of the ids in the body. A duplicated id reaches deleteComment twice
    // and adds two entries.
    List<CommentDTO> deleted = new ArrayList<>();
    
    for (Long cid : commentIds) {
      // The call goes directly to deleteComment on this instance, one id at a time.
      deleted.add(deleteComment(cid));
    }
    
    return deleted;
  }
  
  /**
   * Edits a comment.
   *
   * @param editInfo The comment edit info.
   * @return the edited comment.
   */
  @PreAuthorize("hasModerationRightsOrCommentOwner(#editInfo.commentId)")
  @PutMapping(path = "/api/comments/edit")
  public CommentDTO editComment(@RequestBody @P("editInfo") EditCommentInfoDTO editInfo, HttpServletRequest request) {
    // Input is validated before the edit reaches the service.
    inputValidator.validate(editInfo);

    Comment comment = commentService.editComment(editInfo);
    
    // Only an edited comment that is not in the current site produces a COMMENT_EDITED event.
    if (!commentService.isInCurrentSite(comment)) {
      String configServerAddress = request.getRequestURL().toString();

      CommentEvent resolved = new CommentEvent(EventKind.COMMENT_EDITED, configServerAddress, comment);
      eventPublisher.handle(resolved);  
    }
    
    
    return converter.convertToCommentDTO(comment);
  }  
  
  /**
   * Moderate a comment.
   *
   * @param moderateInfo moderateInfo The comment moderate info.
   * 
   * @return The moderated Comment
   */
  @PreAuthorize("hasModerationRightsOrCommentOwnerDeletes(#moderateInfo.commentId, #moderateInfo.newState)")
  @PutMapping(path = "/api/comments/moderate")
  public CommentDTO moderateComment(
      @RequestBody @P("moderateInfo") ModerateCommentInfoDTO moderateInfo, 
      HttpServletRequest request) {
    
    inputValidator.validate(moderateInfo);
    
    // The state is read before moderation so it can be compared with the state that
    // moderateComment returns.
    Comment oldComment = commentService.getComment(moderateInfo.getCommentId());
    String previousState = oldComment.getState();
    
    Comment c = commentService.moderateComment(moderateInfo);
    
    String configServerAddress = request.getRequestURL().toString();
    
    // Matching states mean moderation changed nothing. The handler returns the comment without
    // publishing any event.
    if (previousState.equals(c.getState())) {
      // Already in the expected state no changes were applied.
      return converter.convertToCommentDTO(c);
    }
    
    // The site check uses the comment as loaded before moderation.
    if (!commentService.isInCurrentSite(oldComment)) {

      
      CommentEvent commentEvent = null;
      // The new state string selects the event. For example, a comment moving from "pending" to
      // "approved" gets COMMENT_APPROVED, and a move to "deleted" gets COMMENT_DELETED.
      if (c.getState().equals("reopened")) {
        commentEvent = new CommentEvent(EventKind.COMMENT_REOPENED, configServerAddress, c);
      } else if (c.getState().equals("open") || c.getState().equals("approved")) {
        
        // Both "open" and "approved" map to COMMENT_APPROVED. A COMMENT_ADDED event is also sent
        // first, built with an extra false argument.
        commentEvent = new CommentEvent(EventKind.COMMENT_APPROVED, configServerAddress, c);
        
        CommentEvent addedEvent = new CommentEvent(EventKind.COMMENT_ADDED, configServerAddress, c, false);
        eventPublisher.handle(addedEvent);
      } else if (c.getState().equals("deleted")) {
        commentEvent = new CommentEvent(EventKind.COMMENT_DELETED, configServerAddress, c);
      } else if (c.getState().equals("rejected")) {
        commentEvent = new CommentEvent(EventKind.COMMENT_REJECTED, configServerAddress, c);
      } else if (c.getState().equals("resolved")) {
        commentEvent = new CommentEvent(EventKind.COMMENT_RESOLVED, configServerAddress, c);
      }
        
      // A state outside the listed strings leaves commentEvent null, so nothing further is
      // published.
      if (commentEvent != null) {
        eventPublisher.handle(commentEvent);
      }
      
    }
    
    return converter.convertToCommentDTO(c);
  }
  
  /**
   * Restore a previously deleted comment.
   *
   * @param restoreInfo The comment restore info.
   * 
   * @return The restored Comment
   */
  @PreAuthorize("canCommentBeRestored(#restoreInfo.commentId)")
  @PutMapping(path = "/api/comments/restore")
  public CommentDTO restoreComment(@RequestBody @P("restoreInfo") RestoreCommentInfoDTO restoreInfo,
      HttpServletRequest request) {
    inputValidator.validate(restoreInfo);

    // As in moderateComment, the previous state is captured first so the handler can tell whether
    // the restore took effect.
    Comment oldComment = commentService.getComment(restoreInfo.getCommentId());
    String previousState = oldComment.getState();
    
    Comment c = commentService.restoreComment(restoreInfo);
    
    // An unchanged state means the restore did nothing. The comment is returned without an event.
    if (previousState.equals(c.getState())) {
      // Wasn't restored.
      return converter.convertToCommentDTO(c);
    }
    
    
    // COMMENT_RESTORED is published only when the comment, as loaded before the restore, is not in
    // the current site.
    if (!commentService.isInCurrentSite(oldComment)) {
      String configServerAddress = request.getRequestURL().toString();
      
      CommentEvent commentEvent = new CommentEvent(EventKind.COMMENT_RESTORED, configServerAddress, c);
      
      eventPublisher.handle(commentEvent);
    }
    
    
    
    return converter.convertToCommentDTO(c);
  }
  
  /**
   * Moderate all comments.
   *
   * @param moderateInfo moderateInfo The comment moderate info.
   * 
   * @return The moderated Comments
   */
  @PreAuthorize("hasSiteRole("
      + "#moderateInfo.siteId, "
      + "T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, "
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_MODERATOR"
      + ") and hasModerationRights(#moderateInfo.commentIds)")
  @PutMapping(path = "/api/comments/moderate/all")
  public List<CommentDTO> moderateComments(
      @RequestBody @P("moderateInfo") final ModerateMultipleCommentsDTO moderateInfo, 
      HttpServletRequest request) {
    
    // Each id is wrapped in its own ModerateCommentInfoDTO with the shared new state. Each item is
    // therefore validated again, compared with its previous state and given its own events. The
    // results follow the order of the ids.
    inputValidator.validate(moderateInfo);
    
    List<Long> commentIds = moderateInfo.getCommentIds();
    List<CommentDTO> result = new ArrayList<CommentDTO>(commentIds.size());
    for (Long commentId : commentIds) {
      result.add(moderateComment(new ModerateCommentInfoDTO(commentId, moderateInfo.getNewState()), request));
    }
    
    return result;
  }
  
  
  /**
   * Return a page of comments of a site.
   *
   * @param requestDTO The params for filtering.
   * @return a page of comments for the specified site or all sites.
   */
  @PreAuthorize("hasSiteRole(#requestDTO.siteId,"
      + "T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE,"
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_MODERATOR)")
  @PostMapping(path = "/api/comments/all")
  public Page<CommentDTO> searchComments(@RequestBody @P("requestDTO") CommentFilterOptionsRequestDTO requestDTO) {
    
    // Validation happens before the filter and pagination objects are read.
    inputValidator.validate(requestDTO);

    Page<Comment> allSelectedComments = null;
    CommentFilterDTO filterDTO = requestDTO.getFilter();
    
    List<Version> versions = null;
    // The exact text "All versions" selects every version of the site. Any other value is looked
    // up as one active version of the site, so the list then holds a single element.
    if ("All versions".equals(filterDTO.getSelectedVersion())) {
      versions = siteService.getVersionsForSite(requestDTO.getSiteId());
    } else {
      Site site = siteService.getSiteById(requestDTO.getSiteId());
      Version version = versionService.findActiveVersion(site, filterDTO.getSelectedVersion());
      versions = Arrays.asList(version);
    }
    
    PaginationDTO pageRequest = requestDTO.getPagination();
    int pageNr = pageRequest.getPage();
    // The page number and page size come from the client, not from PAGE_SIZE. Spring Data page
    // numbers start at zero.
    PageRequest page = PageRequest.of(pageNr, pageRequest.getRowsPerPage());
    
    allSelectedComments = commentService.findCommentsByVersions(
        versions,
        filterDTO.getSelectedDate(),
        filterDTO.getSelectedState(),
        filterDTO.getText(),
        filterDTO.getTextFilterOptions(),
        page
    );
    
    
    // Transform to list of DTOs
    Page<CommentWithParentDTO> resultWithExtraData = allSelectedComments.map(c -> {
      // For a reply, the parent comment is loaded with one extra lookup per row to get its
      // author's name. A top-level comment gets null instead.
      if (c.getReferedComment() != null) {
        Comment parentComment = commentService.getComment(c.getReferedComment());
        return new CommentWithParentDTO(c, parentComment.getUser().getName());
      }
      
      return new CommentWithParentDTO(c, null);
    });  
    // The page of comment-and-parent pairs is converted as a whole, which keeps the paging
    // metadata of the search result.
    Page<CommentDTO> resultsDoTs = converter.convertFromCommentAndParent(resultWithExtraData);
    
    
    return resultsDoTs;
  }
  
  /**
   * Returns the action history of all sites, PAGE_SIZE entries per page, newest first by the date
   * column. pageNr starts at zero, so pageNr 2 covers the entries at positions 20 to 29.
   */
  @GetMapping("/api/comments/activity")
  @PreAuthorize("hasModerationRightsOnSites()")
  public CommentsActivityStreamDTO getActivityStream(
      @RequestParam(name = "pageNr") Integer pageNr
  ) {
    Iterable<Site> allSites = siteService.getAllSites();    
    PageRequest page = PageRequest.of(
        pageNr, 
        PAGE_SIZE, 
        Sort.Direction.DESC, 
        CommentsActionsHistoryTableColumn.DATE.getColumnName()
    );
    // Every site returned by getAllSites is passed to a single history query.
    Page<CommentsActionsHistory> allActivities = commentService.findHistoryForSites(allSites, page);
    List<CommentActivityDTO> activityDTO = new ArrayList<>(allActivities.getContent().size());
    for (CommentsActionsHistory a : allActivities.getContent()) {
      // Each history entry triggers a separate lookup of the comment it refers to before
      // conversion.
      Comment comment = commentService.getComment(a.getCommentId());
      activityDTO.add(converter.convertToComentActivityDTO(comment, a));
    }
    
    // hasNext tells the client whether another page of activity exists.
    CommentsActivityStreamDTO activityStream = new CommentsActivityStreamDTO(
        activityDTO, allActivities.hasNext()
    );
    
    return activityStream;
  }
  
  /**
   * Works the same way as getActivityStream, but is limited to the one site named in the path and
   * guarded by the moderator role on that site.
   */
  @GetMapping("/api/comments/activity/{siteId}")
  @PreAuthorize("hasSiteRole("
      + "#siteId, "
      + "T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, "
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_MODERATOR"
      + ")")
  public CommentsActivityStreamDTO getSiteActivityStream(
      @PathVariable(name = "siteId") @P("siteId") Integer siteId,
      @RequestParam(name = "pageNr") Integer pageNr
  ) {
    Site site = siteService.getSiteById(siteId);
    PageRequest page = PageRequest.of(
        pageNr, 
        PAGE_SIZE, 
        Sort.Direction.DESC, 
        CommentsActionsHistoryTableColumn.DATE.getColumnName()
    );
    // The single site is wrapped in a list so it can use the same history query as the all-sites
    // stream.
    Page<CommentsActionsHistory> allActivities = commentService.findHistoryForSites(Arrays.asList(site), page);
    List<CommentActivityDTO> activityDTO = new ArrayList<>(allActivities.getContent().size());
    for (CommentsActionsHistory a : allActivities.getContent()) {
      Comment comment = commentService.getComment(a.getCommentId());
      activityDTO.add(converter.convertToComentActivityDTO(comment, a));
    }
    
    CommentsActivityStreamDTO activityStream = new CommentsActivityStreamDTO(
        activityDTO, allActivities.hasNext()
    );
    
    return activityStream;
  }
  

  @GetMapping("/api/comments/site")
  public SiteDTO getSiteInfo(@RequestParam("siteId") Integer siteId) {
    Site site = siteService.getSiteById(siteId);
    
    SiteDTO siteDTO = new SiteDTO();
    siteDTO.setName(site.getName());
    siteDTO.setLogo(site.getLogo());
    siteDTO.setId(site.getSiteId());
    siteDTO.setAddCommentText(site.getAddCommentText());
    siteDTO.setDisplayLink(site.getDisplayLink());
    
    return siteDTO;
  }


  /**
   * Each id is passed to restoreComment in list order, so each item gets its own validation, state
   * check and event.
   */
  @PreAuthorize("hasModerationRights(#restoreInfo.commentIds)")
  @PutMapping(path = "/api/comments/restore/all")
  public List<CommentDTO> restoreComments(
      @RequestBody @P("restoreInfo") final RestoreCommentsInfoDTO restoreInfo, 
      HttpServletRequest request) {
    
    inputValidator.validate(restoreInfo);
    
    List<Long> commentIds = restoreInfo.getCommentIds();
    List<CommentDTO> result = new ArrayList<CommentDTO>(commentIds.size());
    for (Long commentId : commentIds) {
      result.add(restoreComment(new RestoreCommentInfoDTO(commentId), request));
    }
    
    return result;
  }
  
  
}
