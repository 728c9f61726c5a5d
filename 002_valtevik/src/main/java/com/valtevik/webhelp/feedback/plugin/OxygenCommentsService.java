package com.valtevik.webhelp.feedback.plugin;

import com.valtevik.feedback.database.entities.BaseUrl;
import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.constants.CommentsTableColumn;
import com.valtevik.feedback.database.repository.CommentSpecificationsFactory;
import com.valtevik.feedback.database.repository.CommentsRepository;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.comment.CommentServiceImpl;
import com.valtevik.webhelp.feedback.site.SiteService;
import com.valtevik.webhelp.feedback.version.baseurl.BaseUrlService;
import com.valtevik.webhelp.feedback.version.VersionService;

import jakarta.validation.constraints.NotNull;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

/**
 * Service that handles the comments from Oxygen in the context of a logged-in
 * user.
 */
@Service
public class OxygenCommentsService {

  private static final String STATE_ALL = "all";

  private static final String STATE_NOT_RESOLVED = "not_resolved";

  private static final String STATE_OPEN = "open";

  private static final String STATE_PENDING = "pending";

  private static final String STATE_RESOLVED = "resolved";

  private static final String STATE_REOPENED = "reopened";

  @Autowired
  private BaseUrlService versionLookup;

  @Autowired
  private CommentServiceImpl userAccessChecker;

  @Autowired
  private OxygenPluginCommentDTOConverter commentDtoConverter;

  @Autowired
  private CommentsRepository commentsRepository;

  @Autowired
  private SiteService siteService;

  @Autowired
  private VersionService siteVersionChecker;

  private static final Logger LOGGER = LoggerFactory.getLogger(OxygenCommentsService.class);

  /**
   * Each location key is a topic path and its value lists base URLs. The result is empty when
   * there are no locations or no accessible version matches the filter.
   */
  public Page<OxygenPluginCommentDTO> findTopicComments(TopicCommentsRequestDTO topicCommentsRequest) {
    Page<OxygenPluginCommentDTO> result = Page.empty();
    Map<String, List<String>> locations = topicCommentsRequest.getLocations();

    if (!locations.isEmpty()) {
      Set<String> relPaths = locations.keySet();
      Set<Integer> versionIds = new HashSet<Integer>();

      // Version IDs from every location go into one set. Paths and versions are then queried as
      // independent sets, so a comment on any listed path in any collected version matches.
      locations.entrySet().forEach(entry -> collectVersionIds(versionIds, entry.getValue(), topicCommentsRequest.getFilter()));
      if (!versionIds.isEmpty()) {
        int pageNumber = topicCommentsRequest.getPageNumber();
        int pageSize = topicCommentsRequest.getPageSize();

        OxygenCommentsFilterDTO filter = topicCommentsRequest.getFilter();
        Set<String> statuses = null;
        Set<String> defaultAllowedStatuses = null;
        // With no state selected, neither top-level comments nor replies are filtered by status.
        // With state "all", the status set is empty, so top-level comments are unfiltered but
        // replies are still limited to the default statuses.
        if (filter != null && filter.getSelectedState() != null) {
          statuses = getStatusesForState(filter.getSelectedState());
          defaultAllowedStatuses = getDefaultStatuses();
        }

        // Page.map keeps the page number, size and total of the repository page.
        result = findTopLevelComments(relPaths, versionIds, pageNumber, pageSize, statuses, defaultAllowedStatuses)
            .map(comment -> {
              String commentUrl = resolveCommentUrl(comment.getPage().getVersion(), comment.getPage().getRelPath());
              return commentDtoConverter.convertToCommentDTO(comment, commentUrl);
            });
      }
    }

    return result;
  }

  /**
   * Returns the statuses for the selected state.
   * 
   * @param selectedState The state selected to be filtered on.
   * 
   * @return The statuses associated with the selected state option.
   */
  private static HashSet<String> getStatusesForState(String selectedState) {
    HashSet<String> defaultAllowedStatuses = new HashSet<String>();
    // Matching ignores case. "all" and unrecognised values fall through and return an empty set,
    // which later means no state condition. "pending" maps to the stored status "new".
    switch (selectedState.toLowerCase()) {
      case STATE_OPEN:
        defaultAllowedStatuses.add(STATE_OPEN);
        break;
      case STATE_RESOLVED:
        defaultAllowedStatuses.add(STATE_RESOLVED);
        break;
      case STATE_PENDING:
        defaultAllowedStatuses.add("new");
        break;
      case STATE_REOPENED:
        defaultAllowedStatuses.add(STATE_REOPENED);
        break;
      case STATE_NOT_RESOLVED:
        defaultAllowedStatuses.addAll(Arrays.asList(STATE_OPEN, STATE_REOPENED, "new"));
        break;
    }
    return defaultAllowedStatuses;
  }

  /**
   * Returns the default statuses that are included in the filtering.
   * 
   * @return The default statuses that should be included in a filtering task.
   */
  private static HashSet<String> getDefaultStatuses() {
    // Replies are loaded only with these statuses whenever a state is selected. Replies marked
    // "open" or "reopened" are not in this set.
    HashSet<String> allowedStatuses = new HashSet<>(
        Arrays.asList("approved", "new", "rejected", "resolved"));
    return allowedStatuses;
  }

  /**
   * Searches in all the given documents the comments matching the given state type.
   * 
   * @param locationsPaths The documents.
   * @param versionIds The IDs for documentation versions.
   * @param pageNumber The number of the page.
   * @param pageSize The max number of comments retrieved.
   * @param statuses Only return the comments matching one of these states.
   * @param defaultAllowedStatuses The statuses used when loading the replies.
   */
  @NotNull
  private Page<Comment> findTopLevelComments(Set<String> locationsPaths, Set<Integer> versionIds, int pageNumber,
      int pageSize, Set<String> statuses, Set<String> defaultAllowedStatuses) {
    Specification<Comment> specification;
    // A null or empty status set means the query has no state condition.
    if (statuses == null || statuses.isEmpty()) {
      specification = CommentSpecificationsFactory.isTopLevelCommentFromTopicLocations(locationsPaths, versionIds);
    } else {
      specification = CommentSpecificationsFactory.isTopLevelCommentFromTopicLocationsAndHasState(locationsPaths, versionIds, statuses);
    }

    // Newest comments come first. PageRequest.of counts pages from zero and throws
    // IllegalArgumentException for a negative page number or a page size below one.
    PageRequest pageAndSort = PageRequest.of(pageNumber, pageSize, Sort.Direction.DESC, CommentsTableColumn.CREATION_DATE.getColumnName());
    Page<Comment> topLevelCommentPage = commentsRepository.findAll(specification, pageAndSort);
    // Replies are loaded only for comments on the returned page. This costs one query per comment
    // at every level of the thread.
    topLevelCommentPage.getContent().forEach(tlc -> loadReplies(tlc, locationsPaths, versionIds, defaultAllowedStatuses));
    return topLevelCommentPage;
  }

  /**
   * Looks for all replies to the given comment, made within the context of the specified files with the specified statuses.
   * Performs a recursive search that will find all replies in the given files that are replies to a reply that's a reply to another and so on.
   * 
   * @param comment The comment.
   * @param locationsPaths The files in which the selection should search.
   * @param versionIds The IDs for documentation versions.
   * @param statuses Only return the comments matching one of these states.
   */
  private void loadReplies(Comment comment, Set<String> locationsPaths, Set<Integer> versionIds, Set<String> statuses) {
    List<Comment> replies;
    if (statuses != null) {
      // The reply status filter applies at each level, so an excluded reply also hides its whole
      // subtree.
      replies = commentsRepository.findAll(CommentSpecificationsFactory.isReplyForTopicLocationsAndState(locationsPaths, versionIds, comment.getId(), statuses));
    } else {
      replies = commentsRepository.findAll(CommentSpecificationsFactory.isReplyForTopicLocations(locationsPaths, versionIds, comment.getId()));
    }
    replies.forEach(reply -> loadReplies(reply, locationsPaths, versionIds, statuses));
    // Replies are attached after the recursion, so each one already carries its own replies.
    comment.setReplies(replies);
  }

  /**
   * Collects the IDs of the versions resolved from the given base URLs that match
   * the filter and are accessible to the current user, and adds them to the set.
   * 
   * @param versionIds  The set containing the version identifiers.
   * @param baseUrlList The base URLs to resolve the versions from.
   * @param filter      The filter.
   */
  private void collectVersionIds(Set<Integer> versionIds, List<String> baseUrlList, OxygenCommentsFilterDTO filter) {
    // The current user is fetched once per call and shared by all base URLs.
    User currentUser = userAccessChecker.getCurrentUser();
    baseUrlList.forEach(baseURL -> 
      versionLookup.resolveVersions(baseURL).stream().filter(v -> {
        boolean filterResponse = false;

        // Without a site, a version passes if the user moderates it. A specific version name must
        // also match exactly, with case counting. Any casing of "all" counts as no version filter.
        if (filter == null || filter.getSiteId() == null) {
          if (filter == null || filter.getVersionName() == null || STATE_ALL.equalsIgnoreCase(filter.getVersionName())) {
            filterResponse = userAccessChecker.isModerator(currentUser, v.getVersionId());
          } else {
            filterResponse = v.getVersion().equals(filter.getVersionName()) && userAccessChecker.isModerator(currentUser, v.getVersionId());
          }

        } else if (filter.getSiteId() != null) {
          try {
            // The site is looked up again for every resolved version. An unknown site ID throws
            // EntityNotFoundException, which rejects the version, so the result ends up empty.
            Site site = siteService.getSiteById(filter.getSiteId());
             if (filter.getVersionName() == null || STATE_ALL.equalsIgnoreCase(filter.getVersionName())) {
                filterResponse = siteVersionChecker.hasVersion(site, v.getVersionId()) && userAccessChecker.isModerator(currentUser, v.getVersionId());
              } else {
                filterResponse = 
                    v.getVersion().equals(filter.getVersionName()) && siteVersionChecker.hasVersion(site, v.getVersionId())
                        && userAccessChecker.isModerator(currentUser, v.getVersionId());
              }
          } catch (EntityNotFoundException e) {
            if (LOGGER.isDebugEnabled()) {
              LOGGER.debug(MessageFormat.format("Site with ID: {0} could not be found.", filter.getSiteId()), e);
            }
          }
        }
        
        return filterResponse;
      }).forEach(version -> {
        versionIds.add(version.getVersionId());
        // This step runs only when no specific version name is requested.
        if (filter == null || filter.getVersionName() == null || STATE_ALL.equalsIgnoreCase(filter.getVersionName())) {
          versionIds.addAll(siteService.getSiteIdsForUser(version.getVersionId()));
        }
      }));
  }

  
  /**
   * Computes the URL for a comment. Resolves the version ID to the base URL and 
   * adds the file location.
   * 
   * @param version         The version of the comment.
   * @param commentLocation The location of the page affected by the comment.
   * 
   * @return The comment URL or <code>null</code> if there is no base URL or the URL could not be created. 
   */
  private static String resolveCommentUrl(Version version, String commentLocation) {
    List<BaseUrl> baseURLs = version.getBaseURLs();
    String commentUrl = null;
    // A version without base URLs gives a null comment URL.
    if (!baseURLs.isEmpty()) {
      String baseUrlString = null;
      // The first default entry wins. Without one, the first base URL is used and an error is
      // logged.
      Optional<BaseUrl> defaultBaseURL = baseURLs.stream().filter(BaseUrl::getIsDefault).findFirst();
      if (defaultBaseURL.isPresent()) {
        baseUrlString = defaultBaseURL.get().getUrl();
      } else {
        if (LOGGER.isErrorEnabled()) {
          LOGGER.error("Error: There was no default base URL selected.");
        }
        baseUrlString = baseURLs.get(0).getUrl();
      }

      try {
        // The trailing slash keeps the last path segment during resolution. A base ending in
        // docs/v1 resolves topic.html to docs/topic.html, but docs/v1/ resolves it to
        // docs/v1/topic.html.
        if (!baseUrlString.endsWith("/")) {
          baseUrlString += "/";
        }
        // A location that starts with "/" or is itself absolute replaces the base path instead of
        // extending it.
        URL baseUrl = new URL(baseUrlString);
        commentUrl = new URL(baseUrl, commentLocation).toExternalForm();
      } catch (MalformedURLException e) {
        // A malformed URL is logged only at debug level and leaves the comment URL null.
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("Could not create comment URL from base URL ", e);
        }
      }
    }

    return commentUrl;
  }
  
  /**
   * Searches in all the given documents the top level comments matching the given state type.
   * 
   * @param comments The comment request.
   * 
   * @return The list of comments that match the parameter request.
   */
  public Page<OxygenPluginCommentDTO> findContextMapComments(ContextMapCommentsRequestDTO comments) {
    // Here the locations are base URLs, not topic paths, so comments from every page of the
    // matching versions are returned.
    Page<OxygenPluginCommentDTO> result = Page.empty();
    List<String> baseUrlList = comments.getLocations();

    if (!baseUrlList.isEmpty()) {
      OxygenCommentsFilterDTO filter = comments.getFilter();
      Set<Integer> versionIds = new HashSet<Integer>();
      collectVersionIds(versionIds, baseUrlList, filter);

      if (!versionIds.isEmpty()) {
        int pageNumber = comments.getPageNumber();
        int pageSize = comments.getPageSize();

        Set<String> statuses = null;
        Set<String> defaultAllowedStatuses = null;
        if (filter != null && filter.getSelectedState() != null) {
          statuses = getStatusesForState(filter.getSelectedState());
          defaultAllowedStatuses = getDefaultStatuses();
        }

        result = findTopLevelCommentsFromAllPages(versionIds, pageNumber, pageSize, statuses, defaultAllowedStatuses)
        .map(comment -> {
            String commentUrl = resolveCommentUrl(comment.getPage().getVersion(), comment.getPage().getRelPath());
            return commentDtoConverter.convertToCommentDTO(comment, commentUrl);
          });
      }
    }

    return result;
  }
  
  /**
   * Searches in all the given documents the comments matching the given state type.
   * 
   * @param versions The documents IDs.
   * @param pageNumber The number of the page.
   * @param pageSize The max number of comments retrieved.
   * @param statuses Only return the comments matching one of these states.
   * @param defaultAllowedStatuses The statuses used when loading the replies.
   */
  @NotNull
  private Page<Comment> findTopLevelCommentsFromAllPages(Set<Integer> versions, int pageNumber, int pageSize, Set<String> statuses, Set<String> defaultAllowedStatuses) {
    Specification<Comment> specification = null;
    if (statuses == null || statuses.isEmpty()) {
      specification = CommentSpecificationsFactory.isTopLevelCommentFromAllPages(versions);
    } else {
      specification = CommentSpecificationsFactory.isTopLevelCommentFromAllPagesAndState(versions, statuses);
    }

    // Uses the same ordering and page rules as the topic search.
    PageRequest pageRequest = PageRequest.of(pageNumber, pageSize, Sort.Direction.DESC, CommentsTableColumn.CREATION_DATE.getColumnName());
    Page<Comment> topLevelCommentPage = commentsRepository.findAll(specification, pageRequest);
    topLevelCommentPage.getContent().forEach(tlc -> loadRepliesFromAllPages(tlc, versions, defaultAllowedStatuses));
    return topLevelCommentPage;
  }
  
  /**
   * Looks for all replies to the given comment, made within the context of the specified versions with the specified statuses.
   * Performs a recursive search that will find all replies that are replies to a reply that's a reply to another and so on.
   * 
   * @param commentToStartFrom The comment.
   * @param versions The documents IDs set.
   * @param statuses Only return the comments matching one of these states.
   */
  private void loadRepliesFromAllPages(Comment commentToStartFrom, Set<Integer> versions, Set<String> statuses) {
    List<Comment> replies;
    if (statuses != null) {
      // A null status set loads replies in every status. Otherwise the filter applies at each
      // level, as in loadReplies.
      replies = commentsRepository.findAll(CommentSpecificationsFactory.isReplyFromAllPagesAndState(versions, commentToStartFrom.getId(), statuses));
    } else {
      replies = commentsRepository.findAll(CommentSpecificationsFactory.isReplyFromAllPages(versions, commentToStartFrom.getId()));
    }
    replies.forEach(reply -> loadRepliesFromAllPages(reply, versions, statuses));
    commentToStartFrom.setReplies(replies);
  }

}
