package com.valtevik.webhelp.feedback.site;

import com.valtevik.feedback.database.entities.BaseUrl;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.SiteUserRole;
import com.valtevik.feedback.database.entities.SiteUserRoleID;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.UserSiteEmailNotifications;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.custom.SiteCommentsCount;
import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;
import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.api.error.InputValidationError;
import com.valtevik.webhelp.feedback.api.error.InputValidationException;
import com.valtevik.webhelp.feedback.api.error.SubscriptionConstraintViolationException;
import com.valtevik.webhelp.feedback.events.EventHandler;
import com.valtevik.webhelp.feedback.events.EventKind;
import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.event.SiteLinkEvent;
import com.valtevik.webhelp.feedback.event.SiteTextEvent;
import com.valtevik.webhelp.feedback.event.SiteUsersEvent;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.model.UserRepository;
import com.valtevik.webhelp.feedback.license.LicenseService;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.registration.FeedbackUserPrincipal;
import com.valtevik.webhelp.feedback.search.TextSearchIndexService;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;
import com.valtevik.webhelp.feedback.token.TokenInfo;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenManager;
import com.valtevik.webhelp.feedback.validators.InputValidator;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;
import com.valtevik.webhelp.feedback.user.UserDTOConverter;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;
import com.valtevik.webhelp.feedback.user.UserServiceImpl;
import com.valtevik.webhelp.feedback.user.notification.NotificationSettingsService;
import com.valtevik.webhelp.feedback.user.notification.NotificationsDTOConverter;
import com.valtevik.webhelp.feedback.user.upload.FileUploadService;
import com.valtevik.webhelp.feedback.version.VersionService;
import com.valtevik.webhelp.feedback.util.DateUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.transaction.Transactional;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.parameters.P;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring controller that handles Site requests.
 */
@RestController
public class SiteController {

  /**
   * Logging
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(SiteController.class);
  /**
   * Version service.
   */
  @Autowired
  private VersionService                versionService;
  /**
   * User service.
   */
  @Autowired
  private UserServiceImpl                userService;
  /**
   * Entity-DTO converter.
   */
  @Autowired
  private UserDTOConverter        userDTOConverter;
  /**
   * Entity-DTO converter.
   */
  @Autowired
  private SiteDTOConverter        siteDTOConverter;
  /**
   * Spring security password encoder.
   */
  @Autowired
  private PasswordEncoder                 passwordEncoder;
  /**
   * JWT token service.
   */
  @Autowired
  private TokenManager jwtService;
  /**
   * Request validation service.
   */
  @Autowired
  private InputValidator requestValidator;
  /**
   * Site service.
   */
  @Autowired
  private SiteService siteService;
  /**
   * Transfer ownership service.
   */
  @Autowired
  private TransferOwnershipService transferService;
  /**
   * Site logo upload service.
   */
  @Autowired
  @Qualifier("siteLogoUploadService")
  private FileUploadService           logoUploadService;

  /**
   * Event sending service.
   */
  @Autowired
  private EventHandler eventService;
  /**
   * Site users notifier.
   */
  @Autowired
  private UserRepository userRepository;
  /**
   * Notification settings service.
   */
  @Autowired
  private NotificationSettingsService notificationSettingsService;
  
  @Autowired
  private CurrentUserProviderImpl currentUserService;
  
  @Autowired
  private LicenseService licenseService;
  
  @Autowired
  private TextSearchIndexService searchService;
  
  @Autowired
  private OrganizationService organizationService;
  
  /**
   * Create a new site in the application database.
   * 
   * <p>
   * If the site is created successfully, the site and version identifiers are returned.
   * </p>
   * 
   * @param newSite The new site details.
   */
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_ADMIN')")
  @PostMapping(path = "/api/sites")
  @Transactional
  public NewSiteDTO createSite(NewSiteRequestDTO newSite) {
    requestValidator.validate(newSite);
    // This calls the method on this instance directly, so Spring's proxy is bypassed and the role
    // check on isSiteSubscriptionEligible does not run again. Only the license answer matters
    // here, and the caller has already passed the createSite check.
    if (!isSiteSubscriptionEligible()) {
      throw new SubscriptionConstraintViolationException();
    }
    Site site = siteDTOConverter.convertFromBaseSiteDTO(newSite);

    // create the site
    Site createdSite = siteService.createSite(site);

    // This runs after the create call because the upload is keyed by site.getSiteId(). With no
    // file, saveLogo deletes any logo the converter set and clears it.
    saveLogo(site, newSite.getFile());
    
    // The second save happens only when a logo was stored. Without one, the row from the first
    // save is kept as is.
    if (site.getLogo() != null) {
      createdSite = siteService.updateSite(createdSite);
    }
    
    Version version = new Version();
    version.setSite(createdSite);
    version.setVersion(newSite.getVersion());
    version.setInstallDate(DateUtils.currentTimeMillis());
    
    // Each base URL gets its own row linked to the new version.
    List<BaseUrl> baseUrLs = new ArrayList<>(newSite.getBaseURL().size());
    for (String url: newSite.getBaseURL()) {
      BaseUrl baseURL = new BaseUrl();
      // The default flag is set only on an exact, case-sensitive string match. If the default URL
      // is not in the list, no row is default. If the list repeats it, every copy is default.
      if (url.equals(newSite.getDefaultBaseUrl())) {
        baseURL.setIsDefault(true);
      }
      baseURL.setUrl(url);
      baseURL.setVersion(version);
      baseUrLs.add(baseURL);
    }
    version.setBaseURLs(baseUrLs);
    
    version.setFeedbackComponentInstallationDebugModeEnabled(newSite.isFeedbackComponentInstallationDebugModeEnabled());
    
    // The request's search and chat settings apply only while the search service is available.
    // Otherwise the request values are ignored and the version keeps its own defaults.
    if (searchService.isSearchServiceAvailable()) {
      version.setTextSearchEnabled(newSite.isTextSearchEnabled());
      version.setTextSearchLanguage(newSite.getTextSearchLanguage());
      version.setSemanticSearchEnabled(newSite.isSemanticSearchEnabled());
      version.setChatBotEnabled(newSite.isChatBotEnabled());
      version.setSearchSummaryEnabled(newSite.isSearchSummaryEnabled());
      version.setChatBotDebugModeEnabled(newSite.isChatBotDebugModeEnabled());
    }
    
    Version createdVersion = versionService.createVersion(version);

    // Create the text search index
    if (searchService.isSearchServiceAvailable() && createdVersion.isTextSearchEnabled()) {
      searchService.getOrCreateIndex(createdVersion.getVersionId());
    }
    
    return new NewSiteDTO(createdSite.getSiteId(), createdVersion.getVersionId());
  }
  
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_ADMIN')")
  @GetMapping(path = "/api/sites/subscription/eligible")
  public Boolean isSiteSubscriptionEligible() {
	  return licenseService.isLicensed();
  }

  /**
   * Validates site details.
   *
   * @param siteDTO The basic site details
   */
  @PreAuthorize("hasOrganizationRole('ROLE_ORGANIZATION_ADMIN')")
  @PutMapping(path = "/api/sites/validate", consumes = "multipart/form-data")
  @ResponseStatus(value = HttpStatus.OK)
  public void validateSite(BaseSiteRequestDTO siteDTO) {
    requestValidator.validate(siteDTO);
  }


  /**
   * Updates site on transfer ownership.
   * 
   * <p>
   * If the site is updated successfully, the site is returned.
   * </p>
   * 
   * @param siteId The site id.
   * @param updateSiteTransferDTO The dto details necessary for api.
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, "
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_OWNER)")
  @PutMapping(path = "api/sites/{siteId}/transfer/update")
  public SiteDTO updateSiteTransfer(
      @PathVariable("siteId") @P("siteId") Integer siteId,
      @RequestBody UpdateTransferSiteDTO updateSiteTransferDTO) {

    requestValidator.validate(updateSiteTransferDTO);

    String newOwnerEmail = updateSiteTransferDTO.getNewOwnerEmail();

    User currentUser = currentUserService.getCurrentUser();

    // The new owner is looked up only inside the caller's organization.
    User newOwnerUser = userService.getUserByEmail(newOwnerEmail, 
        currentUser.getOrganization().getOrganizationId());

    Site existingSite = siteService.getSiteById(siteId);

    // The rename is applied before the access check so that hasSiteAccess sees the requested name
    // rather than the stored one.
    existingSite.setName(updateSiteTransferDTO.getNewSiteName());

    // A match is reported as a validation error on the "newSiteName" field, and the rename is not
    // saved.
    if (siteService.hasSiteAccess(newOwnerUser.getOrganization().getId(), existingSite)) {
      InputValidationError transferError = new InputValidationError("newSiteName", 
          ApiErrorMessage.USER_OWNS_SITE_WITH_SAME_NAME_INPUT_ERROR.getMessageID(), 
          ApiErrorMessage.USER_OWNS_SITE_WITH_SAME_NAME_INPUT_ERROR.getMessageContent(), 
          "Duplicate", null, updateSiteTransferDTO.getNewSiteName());
      throw new InputValidationException(transferError);
    }

    Site updateSite = siteService.updateSite(existingSite);

    return siteDTOConverter.convertToSiteDTO(updateSite);
  }

  /**
   * Delete site details.
   *
   * @param siteId the id of the site to delete.
   * @param siteNameRequestDTO the site name.
   * @param request HTTP servlet request.
   * @return The deleted site
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, "
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_OWNER)")
  @DeleteMapping(path = "/api/sites/{siteId}")
  public SiteDTO deleteSite(
      @PathVariable("siteId") @P("siteId") Integer siteId, 
      @RequestBody SiteNameRequestDTO siteNameRequestDTO, HttpServletRequest request) {

    requestValidator.validate(siteNameRequestDTO);
    String siteName = siteNameRequestDTO.getSiteName();

    // The full request URL is passed into the event as its API URL.
    String apiUrl = request.getRequestURL().toString();

    Site existingSite = siteService.getSiteById(siteId);

    // Get the users that have a subscription to the 'EventType.SITE_DELETED'
    Set<Recipient> userList = userRepository.findUsersByOrganizationAndRole(
        siteId, EventType.SITE_DELETED);

    // The event is built from the site as loaded before the name-matched lookup below, so it
    // carries the site's state from before this call.
    SiteUsersEvent event = new SiteUsersEvent(
        EventKind.SITE_DELETED, 
        apiUrl,
        existingSite,
        userList);

    // The site is fetched again by id and name, so the name given in the body has to match.
    Site deletedSite = siteService.getSiteByIdAndName(siteId, siteName);
    // The logo is removed before notifying. If this lookup or the logo removal throws, no event is
    // sent.
    logoUploadService.delete(deletedSite.getLogo());
    
    // Notify the subscribed users that the site was deleted
    eventService.handle(event);

    return siteDTOConverter.convertToSiteDTO(deletedSite);
  }

  /**
   * Disables site.<br/>
   * Site is found by site id in the database and disabled using the provided name.
   * 
   * @param siteId The id of the site to disable
   * @param siteNameRequestDTO The site name
   * @return The disabled site
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, "
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_OWNER)")
  @PutMapping(path = "/api/sites/{siteId}/disable")
  public SiteDTO disableSite(@PathVariable("siteId") @P("siteId") Integer siteId, @RequestBody SiteNameRequestDTO siteNameRequestDTO) {

    requestValidator.validate(siteNameRequestDTO);

    String siteName = siteNameRequestDTO.getSiteName();

    Site existingSite = siteService.getSiteById(siteId);
    // Disabling goes through disableSite with the name from the body. Any other effect comes from
    // that service method.
    Site disabledSite = siteService.disableSite(existingSite, siteName);

    return siteDTOConverter.convertToSiteDTO(disabledSite);
  }
  
  /**
   * Enables site.<br/>
   * Site is found by site id in the database and enabled.
   * 
   * @param siteId The id of the site to enable
   * @return The enabled site
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, "
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_OWNER)")
  @PutMapping(path = "/api/sites/{siteId}/enable")
  public SiteDTO enableSite(@PathVariable("siteId") @P("siteId") Integer siteId) {

    // This is a direct self-call like the one in createSite, so only the license answer is checked
    // here. Re-enabling needs a subscription-eligible license.
    if (!isSiteSubscriptionEligible()) {
      throw new SubscriptionConstraintViolationException();
    }

    Site existingSite = siteService.getSiteById(siteId);
    // Saving the loaded site is the whole enable step. No fields are changed here.
    Site enabledSite = siteService.saveSite(existingSite);

    return siteDTOConverter.convertToSiteDTO(enabledSite);
  }

  /**
   * Initiates the transfer of the site ownership to a new owner.
   * 
   * @param transferData The transfer details.
   * @param servletRequest HTTP servlet request.
   * @return The new owner details
   */
  @PreAuthorize("hasSiteRole(#transferData.siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, "
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_OWNER)")
  @PostMapping(path = "/api/sites/transfer/initiate")
  public UserInfoDTO initiateSiteTransfer(
      @RequestBody @P("transferData") TransferOwnershipDTO transferData,
      HttpServletRequest servletRequest) {

    requestValidator.validate(transferData);

    Exception emailException = null;

    User currentUser = currentUserService.getCurrentUser();
    Site site = siteService.getSiteById(transferData.getSiteId());

    // Check that the provided site name matches the name of the site
    if (site.getName().equals(transferData.getSiteName())) {

      // Everything below runs only when the submitted name equals the stored name exactly. Any
      // mismatch ends in the 401 at the bottom.
      String newOwnerEmail = transferData.getNewOwnerEmail();
      
      // Start the transfer to the new owner within the organization
      UserInfoDTO newSiteOwnerUserDTO 
          = transferService.initiateTransfer(
              transferData.getSiteId(), newOwnerEmail, currentUser.getOrganization().getOrganizationId());

      // The token stays null when initiateTransfer returns no user. The event is still sent in
      // that case, with a null token.
      String tokenValue = null;

      // Creates a token that has information about site_id
      if (newSiteOwnerUserDTO != null) {
        try {
          // Place site_id as a token claim
          TokenInfo jwtTokenInfo = TokenInfoBuilder.ofClaim(TokenClaim.SITE_ID, 
              transferData.getSiteId());

          // The token carries only the site id claim. A generation failure becomes a 500 with a
          // generic message, and the event is not sent.
          tokenValue = jwtService.encodeToken(jwtTokenInfo);
        } catch (TokenGenerationException exception) {
          throw new ApiErrorException(
              HttpStatus.INTERNAL_SERVER_ERROR, 
              ApiErrorCode.JWT_TOKEN_GENERATION_ERROR, 
              ApiErrorMessage.API_GENERIC_ERROR_MSG, 
              exception);
        }
      }

      String apiUrl = servletRequest.getRequestURL().toString();

      SiteLinkEvent event = new SiteLinkEvent(
          EventKind.SITE_TRANSFER_OWNERSHIP, 
          apiUrl, 
          site, 
          currentUser.getName(), 
          newOwnerEmail, 
          tokenValue);

      // The event is sent after the transfer has been started, so a failure in event handling does
      // not undo the initiateTransfer call.
      eventService.handle(event);
      return newSiteOwnerUserDTO;
    } else {
      // A name mismatch rejects the request before any transfer state is touched.
      throw new ApiErrorException(HttpStatus.UNAUTHORIZED, ApiErrorCode.UNAUTHORIZED, ApiErrorMessage.INCORRECT_SITE_NAME);
    }
  }

  /**
   * Cancels site transfer ownership
   *
   * @param siteId The site identifier
   * @return The site model object
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, "
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_OWNER)")
  @PutMapping(path = "/api/sites/{siteId}/transfer/cancel")
  public SiteDTO cancelSiteTransfer(
      @PathVariable("siteId") @P("siteId") @NotNull Integer siteId
      ) {

    // The transfer is cancelled before the site is reloaded, so the returned DTO reflects the
    // cancelled state.
    transferService.cancelTransfer(siteId);

    Site site = siteService.getSiteById(siteId);
    return siteDTOConverter.convertToSiteDTO(site, false, true);
  }

  /**
   * Accepts site transfer ownership
   *
   * @param siteId The site identifier
   * @return The site model object
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, "
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @PostMapping(path = "/api/sites/{siteId}/transfer/accept")
  public SiteDTO acceptSiteTransfer(
      @PathVariable("siteId") @P("siteId") @NotNull Integer siteId
      ) {

    // Acceptance needs only ROLE_SITE_ADMIN on the site, while cancel needs ROLE_SITE_OWNER. The
    // site is reloaded after the transfer so the DTO shows the result.
    transferService.acceptTransfer(siteId);

    Site site = siteService.getSiteById(siteId);
    return siteDTOConverter.convertToSiteDTO(site, false, true);
  }

  /**
   * Edit site details.
   * 
   * 
   * <p>
   * If the site is updated successfully, the site is returned.
   * </p>
   * 
   * @param editedSiteSettings The edit site details request.
   * @param request HTTP servlet request.
   */
  @PreAuthorize("hasSiteRole(#editedSiteSettings.id,T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE,"
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @PutMapping(path = "/api/sites")
  public SiteDTO editSite(@P("editedSiteSettings")EditSiteRequestDTO editedSiteSettings, HttpServletRequest request) {
    requestValidator.validate(editedSiteSettings);
    
    Site oldSite = siteService.getSiteById(editedSiteSettings.getId());
    // The previous name is captured before it is overwritten, so the edited event can carry both
    // the old and new names.
    String oldSiteName = oldSite.getName();
    oldSite.setName(editedSiteSettings.getName());
    oldSite.setDescription(editedSiteSettings.getDescription());
    oldSite.setCommentsModeration(editedSiteSettings.getCommentsModeration());
    // Anonymous comments are always switched off on edit, whatever the request holds.
    oldSite.setAllowAnonymous(false);
    oldSite.setAddCommentText(editedSiteSettings.getAddCommentText());
    oldSite.setDisplayLink(editedSiteSettings.isDisplayLink());
    oldSite.setAllowBlockLevelComments(editedSiteSettings.isAllowBlockLevelComments());
    oldSite.setHighlightCurrentBlockElement(editedSiteSettings.isHighlightCurrentBlockElement());
    oldSite.setAllowPageRatings(editedSiteSettings.getAllowPageRatings());
    oldSite.setPageRatingsQuestionText(editedSiteSettings.getPageRatingsQuestionText());
    oldSite.setPageRatingsPositiveOptionText(editedSiteSettings.getPageRatingsPositiveOptionText());
    oldSite.setPageRatingsNegativeOptionText(editedSiteSettings.getPageRatingsNegativeOptionText());
    oldSite.setFeedbackComponentTitleText(editedSiteSettings.getFeedbackComponentTitleText());
    oldSite.setFeedbackPrivacyNoteText(editedSiteSettings.getFeedbackPrivacyNoteText());
    oldSite.setAnswersMode(editedSiteSettings.getAnswersMode());
    oldSite.setAddFeedbackForNegativeRating(editedSiteSettings.getAddFeedbackForNegativeRating());
    oldSite.setFeedbackOption1Text(editedSiteSettings.getFeedbackOption1Text());
    oldSite.setFeedbackOption2Text(editedSiteSettings.getFeedbackOption2Text());
    oldSite.setFeedbackOption3Text(editedSiteSettings.getFeedbackOption3Text());
    oldSite.setFeedbackOption4Text(editedSiteSettings.getFeedbackOption4Text());
    oldSite.setFeedbackOption5Text(editedSiteSettings.getFeedbackOption5Text());
    oldSite.setFeedbackFormPlaceholderText(editedSiteSettings.getFeedbackFormPlaceholderText());
    oldSite.setFeedbackSendButtonText(editedSiteSettings.getFeedbackSendButtonText());
    oldSite.setFeedbackContactByEmailText(editedSiteSettings.getFeedbackContactByEmailText());
    
    // The logo is touched only when the request asks for it. With the flag set and no file, the
    // current logo is deleted and cleared.
    if (editedSiteSettings.isUpdateLogo()) {
      saveLogo(oldSite, editedSiteSettings.getFile());
    }
    
    Site updatedSite = siteService.updateSite(oldSite);
    
    String apiUrl = request.getRequestURL().toString();
    // The event is built from the saved site, so subscribers see the values as persisted.
    SiteTextEvent siteTextEvent = new SiteTextEvent(EventKind.SITE_EDITED, apiUrl, updatedSite, oldSiteName);
    // Send the site edited event
    eventService.handle(siteTextEvent);
    
    return siteDTOConverter.convertToSiteDTO(updatedSite);
  }

  /**
   * Get all available sites that are not deleted.
   * 
   * @param requestParams the request parameters, with an optional number of sites to return
   * @return all the available sites
   */
  @PreAuthorize("hasModerationRightsOnSites()")
  @GetMapping(path = "/api/sites")
  public SiteResponseDTO listSites(@ModelAttribute SitesRequestParams requestParams) {
    User currentUser = currentUserService.getCurrentUser();
    Iterable<Site> sites = siteService.getAllSites();
    
    List<Site> filteredSite = StreamSupport.stream(sites.spliterator(), false)
    .filter(site -> {
      // Deleted sites are never listed. Disabled sites are dropped only when the request asks for
      // it.
      return !site.getIsDeleted();
    })
    .collect(Collectors.toList());
    
    if (requestParams.isExcludeDisabled()) {
      filteredSite = filteredSite.stream()
          .filter(site -> {
            return !site.getIsDisabled();
          })
          .collect(Collectors.toList());
    }

    List<Integer> siteIds = filteredSite.stream()
        .map(Site::getSiteId)
        .collect(Collectors.toList());

    // Retrieves site statistics.
    Map<Integer, SiteCommentsCount> commentsCountBySite = siteService.getCommentCountsBySite(siteIds);
    // These dates are passed untyped to the comparator, along with the comment counts, to set the
    // sort order.
    Map lastCommentDates = siteService.getLastCommentDates(siteIds);

    SiteComparator sortComparator = new SiteComparator(commentsCountBySite, lastCommentDates);
    Stream<Site> sortedSiteStream = filteredSite.stream().sorted(sortComparator);
    
    // Optionally limiting the number of returned sites.
    boolean hasMoreSites = false;
    List<Site> sortedSiteList = null;
    if (requestParams.getLimit() != null) {
      // The flag is computed from the full filtered count, before the limit applies. For example,
      // 12 sites with a limit of 10 gives true and returns 10 sites, while a limit of 12 gives
      // false. A negative limit makes Stream.limit throw IllegalArgumentException.
      hasMoreSites = filteredSite.size() > requestParams.getLimit();
      sortedSiteList = sortedSiteStream.limit(requestParams.getLimit())
          .collect(Collectors.toList());
    } else {
      sortedSiteList = sortedSiteStream.collect(Collectors.toList());
    }
    
    // The full count map is passed even when the list was cut, so the converter can look up any
    // returned site.
    List<SiteItemDTO> converToSiteItemDTOList = siteDTOConverter
        .converToSiteItemDTO(sortedSiteList, requestParams, currentUser, commentsCountBySite);
    
    return new SiteResponseDTO(converToSiteItemDTOList, hasMoreSites);
  }

  /**
   * Get site details.
   * <p>
   * Get discussion count and users count of site.
   * </p>
   *
   * @param siteId The site id.
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, " 
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_MODERATOR)")
  @GetMapping(path = "/api/sites/site-details/{siteId}")
  public SiteSummaryDTO getSiteDetails(
      @PathVariable("siteId") @P("siteId") Integer siteId) {

    // The count map is keyed by site id. If the service returns no entry for this site, the
    // summary gets null counts.
    SiteCommentsCount siteCommentsCount = siteService.getCommentCountsBySite(Arrays.asList(siteId)).get(siteId);
    Site site = siteService.getSiteById(siteId);

    Integer organizationId = site.getOrganizationId();
    // Users are counted within the site's own organization, not the caller's.
    Integer userCount = userService.countSiteUsers(siteId, organizationId);

    return new SiteSummaryDTO(siteCommentsCount, userCount);
  }

  /**
   * Returns the list of interacted sites containing information about each site
   *
   * @param userId The id of the user
   */
  @PreAuthorize("hasAccessRightsToView(#userId)")
  @GetMapping(path = "/api/interacted/sites")
  public List<SiteNotificationDTO> listInteractedSites(
      @RequestParam("userId") @P("userId") Integer userId) {

    User user = userService.getUserById(userId);

    // Get roles that a user has on sites.
    List<SiteUserRole> siteUserRoles = siteService.getRolesOfUser(user);

    // Get the other sites of the user in the organization, as SITE_USER.
    List<SiteUserRole> siteUserList = siteService.getSitesByUserAndOrg(
        userId, Integer.valueOf(user.getOrganization().getId()))
        .stream()
        .filter(s -> {
          // Sites where the user already has an explicit role are skipped here, so the explicit
          // role wins over the implicit ROLE_SITE_USER.
          for (SiteUserRole siteUserRole : siteUserRoles) {
            if (s.getSiteId().equals(siteUserRole.getId().getSiteId())) {
              return false;
            }
          }

          return true;
        })
        .map(s -> new SiteUserRole(
            new SiteUserRoleID(userId, s.getSiteId()), 
            SiteRole.ROLE_SITE_USER.name()))
        .collect(Collectors.toList());

    List<SiteUserRole> tmpSiteUserRoles = new ArrayList<>();
    tmpSiteUserRoles.addAll(siteUserRoles);
    tmpSiteUserRoles.addAll(siteUserList);

    // Remove duplicate site roles
    List<SiteUserRole> distinctSiteUserRoles = tmpSiteUserRoles.stream()
        .distinct()
        .collect(Collectors.toList());

    List<Integer> allSiteIds = distinctSiteUserRoles.stream()
        .map(siteUserRole -> siteUserRole.getId().getSiteId())
        .collect(Collectors.toList());

    List<UserSiteEmailNotifications> userSiteNotificationsList 
    = notificationSettingsService.getUserSiteEmailNotificationsForSites(userId, allSiteIds);

    // Get sites from allSiteIds
    Iterable<Site> siteList = siteService.getSitesByIdList(allSiteIds);

    List<SiteNotificationDTO> siteNotificationDTOList = new ArrayList<>();

    // Only sites returned by getSitesByIdList appear in the result. An id with no stored site is
    // silently left out.
    for (Site site : siteList) {

      SiteNotificationDTO siteNotificationDTO = new SiteNotificationDTO();

      siteNotificationDTO.setId(site.getSiteId());
      siteNotificationDTO.setName(site.getName());
      siteNotificationDTO.setLogo(siteDTOConverter.getLogo(site));

      // If more than one role exists for a site, the first in list order is used, and explicit
      // roles come first.
      Optional<SiteUserRole> matchingSiteRole = distinctSiteUserRoles.stream()
          .filter(s -> s.getId().getSiteId().equals(site.getSiteId()))
          .findFirst();

      if (matchingSiteRole.isPresent()) {
        siteNotificationDTO.setSiteRole(matchingSiteRole.get().getSiteRole());
      }

      Optional<UserSiteEmailNotifications> matchingSiteNotification = userSiteNotificationsList.stream()
          .filter((serviceSiteNotification) -> {
            return serviceSiteNotification.getSiteId().equals(site.getSiteId());
          })
          .findFirst();

      // Sites without stored notification settings keep a null settings id and no notification
      // details.
      if (matchingSiteNotification.isPresent()) {
        siteNotificationDTO.setNotifications(
            NotificationsDTOConverter.convertFromUserSite(matchingSiteNotification.get()));
        siteNotificationDTO.setSiteNotificationId(matchingSiteNotification.get().getId());
      }

      siteNotificationDTOList.add(siteNotificationDTO);
    }

    // Sorting the result by notification identifier, descending
    List<SiteNotificationDTO> orderedSiteNotificationDTOList = siteNotificationDTOList
        .stream()
        .sorted((a, b) -> {
          // A null id is treated as 0, so sites without settings sort after all others. For
          // example, ids 5, null and 9 come out as 9, 5, null.
          Integer siteNotificationId0 = a.getSiteNotificationId();
          if (siteNotificationId0 == null) {
            siteNotificationId0 = 0;
          }

          Integer siteNotificationId1 = b.getSiteNotificationId();
          if (siteNotificationId1 == null) {
            siteNotificationId1 = 0;
          }

          return siteNotificationId1.compareTo(siteNotificationId0);
        })
        .collect(Collectors.toList());

    return orderedSiteNotificationDTOList;
  }
  
  /**
   * Check if user has access to sites. Access is decided by the role check.
   * 
   * @return always true
   */
  @PreAuthorize("hasApplicationRole('ROLE_USER')")
  @GetMapping(path = "/api/has/sites")
  public boolean hasSites() {
    // The annotation makes the whole decision. A caller without ROLE_USER gets an access-denied
    // error, never false.
    return true;
  }
  
  /**
   * Get site settings.
   * 
   * @param siteId the site id
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, " 
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_MODERATOR)")
  @GetMapping(path = "/api/sites/settings/{siteId}")
  public SiteDTO getSiteSettings(
      @PathVariable("siteId") @P("siteId") Integer siteId) {
    
    Site existingSite = siteService.getSiteById(siteId);
    
    // A deleted site is reported as not found even though its row still exists. The same rule
    // applies in the two lookups below.
    if (existingSite.getIsDeleted()) {
      throw new EntityNotFoundException(ApiErrorMessage.SITE_NOT_FOUND);
    }
    
    return siteDTOConverter.convertToSiteDTO(existingSite, true, true, true);
  }
  
  /**
   * Get site name.
   * 
   * @param siteId the site id
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, " 
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_MODERATOR)")
  @GetMapping(path = "/api/sites/name/{siteId}")
  public String getSiteName(
      @PathVariable("siteId") @P("siteId") Integer siteId) {
    
    Site existingSite = siteService.getSiteById(siteId);
    
    if (existingSite.getIsDeleted()) {
      throw new EntityNotFoundException(ApiErrorMessage.SITE_NOT_FOUND);
    }
    
    return existingSite.getName();
  }
  
  /**
   * Check if page ratings are allowed on the site.
   * 
   * @param siteId the site id
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, " 
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @GetMapping(path = "/api/site/ratings/allow/{siteId}")
  public Boolean getRatingsAllowed(
      @PathVariable("siteId") @P("siteId") Integer siteId) {
    
    Site existingSite = siteService.getSiteById(siteId);
    
    if (existingSite.getIsDeleted()) {
      throw new EntityNotFoundException(ApiErrorMessage.SITE_NOT_FOUND);
    }
    
    return existingSite.getAllowPageRatings();
  }

  /**
   * Get all site users based on roles.
   * 
   * @param siteId The site id.
   * @return Map with all site users based on roles.
   */
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, " 
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_MODERATOR)")
  @GetMapping(path = "/api/sites/users")
  public Map<String, List<UserInfoDTO>> getSiteUsers(@RequestParam(name ="siteId") 
  @P("siteId") Integer siteId, @RequestParam(name ="siteRoles") Collection<String> siteRoles) {
    // Each requested role string is mapped through SiteRole.getRole before the lookup.
    List<SiteRole> siteRolesList = siteRoles.stream().map(SiteRole::getRole).collect(Collectors.toList());
    
    Map<String, List<User>> usersByRoleForSite = siteService.getUsersByRoleForSite(siteId, siteRolesList);
    
    // Every user is wrapped with the role key it was listed under. Keys come from an existing map,
    // so toMap never sees duplicates.
    Map<String, List<UserInfoDTO>> usersDTO = usersByRoleForSite.entrySet()
        .stream()
        .collect(Collectors
            .toMap(Map.Entry::getKey,
                map -> map
                    .getValue()
                    .stream()
                    .map(user -> new RoleUserInfoDTO(userDTOConverter.convertToUserDTO(user), map.getKey()))
                    .collect(Collectors.toList())));
    
    return usersDTO;
  }
  

  /**
   * Get user site role.
   * 
   * @param siteId site identifier
   * @return the name of the user's role on the site
   */
  @GetMapping(path = "/api/sites/user")
  public String getUserRole(@RequestParam(name ="siteId") Integer siteId) {
   
    // This endpoint has no annotation-level check. The result is the enum constant name of the
    // role returned for this site.
    return siteService.getRoleOfSite(siteId).name();
  }
  /**
   * Save the new site users with dedicated role.
   * 
   * @param newSiteRoleUsers the new site role users
   * @param req http servlet request			
   * @return SiteRoleUser details after save
   */
  @PreAuthorize("hasSiteRole(#newSiteRoleUsers.siteId, " 
      + "T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, "
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @PutMapping(path = "/api/sites/users")
  public List<UserInfoDTO> updateSiteUsers(@RequestBody @P("newSiteRoleUsers") SiteRoleDTO newSiteRoleUsers, HttpServletRequest req) {
    
    // The license check runs before input validation, so a disallowed assignment is rejected with
    // SubscriptionConstraintViolationException even when the input is also invalid.
    if (!licenseService.hasSiteRole(newSiteRoleUsers)) {
      throw new SubscriptionConstraintViolationException();
    }
    
    requestValidator.validate(newSiteRoleUsers);
    
    // The request URL is passed on so that the service can use it when assigning users.
    String apiUrl = req.getRequestURL().toString();
    
    return siteService.searchUsersByRole(newSiteRoleUsers, apiUrl);
  }
  
  
  /**
   * Verifies the users added to site with the dedicated role
   * against the organization of the logged in user.
   * 
   * @param newSiteRoleUsers SiteRoleUser
   */
  @PreAuthorize("hasSiteRole(#newSiteRoleUsers.siteId, " 
      + "T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, "
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @PostMapping(path = "/api/sites/users/validate")
  public void validateSiteUsers(@RequestBody @P("newSiteRoleUsers") SiteRoleDTO newSiteRoleUsers, HttpServletRequest req) {
    requestValidator.validate(newSiteRoleUsers);
    
    // The organization comes from the authenticated principal, not from the request body, so only
    // users in the caller's organization pass the filter.
    FeedbackUserPrincipal userPrincipal = (FeedbackUserPrincipal) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
    String organizationId = userPrincipal.getOrganizationId();
    
    List<UserInfoDTO> searchUsersByEmail = siteService.filterUsers(newSiteRoleUsers.getUsers(), organizationId);
    
    // Besides validating, this call assigns the role to the users that passed the organization
    // filter.
    siteService.assignRoleToUsers(searchUsersByEmail, newSiteRoleUsers.getSiteId(), newSiteRoleUsers.getRole());
  }

  /**
   * Return the list of sites based on the search text
   * 
   * @param searchText The text provided as a filter condition
   * @return A list of sites containing the @searchText
   */
  @PreAuthorize("hasApplicationRole('ROLE_APPLICATION_ADMIN')")
  @GetMapping(path = "/api/platform-sites")
  public List<SiteItemDTO> listPlatformSites(
      @RequestParam(name ="searchText") String searchText,
      @ModelAttribute SitesRequestParams requestParams) {
    List<Site> sites = StreamSupport
        .stream(siteService.searchSites(searchText).spliterator(), false)
        .collect(Collectors.toList());

    // Retrieves site statistics when comment counts are requested.
    Map<Integer, SiteCommentsCount> commentsCountBySite = new HashMap<>();
    // Comment counts are fetched only when at least one comment state is requested. Otherwise an
    // empty map is passed and no statistics query runs.
    if (requestParams.isPendingComments() || requestParams.isOpenComments()
        || requestParams.isReopenedComments() || requestParams.isResolvedComments()) {
      commentsCountBySite = siteService.getCommentCountsBySite(sites
          .stream()
          .map(Site::getSiteId)
          .collect(Collectors.toList()));
    }

    return siteDTOConverter.converToSiteItemDTO(sites, requestParams, currentUserService.getCurrentUser(),
        commentsCountBySite);
  }
  
  
  /**
   * Save the logo in persistence storage and set the logo details
   * @param site the site to update
   * @param file the file to save
   */
  private void saveLogo(Site site, MultipartFile file) {
    if (file != null) {
      // The debug guard keeps getOriginalFilename from being called when debug logging is off.
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Saving logo: {}", file.getOriginalFilename());
      }
      // The stored logo is keyed by the site id, so the site must already have one.
      site.setLogo(logoUploadService.store(site.getSiteId(), file));
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Logo saved successfuly");
      }
    } else {
      // A null file means removal. The current logo is deleted from storage and the reference is
      // cleared.
      logoUploadService.delete(site.getLogo());
      site.setLogo(null);
    }
  }
  
  /**
   * Get organization id of a site
   * 
   * @param siteId id of the site to get the organization for
   * @return the organization id
   */
 @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, "
     + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
 @GetMapping(path = "/api/sites/organization/{siteId}")
 public String getOrganizationId2(@PathVariable("siteId") @P("siteId") Integer siteId) {
   Site site = siteService.getSiteById(siteId);
   // Boolean.TRUE.equals treats a null deleted flag as not deleted.
   if (Boolean.TRUE.equals(site.getIsDeleted())) {
     throw new EntityNotFoundException(ApiErrorMessage.SITE_NOT_FOUND);
   }
   Integer organizationId = site.getOrganizationId();
   Optional<Organization> orgOptional = organizationService.getOrganizationById(organizationId);
   if(orgOptional.isPresent()) {
     return orgOptional.get().getOrganizationId();
   }else {
     // A missing organization gives a null result rather than an error.
     return null;
   }
 }
}
