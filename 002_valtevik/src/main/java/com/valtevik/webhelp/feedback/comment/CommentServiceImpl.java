package com.valtevik.webhelp.feedback.comment;

import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.CommentsActionsHistory;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.SitePage;
import com.valtevik.feedback.database.entities.StatusCommentsFilter;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.constants.CommentAction;
import com.valtevik.feedback.database.entities.constants.CommentsTableColumn;
import com.valtevik.feedback.database.entities.constants.SiteCommentsModeration;
import com.valtevik.feedback.database.entities.custom.CommentsCountBySitePage;
import com.valtevik.feedback.database.entities.custom.CommentsCountByVersion;
import com.valtevik.feedback.database.entities.custom.CounterByPage;
import com.valtevik.feedback.database.repository.CommentsAppCommentSpecificationFactory;
import com.valtevik.feedback.database.repository.CommentsRepository;
import com.valtevik.feedback.database.repository.UsersRepository;
import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;
import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.BadRequestException;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.api.error.InputValidationError;
import com.valtevik.webhelp.feedback.api.error.InputValidationException;
import com.valtevik.webhelp.feedback.api.error.SessionExpiredException;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.registration.FeedbackUserPrincipal;
import com.valtevik.webhelp.feedback.site.SiteRole;
import com.valtevik.webhelp.feedback.site.SiteService;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenDecodeException;
import com.valtevik.webhelp.feedback.token.TokenService;
import com.valtevik.webhelp.feedback.user.CurrentUserProvider;
import com.valtevik.webhelp.feedback.version.SitePageService;
import com.valtevik.webhelp.feedback.version.VersionService;
import com.valtevik.webhelp.feedback.web.ClientIpResolver;
import com.valtevik.webhelp.feedback.util.LongPair;
import com.valtevik.webhelp.feedback.util.DateUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.transaction.Transactional;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Service for managing comment-related operations.
 */
@Service
public class CommentServiceImpl implements CommentService, CommentAccessService {
	private static final int MAX_BLOCK_ID_LENGTH = 512;

	private static final Logger LOGGER = LoggerFactory.getLogger(CommentServiceImpl.class);
	
	@Autowired
	private CommentsRepository commentsRepository;

	@Autowired
	private ClientIpResolver ipAddressProvider;

	@Autowired
	private CommentHistoryService commentsHistoryService;

	@Autowired
	private UsersRepository usersRepository;

	@Autowired
	private VersionService versionService;

	@Autowired
	private SiteService siteService;

	@Autowired
	private TokenService tokenDecoder;
	
	@Autowired
	private FeedbackSettings feedbackSettings;
	
	@Autowired
	private CurrentUserProvider currentUserProvider;

	@Autowired
	private DateUtils timeUtil;
	
	@Autowired
	private SitePageService sitePageService;
	
	@Autowired
	private CommentDTOConverter commentDtoConverter;
	
	@Override
  public CommentsDTO getComments(String searchText, String dt, int pageNumber, int pageSize, Long goToCommentId, String whRelPath, List<String> pagePaths, StatusCommentsFilter statusCommentsFilter) {
    try {
      User currentUser = getCurrentUser();
      
      // The dt is the deployment token; it carries the deployment id
      Integer siteId = tokenDecoder.decodeToken(dt).getInteger(TokenClaim.DEPLOYMENT_ID);
      
      // Make sure we have a filter. Default is NOT_RESOLVED.
      StatusCommentsFilter statusCommentsFilterToUse  = Optional.ofNullable(statusCommentsFilter)
          .orElse(StatusCommentsFilter.NOT_RESOLVED);
      
      // If we only open the panel (go to the start) and there are statuses that will display a given target comment as its "filter" 
      // was relaxed to show that comment even if it would normally be filtered.
      // In this case, keep the user filter only for the search results, but use all statuses for finding the selected comment.
      boolean isPanelOpening = pageNumber == 0 && canManageComment(goToCommentId, currentUser, siteId);
      boolean hasStatusToBeAutoFiltered = isPanelOpening && matchesStatusFilter(goToCommentId, statusCommentsFilterToUse, currentUser, siteId);
      StatusCommentsFilter statusFilter = hasStatusToBeAutoFiltered ? StatusCommentsFilter.ALL_AVAILABLE : statusCommentsFilterToUse;
      List<Page<Comment>> commentPages = collectPages(searchText, pageNumber, pageSize, goToCommentId, whRelPath,
          pagePaths, statusFilter, currentUser, siteId, isPanelOpening);

      // Count top-level comments for each page path
      Map<String, Long> commentsPerState = countCommentsPerState(pagePaths, searchText, dt, statusFilter);
      
      // Resulting object
      return new CommentsDTO(
          commentDtoConverter.convertToCommentDTOPages(commentPages), 
          commentsPerState,
          // Data should be relaxed in next searches
          hasStatusToBeAutoFiltered ? StatusCommentsFilter.ALL_AVAILABLE : null);
    } catch (TokenDecodeException e) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Cannot decode token.", e);
      }
      throw new BadRequestException(ApiErrorMessage.API_GENERIC_ERROR_MSG);
    }
  }

	
	   /**
	    * Collect pages of top-level comments.<br>
	    * 
	    * Only searches for target comment if we will browse through all the pages going up.<br> 
	    * If comment not found, auto-increment the page.
     *
     * @return a list of pages containing top-level comments
     */
    private List<Page<Comment>> collectPages(String searchText, int pageNumber, int pageSize, 
        Long goToCommentId, String whRelPath, List<String> pagePaths, 
        StatusCommentsFilter statusFilter, User currentUser, Integer siteId, boolean searchForTargetComment) {
      
      List<Page<Comment>> commentPages = new ArrayList<>();
      if (searchForTargetComment) {
        boolean isTargetFound = false;
        boolean isLastPage = false;
        
        int currentPage = pageNumber;
        while (!isTargetFound && !isLastPage) {
          Page<Comment> commentPage  = fetchPageForUser(
              searchText, siteId, 
              currentPage, pageSize, 
              currentUser, whRelPath, pagePaths, statusFilter);
          if(commentPage != null) {
            commentPages.add(commentPage);
            isTargetFound = CommentUtils.containsComment(commentPage.getContent(), goToCommentId);
          }
          isLastPage = commentPage == null || commentPage.isLast();
          ++currentPage;
        }
      } else {
        Page<Comment> commentPage  = fetchPageForUser(
            searchText, siteId, 
            pageNumber, pageSize, 
            currentUser, whRelPath, pagePaths, statusFilter);
        if(commentPage != null) {
          commentPages.add(commentPage);
        }
      }
      return commentPages;
    }


	/**
     * Fetch a page of top-level comments based on user type (anonymous, moderator, or regular user).
     *
     * @return a page of top-level comments
     */
    private Page<Comment> fetchPageForUser(String searchText, Integer siteId, int pageNumber, int pageSize,
        User currentUser, String whRelPath, List<String> pagePaths, StatusCommentsFilter statusCommentsFilter) {
      Page<Comment> pageOfComments;
      
      List<Integer> sitesOfUser = siteService.getSiteIdsForUser(siteId);
      
      if (CommentUtils.isAnonymousOrDeleted(currentUser)) {
        // The anonymous dude is being handled
        pageOfComments = findTopLevelCommentsForAnonymous(searchText, pageNumber, pageSize, sitesOfUser, whRelPath, pagePaths, statusCommentsFilter);
      } else if (isModerator(currentUser, siteId)) {
        pageOfComments = findTopLevelCommentsForModerator(searchText, sitesOfUser, pageNumber, pageSize, whRelPath, pagePaths, statusCommentsFilter);
      } else {
        pageOfComments = findTopLevelCommentsForRegularUser(searchText, currentUser, sitesOfUser, pageNumber, pageSize, whRelPath, pagePaths, statusCommentsFilter);
      }
      return pageOfComments;
    }
	
    private boolean canManageComment(Long commentId, User currentUser, Integer siteId) {
      boolean canManage = false;
      
      if (commentId != null) {
        Optional<Comment> targetCommentFind = commentsRepository.findById(commentId);
        if (targetCommentFind.isPresent()) {
          Comment targetComment = targetCommentFind.get();
          if (!CommentUtils.isAnonymousOrDeleted(currentUser)) {// Anonymous users are handled in the else branch
            canManage = isModerator(currentUser, siteId) ||
                CommentUtils.isVisibleTo(currentUser.getId(), targetComment);
          } else {
            canManage = CommentUtils.isVisibleTo(null, targetComment);
          }
        }
      }
      return canManage;
    }

	  private boolean matchesStatusFilter(Long goToCommentId, StatusCommentsFilter statusCommentsFilter, User currentUser,
	      Integer siteId) {
	    boolean isTargetAutoFiltered = false;
	    
	    if (goToCommentId != null && statusCommentsFilter != StatusCommentsFilter.ALL_AVAILABLE) {
    	  Optional<Comment> targetCommentFind = commentsRepository.findById(goToCommentId);
    	  if (targetCommentFind.isPresent()) {
    	    boolean isAnonymousUser = CommentUtils.isAnonymousOrDeleted(currentUser);
    	    
          boolean isRegularUser = !isAnonymousUser && !isModerator(currentUser, siteId);
    	    
    	    Comment targetComment = targetCommentFind.get();
        
          List<String> validCommentsStates = Collections.emptyList();
          if (isAnonymousUser) {
            if (statusCommentsFilter == StatusCommentsFilter.NOT_RESOLVED) {
              validCommentsStates = Arrays.asList("resolved");
            } else if (statusCommentsFilter == StatusCommentsFilter.WAITING_FOR_APPROVAL) {
              validCommentsStates = Arrays.asList("open", "reopened", "resolved", "approved");
            }
          } else if (isRegularUser) {
            boolean isCurrentUserAuthor = CommentUtils.isAuthor(currentUser.getId(), targetComment);
            if (statusCommentsFilter == StatusCommentsFilter.NOT_RESOLVED) {
              // The author also takes the "deleted" state into account
              validCommentsStates = isCurrentUserAuthor ? Arrays.asList("resolved", "deleted") : Arrays.asList("resolved");
            } else if (statusCommentsFilter == StatusCommentsFilter.WAITING_FOR_APPROVAL) {
              validCommentsStates = isCurrentUserAuthor ? Arrays.asList("open", "reopened", "resolved", "approved", "deleted") 
                  : Arrays.asList("open", "reopened", "resolved", "approved");
            }
          } else {
            // users that can moderate comments
            if (statusCommentsFilter == StatusCommentsFilter.NOT_RESOLVED) {
              validCommentsStates = Arrays.asList("resolved", "deleted", "rejected");
            } else if (statusCommentsFilter == StatusCommentsFilter.WAITING_FOR_APPROVAL) {
              validCommentsStates = Arrays.asList("open", "reopened", "resolved", "approved", "deleted", "rejected");
            }
          }
          isTargetAutoFiltered = validCommentsStates.contains(targetComment.getState());
        }
	    }
	    return isTargetAutoFiltered;
	  }

	  public Page<Comment> findTopLevelCommentsForAnonymous(String searchText, 
	      int pageNumber, int pageSize, List<Integer> sites, String whRelPath,
	      List<String> pagePaths, StatusCommentsFilter statusCommentsFilter) {
      // Query for top-level comments
      Page<Comment> commentsPage = commentsRepository.findAll(
          CommentsAppCommentSpecificationFactory.isTopLevelCommentsForAnonymousUser(searchText, sites, whRelPath, statusCommentsFilter), 
          PageRequest.of(
              pageNumber, pageSize, 
              Sort.Direction.DESC, CommentsTableColumn.CREATION_DATE.getColumnName()));
  
      // Recursively load replies for each top-level comment
      commentsPage.getContent().forEach(comment -> loadRepliesForAnonymous(comment, searchText, sites, whRelPath, pagePaths, statusCommentsFilter));
      return commentsPage;
	  }
	  
	  /**
	   * Recursively loads the entire reply tree for a given top-level comment.
	   */
	  private void loadRepliesForAnonymous(Comment comment, String searchText, List<Integer> sites, String whRelPath,
	      List<String> pagePaths, StatusCommentsFilter statusCommentsFilter) {
	    // Find direct replies for the current comment
	    List<Comment> replies = commentsRepository.findAll(
	        CommentsAppCommentSpecificationFactory.isReplyForAnonymousUser(comment.getId(), searchText, sites, whRelPath, statusCommentsFilter));
	    // Recursively process each reply for its own replies
	    replies.forEach(reply -> loadRepliesForAnonymous(reply, searchText, sites, whRelPath, pagePaths, statusCommentsFilter));

	    // Set the replies to the current comment
	    comment.setReplies(replies);
	  }

	  /**
	   * Finds top-level comments for regular users based on their access.
	   */
	  public Page<Comment> findTopLevelCommentsForRegularUser(String searchText, User currentUser, 
	      List<Integer> sites, int pageNumber, int pageSize, String whRelPath, 
	      List<String> pagePaths, StatusCommentsFilter statusCommentsFilter) {
	    Integer currentUserId = currentUser.getId();

	    // Query for top-level comments
	    Page<Comment> commentsPage = commentsRepository.findAll(
	        CommentsAppCommentSpecificationFactory.isTopLevelCommentsForRegularUser(currentUserId, searchText, sites, whRelPath, statusCommentsFilter),
	        PageRequest.of(
	            pageNumber, pageSize, 
	            Sort.Direction.DESC, CommentsTableColumn.CREATION_DATE.getColumnName()));

	    // Recursively load replies for each top-level comment
	    commentsPage.getContent().forEach(comment -> loadRepliesForRegularUser(comment, searchText, currentUserId, sites, whRelPath, pagePaths, statusCommentsFilter));
	    return commentsPage;
	  }

	  /**
	   * Recursively loads the entire reply tree for a given top-level comment.
	   */
	  private void loadRepliesForRegularUser(Comment comment, String searchText, Integer currentUserId, List<Integer> sites, String whRelPath, List<String> pagePaths, StatusCommentsFilter statusCommentsFilter) {
	    // Find direct replies for the current comment
	    List<Comment> replies = commentsRepository.findAll(
	        CommentsAppCommentSpecificationFactory.isReplyCommentForRegularUser(currentUserId, comment.getId(), searchText, sites, whRelPath, statusCommentsFilter));
	    // Recursively process each reply for its own replies
	    replies.forEach(reply -> loadRepliesForRegularUser(reply, searchText, currentUserId, sites, whRelPath, pagePaths, statusCommentsFilter));

	    // Set the replies to the current comment
	    comment.setReplies(replies);
	  }

	  /**
	   * Finds top-level comments for users with moderation rights.
	   */
	  public Page<Comment> findTopLevelCommentsForModerator(String searchText, List<Integer> sites, 
	      int pageNumber, int pageSize, String whRelPath, List<String> pagePaths, StatusCommentsFilter statusCommentsFilter) {
	    // Query for top-level comments
	    Page<Comment> commentsPage = commentsRepository.findAll(
	        CommentsAppCommentSpecificationFactory.isTopLevelCommentsForUserWithModerationRights(searchText, sites, whRelPath, statusCommentsFilter),
	        PageRequest.of(
	            pageNumber, pageSize, 
	            Sort.Direction.DESC, CommentsTableColumn.CREATION_DATE.getColumnName()));

	    // Recursively load replies for each top-level comment
	    commentsPage.getContent().forEach(comment -> loadRepliesForModerator(comment, searchText, sites, whRelPath, pagePaths, statusCommentsFilter));
	    return commentsPage;
	  }

	  /**
	   * Recursively loads the entire reply tree for a given top-level comment.
	   */
	  private void loadRepliesForModerator(Comment comment, String searchText, List<Integer> sites, String whRelPath, List<String> pagePaths, StatusCommentsFilter statusCommentsFilter) {
	    // Find direct replies for the current comment
	    List<Comment> replies = commentsRepository.findAll(
	        CommentsAppCommentSpecificationFactory.isReplyCommentForUserWithModerationRights(comment.getId(), searchText, sites, whRelPath, statusCommentsFilter));
	    // Recursively process each reply for its own replies
	    replies.forEach(reply -> loadRepliesForModerator(reply, searchText, sites, whRelPath, pagePaths, statusCommentsFilter));

	    // Set the replies to the current comment
	    comment.setReplies(replies);
	  }

	// Recursively loads replies for a given list of parent comments.
  	// This method iterates over the list of parent comments, and for each comment,
  	// it retrieves its replies from the database. If a comment has replies, the method
  	// recursively calls itself on the replies list to load their replies as well.
  	private void loadRepliesRecursively(List<Comment> commentList) {
		for (Comment referedComment : commentList) {
			// Retrieve replies for the current comment
			List<Comment> replies = commentsRepository.findByReferedComment(referedComment.getId());

			// If there are replies, recursively load their replies
			if (!replies.isEmpty()) {
				loadRepliesRecursively(replies);
			}

			// Set the retrieved replies into the current comment object
			referedComment.setReplies(replies);
		}
	}

  	// Loads all replies for a given comment.
  	// This method acts as a wrapper to the recursive `loadRepliesRecursively` method,
  	// but it takes a single comment instead of a list of comments. It creates a temporary
  	// list containing the given comment and calls the recursive method to load its replies.
  	public void loadReplies(Comment comment) {
		// Create a temporary list to hold the comment
		List<Comment> comments = new ArrayList<>();
		comments.add(comment);
		// Call the recursive method to load replies for this comment
		loadRepliesRecursively(comments);
	}

  	// Retrieves the current user from the security context.
  	// This method checks for the authentication principal (the logged-in user),
  	// then tries to find the corresponding user entity in the database.
  	// If no user is found or the user is anonymous, null is returned.
	public User getCurrentUser() {
		User currentUser = null;

		// Extract the authenticated principal (user details) from the security context
		FeedbackUserPrincipal userDetails = (FeedbackUserPrincipal) SecurityContextHolder.getContext().getAuthentication()
				.getPrincipal();
		String orgId = userDetails.getOrganizationId();
		String email = userDetails.getEmail();

		// Check if the user is not anonymous
		if (email != null && !email.equals("anonymous@anonymous.com")) {
			if (orgId != null) {
				// Find the user in the database by email and organization ID
				Optional<User> user = usersRepository.findByEmailAndOrganizationOrganizationId(email, orgId);
				if (user.isPresent()) {
					currentUser = user.get();
				}
			} else {
				// If organization ID is null, throw an exception indicating the organization
				// was not found
				throw new ApiErrorException(HttpStatus.NOT_FOUND, ApiErrorCode.ORGANIZATION_NOT_FOUND,
						ApiErrorMessage.ORGANIZATION_NOT_FOUND);
			}
		}
		return currentUser;
	}

  	// Adds a new comment to the system.
  	@Override
  	public Comment addComment(AddCommentInfoDTO addCommentInfo) {
		// Validate comment text length
		validateTextLength(addCommentInfo.getText());
		validateBlockElementId(addCommentInfo.getBlockElementId());
		
		if (isAnonymousRequest(addCommentInfo.getUserId())) {
	    	throw new SessionExpiredException();
		}

		Optional<User> user = usersRepository.findById(addCommentInfo.getUserId());
		Comment newComment = null;
		if (user.isPresent()) {
		  try {
		    User userToSave = user.get();
		    String token = addCommentInfo.getDeploymentToken();
		    Integer deploymentId = tokenDecoder.decodeToken(token).getInteger(TokenClaim.DEPLOYMENT_ID);
		    Version version = versionService.findVersionById(deploymentId);
		    
	      SitePage page = sitePageService.upsertPage(
	          addCommentInfo.getPage(), addCommentInfo.getPageTitle(), version, addCommentInfo.getWhSourceRelpath());
		    
		    newComment = new Comment(addCommentInfo.getText(), addCommentInfo.getReferredCommentId(), page);
		    newComment.setUser(userToSave);
	
		    // Determine comment state based on user role and moderation settings
		    String siteCommentsModeration = version.getSite().getCommentsModeration();
		    String noneModeration = SiteCommentsModeration.NONE.name();
		    if (this.isModerator(userToSave, deploymentId) || noneModeration.equalsIgnoreCase(siteCommentsModeration)
		        || siteService.isUserSiteAdmin(userToSave.getId(), version.getSite().getSiteId())) {
		      // Auto-approve if user has higher privileges
		      if (addCommentInfo.getReferredCommentId() != null) {
		        newComment.setState("approved");
		      } else {
		        newComment.setState("open");
		      }
		    }
	
		    // Set default visibility and metadata
		    newComment.setVisibility("all_users");
		    Optional.ofNullable(addCommentInfo.getBlockElementId()).ifPresent(newComment::setBlockElementId);
		    newComment.setCreationDate(DateUtils.currentTimeMillis());
	
		    // Save comment to the repository
		    newComment = commentsRepository.save(newComment);
	
		    // Log the action in comment history
		    CommentsActionsHistory history = new CommentsActionsHistory();
		    history.setAction(CommentAction.ADD);
		    history.setCommentId(newComment.getId());
		    history.setUserId(userToSave.getId());
		    history.setUserIp(ipAddressProvider.getClientIp());
		    history.setDate(DateUtils.currentTimeMillis());
		    history.setOldState("");
		    commentsHistoryService.saveHistory(history);
	
		  } catch (TokenDecodeException e) {
		    throw new BadRequestException(ApiErrorMessage.API_GENERIC_ERROR_MSG, e); 
		  }
		}
		return newComment;
	}

	private boolean isAnonymousRequest(Integer commentId) {
	  boolean anonymousRequest = false;

    User user = currentUserProvider.findCurrentUser(false).orElseThrow(SessionExpiredException::new);
    if (!user.getId().equals(commentId)) {
      HttpServletRequest currentRequest =
          ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
      if (currentRequest.getSession(false) == null) {
        // This is an anonymous user
        // Only an admin that posts for an anonymous user
        anonymousRequest = true;
      }
    }

    return anonymousRequest;
  }


  private void validateTextLength(String text) {
    if (text.length() > feedbackSettings.getMaxCommentCharacters()) {
            throw new InputValidationException(new InputValidationError(
              "text",
              ApiErrorMessage.MAX_COMMENT_SIZE_EXCEEDED.getMessageID(),
              ApiErrorMessage.MAX_COMMENT_SIZE_EXCEEDED.getMessageContent(), null, null, text));
        }
    }

  private void validateBlockElementId(String blockElementId) {
    if(blockElementId != null && blockElementId.length() > MAX_BLOCK_ID_LENGTH) {
      throw new InputValidationException(new InputValidationError(
          "blockLevelID",
          ApiErrorMessage.MAX_BLOCK_ELEMENT_ID_SIZE_EXCEEDED.getMessageID(),
          ApiErrorMessage.MAX_BLOCK_ELEMENT_ID_SIZE_EXCEEDED.getMessageContent(), null, null, blockElementId));
    }
  }

  	@Override
	@Transactional
	public void deleteComment(Comment currentComment) {
		loadReplies(currentComment);
		
		commentsHistoryService.deleteCommentAndReplies(currentComment);
		commentsRepository.delete(currentComment);
		
	}
	
  	// Deletes a comment by its ID.
  	// This method attempts to retrieve the comment from the database using the given
  	// comment ID. If the comment is found, it is deleted. If the comment is not found,
  	// the method returns null, indicating no action was taken.
  	@Override
	@Transactional
	public Comment deleteCommentById(@PathVariable Long commentId) {
		// Attempt to find the comment in the database
		Optional<Comment> comment = commentsRepository.findById(commentId);
		Comment commentToBeDeleted = null;

		// If the comment is found, proceed with deletion
		if (comment.isPresent()) {
			commentToBeDeleted = comment.get();
			// Call the method to delete the comment
			deleteComment(commentToBeDeleted);
		}
		return commentToBeDeleted;
	}

	public boolean isModerator(User currentUser, int versionId) {
		Version v = versionService.findVersionById(versionId);
		
		// First, check if the user belongs to the same organization as the version's site
	    if (v.getSite().getOrganizationId().intValue() != currentUser.getOrganization().getId()) {
	        return false; // User is not part of the organization, so they can't be a moderator
	    }
		SiteRole userSiteRole = siteService.getSiteRoleForUser(currentUser, v.getSite().getSiteId());

		return SiteRole.isModerator(userSiteRole);
	}

	  @Override
  public Comment editComment(@RequestBody EditCommentInfoDTO editCommentInfo) {
    // Validate comment text length
    validateTextLength(editCommentInfo.getText());
    
    Comment editedComment = null;
    Comment editedCommentRespone = commentsRepository.findById(editCommentInfo.getCommentId()).orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.COMMENT_NOT_FOUND));
    if (editCommentInfo.getUserId() != null) {
      User editingUser = usersRepository.findById(editCommentInfo.getUserId()).orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.USER_NOT_FOUND));

      editedCommentRespone.setLastEditUser(editingUser);
      editedCommentRespone.setLegacy(false);
      editedCommentRespone.setText(editCommentInfo.getText());
      // Save the edited comment
      editedComment = commentsRepository.save(editedCommentRespone);

      CommentsActionsHistory commentHistory = new CommentsActionsHistory();
      commentHistory.setAction(CommentAction.EDIT);
      commentHistory.setCommentId(editedComment.getId());
      commentHistory.setUserId(editingUser.getId());
      commentHistory.setUserIp(this.ipAddressProvider.getClientIp());
      commentHistory.setDate(DateUtils.currentTimeMillis());
      commentHistory.setOldState(editedCommentRespone.getState());
      commentsHistoryService.saveHistory(commentHistory);

      // Recursively load replies for the edited comment
      loadReplies(editedComment);
    }
    return editedComment;
  }

  @Override
  public Comment moderateComment(@RequestBody ModerateCommentInfoDTO moderateCommentInfo) {
    Comment moderatedComment = commentsRepository.findById(moderateCommentInfo.getCommentId()).orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.COMMENT_NOT_FOUND));

    String oldState = moderatedComment.getState();
    if (moderatedComment.getReferedComment() != null && moderateCommentInfo.getNewState().equals("open")) {
      moderatedComment.setState("approved");
    } else {
      moderatedComment.setState(moderateCommentInfo.getNewState());
      if(moderateCommentInfo.getNewState().equals("deleted")) {
        moderatedComment.setDeletionDate(new Timestamp(Instant.now().toEpochMilli()));
      } else {
        moderatedComment.setDeletionDate(null);
      }
    }

    // Save the moderated comment
    moderatedComment = commentsRepository.save(moderatedComment);

    CommentsActionsHistory commentHistory = new CommentsActionsHistory();
    if (moderateCommentInfo.getNewState().equals("reopened")) {
      commentHistory.setAction(CommentAction.REOPEN);
    } else if (moderateCommentInfo.getNewState().equals("open")) {
      commentHistory.setAction(CommentAction.APPROVE);
    } else if (moderateCommentInfo.getNewState().equals("rejected")) {
      commentHistory.setAction(CommentAction.REJECT);
    } else if (moderateCommentInfo.getNewState().equals("deleted")) {
      commentHistory.setAction(CommentAction.DELETE);
    } else if (moderateCommentInfo.getNewState().equals("resolved")) {
      commentHistory.setAction(CommentAction.RESOLVE);
    }
    commentHistory.setCommentId(moderatedComment.getId());
    commentHistory.setUserId(this.getCurrentUser().getId());
    commentHistory.setUserIp(this.ipAddressProvider.getClientIp());
    commentHistory.setDate(DateUtils.currentTimeMillis());
    commentHistory.setOldState(oldState);
    commentsHistoryService.saveHistory(commentHistory);

    // Recursively load replies for the moderated comment
    loadReplies(moderatedComment);
    return moderatedComment;
  }

	public Comment restoreComment(RestoreCommentInfoDTO restoreCommentInfoDTO) {
		User currentUser = this.getCurrentUser();
		Comment commentToRestore = this.getComment(restoreCommentInfoDTO.getCommentId());
		String newState = "";

		CommentsActionsHistory lastHistoryFromDelete = commentsHistoryService
				.findLastDeleteHistory(commentToRestore);
		if (lastHistoryFromDelete != null) {
			// The previous state of the comment will be the previous state of the comment
			// from the last deleted action
			newState = lastHistoryFromDelete.getOldState();
			commentToRestore.setState(newState);
			commentToRestore.setDeletionDate(null);
		} else {
			Version currentCommentPageVersion = commentToRestore.getPage().getVersion();
			String siteCommentsModeration = currentCommentPageVersion.getSite().getCommentsModeration();
			String noneModeration = SiteCommentsModeration.NONE.name();
			if (this.isModerator(currentUser, currentCommentPageVersion.getVersionId()) || noneModeration.equalsIgnoreCase(siteCommentsModeration)
					|| siteService.isUserSiteAdmin(currentUser.getId(), currentCommentPageVersion.getSite().getSiteId())) {
				// Auto-approve if the user is admin or if the site comments moderation is set to none
				if (commentToRestore.getReferedComment() != null) {
					commentToRestore.setState("approved");
				} else {
					commentToRestore.setState("open");
				}
				commentToRestore.setDeletionDate(null);
			} else if (CommentUtils.isAuthor(currentUser.getId(),
				commentToRestore)) {
				// Regular users can restore only their own deleted comments
				// The comment will be restored with the state `new`
				commentToRestore.setState("new"); 
				commentToRestore.setDeletionDate(null);
			}
		}

		commentToRestore = commentsRepository.save(commentToRestore);

		// Log the action in comment history
		CommentsActionsHistory commentHistory = new CommentsActionsHistory();
		commentHistory.setAction(CommentAction.RESTORE);
		commentHistory.setCommentId(commentToRestore.getId());
		commentHistory.setUserId(currentUser.getId());
		commentHistory.setUserIp(this.ipAddressProvider.getClientIp());
		commentHistory.setDate(DateUtils.currentTimeMillis());
		commentHistory.setOldState("deleted");
		commentsHistoryService.saveHistory(commentHistory);

		// Recursively load replies for the restored comment
		loadReplies(commentToRestore);

		return commentToRestore;
	}
	
  	// Retrieves a comment by its id. Throws an EntityNotFoundException if the
  	// comment does not exist.
  	@Override
	public Comment getComment(Long commentId) {
		Comment commentToReturn = null;
		Optional<Comment> optionalComment = commentsRepository.findById(commentId);
		if (optionalComment.isPresent()) {
			commentToReturn = optionalComment.get();
		} else {
			throw new EntityNotFoundException(ApiErrorMessage.COMMENT_NOT_FOUND);
		}
		return commentToReturn;
	}

  	// Retrieves comments that are marked as "deleted" and have a deletion date
  	// older than the current date minus the configured purge age.
  	public List<Comment> findExpiredDeletedComments() {
		long currentDateMinusPurgeAge = timeUtil.hourAgo();

		return commentsRepository.findByStateAndDeletionDateLessThan("deleted",
				new Timestamp(currentDateMinusPurgeAge));
	}

  	// Retrieves the top-level comments for a given list of versions, using the
  	// given filters.
	public Page<Comment> findCommentsByVersions(List<Version> versions, Long afterDate, String state,
			String searchText, List<String> filters, PageRequest pageRequest) {
		// Convert the provided afterDate to the value used by the query
		Long afterTimestamp = Optional.ofNullable(afterDate).orElse(0L);

		// Query the repository for top-level comments based on the provided version(s)
		// and other filters
		Page<Comment> topLevelComments = commentsRepository.findByVersionsAndCreationDateAndStateAndFilterOptions(
				versions, afterTimestamp, state, searchText, filters, pageRequest);

		// Remove replies from each top-level comment, so only the comments are
		// returned, not the replies
		for (Comment comment : topLevelComments) {
			comment.setReplies(null);
		}

		return topLevelComments;
	}

	public boolean isInCurrentSite(Comment comment) {
		return comment.getPage().getVersion()
            .getSite().getSiteId().equals(feedbackSettings.getDemoSiteId());
	}

	public long countCommentsInRange(List<Version> versions, LongPair dateRange) {
		return commentsRepository
				.countByPageVersionInAndCreationDateGreaterThanEqualAndCreationDateLessThanEqual(versions,
						dateRange.getFirst(), dateRange.getSecond());
	}

  	// Retrieves the latest modified comment history for the given sites, with
  	// pagination support.
  	// This method calls the commentsHistoryService to fetch the last modification
  	// history
  	// for the specified sites. The results are returned as a page with the
  	// specified pagination settings.
	public Page<CommentsActionsHistory> findHistoryForSites(Iterable<Site> sites, PageRequest pageRequest) {
		return this.commentsHistoryService.findLastModifiedHistoryPage(sites, pageRequest);
	}

	@Override
	@Transactional
	public void deleteCommentsForVersion(Version version) {
		List<Comment> comments = this.commentsRepository.findAllByPageVersionIn(Arrays.asList(version));
		for (Comment comment : comments) {
			// The comment is deleted
			deleteComment(comment);
		}
	}

  	// Counts the number of comments associated with a specific version.
  	@Override
	public Integer countCommentsForVersion(Version version) {
		return this.commentsRepository.countByPageVersion(version);
	}

  	// Counts the number of comments associated with a specific version and a given
  	// state.
  	@Override
	public Integer countCommentsForVersionAndState(Version version, String state) {
		return this.commentsRepository.countByPageVersionAndState(version.getVersionId(), state);
	}

  	// Reopens a previously resolved comment.
  	// This method changes the state of the specified comment to "reopened", saves
  	// the updated comment, and logs this action in the comment history.
	public Comment reopenComment(Comment comment) {
		// Set the state of the comment to "reopened"
		comment.setState("reopened");
		// Save the updated comment
		Comment updatedComment = commentsRepository.save(comment);

		// Log the reopening of the comment in the comment history
		CommentsActionsHistory commentHistory = new CommentsActionsHistory();
		commentHistory.setCommentId(updatedComment.getId());
		commentHistory.setAction(CommentAction.REOPEN); // Set the action as REOPEN
		commentHistory.setUserId(currentUserProvider.getCurrentUser().getId()); // Set the user who reopened the comment
		commentHistory.setUserIp(ipAddressProvider.getClientIp()); // Set the IP address of the user
		commentHistory.setDate(DateUtils.currentTimeMillis()); // Set the date of the action
		commentHistory.setOldState("resolved"); // Set the previous state of the comment
		commentsHistoryService.saveHistory(commentHistory); // Save the comment history

		// Return the updated comment
		return updatedComment;
	}

	public List<CommentsCountByVersion> countCommentsByVersion(Collection<Integer> versions, LongPair dateRange) {
		return commentsRepository.findEachVersionCommentsCountFor(
				versions, dateRange.getFirst(), dateRange.getSecond());
	}

	public List<CommentsCountBySitePage> countCommentsBySitePage(Collection<Long> pageIds, LongPair dateRange) {
		return commentsRepository.findEachSitePageCommentsCountFor(
				pageIds, dateRange.getFirst(), dateRange.getSecond());
	}

	public List<CounterByPage> findMostCommentedPages(
			Collection<Integer> versions, LongPair dateRange, int pageSize) {
		return commentsRepository.findMostCommentedPages(
				versions, dateRange.getFirst(), dateRange.getSecond(), pageSize);
	}

  	// This method counts the number of top-level comments for each of a list of page paths.
  	// It applies the user's context (like site ID and comment visibility rights)
  	// and filters the result based on the provided comment status filter.
    @Override
	public Map<String, Long> countCommentsPerState(List<String> pagePaths, String searchText, String dt, StatusCommentsFilter statusCommentsFilter) {
		Map<String, Long> commentCount = null;
		// Proceed only if the pagePaths list is not null and not empty
		if (pagePaths != null && !pagePaths.isEmpty()) {
			// Ensure the statusCommentsFilter is not null, default to NOT_RESOLVED if so
			StatusCommentsFilter statusCommentsFilterToUse = Optional.ofNullable(statusCommentsFilter)
					.orElse(StatusCommentsFilter.NOT_RESOLVED);
			// Retrieve the current user from the security context
			User currentUser = getCurrentUser();

			try {
				// Decode the token to get the deployment ID
				Integer deploymentId = tokenDecoder.decodeToken(dt).getInteger(TokenClaim.DEPLOYMENT_ID);

				// Get the list of site IDs for the current user based on the deployment ID
				List<Integer> sites = siteService.getSiteIdsForUser(deploymentId);

				// Initialize the map to hold the comment counts for each page
				commentCount = new HashMap<>(pagePaths.size());

				// Handle case if current user is anonymous
				if (CommentUtils.isAnonymousOrDeleted(currentUser)) {
					// Iterate over each page and count top-level comments for anonymous users
					for (String pagePath : pagePaths) {
						long commentCountForPage = commentsRepository.count(CommentsAppCommentSpecificationFactory.isTopLevelCommentsForAnonymousUser(searchText, sites, 
						    pagePath, statusCommentsFilterToUse));
						commentCount.put(pagePath, commentCountForPage);
					}
				} else if (isModerator(currentUser, deploymentId)) {
					// Handle case if current user is a moderator
					// Iterate over each page and count top-level comments for users with moderation
					// rights
					for (String pagePath : pagePaths) {
						long commentCountForPage = commentsRepository.count(CommentsAppCommentSpecificationFactory.isTopLevelCommentsForUserWithModerationRights(
						    searchText, sites, pagePath, statusCommentsFilterToUse));
						commentCount.put(pagePath, commentCountForPage);
					}
				} else {
					// Handle case if current user is a regular user
					// Iterate over each page and count top-level comments for the current regular user
					for (String pagePath : pagePaths) {
						long commentCountForPage = commentsRepository.count(
						    CommentsAppCommentSpecificationFactory.isTopLevelCommentsForRegularUser(currentUser.getId(), searchText, sites, 
						        pagePath, statusCommentsFilterToUse));
						commentCount.put(pagePath, commentCountForPage);
					}
				}
			} catch (TokenDecodeException e) {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("Cannot decode token.", e);
        }
        throw new BadRequestException(ApiErrorMessage.API_GENERIC_ERROR_MSG);
			}
		}
		// Return the map with comment counts for the given pages
		return commentCount;
	}

	@Override
	public List<Comment> findCommentsByUser(Integer userId) {
		return commentsRepository.findAllByUserId(userId);
	}

	@Override
	public List<Comment> findCommentsByUserAndState(Integer userId, String state) {
		return commentsRepository.findByUserIdAndState(userId, state);
	}

	@Override
	public void saveComment(Comment comment) {
		this.commentsRepository.save(comment);
	}

	// Publishes a rejected comment again, as a site without moderation would have shown it.
	@Override
	public void resetRejectedComment(Comment comment) {
		comment.setState(comment.getReferedComment() != null ? "approved" : "open");
		this.commentsRepository.save(comment);
	}

	public List<Comment> findCommentsLastEditedBy(Integer userId) {
		return this.commentsRepository.findAllByLastEditUserId(userId);
	}

	public List<CommentsActionsHistory> findHistoryForUser(User user) {
		return this.commentsHistoryService.findHistoryOfUser(user);
	}

	public void saveHistory(CommentsActionsHistory commentsHistory) {
	  this.commentsHistoryService.saveHistory(commentsHistory);
	}
}
