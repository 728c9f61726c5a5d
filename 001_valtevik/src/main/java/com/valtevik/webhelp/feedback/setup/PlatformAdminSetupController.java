/*
 * Creates the first platform administrator during setup and logs them in. If a legacy organization
 * from the PHP Feedback database exists, it is renamed to the requested id, and a user with the
 * requested email is reused with a new password and admin role; otherwise a new organization is
 * created. When no user was reused, a new owner is built with details, credentials and
 * notification settings, each saved through the user service. Either way, the resulting user is
 * authenticated at the end.
 */
package com.valtevik.webhelp.feedback.setup;

import com.valtevik.feedback.database.entities.EmailNotifications;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.PlatformCredentials;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.UserDetails;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;
import com.valtevik.webhelp.feedback.user.UserService;
import com.valtevik.webhelp.feedback.util.DateUtils;

import java.sql.Timestamp;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PlatformAdminSetupController {

	/**
	 * Id of the organization carried over from the PHP Feedback database; whether it is found
	 * decides which path createPlatformAdmin takes.
	 */
	private static final String PHP_ORGANIZATION_ID = "feedback_php_organization";

	@Autowired
	private PasswordEncoder passwordEncoder;

	@Autowired
	private CurrentUserProviderImpl userService;

	@Autowired
	private UserService userStore;

	@Autowired
	private OrganizationService organizationStore;
	
	/**
	 * Only callable when the isFreshInstallation expression evaluates to true.
	 */
	@PreAuthorize("isFreshInstallation()")
	@PostMapping("/setup/platform-admin/create")
	public void createPlatformAdmin(@RequestBody NewPlatformAdminDTO newPlatformAdminDTO) {
		final String organizationId = newPlatformAdminDTO.getOrganizationId();
		Organization organization = null;
		User user = null;

		Optional<Organization> optionalPhpOrganizaiton = organizationStore.findOrganization(PHP_ORGANIZATION_ID);
		if (optionalPhpOrganizaiton.isPresent()) {
			organization = optionalPhpOrganizaiton.get();

			// The id and the name both become the requested id, and the contact email is blanked.
			organization.setOrganizationId(organizationId);
			organization.setName(organizationId);
			organization.setContactEmail("");
			organizationStore.saveOrganization(organization);

			// Runs after the rename, so the email is looked up under the new organization id.
			Optional<User> optionalExistingUser = userStore.findUserByEmail(newPlatformAdminDTO.getEmail(),
					organization.getOrganizationId());
			if (optionalExistingUser.isPresent()) {
				//
				// Reuse the existing platform admin from the PHP Feedback DB.
				//
				User existingUser = optionalExistingUser.get();

				existingUser.setOrganization(organization);
				existingUser.setOrganizationRole(OrganizationRoles.ROLE_ORGANIZATION_OWNER);
				existingUser.setName(newPlatformAdminDTO.getName());
				existingUser.setEmail(newPlatformAdminDTO.getEmail());
				// The saved user is the one later authenticated; the details and credentials saved
				// next are attached to it.
				user = userStore.saveUser(existingUser);

				UserDetails userDetails = existingUser.getUserDetails();
				userDetails.setApplicationRole("ROLE_APPLICATION_ADMIN");
				user.setUserDetails(userStore.saveUserDetails(userDetails));

				PlatformCredentials platformCredentials = existingUser.getPlatformCredentials();
				// Overwrite the existing password with the new one.
				platformCredentials.setPassword(passwordEncoder.encode(newPlatformAdminDTO.getPassword()));
				// Same status that a newly created admin gets below.
				platformCredentials.setStatus("validated");
				user.setPlatformCredentials(userStore.savePlatformCredentials(platformCredentials));
			}
		} else {
			//
			// We do not have an organization in the PHP Feedback DB, create a new one.
			//
			organization = organizationStore.createOrganization(organizationId, newPlatformAdminDTO.getEmail());
		}

		// Null here when there was no legacy organization, or when it had no user with the
		// requested email.
		if (user == null) {
			//
			// Create a new owner in the organization.
			//
			User newUser = new User();

			newUser.setOrganization(organization);
			newUser.setOrganizationRole(OrganizationRoles.ROLE_ORGANIZATION_OWNER);
			newUser.setName(newPlatformAdminDTO.getName());
			newUser.setEmail(newPlatformAdminDTO.getEmail());
			user = userStore.saveUser(newUser);

			UserDetails userDetails = new UserDetails();
			userDetails.setApplicationRole("ROLE_APPLICATION_ADMIN");
			userDetails.setDate(new Timestamp(DateUtils.currentTimeMillis()));
			userDetails.setCompany("NA");
			userDetails.setUser(newUser);
			user.setUserDetails(userStore.saveUserDetails(userDetails));

			PlatformCredentials platformCredentials = new PlatformCredentials();
			platformCredentials.setPassword(passwordEncoder.encode(newPlatformAdminDTO.getPassword()));
			platformCredentials.setStatus("validated");
			platformCredentials.setRegistrationDate(new Timestamp(DateUtils.currentTimeMillis()));
			platformCredentials.setUser(newUser);
			user.setPlatformCredentials(userStore.savePlatformCredentials(platformCredentials));

			EmailNotifications emailNotifications = new EmailNotifications();
			// Uses the id of the saved user, so saveUser must have run first.
			emailNotifications.setUserId(user.getId());
			userStore.saveEmailNotifications(emailNotifications);
		}
		
		// Authenticates the new or reused admin as the current user.
		userService.authenticate(user);
	}
}
