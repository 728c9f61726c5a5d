/*
 * Records one visitor's page vote per call and serves rating statistics and feedback for site
 * pages. Registering a vote decodes the deployment token into a version, requires its site to
 * allow page ratings, finds or creates the page, and then adds to that page's counter row for the
 * current day. It may also store a feedback text linked to that row. The read methods turn
 * repository totals into DTOs and resolve each version's base URL and feedback count. Deleting
 * page ratings and anonymizing feedback change the same two tables: the per-day rating rows and
 * the feedback rows that point to them.
 */
package com.valtevik.webhelp.feedback.site;

import com.valtevik.feedback.database.entities.BaseUrl;
import com.valtevik.feedback.database.entities.PageRating;
import com.valtevik.feedback.database.entities.PageRatingFeedback;
import com.valtevik.feedback.database.entities.PageRatingsNotification;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.SitePage;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.custom.PageRatingFeedbackInfo;
import com.valtevik.feedback.database.entities.custom.PositiveNegativeRatingsByPage;
import com.valtevik.feedback.database.entities.custom.RatingsCounterByPage;
import com.valtevik.feedback.database.repository.PageRatingFeedbackRepository;
import com.valtevik.feedback.database.repository.PageRatingRepository;
import com.valtevik.feedback.database.repository.PageRatingsNotificationsRepository;
import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;
import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.BadRequestException;
import com.valtevik.webhelp.feedback.api.error.InputValidationError;
import com.valtevik.webhelp.feedback.api.error.InputValidationException;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenDecodeException;
import com.valtevik.webhelp.feedback.token.TokenService;
import com.valtevik.webhelp.feedback.user.UserServiceImpl;
import com.valtevik.webhelp.feedback.version.SitePageService;
import com.valtevik.webhelp.feedback.version.VersionService;
import com.valtevik.webhelp.feedback.util.DateUtils;
import com.valtevik.webhelp.feedback.email.HtmlToText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Contains data related to page rating.
 */
@Service
public class PageRatingService {

  /**
   * Logger for logging.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(PageRatingService.class);

  /**
   * Used for decoding deploy token.
   */
  @Autowired
  private TokenService deploymentTokenDecoder;

  /**
   * Used for searching version by its id.
   */
  @Autowired
  private VersionService versionService;

  /**
   * Used for inserting a new page.
   */
  @Autowired
  private SitePageService sitePageService;

  /**
   * Used to access page rating information.
   */
  @Autowired
  private PageRatingRepository pageRatingRepository;

  /**
   * Used to find site by its id.
   */
  @Autowired
  private SiteService siteService;

  /**
   * Used to save notification into database.
   */
  @Autowired
  private PageRatingsNotificationsRepository pageRatingsNotificationsRepository;

  /**
   * Used to handle feedback ratings.
   */
  @Autowired
  private PageRatingFeedbackRepository pageRatingFeedbackRepository;

  /**
   * Used to find user by id.
   */
  @Autowired
  private UserServiceImpl userService;

  /**
   * Register feedback rating data into database.
   */
  public void registerPageRating(AddUpdatePageRatingInfoDTO addUpdatePageRatingInfoDTO) {
    try {
      String encodedDeploymentToken = addUpdatePageRatingInfoDTO.getDeploymentToken();
      // The deployment id claim decides which version, and so which site, receives the vote; a
      // token that cannot be decoded is caught below and reported as a bad request.
      Integer deploymentId = deploymentTokenDecoder.decodeToken(encodedDeploymentToken)
          .getInteger(TokenClaim.DEPLOYMENT_ID);

      Version deploymentMetadata = versionService.findVersionById(deploymentId);

      Site site = deploymentMetadata.getSite();
      // A version without a site, or a site with ratings switched off, is rejected with 409 before
      // the page is touched, so nothing is written.
      if (site == null || !site.getAllowPageRatings()) {
        throw new ApiErrorException(HttpStatus.CONFLICT, ApiErrorCode.CANNOT_REGISTER_RATING,
            ApiErrorMessage.CANNOT_REGISTER_RATING);
      }

      // The returned page's id keys the per-day rating row, so the same page path and version keep
      // adding to the same row.
      SitePage sitePage = sitePageService.upsertPage(addUpdatePageRatingInfoDTO.getPage(),
          addUpdatePageRatingInfoDTO.getPageTitle(), deploymentMetadata,
          addUpdatePageRatingInfoDTO.getWhSourceRelpath());

      PageRating pageRatingEntity;
      PageRatingFeedback pageRatingFeedback = null;
      // There is one PageRating row per page per day: the first vote of the day creates the row
      // and later votes that day change its counters.
      long day = DateUtils.startOfToday();
      Optional<PageRating> pageRatingByDate =
          pageRatingRepository.findByPageIdAndDay(sitePage.getId(), day);
      if (pageRatingByDate.isPresent()) {
        pageRatingEntity = pageRatingByDate.get();

        // Boolean.TRUE.equals counts a null positiveRating as a negative vote.
        if (Boolean.TRUE.equals(addUpdatePageRatingInfoDTO.getPositiveRating())) {
          pageRatingEntity.setPositiveOption(pageRatingEntity.getPositiveOption() + 1);
        } else {
          String feedbackMessage = addUpdatePageRatingInfoDTO.getFeedbackMessage();
          String selectedOptionsContent = addUpdatePageRatingInfoDTO.getSelectedOptionsContent();
          // On an existing row, a negative vote that carries options or a message only produces a
          // feedback record and leaves the negative counter unchanged. A bare negative vote
          // increments the counter instead.
          if (feedbackMessage != null || selectedOptionsContent != null) {
            pageRatingFeedback = createFeedback(selectedOptionsContent, feedbackMessage,
                addUpdatePageRatingInfoDTO.getUserId());
          } else {
            pageRatingEntity.setNegativeOption(pageRatingEntity.getNegativeOption() + 1);
          }
        }
      } else {
        // A new row starts at 1/0 or 0/1. A negative vote always goes through createFeedback here,
        // which returns null when there is no text, so no feedback row is written in that case.
        pageRatingEntity = new PageRating();
        pageRatingEntity.setPageId(sitePage.getId());
        pageRatingEntity.setDay(day);
        if (Boolean.TRUE.equals(addUpdatePageRatingInfoDTO.getPositiveRating())) {
          pageRatingEntity.setPositiveOption(1);
          pageRatingEntity.setNegativeOption(0);
        } else {
          pageRatingEntity.setPositiveOption(0);
          pageRatingEntity.setNegativeOption(1);
          String feedbackMessage = addUpdatePageRatingInfoDTO.getFeedbackMessage();
          pageRatingFeedback = createFeedback(addUpdatePageRatingInfoDTO.getSelectedOptionsContent(),
              feedbackMessage, addUpdatePageRatingInfoDTO.getUserId());
        }

      }
      // The saved entity is reassigned because a newly created row only gets its id on save, and
      // the feedback needs that id next.
      pageRatingEntity = pageRatingRepository.save(pageRatingEntity);

      if (pageRatingFeedback != null) {
        // The feedback is linked to the rating row of the same page and day and is saved after
        // that row.
        pageRatingFeedback.setPageRatingId(pageRatingEntity.getId());
        pageRatingFeedbackRepository.save(pageRatingFeedback);
      }

    } catch (TokenDecodeException e) {
      // Only token decode failures are converted here; the ApiErrorException thrown above passes
      // through unchanged.
      throw new BadRequestException(ApiErrorMessage.API_GENERIC_ERROR_MSG, e);
    }
  }

  /**
   * Create new feedback.
   */
  private PageRatingFeedback createFeedback(String selectedOptionsContent, String feedbackMessage,
      Integer userId) {
    PageRatingFeedback pageRatingFeedback = null;
    StringBuilder feedback = new StringBuilder();

    // A null options string becomes empty, so a missing options text adds nothing.
    String optionalSelectedOptionsContent = Optional.ofNullable(selectedOptionsContent).orElse("");

    feedback.append(optionalSelectedOptionsContent);
    if (feedbackMessage != null) {
      // The 10,000-character limit is checked against the free-text message alone, before the
      // options text is joined to it.
      if (feedbackMessage.length() > 10000) {
        throw new InputValidationException(new InputValidationError("feedbackMessage",
            ApiErrorMessage.MAXIMUM_PAGE_RATINGS_NEGATIVE_FEEDBACK_SIZE_EXCEEDED.getMessageID(),
            ApiErrorMessage.MAXIMUM_PAGE_RATINGS_NEGATIVE_FEEDBACK_SIZE_EXCEEDED
                .getMessageContent(),
            null, null, feedbackMessage));
      }
      // The newline is added only when options text is already present. For example, "Outdated"
      // plus "Steps fail" becomes "Outdated\nSteps fail", while a message on its own is stored
      // unchanged.
      if (feedback.length() > 0) {
        feedback.append('\n');
      }
      feedback.append(feedbackMessage);
    }
    // When both inputs are null or empty the result is null, and callers then skip saving any
    // feedback.
    if (feedback.length() > 0) {
      pageRatingFeedback = new PageRatingFeedback();
      // The joined text goes through HtmlToText before it is stored.
      pageRatingFeedback.setFeedbackMessage(HtmlToText.toPlainText(feedback.toString()));
      pageRatingFeedback.setUserId(userId);
    }
    return pageRatingFeedback;
  }

  /**
   * Find page rating info by page id.
   */
  public Optional<PageRating> findPageRating(Long pageId) {
    // Looks up by page only, without a day, so any one of the page's daily rows may match.
    return pageRatingRepository.findByPageId(pageId);
  }

  /**
   * Get all negative ratings for a list of version ids, paginated.
   */
  public Page<RatingsCounterByPage> getNegativeRatings(List<Integer> versionIds, Integer page,
      Integer size) {
    // PageRequest.of takes a zero-based page index and rejects a negative page or a size below 1
    // with IllegalArgumentException.
    PageRequest pageRequest = PageRequest.of(page, size);
    return pageRatingRepository.findNegativeRatings(versionIds, pageRequest);
  }

  /**
   * Get all positive ratings for a list of version ids, paginated.
   */
  public Page<RatingsCounterByPage> getPositiveRatings(List<Integer> versionIds, Integer page,
      Integer size) {
    PageRequest pageRequest = PageRequest.of(page, size);
    Page<RatingsCounterByPage> allRatedPages =
        pageRatingRepository.findPositiveRatings(versionIds, pageRequest);
    return allRatedPages;
  }

  /**
   * Extracts the versionIds into a Map that will later be used to access version information.
   */
  public Map<Integer, Version> getVersionMap(Integer siteId, List<Integer> versionIds) {
    // Keeps only the site's versions whose ids are in the list, keyed by version id;
    // Collectors.toMap throws IllegalStateException if two versions share an id.
    return siteService.getVersionList(siteId).stream()
        .filter(version -> versionIds.contains(version.getVersionId()))
        .collect(Collectors.toMap(Version::getVersionId, version -> version));
  }

  /**
   * Translates RatingsCounterByPage object into PageRatingDTO to be displayed.
   */
  public PageRatingDTO toPageRatingDTO(Map<Integer, Version> versionMap,
      RatingsCounterByPage ratedPage) {
    // The map must contain the rated page's version, because the code below reads that version's
    // base URLs directly.
    Version version = versionMap.get(ratedPage.getVersionId());

    List<BaseUrl> baseURLs = version.getBaseURLs();

    String baseURL;
    // The first URL marked default is used; if none is marked, an error is logged and the first
    // URL in list order is used instead.
    Optional<BaseUrl> defaultURL = baseURLs.stream().filter(BaseUrl::getIsDefault).findFirst();
    if (defaultURL.isPresent()) {
      baseURL = defaultURL.get().getUrl();
    } else {
      if (LOGGER.isErrorEnabled()) {
        LOGGER.error("Error: There was no default base URL selected.");
      }
      baseURL = baseURLs.get(0).getUrl();
    }

    // The feedback count is matched by relative path and version id, not by the page id.
    Long messagesNumber = pageRatingFeedbackRepository
        .countBySitePageAndVersion(ratedPage.getRelPath(), version.getVersionId());
    // Stored titles may hold HTML entities; for example "Tips &amp; Tricks" is shown as "Tips &
    // Tricks".
    String pageTitle = StringEscapeUtils.unescapeHtml4(ratedPage.getPageTitle());

    return new PageRatingDTO(ratedPage.getRelPath(), pageTitle, baseURL, version.getVersion(),
        version.getVersionId(), version.getIsDeleted(), ratedPage.getRatingValue(),
        ratedPage.getOppositeRatingValue(),
        messagesNumber, ratedPage.getSitePageId());

  }

  /**
   * Retrieves all negative or positive ratings for a site.
   */
  public List<PositiveNegativePageRatingDTO> getPositiveNegativeRatings(Integer siteId) {
    long day = DateUtils.startOfToday();
    // Subtracts 86,400,000, one day in the same millisecond unit, so the query boundary is the
    // start of the previous day. The product fits in an int before it is widened to long.
    day = day - 24 * 3600 * 1000;

    List<Version> siteVersions = siteService.getVersionList(siteId);

    List<Integer> versionsIds = new ArrayList<>();

    // All of the site's version ids are collected, so getVersionMap below keeps every version and
    // the map covers every page the query can return.
    for (Version version : siteVersions) {
      versionsIds.add(version.getVersionId());
    }

    Map<Integer, Version> versionMap = getVersionMap(siteId, versionsIds);

    List<PositiveNegativePageRatingDTO> findAllRatedPages = pageRatingRepository
        .findAllRatedPages(versionsIds, day).stream().map(e -> toPositiveNegativeRatingDTO(versionMap, e)).collect(Collectors.toList());

    return findAllRatedPages;
  }
  
  /**
   * Translates PositiveNegativeRatingsByPage object into PageRatingDTO to be displayed.
   */
  public PositiveNegativePageRatingDTO toPositiveNegativeRatingDTO(Map<Integer, Version> versionMap,
      PositiveNegativeRatingsByPage ratedPage) {
    // Resolves the version and base URL the same way as toPageRatingDTO, but keeps the page title
    // as stored and returns the positive and negative counters side by side.
    Version version = versionMap.get(ratedPage.getVersionId());

    List<BaseUrl> baseURLs = version.getBaseURLs();

    String baseURL;
    Optional<BaseUrl> defaultURL = baseURLs.stream().filter(BaseUrl::getIsDefault).findFirst();
    if (defaultURL.isPresent()) {
      baseURL = defaultURL.get().getUrl();
    } else {
      if (LOGGER.isErrorEnabled()) {
        LOGGER.error("Error: There was no default base URL selected.");
      }
      baseURL = baseURLs.get(0).getUrl();
    }

    Long messagesNumber = pageRatingFeedbackRepository
        .countBySitePageAndVersion(ratedPage.getRelPath(), version.getVersionId());

    return new PositiveNegativePageRatingDTO(ratedPage.getRelPath(), ratedPage.getPageTitle(), baseURL, version.getVersion(),
        version.getVersionId(), ratedPage.getPositiveOption(),
        ratedPage.getNegativeOption(),
        messagesNumber, ratedPage.getSitePageId());
  }
  
  
  /**
   * Save notification.
   */
  public void saveNotification(Integer siteId, long day) {
    // Records that a notification was handled for a site on a given day, so findNotification can
    // later check that same site-and-day pair.
    PageRatingsNotification pageRatingsNotification = new PageRatingsNotification();
    pageRatingsNotification.setSiteId(siteId);
    pageRatingsNotification.setDay(day);
    pageRatingsNotificationsRepository.save(pageRatingsNotification);
  }

  /**
   * Find notification.
   */
  public Optional<PageRatingsNotification> findNotification(Integer siteId, Long currentDate) {
    return pageRatingsNotificationsRepository.findBySiteIdAndDay(siteId, currentDate);
  }

  /**
   * Delete all page ratings data related to the pages provided.
   */
  public void deletePageRatings(List<Long> pageIds) {
    // Rating ids must be collected before the rating rows are deleted. Feedback rows refer to them
    // by pageRatingId and are deleted first.
    List<Integer> pageRatingIds = pageRatingRepository.findAllPageRatingIdsByPageIdIn(pageIds);
    pageRatingFeedbackRepository.deleteAllByPageRatingIdIn(pageRatingIds);
    pageRatingRepository.deleteAllByPageIdIn(pageIds);
  }

  /**
   * Find page positive votes by relative page path and version id.
   */
  public Integer getPositiveVotes(Integer versionId, String relPath) {
    // An unknown relPath for the version gives 404, while a page that exists but has no rating
    // rows gives 0 because of the null check below.
    Version version = versionService.findVersionById(versionId);

    SitePage pageByRelPath = sitePageService.findPageByRelPath(relPath, version);

    if (pageByRelPath != null) {
      Integer positiveVotesForPage =
          pageRatingRepository.getPositiveVotesForPage(pageByRelPath.getId());

      // A null sum means the page has no rating rows and is reported as zero.
      return positiveVotesForPage != null ? positiveVotesForPage.intValue() : 0;
    } else {
      throw new ApiErrorException(HttpStatus.NOT_FOUND, ApiErrorCode.ENTITY_NOT_FOUND,
          ApiErrorMessage.SITE_PAGE_NOT_FOUND);
    }
  }

  /**
   * Find page negative votes by relative page path and version id.
   */
  public Integer getNegativeVotes(Integer versionId, String relPath) {
    // Mirrors getPositiveVotes: 404 for an unknown page and 0 when the negative sum is null.
    Version version = versionService.findVersionById(versionId);

    SitePage pageByRelPath = sitePageService.findPageByRelPath(relPath, version);

    if (pageByRelPath != null) {
      Integer negativeVotesForPage =
          pageRatingRepository.getNegativeVotesForPage(pageByRelPath.getId());

      return negativeVotesForPage != null ? negativeVotesForPage.intValue() : 0;
    } else {
      throw new ApiErrorException(HttpStatus.NOT_FOUND, ApiErrorCode.ENTITY_NOT_FOUND,
          ApiErrorMessage.SITE_PAGE_NOT_FOUND);
    }
  }

  /**
   * Get page rating info for a given site page.
   */
  public PageRatingInfoDTO getPageRatingInfo(Integer siteId, Integer versionId, Long pageId,
      Integer page, Integer size) {

    // Stays null and is returned as null when no page has the given id.
    PageRatingInfoDTO pageRatingInfoDTO = null;
    Optional<SitePage> findPageById = sitePageService.findPageById(pageId);
    if (findPageById.isPresent()) {
      Site site = siteService.getSiteById(siteId);
      Version version = versionService.findVersionById(versionId);

      Optional<BaseUrl> defaultBaseUrl =
          version.getBaseURLs().stream().filter(BaseUrl::getIsDefault).findFirst();
      // The page address stays null when the version has no default base URL; there is no fallback
      // to the first URL here.
      String pageAddress = null;
      if (defaultBaseUrl.isPresent()) {
        String baseUrl = defaultBaseUrl.get().getUrl();
        SitePage sitePage = findPageById.get();
        String relativePath = sitePage.getRelPath();
        // Makes sure there is exactly one leading slash before joining: "guide/intro.html" becomes
        // "/guide/intro.html" and an empty path becomes "/".
        if (relativePath.isEmpty() || relativePath.charAt(0) != '/') {
          relativePath = '/' + relativePath;
        }
        pageAddress = UriComponentsBuilder.fromUriString(baseUrl)
            .path(relativePath)
            .build()
            .toUriString();
      }

      PageRequest pageRequest = PageRequest.of(page, size);

      Page<PageRatingFeedbackInfo> findPageRatingInfoByPageId =
          pageRatingFeedbackRepository.findPageRatingFeedbackForSitePageId(pageId, pageRequest);
      
      // Only the requested page of feedback is turned into DTOs; the total for the whole page is
      // counted separately below.
      List<PageRatingFeedbackInfo> pageRatingFeedbackList = findPageRatingInfoByPageId.getContent();

      List<PageRatingFeedbackDTO> pageRatingFeedbackDTOList = new ArrayList<>();
      
      for (PageRatingFeedbackInfo pageRatingFeedbackInfo : pageRatingFeedbackList) {
        // The email is null for anonymized feedback, where userId is null, and for users who no
        // longer exist.
        String email = getUserEmail(pageRatingFeedbackInfo.getUserId());
        PageRatingFeedbackDTO pageRatingFeedbackDTO = new PageRatingFeedbackDTO(findPageById.get().getRelPath(),
            pageRatingFeedbackInfo.getFeedbackMessage(), pageRatingFeedbackInfo.getDay(),
            email);
        pageRatingFeedbackDTOList.add(pageRatingFeedbackDTO);
      }
      
      // These totals cover every day and every feedback entry of the page, not just the requested
      // slice.
      Integer allFeedbackForPage = pageRatingFeedbackRepository.countBySitePageId(pageId);
      Integer positiveVotesForPage = pageRatingRepository.getPositiveVotesForPage(pageId);
      Integer negativeVotesForPage = pageRatingRepository.getNegativeVotesForPage(pageId);

      String pageTitle = StringEscapeUtils.unescapeHtml4(findPageById.get().getTitle());

      pageRatingInfoDTO = new PageRatingInfoDTO(pageTitle, site.getName(),
          versionService.findVersionById(versionId).getVersion(), pageAddress,
          positiveVotesForPage != null ? positiveVotesForPage.intValue() : 0,
          negativeVotesForPage != null ? negativeVotesForPage.intValue() : 0,
          allFeedbackForPage, pageRatingFeedbackDTOList);

    }

    return pageRatingInfoDTO;
  }

  /**
   * Get user email by userId.
   *
   * @param userId - user identifier
   */
  private String getUserEmail(Integer userId) {
    // Returns null rather than throwing, so feedback without a known user still produces a DTO.
    String userEmail = null;
    if (userId != null) {
      Optional<User> user = userService.findOptionalUserById(userId);
      if (user.isPresent()) {
        userEmail = user.get().getEmail();
      }
    }
    return userEmail;
  }
  

  
  /**
   * Anonymize the user feedback by setting his id to null.
   */
  public void anonymizeUserFeedback(Integer userId) {
    // Each record is saved one at a time with a null user id, after which getUserEmail shows these
    // entries with no email.
    List<PageRatingFeedback> findAllByUserId = pageRatingFeedbackRepository.findAllByUserId(userId);
    if (findAllByUserId != null && !findAllByUserId.isEmpty()) {
      for (PageRatingFeedback pageRatingFeedback : findAllByUserId) {
        pageRatingFeedback.setUserId(null);
        pageRatingFeedbackRepository.save(pageRatingFeedback);
      }
    }
  }

  /**
   * Get site positive and negative votes.
   * 
   * @param siteId - the site that was voted.
   */
  public SitePageRatingDTO getSiteRating(Integer siteId) {
    Long negativeVotes = pageRatingRepository.getNegativeVotesForSite(siteId);
    Long positiveVotes = pageRatingRepository.getPositiveVotesForSite(siteId);
    
    // Null site sums, for sites with no rating rows, are reported as 0.
    return new SitePageRatingDTO(siteId, negativeVotes != null ? negativeVotes.longValue() : 0L, positiveVotes != null ? positiveVotes.longValue() : 0L);
  }
}
