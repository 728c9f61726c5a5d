/*
 * Exposes REST endpoints that upload, remove and look up images for users, sites and
 * organizations. Each kind of owner has its own FileUploadService, chosen by bean name through
 * @Qualifier. Upload validates the request, stores the file, then writes the returned name onto
 * the owner entity. Remove deletes the file when exists reports it, then clears the name. Get
 * turns a stored name into a public path. Access is checked by @PreAuthorize expressions before
 * each method body runs. Every response path starts with the prefix for its image kind.
 */
package com.valtevik.webhelp.feedback.user.upload;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.organization.OrganizationDTO;
import com.valtevik.webhelp.feedback.organization.OrganizationDTOConverter;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.site.SiteDTO;
import com.valtevik.webhelp.feedback.site.SiteDTOConverter;
import com.valtevik.webhelp.feedback.site.SiteService;
import com.valtevik.webhelp.feedback.url.UrlValidator;
import com.valtevik.webhelp.feedback.user.UserDTOConverter;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;
import com.valtevik.webhelp.feedback.user.UserService;
import com.valtevik.webhelp.feedback.validation.RequestValidator;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * File upload controller for uploading files.
 *
 */
@RestController
@RequestMapping("/api")
@Validated
public class FileUploadController {
  /**
   * Avatar upload service.
   */
  @Autowired
  @Qualifier("avatarUploadService")
  private FileUploadService avatarUploadService;
  
  /**
   * Site upload service.
   */
  @Autowired
  @Qualifier("siteLogoUploadService")
  private FileUploadService siteLogoUploadService;
  
  /**
   * Organization logo upload service.
   */
  @Autowired
  @Qualifier("organizationLogoUploadService")
  private FileUploadService organizationLogoUploadService;
  
  /**
   * User service.
   */
  @Autowired
  private UserService userService;

  /**
   * Site service.
   */
  @Autowired
  private SiteService siteService;
  
  /**
   * Organization service.
   */
  @Autowired
  private OrganizationService organizationService;

  /**
   * User converter.
   */
  @Autowired
  private UserDTOConverter userConverter;
  
  /**
   * Site converter.
   */
  @Autowired
  private SiteDTOConverter siteConverter;
  
  /**
   * Organization converter.
   */
  @Autowired
  private OrganizationDTOConverter organizationConverter;
  
  /**
   * Request validator.
   */
  @Autowired
  private RequestValidator requestValidator;

  /**
   * Uploads an avatar to the server. Removes all existing avatars for the user.
   *
   * @param fileRequestDTO The received file.
   * @param userId         The user ID.
   * @return An HTTP response.
   */
  @ApiOperation(
      value = "Uploads the avatar to the server.",
      notes = "Uploads the avatar to the server.",
      response = String.class)
  @ApiResponses(value = { 
    @ApiResponse(code = 400, message = "Cannot save the avatar file."),
    @ApiResponse(code = 404, message = "User email address could not be found.") })
  @PostMapping("/users/avatar/{userId}")
  @PreAuthorize("hasApplicationRole('ROLE_USER') and hasAccessRightsToView(#userId)")
  public String uploadAvatar(@ApiParam(
      value = "The file to uppload",
      required = true,
      example = "test.png")
  FileRequestDTO fileRequestDTO,
      @ApiParam(
      value = "The user ID.",
      required = true,
      example = "0")
  @PathVariable("userId") Integer userId) {
    // Runs the @File constraint on the wrapped MultipartFile. A rejected file never reaches the
    // storage service.
    requestValidator.validate(fileRequestDTO);
    // The file is written to disk before the user is loaded. A failed lookup therefore happens
    // after the file already exists.
    String fileName = avatarUploadService.store(userId, fileRequestDTO.getFile());
    User user = userService.getUserById(userId);
    // Only the name is saved on the user details; the "/avatar/" prefix is added to the response
    // alone.
    user.getUserDetails().setAvatarName(fileName);
    userService.saveUser(user);
    return "/avatar/" + fileName;
  }

  /**
   * Uploads a site logo to the server. Removes all existing site logos for the site.
   *
   * @param fileRequestDTO The received file.
   * @param siteId         The site ID.
   * @return An HTTP response.
   */
  @ApiOperation(
      value = "Uploads the site logo to the server.",
      notes = "Uploads the site logo to the server.",
      response = String.class)
  @ApiResponses(value = { 
    @ApiResponse(code = 400, message = "Cannot save the logo file."),
    @ApiResponse(code = 404, message = "Site could not be found.")})
  @PostMapping("/site/logo/{siteId}")
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  public String uploadSiteLogo(@ApiParam(
      value = "The file to uppload",
      required = true,
      example = "test.png")
  FileRequestDTO fileRequestDTO,
      @ApiParam(
      value = "The site ID.",
      required = true,
      example = "0")
  @PathVariable("siteId") Integer siteId) {
    // Same order as the avatar upload: validate, store, then load and update the site.
    requestValidator.validate(fileRequestDTO);
    String fileName = siteLogoUploadService.store(siteId, fileRequestDTO.getFile());
    Site site = siteService.getSiteById(siteId);
    // The stored name is kept without a prefix; getSiteLogo adds "/logo/" when it builds the
    // response.
    site.setLogo(fileName);
    siteService.saveSite(site);
    return "/logo/" + fileName;
  }

  /**
   * Removes a user avatar with the given name from the application server/database.
   *
   * @param userId The user ID.
   * @return The user info.
   */
  @PutMapping("/users/avatar/remove/{userId}")
  @PreAuthorize("hasApplicationRole('ROLE_USER') and hasAccessRightsToView(#userId)")
  public UserInfoDTO removeAvatar(@ApiParam(
      value = "The user ID.",
      required = true,
      example = "0")
  @PathVariable("userId") Integer userId) {
    User user = userService.getUserById(userId);
    // An avatar name that is a URL points off-server, so only the stored name is cleared. A local
    // name is deleted only if it exists, so a missing file does not cause an error.
    if (!UrlValidator.isValidUrl(user.getUserDetails().getAvatarName())
        && avatarUploadService.exists(user.getUserDetails().getAvatarName())) {
      // Reached only after exists returned true. A false here means delete refused the name
      // itself.
      if(!avatarUploadService.delete(user.getUserDetails().getAvatarName())) {
        throw new DeleteFileException(ApiErrorMessage.FAILED_TO_DELETE_FILE);
      }
    }
    
    // Runs in every case, including a URL avatar or a missing file, so after this call the user
    // never keeps an avatar name.
    user.getUserDetails().setAvatarName(null);
    User savedUser = userService.saveUser(user);
    return userConverter.convertToUserDTO(savedUser);
  }

  /**
   * Removes a site logo with the given name from the application server/database.
   *
   * @param siteId The site ID.
   * @return The saved site.
   */
  @PutMapping("/site/logo/remove/{siteId}")
  @PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  public SiteDTO removeSiteLogo(@ApiParam(
      value = "The site ID.",
      required = true,
      example = "0")
  @PathVariable("siteId") Integer siteId) {
    Site site = siteService.getSiteById(siteId);
    
    // exists returns false for a null or empty logo, so a site with no logo goes straight to
    // clearing it.
    if(siteLogoUploadService.exists(site.getLogo())) {
      if (!siteLogoUploadService.delete(site.getLogo())) {
        throw new DeleteFileException(ApiErrorMessage.FAILED_TO_DELETE_FILE);
      }
    }
    
    // Cleared even when no file was found, so the stored name matches the disk afterwards.
    site.setLogo(null);
    Site savedSite = siteService.saveSite(site);
    return siteConverter.convertToSiteDTO(savedSite);
  }

  /**
   * Get the avatar for a user.
   *
   * @param userId  The user ID.
   * @return An HTTP response.
   */
  @ApiOperation(
      value = "Get the avatar for a user.",
      notes = "Get the avatar for a user.",
      response = String.class)
  @ApiResponses(value = { 
    @ApiResponse(code = 404, message = "Avatar or User email address could not be found.") })
  @GetMapping("/users/avatar/{userId}")
  @PreAuthorize("hasApplicationRole('ROLE_USER')")
  public String getAvatar(
      @ApiParam(
          value = "The user ID.",
          required = true,
          example = "0")
      @PathVariable("userId") Integer userId) {
    User user = userService.getUserById(userId);    
    // The literal string "null" is the response when no avatar is usable, not a Java null.
    String avatar = "null";
    String avatarName = user.getUserDetails().getAvatarName();
    // For example, a local name "a.png" whose file exists gives "/avatar/a.png". A URL such as an
    // external image address is returned unchanged. A local name whose file is gone gives "null".
    if (!UrlValidator.isValidUrl(avatarName) && avatarUploadService.exists(avatarName)) {
      avatar = "/avatar/" + user.getUserDetails().getAvatarName();
    } else if(UrlValidator.isValidUrl(avatarName)) {
      avatar = avatarName;
    }
    
    return avatar;    
  }

  /**
   * Get the logo for a site.
   *
   * @param siteId  The site ID.
   * @return An HTTP response.
   */
  @ApiOperation(
      value = "Get the logo for a site.",
      notes = "Get the logo for a site.",
      response = String.class)
  @ApiResponses(value = { 
      @ApiResponse(code = 404, message = "Logo or Site could not be found.") })
  @GetMapping("/site/logo/{siteId}")
  @PreAuthorize("hasApplicationRole('ROLE_USER')")
  public String getSiteLogo(
      @ApiParam(
          value = "The site ID.",
          required = true,
          example = "0")
      @PathVariable("siteId") Integer siteId) {
    // Unlike the avatar lookup there is no URL case: the logo is always treated as a local name.
    Site site = siteService.getSiteById(siteId);
    String logo = "null";
    // exists returns false for a null logo, so a site without one yields the string "null".
    if (siteLogoUploadService.exists(site.getLogo())) {
      logo = "/logo/" + site.getLogo();
    }
    
    return logo;
  }
  
  /**
   * Uploads a organization logo to the server. Removes all existing organization logos for the organization.
   *
   * @param fileRequestDTO The received file.
   * @param organizationId The organization ID.
   * @return An HTTP response.
   */
  @ApiOperation(
      value = "Uploads the site logo to the server.",
      notes = "Uploads the site logo to the server.",
      response = String.class)
  @ApiResponses(value = { 
    @ApiResponse(code = 400, message = "Cannot save the logo file."),
    @ApiResponse(code = 404, message = "Site could not be found.")})
  @PostMapping("/organization/logo/{organizationId}")
  @PreAuthorize("isOrganizationAdmin(#organizationId)")
  public String uploadOrganizationLogo(@ApiParam(
      value = "The file to uppload",
      required = true,
      example = "test.png")
  FileRequestDTO fileRequestDTO,
      @ApiParam(
      value = "The organization ID.",
      required = true,
      example = "0")
  @PathVariable("organizationId") Integer organizationId) {
    requestValidator.validate(fileRequestDTO);
    // The file is stored before the organization is looked up. If no organization has this id, the
    // file stays on disk and nothing records its name.
    String fileName = organizationLogoUploadService.store(organizationId, fileRequestDTO.getFile());
    Optional<Organization> optionalOrganization = organizationService.getOrganizationById(organizationId);
    if(optionalOrganization.isPresent()) {
      optionalOrganization.get().setLogo(fileName);
      organizationService.saveOrganization(optionalOrganization.get());
    }
    // Returned whether or not an organization was found and updated.
    return "/organization-logo/" + fileName;
  }
  
  /**
   * Removes an organization logo with the given name from the application server/database.
   *
   * @param organizationId The organization ID.
   * @return The saved organization.
   */
  @PutMapping("/organization/logo/remove/{organizationId}")
  @PreAuthorize("isOrganizationAdmin(#organizationId)")
  public OrganizationDTO removeOrganizationLogo(@ApiParam(
      value = "The organization ID.",
      required = true,
      example = "0")
  @PathVariable("organizationId") Integer organizationId) {
    // The lookup returns an Optional. A missing organization skips all file and save work.
    Optional<Organization> optionalOrganization = organizationService.getOrganizationById(organizationId);
    if(optionalOrganization.isPresent()) {
      if(organizationLogoUploadService.exists(optionalOrganization.get().getLogo())) {
        // delete also calls exists, so a false here can only come from a change between the two
        // calls.
        if (!organizationLogoUploadService.delete(optionalOrganization.get().getLogo())) {
          throw new DeleteFileException(ApiErrorMessage.FAILED_TO_DELETE_FILE);
        }
      }
      
      optionalOrganization.get().setLogo(null);
      organizationService.saveOrganization(optionalOrganization.get());
    }
    
    // Returns null when the organization was not found. Otherwise it converts the same instance
    // that was saved, not a value returned by the save.
    return optionalOrganization.isPresent() ? organizationConverter.convertToOrganizationDTO(optionalOrganization.get()) : null;
  }
  
  /**
   * Get the logo for an organization.
   *
   * @param organizationId  The organization ID.
   * @return An HTTP response.
   */
  @ApiOperation(
      value = "Get the logo for an organization.",
      notes = "Get the logo for an organization.",
      response = String.class)
  @ApiResponses(value = { 
      @ApiResponse(code = 404, message = "Logo or Organization could not be found.") })
  @GetMapping("/organization/logo/{organizationId}")
  @PreAuthorize("isOrganizationAdmin(#organizationId)")
  public String getOrganizationLogo(
      @ApiParam(
          value = "The organization ID.",
          required = true,
          example = "0")
      @PathVariable("organizationId") Integer organizationId) {
    Optional<Organization> optionalOrganization = organizationService.getOrganizationById(organizationId);
    String logo = "null";
    // Both a missing organization and a missing file give the literal "null"; only a found,
    // existing logo gets the "/organization-logo/" prefix.
    if (optionalOrganization.isPresent() && organizationLogoUploadService.exists(optionalOrganization.get().getLogo())) {
      logo = "/organization-logo/" + optionalOrganization.get().getLogo();
    }
    
    return logo;
  }
}
