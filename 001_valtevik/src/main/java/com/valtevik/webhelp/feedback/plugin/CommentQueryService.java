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
import com.valtevik.webhelp.feedback.comment.CommentAccessService;
import com.valtevik.webhelp.feedback.site.SiteService;
import com.valtevik.webhelp.feedback.version.VersionService;
import com.valtevik.webhelp.feedback.version.baseurl.BaseUrlService;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import jakarta.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

/**
 * Service that permits to query the comments.
 */
@Service
public class CommentQueryService {
  /**
   * Version name value that defines an all selection.
   */
  private static final String ALL_VERSIONS = "all";
  /**
   * Global filter state that represents all comments that aren't resolved.
   */
  private static final String STATE_NOT_RESOLVED = "not_resolved";
  /**
   * Filter state for open comments.
   */
  private static final String STATE_OPEN = "open";
  /**
   * Filter state that selects the new comments.
   */
  private static final String STATE_PENDING = "pending";
  /**
   * Filter state for resolved comments.
   */
  private static final String STATE_RESOLVED = "resolved";
  /**
   * Filter state for reopened comments.
   */
  private static final String STATE_REOPENED = "reopened";

  /**
   * Finds the versions of a location.
   */
  @Autowired
  private BaseUrlService versionUrlResolver;

  /**
   * Service for checking user's rights.
   */
  @Autowired
  private CommentAccessService accessService;

  /**
   * Converter from comment to comment DTO.
   */
  @Autowired
  private OxygenPluginCommentDTOConverter commentDtoConverter;

  /**
   * Repository for the comments.
   */
  @Autowired
  private CommentsRepository commentsRepository;

  /**
   * The site service.
   */
  @Autowired
  private SiteService siteService;

  /**
   * The version service.
   */
  @Autowired
  private VersionService versionService;

  /**
   * Logger for logging messages about the comments query.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(CommentQueryService.class);

  /**
   * Finds comments of specified topics.
   *
   * @param topicCommentsRequestDTO the topic comments request
   *
   * @return The page of top level comments.
   */
  public Page<OxygenPluginCommentDTO> findTopicComments(final TopicCommentsRequestDTO topicCommentsRequestDTO) {
    // Stays empty when there are no locations or no accessible versions, so the repository is
    // never queried in those cases.
    Page<OxygenPluginCommentDTO> commentsDTOs = Page.empty();

    final Map<String, List<String>> locations = topicCommentsRequestDTO.getLocations();
    if (!locations.isEmpty()) {
      final Set<String> relpaths = locations.keySet();
      // Versions from every location go into one set, so a version reached from several locations
      // is queried only once.
      final Set<Integer> versionIds = new HashSet<>();
      // A request without a filter selects every version the user can access.
      locations.entrySet()
          .forEach(location -> collectVersionIds(versionIds, location.getValue(), topicCommentsRequestDTO.getFilter()));

      if (!versionIds.isEmpty()) {
        final int pageNumber = topicCommentsRequestDTO.getPageNumber();
        final int pageSize = topicCommentsRequestDTO.getPageSize();

        final OxygenCommentsFilterDTO filter = topicCommentsRequestDTO.getFilter();

        HashSet<String> moderationStates = null;
        HashSet<String> filterStates = null;
        // States are restricted only when a state is selected. The replies are then limited to the
        // moderation states; otherwise they load with no state condition.
        if (filter != null && filter.getSelectedState() != null) {
          filterStates = expandStateFilter(filter.getSelectedState());
          // if we have something we want to filter by some particular moderation state
          moderationStates = getModerationStates();
        }
        // Paging applies only to top-level comments. Each comment on the page gets its full reply
        // tree, whatever the page size.
        final Page<Comment> page =
            findTopLevelComments(relpaths, versionIds, pageNumber, pageSize, filterStates, moderationStates);
        commentsDTOs = page.map(comment -> {
          // The URL comes from the version of the comment's own page, not from the locations in
          // the request.
          final Version version = comment.getPage().getVersion();
          String url = buildCommentUrl(version, comment.getPage().getRelPath());
          return commentDtoConverter.convertToCommentDTO(comment, url);
        });
      }
    }

    return commentsDTOs;
  }

  /**
   * Expand the filter states.
   *
   * @param filterSelectedState
   *          The filter selected state.
   *
   * @return The filter states that match the selected state.
   */
  private static HashSet<String> expandStateFilter(final String filterSelectedState) {
    HashSet<String> filterStates = new HashSet<>();

    // Matching ignores case, so "Open" and "OPEN" both select "open". "pending" maps to the stored
    // state "new", and "not_resolved" expands to open, reopened and new. An unknown value yields
    // an empty set, which the query treats as no state filter.
    switch (filterSelectedState.toLowerCase()) {
      case STATE_NOT_RESOLVED:
        filterStates
            .addAll(Arrays.asList(STATE_OPEN, STATE_REOPENED, "new"));
        break;
      case STATE_OPEN:
        filterStates.add(STATE_OPEN);
        break;
      case STATE_RESOLVED:
        filterStates.add(STATE_RESOLVED);
        break;
      case STATE_REOPENED:
        filterStates.add(STATE_REOPENED);
        break;
      case STATE_PENDING:
        filterStates.add("new");
        break;
      default:
        // NOP
    }

    return filterStates;
  }

  /**
   * Get the possible moderation states.
   * 
   * @return the moderation states.
   */
  private static HashSet<String> getModerationStates() {
    // This set is the same for every selected state. It holds resolved, approved, new and
    // rejected, but not open or reopened.
    return new HashSet<>(
        Arrays.asList(STATE_RESOLVED, "approved", "new", "rejected"));
  }

  /**
   * Find the top level comments of the topic locations.
   * 
   * @param filePaths
   *          relative paths.
   * @param versionIds
   *          version id.
   * @param pageNumber
   *          The page number.
   * @param pageSize
   *          The size of each page.
   * @param filterStates
   *          the states to filter for.
   * @param moderationStates
   *          the moderation states of the replies to load.
   * @return The page of comments.
   */
  @NotNull
  private Page<Comment> findTopLevelComments(final Set<String> filePaths, final Set<Integer> versionIds,
      int pageNumber, int pageSize, final Set<String> filterStates, final Set<String> moderationStates) {
    final Specification<Comment> specification;
    // A null set and an empty set both mean no state condition, which includes an unknown selected
    // state.
    if (filterStates == null || filterStates.isEmpty()) {
      specification = CommentSpecificationsFactory.isTopLevelCommentFromTopicLocations(filePaths, versionIds);
    } else {
      specification = CommentSpecificationsFactory.isTopLevelCommentFromTopicLocationsAndHasState(filePaths, versionIds,
          filterStates);
    }
    // Newest first by creation date. PageRequest.of counts pages from zero, and it rejects a
    // negative page number or a page size below one with IllegalArgumentException.
    final PageRequest of = PageRequest.of(pageNumber, pageSize, Sort.Direction.DESC, CommentsTableColumn.CREATION_DATE.getColumnName());
    final Page<Comment> page = commentsRepository.findAll(specification, of);
    // Each top-level comment on the page triggers its own reply queries, one more for every nested
    // reply.
    page.getContent()
        .forEach(topLevelComment -> loadTopicReplies(topLevelComment, filePaths, versionIds, moderationStates));
    return page;
  }

  /**
   * Populate the replies from a comment.
   * 
   * @param topLevelComment
   *          the comment to populate the replies for.
   * @param locations
   *          The page location.
   * @param versionIds
   *          The list of versions.
   * @param moderationStates
   *          The list of filter moderation states.
   */
  private void loadTopicReplies(final Comment topLevelComment, final Set<String> locations, final Set<Integer> versionIds,
      final Set<String> moderationStates) {
    final List<Comment> comments;
    // moderationStates is non-null exactly when a state was selected in the filter.
    if (moderationStates != null) {
      comments = commentsRepository.findAll(CommentSpecificationsFactory
          .isReplyForTopicLocationsAndState(locations, versionIds, topLevelComment.getId(), moderationStates));
    } else {
      comments = commentsRepository
          .findAll(CommentSpecificationsFactory.isReplyForTopicLocations(locations, versionIds, topLevelComment.getId()));
    }
    // Recursion follows reply nesting, and every level is held to the same locations, versions and
    // states. Children are loaded before the list is attached.
    comments.forEach(reply -> loadTopicReplies(reply, locations, versionIds, moderationStates));
    topLevelComment.setReplies(comments);
  }

  /**
   * Collect the ids of the versions of the locations that match the filter and that the current user can access.
   * 
   * @param versionIds
   *          destination list.
   * @param locations
   *          the locations to collect versions for.
   * @param filterDTO
   *          the comments filter.
   */
  private void collectVersionIds(final Set<Integer> versionIds, final List<String> locations, final OxygenCommentsFilterDTO filterDTO) {
    final User currentUser = accessService.getCurrentUser();
    locations.forEach(location -> versionUrlResolver
        .findVersions(location).stream().filter(version -> {
          boolean alw = false;
          // A version name that is null or "all" (any case) accepts every version. Any other name
          // must match exactly, with case. The access check applies in every branch.
          if (filterDTO == null || filterDTO.getSiteId() == null) {
            // No site filter.
            if (filterDTO == null || filterDTO.getVersionName() == null || ALL_VERSIONS.equalsIgnoreCase(filterDTO.getVersionName())) {
              alw = accessService.canAccessVersion(currentUser, version.getVersionId());
            } else {
              alw = version.getVersion().equals(filterDTO.getVersionName()) &&
                  accessService.canAccessVersion(currentUser, version.getVersionId());
            }
          } else if (filterDTO.getSiteId() != null) {
            // Filter by site.
            try {
              // The site is looked up again for each candidate version. If it is missing,
              // EntityNotFoundException is caught, alw stays false and the version is dropped.
              final Site site = siteService.getSiteById(filterDTO.getSiteId());
              if (filterDTO.getVersionName() == null || ALL_VERSIONS.equalsIgnoreCase(filterDTO.getVersionName())) {
                alw = versionService.hasVersion(site, version.getVersionId())
                    && accessService.canAccessVersion(currentUser, version.getVersionId());
              } else {
                alw = version.getVersion().equals(filterDTO.getVersionName())
                    && versionService.hasVersion(site, version.getVersionId())
                    && accessService.canAccessVersion(currentUser, version.getVersionId());
              }
            } catch (EntityNotFoundException ex) {
              if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(MessageFormat.format("Site with ID: {0} could not be found.", filterDTO.getSiteId()), ex);
              }
            }
          }
          return alw;
        }).forEach(version -> {
          versionIds.add(version.getVersionId());
          if (filterDTO == null || filterDTO.getVersionName() == null || ALL_VERSIONS.equalsIgnoreCase(filterDTO.getVersionName())) {
            // Also add the ids related to this version.
            versionIds.addAll(siteService.getSiteIdsForUser(version.getVersionId()));
          }
        }));
  }


  /**
   * Get the url of the comment topic location.
   * 
   * @param version
   *          The version of the comment.
   * @param relPath
   *          the relPath of the comment.
   * 
   * @return The url, or <code>null</code> if not found.
   */
  private static String buildCommentUrl(final Version version, String relPath) {
    final List<BaseUrl> baseURLs = version.getBaseURLs();
    String url = null;
    // The result is null when the version has no base URLs.
    if (!baseURLs.isEmpty()) {
      // The default base URL is preferred. Without one, the first in the list is used and an error
      // is logged.
      final Optional<BaseUrl> first = baseURLs.stream().filter(BaseUrl::getIsDefault).findFirst();
      final String baseUrl;
      if (first.isPresent()) {
        baseUrl = first.get().getUrl();
      } else {
        baseUrl = baseURLs.get(0).getUrl();
        if (LOGGER.isErrorEnabled()) {
          LOGGER.error("Error: There was no default base URL selected.");
        }
      }
      try {
        final String baseURLWithSlash;
        if (!baseUrl.endsWith("/")) {
          baseURLWithSlash = baseUrl + "/";
        } else {
          baseURLWithSlash = baseUrl;
        }
        // A relPath starting with "/" resolves against the host root. A malformed URL leaves the
        // result null and is logged only at debug level.
        url = new URL(new URL(baseURLWithSlash), relPath).toExternalForm();
      } catch (MalformedURLException e) {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("Could not create comment URL from base URL ", e);
        }
      }
    }
    return url;
  }

  /**
   * Finds comments of specified topics.
   *
   * @param contextMapCommentsRequestDTO the context map comments request.
   * @return The page of top level comments.
   */
  public Page<OxygenPluginCommentDTO> findContextMapComments(
      final ContextMapCommentsRequestDTO contextMapCommentsRequestDTO) {
    Page<OxygenPluginCommentDTO> dto = Page.empty();
    List<String> writableVersions = contextMapCommentsRequestDTO.getLocations();
    if (!writableVersions.isEmpty()) {
      OxygenCommentsFilterDTO filter = contextMapCommentsRequestDTO.getFilter();

      Set<Integer> versionIds = new HashSet<>();
      // A null filter is passed on as is and selects every accessible version.
      collectVersionIds(versionIds, writableVersions, filter);
      if (!versionIds.isEmpty()) {

        HashSet<String> filterStates = null;
        HashSet<String> moderationStates = null;
        if (filter != null && filter.getSelectedState() != null) {
          filterStates = expandStateFilter(filter.getSelectedState());
          moderationStates = getModerationStates();
        }

        // Unlike the topic query, there is no path restriction: comments come from every page of
        // the collected versions.
        Page<Comment> page = findTopLevelCommentsFromAllPages(versionIds, contextMapCommentsRequestDTO.getPageNumber(),
            contextMapCommentsRequestDTO.getPageSize(), filterStates, moderationStates);

        dto = page.map(comment -> {
          final Version version = comment.getPage().getVersion();
          String url = buildCommentUrl(version, comment.getPage().getRelPath());
          return commentDtoConverter.convertToCommentDTO(comment, url);
        });
      }
    }

    return dto;
  }

  /**
   * Find all the comments.
   * 
   * @param versionIds
   *          The list of versions.
   * @param pageNumber
   *          The page number.
   * @param pageSize
   *          The size of each page.
   * 
   * @return The page of top level comments.
   */
  @NotNull
  private Page<Comment> findTopLevelCommentsFromAllPages(Set<Integer> versionIds, int pageNumber, int pageSize,
      final Set<String> filterStates, final Set<String> moderationStates) {

    Specification<Comment> specification = null;
    if (filterStates == null || filterStates.isEmpty()) {
      specification = CommentSpecificationsFactory.isTopLevelCommentFromAllPages(versionIds);
    } else {
      specification = CommentSpecificationsFactory.isTopLevelCommentFromAllPagesAndState(versionIds, filterStates);
    }

    PageRequest of = PageRequest.of(pageNumber, pageSize, Sort.Direction.DESC, CommentsTableColumn.CREATION_DATE.getColumnName());
    Page<Comment> page = commentsRepository.findAll(specification, of);

    page.getContent().forEach(topLevelComment -> loadAllPagesReplies(topLevelComment, versionIds, moderationStates));
    return page;
  }

  /**
   * Load replies of comments.
   * 
   * @param topLevelComment
   *          the comment to load replies for.
   * @param versionIds
   *          the versions to gather comments from.
   * @param moderationStates
   *          the moderation states of the replies to load.
   */
  private void loadAllPagesReplies(final Comment topLevelComment, final Set<Integer> versionIds,
      final Set<String> moderationStates) {
    List<Comment> comments;
    // Same rule as for topic replies: states restrict the replies only when a state was selected.
    if (moderationStates != null) {
      comments = commentsRepository.findAll(CommentSpecificationsFactory
          .isReplyFromAllPagesAndState(versionIds, topLevelComment.getId(), moderationStates));
    } else {
      comments = commentsRepository
          .findAll(CommentSpecificationsFactory.isReplyFromAllPages(versionIds, topLevelComment.getId()));
    }
    comments.forEach(reply -> loadAllPagesReplies(reply, versionIds, moderationStates));
    topLevelComment.setReplies(comments);
  }
}
