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
import com.valtevik.webhelp.feedback.site.SiteServiceImpl;
import com.valtevik.webhelp.feedback.user.UserDTOConverter;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;
import com.valtevik.webhelp.feedback.user.UserServiceImpl;
import com.valtevik.webhelp.feedback.util.StringUtil;
import com.valtevik.webhelp.feedback.validators.InputValidator;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.parameters.P;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Logo uploading.
 */
@RestController
@RequestMapping("/api")
@Validated
public class LogoUploadController {

	/**
	 * Avatar uploader.
	 */
	@Autowired
	@Qualifier("avatarUploadService")
	private AvatarUploadService avatarUploadService;
	
	/**
	 * Site logo uploader.
	 */
	@Autowired
	@Qualifier("siteLogoUploadService")
	private AvatarUploadService siteLogoUploadService;
	
	/**
	 * Organization logo uploader.
	 */
	@Autowired
	@Qualifier("organizationLogoUploadService")
	private AvatarUploadService organizationLogoUploadService;
	
	/**
	 * User service.
	 */
	@Autowired
	private UserServiceImpl userService;
	
	/**
	 * Site service.
	 */
	@Autowired
	private SiteServiceImpl siteService;
	
	/**
	 * Organization service.
	 */
	@Autowired
	private OrganizationService organizationService;
	
	/**
	 * User to UserDTO converter.
	 */
	@Autowired
	private UserDTOConverter userConverter;
	
	/**
	 * Site to SiteDTO converter.
	 */
	@Autowired
	private SiteDTOConverter siteConverter;
	
	/**
	 * Organization to OrganizationDTO converter.
	 */
	@Autowired
	private OrganizationDTOConverter organizationConverter;
	
	/**
	 * For object validations.
	 */
	@Autowired
	private InputValidator requestValidator;
	
	/**
	 * Allows uploading an avatar.
	 * 
	 * @param file   The uploaded file.
	 * @param userId The user identifier.
	 * 
	 * @return The new user avatar.
	 */
	@ApiOperation(
		value = "Uploads the avatar to the server.",
		notes = "Uploads the avatar to the server.",
			response = String.class)
	@ApiResponses(value = {
		@ApiResponse(
			code = 400,
			message = "Cannot save the avatar file."),
		@ApiResponse(
			code = 404,
			message = "User email address could not be found.")
	})
	@PostMapping("/users/avatar/{userId}")
	@PreAuthorize("hasApplicationRole('ROLE_USER') and hasAccessRightsToView(#userId)")
	public String uploadAvatar(
			@ApiParam(value = "The file to uppload", required = true, example = "test.png") FileRequestDTO file,
			@ApiParam(value = "The user ID.", required = true, example = "0") @PathVariable("userId") @P("userId") Integer userId) {

		requestValidator.validate(file);

		// Upload the file to disk storage.
		String fileName = avatarUploadService.uploadFile(userId, file.getFile());

		// Associate the avatar with the user.
		User user = userService.getUserById(userId);
		user.getUserDetails().setAvatarName(fileName);
		userService.saveUser(user);

		return "/avatar/" + fileName;
	}
	
	/**
	 * Uploads the logo of a site.
	 * 
	 * @param file   The uploaded file.
	 * @param siteId The site identifier.
	 * 
	 * @return The new site logo.
	 */
	@ApiOperation(
		value = "Uploads the site logo to the server.",
			notes = "Uploads the site logo to the server.",
			response = String.class)
	@ApiResponses(value = {
		@ApiResponse(
			code = 400,
			message = "Cannot save the logo file."),
		@ApiResponse(
			code = 404,
			message = "Site could not be found.")
	})
	@PostMapping("/site/logo/{siteId}")
	@PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
	public String uploadSiteLogo(
			@ApiParam(value = "The file to uppload", required = true, example = "test.png")
			FileRequestDTO file, 
			@ApiParam(value = "The site ID.",required = true, example = "0") @PathVariable("siteId") @P("siteId") Integer siteId) {

		requestValidator.validate(file);

		// Upload the file to disk storage.
		String fileName = siteLogoUploadService.uploadFile(siteId, file.getFile());

		// Associate the logo with the site.
		Site site = siteService.getSiteById(siteId);
		site.setLogo(fileName);

		siteService.updateSite(site);

		return "/logo/" + fileName;
	}

	/**
	 * Allows the deletion of a user's avatar.
	 * 
	 * @param userId The user identifier.
	 * 
	 * @return the {@link UserInfoDTO} after avatar removal.
	 */
	@PutMapping("/users/avatar/remove/{userId}")
	@PreAuthorize("hasApplicationRole('ROLE_USER') and hasAccessRightsToView(#userId)")
	public UserInfoDTO removeAvatar(
			@ApiParam(value = "The user ID.", required = true, example = "0") @PathVariable("userId") @P("userId") Integer userId) {
		User user = userService.getUserById(userId);

		// Remove the value of the avatar of the user.
		if (!StringUtil.isUrl(user.getUserDetails().getAvatarName())
				&& avatarUploadService.fileExists(user.getUserDetails().getAvatarName())
				&& !avatarUploadService.removeFile(user.getUserDetails().getAvatarName())) {
			throw new FileStorageException(ApiErrorMessage.FAILED_TO_DELETE_FILE);
		} else {
			user.getUserDetails().setAvatarName(null);
		}

		User updatedUser = userService.saveUser(user);

		return userConverter.convertToUserDTO(updatedUser);
	}
	
	/**
	 * Allows the deletion of a site logo.
	 * 
	 * @param siteId The site identifier.
	 * 
	 * @return The {@link SiteDTO} after logo removal.
	 */
	@PutMapping("/site/logo/remove/{siteId}")
	@PreAuthorize("hasSiteRole(#siteId, T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
	public SiteDTO removeSiteLogo(
			@ApiParam(value = "The site ID.", required = true, example = "0") @PathVariable("siteId") @P("siteId") Integer siteId) {
		Site site = siteService.getSiteById(siteId);

		// Remove the logo of the site.
		if (siteLogoUploadService.fileExists(site.getLogo()) && !siteLogoUploadService.removeFile(site.getLogo())) {
			throw new FileStorageException(ApiErrorMessage.FAILED_TO_DELETE_FILE);
		} else {
			site.setLogo(null);
		}

		Site updatedSite = siteService.updateSite(site);

		return siteConverter.convertToSiteDTO(updatedSite);
	}
	
	/**
	 * Allows retrieving the avatar of a user if it exists in the db.
	 * 
	 * @param userId The user identifier.
	 * 
	 * @return The avatar path.
	 */
	@ApiOperation(
		value = "Get the avatar for a user.",
		notes = "Get the avatar for a user.",
			response = String.class)
	@ApiResponses(value = { 
		@ApiResponse(
			code = 404,
			message = "Avatar or User email address could not be found.")
	})
	@GetMapping("/users/avatar/{userId}")
	@PreAuthorize("hasApplicationRole('ROLE_USER')")
	public String getAvatar(
			@ApiParam(value = "The user ID.", required = true, example = "0") @PathVariable("userId") @P("userId") Integer userId) {
		//Obtain and return the user avatar.
		User user = userService.getUserById(userId);

		String result = "null";
		String avatarName = user.getUserDetails().getAvatarName();
		if (!StringUtil.isUrl(avatarName) && avatarUploadService.fileExists(avatarName)) {
			result = "/avatar/" + user.getUserDetails().getAvatarName();
		}else if (StringUtil.isUrl(avatarName)) {
			// The avatar is set as a URL.
			result = avatarName;
		}

		return result;
	}
	
	
	/**
	 * Allows retrieving the logo of a site if it exists in the db.
	 * 
	 * @param siteId The site identifier.
	 * 
	 * @return The site logo.
	 */
	@ApiOperation(
		value = "Get the logo for a site.",
			notes = "Get the logo for a site.",
			response = String.class)
	@ApiResponses(value = { @ApiResponse(code = 404, message = "Logo or Site could not be found.") })
	@GetMapping("/site/logo/{siteId}")
	@PreAuthorize("hasApplicationRole('ROLE_USER')")
	public String getSiteLogo(
			@ApiParam(value = "The site ID.", required = true,example = "0") @PathVariable("siteId") @P("siteId") Integer siteId) {
		Site site = siteService.getSiteById(siteId);

		String result = "null";
		if (siteLogoUploadService.fileExists(site.getLogo())) {
			result = "/logo/" + site.getLogo();
		}

		return result;
	}
	
	/**
	 * Uploads the logo of an organization.
	 * 
	 * @param file   The uploaded file.
	 * @param organizationId The organization identifier.
	 * 
	 * @return The new organization logo.
	 */
	@ApiOperation(value = "Uploads the site logo to the server.", notes = "Uploads the site logo to the server.", response = String.class)
	@ApiResponses(value = {
			@ApiResponse(code = 400, message = "Cannot save the logo file."),
			@ApiResponse(code = 404, message = "Site could not be found.")
		})
	@PostMapping("/organization/logo/{organizationId}")
	@PreAuthorize("isOrganizationAdmin(#organizationId)")
	public String uploadOrganizationLogo(
			@ApiParam(value = "The file to uppload", required = true, example = "test.png") FileRequestDTO file, 
			@ApiParam(value = "The organization ID.",required = true, example = "0") @PathVariable("organizationId") @P("organizationId") Integer organizationId) {

		requestValidator.validate(file);

		// Upload the file to disk storage.
		String fileName = organizationLogoUploadService.uploadFile(organizationId, file.getFile());

		// Associate the logo with the organization.
		Optional<Organization> optionalOrganization = organizationService.getOrganizationById(organizationId);
		if (optionalOrganization.isPresent()) {
			optionalOrganization.get().setLogo(fileName);
			organizationService.saveOrganization(optionalOrganization.get());
		}

		return "/organization-logo/" + fileName;
	}
	
	/**
	 * Allows retrieving the logo of an organization if it exists in the db.
	 * 
	 * @param organizationId The organization identifier.
	 * 
	 * @return The organization logo.
	 */
	@ApiOperation(value = "Get the logo for an organization.", notes = "Get the logo for an organization.", response = String.class)
	@ApiResponses(value = { @ApiResponse(code = 404, message = "Logo or Organization could not be found.") })
	@GetMapping("/organization/logo/{organizationId}")
	@PreAuthorize("isOrganizationAdmin(#organizationId)")
	public String getOrganizationLogo(
			@ApiParam(value = "The organization ID.", required = true,example = "0") @PathVariable("organizationId") @P("organizationId") Integer organizationId) {
		Optional<Organization> optionalOrganization = organizationService.getOrganizationById(organizationId);

		String result = "null";
		if (optionalOrganization.isPresent()) {
			if (organizationLogoUploadService.fileExists(optionalOrganization.get().getLogo())) {
				result = "/organization-logo/" + optionalOrganization.get().getLogo();
			}
		}

		return result;
	}
	
	/**
	 * Allows the deletion of an organization logo.
	 * 
	 * @param organizationId The organization identifier.
	 * 
	 * @return The {@link OrganizationDTO} after logo removal.
	 */
	@PutMapping("/organization/logo/remove/{organizationId}")
	@PreAuthorize("isOrganizationAdmin(#organizationId)")
	public OrganizationDTO removeOrganizationLogo(
			@ApiParam(value = "The organization ID.", required = true,example = "0") @PathVariable("organizationId") @P("organizationId") Integer organizationId) {
		Optional<Organization> optionalOrganization = organizationService.getOrganizationById(organizationId);

		// Remove the logo of the organization.
		if (optionalOrganization.isPresent()) {
			if (organizationLogoUploadService.fileExists(optionalOrganization.get().getLogo())
					&& !organizationLogoUploadService.removeFile(optionalOrganization.get().getLogo())) {
				throw new FileStorageException(ApiErrorMessage.FAILED_TO_DELETE_FILE);
			} else {
				optionalOrganization.get().setLogo(null);
			}
			organizationService.saveOrganization(optionalOrganization.get());
		}

		return optionalOrganization.isPresent()
				? organizationConverter.convertToOrganizationDTO(optionalOrganization.get())
				: null;
	}
}
