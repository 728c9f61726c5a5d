/*
 * Manages user accounts in the feedback application. Each user is identified by email within an
 * organization. The service handles registration, creation through OAuth or LDAP sign-in, platform
 * password credentials and reset tokens, cleanup of unvalidated or deleted accounts, and paged
 * community listings for a site. Creation paths save the User first and then its UserDetails,
 * credentials and default EmailNotifications, because those rows refer to the saved user's id.
 * Reset tokens are built through TokenManager and stored with their creation time on
 * PlatformCredentials. A token is reused while its claim is not expired, and it is cleared by
 * confirmPasswordReset or clearExpiredResetTokens.
 */
package com.valtevik.webhelp.feedback.user;

import com.valtevik.feedback.database.entities.EmailNotifications;
import com.valtevik.feedback.database.entities.LdapCredentials;
import com.valtevik.feedback.database.entities.OAuthCredentials;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.PlatformCredentials;
import com.valtevik.feedback.database.entities.SiteUserRole;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.UserDetails;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.feedback.database.entities.custom.SiteCommunityCount;
import com.valtevik.feedback.database.repository.ApplicationRelatedNotificationsRepository;
import com.valtevik.feedback.database.repository.CommentsRepository;
import com.valtevik.feedback.database.repository.LdapCredentialsRepository;
import com.valtevik.feedback.database.repository.OAuthCredentialsRepository;
import com.valtevik.feedback.database.repository.PlatformCredentialsRepository;
import com.valtevik.feedback.database.repository.SiteUserRoleRepository;
import com.valtevik.feedback.database.repository.UserDetailsRepository;
import com.valtevik.feedback.database.repository.UsersRepository;
import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;
import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.UserAlreadyExistsException;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.api.error.ResetPasswordTokenInvalidException;
import com.valtevik.webhelp.feedback.api.error.CannotRegisterUserException;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.comment.CommentHistoryService;
import com.valtevik.webhelp.feedback.configuration.DistributionType;
import com.valtevik.webhelp.feedback.util.StringUtil;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthProvider;
import com.valtevik.webhelp.feedback.site.SiteRole;
import com.valtevik.webhelp.feedback.site.SiteService;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenDecodeException;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;
import com.valtevik.webhelp.feedback.token.TokenInfo;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenManager;
import com.valtevik.webhelp.feedback.user.notification.NotificationSettingsService;
import com.valtevik.webhelp.feedback.util.DateUtils;
import com.valtevik.webhelp.feedback.util.RoleMapper;

import jakarta.transaction.Transactional;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

/**
 * Spring service whose collaborators are all field-injected; apart from the static constants it
 * holds only references to repositories and other services.
 */
@Service
public class UserServiceImpl implements UserService {
    /**
     * Logger for logging state of UserServiceImpl class.
     * 
     */
    private static final Logger logger = LoggerFactory.getLogger(UserServiceImpl.class);

    /**
     * Dummy password used to populate platform credentials created together with a reset token.
     */
    private static final String dummyPassword = "&*!@#$$";

    /**
     * Page size used when deleting organization users.
     */
    private static final int pageSize = 1000;

    /**
     * Service for accessing {@link User} properties.
     */
    @Autowired
    private UsersRepository usersRepository;

    /**
     * Converter from {@link User} objects to UserDTO.
     */
    @Autowired
    private UserDTOConverter userDTOConverter;

    /**
     * Service for accessing {@link UserDetails} properties.
     */
    @Autowired
    private UserDetailsRepository userDetailsRepository;

    /**
     * Service for accessing {@link SiteUserRole} properties.
     */
    @Autowired
    private SiteUserRoleRepository siteUserRoleRepository;

    /**
     * Service for accessing {@link OAuthCredentials} properties.
     */
    @Autowired
    private OAuthCredentialsRepository oauthCredentialsRepository;

    /**
     * Service for accessing {@link LdapCredentials} properties.
     */
    @Autowired
    private LdapCredentialsRepository ldapCredentialsRepository;

    /**
     * Service for accessing {@link PlatformCredentials} properties.
     */
    @Autowired
    private PlatformCredentialsRepository platformCredentialsRepository;

    /**
     * Password encoder.
     */
    @Autowired
    private PasswordEncoder passwordEncoder;

    /**
     * Time provider.
     */
    @Autowired
    private DateUtils timeProvider;

    /**
     * Token utilities.
     */
    @Autowired
    private TokenManager tokenService;

    /**
     * Comment repository.
     */
    @Autowired
    private CommentsRepository commentsRepository;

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
     * Feedback Service
     */
    @Autowired
    private FeedbackSettings feedbackSettings;

    /**
     * Comment History service
     */
    @Autowired
    private CommentHistoryService commentService;

    /**
     * Used only by deleteUsersPage, to remove the notifications a user owns before the user row is
     * deleted.
     */
    @Autowired
    private ApplicationRelatedNotificationsRepository applicationNotificationsRepository;

    /**
     * Stores the default email notification settings for each newly created user and removes a
     * user's notifications in deleteUser.
     */
    @Autowired
    private NotificationSettingsService notificationService;
    
    /**
     * Register a new user, or connect the platform credentials (if any) to the existing account.
     * 
     * @param user User to register.
     * @return The registered user.
     */
    @Transactional
    @Override
    public User registerUser(User user, final String organizationId) {
      // The lookup is by email within the given organization, so the same email can belong to
      // separate users in different organizations. There are three outcomes: an existing user with
      // platform credentials yields null, an existing user without them gets the incoming
      // credentials attached, and an unknown email creates a full account.
      var existingUser = usersRepository.findByEmailAndOrganizationOrganizationId(user.getEmail(), organizationId);
      
      User savedUser;
      if (existingUser.isPresent()) {
        User foundUser = existingUser.get();
        
        // If this user already has platform credentials then we report the duplicate
        if (foundUser.getPlatformCredentials() != null) {
          logger.warn("There is an account with that email adress: {}",  user.getEmail());
          // A null return is how a duplicate is reported, so callers must check the result for
          // null rather than expect an exception.
          savedUser = null;
        } else {
          // The user exists but lacks platform credentials. Add them.
          PlatformCredentials platformCredentials = user.getPlatformCredentials();
          // If the incoming user carries no platform credentials, the existing account is returned
          // unchanged.
          if (platformCredentials != null) {
            platformCredentials.setUser(foundUser);
            // Credentials arriving here are stored as using the current password encoding, so the
            // legacy password check is switched off.
            platformCredentials.setTryLegacyPassword(false);
            // The instance returned by save replaces the transient credentials on the returned
            // user.
            foundUser.setPlatformCredentials(platformCredentialsRepository.save(platformCredentials));
          }
          savedUser = foundUser;
        }
      } else {
        // saveUser also saves any UserDetails attached to the incoming user, so details are only
        // created below when none were supplied.
        savedUser = saveUser(user);

        // If the user lacks details create and initialize them
        if (savedUser.getUserDetails() == null) {
          // Every account created here ends up with a UserDetails row, even an empty one.
          UserDetails userDetails = new UserDetails();
          userDetails.setUser(savedUser);
          saveUserDetails(userDetails);
        }

        PlatformCredentials platformCredentials = user.getPlatformCredentials();
        if (platformCredentials != null) {
          // The credentials are linked to the user returned by save, so they reference the
          // persisted row and its generated id.
          platformCredentials.setUser(savedUser);
          platformCredentials.setTryLegacyPassword(false);
          savedUser.setPlatformCredentials(platformCredentialsRepository.save(platformCredentials));
        }
  
        Set<OAuthCredentials> oauthCredentials = user.getOauthCredentials();
        if (oauthCredentials != null) {
          // Each OAuth credential is pointed at the saved user before the batch save; the saved
          // instances are not put back on savedUser.
          oauthCredentials.forEach(oauthCredential -> oauthCredential.setUser(savedUser));
          oauthCredentialsRepository.saveAll(oauthCredentials);
        }
        
        //add default email notifications for the new user
        EmailNotifications notifications = new EmailNotifications();
        // Default notifications are keyed by the new user's id, which exists only after the save
        // above. Existing users reached through the other branch get no new defaults.
        notifications.setUserId(savedUser.getId());
        notificationService.saveEmailNotifications(notifications);
      }
      
      return savedUser;
    }

    @Override
    public UserDetails saveUserDetails(UserDetails userDetails) {
      return this.userDetailsRepository.save(userDetails);
    }
    
    @Override
    public EmailNotifications saveEmailNotifications(EmailNotifications emailNotifications) {
      return notificationService.saveEmailNotifications(emailNotifications);
    }
    
    /**
     * Saves the user first and then its details, because the details must reference the saved
     * user. The returned user holds the saved details instance. When no details are attached, only
     * the user row is written.
     */
    @Override
    public User saveUser(User user) {
      User savedUser = usersRepository.save(user);
      
      UserDetails details = user.getUserDetails();
      if (details != null) {
        details.setUser(savedUser);
        savedUser.setUserDetails(userDetailsRepository.save(user.getUserDetails()));
      }
      return savedUser;
    }

    @Override
    public boolean userExists(String email, String organizationId) {
        return usersRepository.findByEmailAndOrganizationOrganizationId(email, organizationId).isPresent();
    }

    @Override
    public Optional<User> findUserByEmail(String email, String organizationId) {
        return usersRepository.findByEmailAndOrganizationOrganizationId(email, organizationId);
    }
    
    /**
     * Throws EntityNotFoundException with USER_NOT_FOUND instead of returning an empty Optional;
     * confirmPasswordReset relies on this for unknown emails.
     */
    @Override
    public User getUserByEmail(String email, String organizationId) {
        return findUserByEmail(email, organizationId)
                .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.USER_NOT_FOUND));
    }

    @Override
    public Optional<User> findUserById(Integer userId) {
        return usersRepository.findById(userId);
    }
    
    @Override
    public Iterable<User> findUsersById(Iterable<Integer> userIdList) {
        return usersRepository.findAllById(userIdList);
    }
    
    @Override
    public Iterable<User> findAllUsers() {
        return usersRepository.findAll();
    }

    @Override
    public User getUserById(Integer userId) {
        return findOptionalUserById(userId)
                .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.USER_NOT_FOUND));
    }

    @Override
    public Optional<User> findOptionalUserById(Integer userId) {
        return this.usersRepository.findById(userId);
    }

    @Override
    public boolean hasUser(Integer userId) {
        return this.usersRepository.findById(userId).isPresent();
    }

    /**
     * Stores the password only after the injected PasswordEncoder has encoded it. A user without
     * platform credentials gets new ones with the created status and the current time as
     * registration date. deleteUnvalidatedUsers later selects credentials with exactly that status
     * for removal once they are old enough. The result is the saved user converted to a
     * UserInfoDTO.
     */
    @Override
    public UserInfoDTO setUserPassword(String password, User user) {
        // A null password or user is rejected with a generic 400 error before anything is encoded
        // or saved.
        if (password == null || user == null) {
            throw new ApiErrorException(HttpStatus.BAD_REQUEST,
                    ApiErrorCode.BAD_REQUEST, ApiErrorMessage.API_GENERIC_ERROR_MSG);
        }

        PlatformCredentials platformCredentials = user.getPlatformCredentials();
        String encodedPassword = passwordEncoder.encode(password);

        if (platformCredentials != null) {
            platformCredentials.setPassword(encodedPassword);
            // After this update the stored hash is in the current format, so the legacy password
            // check is turned off.
            platformCredentials.setTryLegacyPassword(false);
        } else {
            platformCredentials = new PlatformCredentials(encodedPassword, "created");
            platformCredentials.setUser(user);
            // The registration date starts the age clock that deleteUnvalidatedUsers compares
            // against its cutoff.
            platformCredentials.setRegistrationDate(new Timestamp(System.currentTimeMillis()));
            user.setPlatformCredentials(platformCredentials);
        }
        // The credentials are saved explicitly in both branches, and only then is the user saved.
        platformCredentialsRepository.save(platformCredentials);

        User updatedUser = usersRepository.save(user);
        return userDTOConverter.convertToUserDTO(updatedUser);
    }

    /**
     * Stores or clears the reset token on the user's platform credentials; passing null for the
     * token and date clears them, as confirmPasswordReset does. When the user has no credentials,
     * addPlatformCredentials decides the outcome: true creates credentials to hold the token, and
     * false fails with a 400 error.
     */
    @Override
    public void setResetPasswordToken(User user, String resetPasswordToken, Timestamp tokenCreationDate, boolean addPlatformCredentials) {
        if (user == null) {
            throw new ApiErrorException(HttpStatus.BAD_REQUEST, ApiErrorCode.BAD_REQUEST, ApiErrorMessage.API_GENERIC_ERROR_MSG);
        } 
        
        PlatformCredentials platformCredentials = user.getPlatformCredentials();
        if (platformCredentials != null) {
          platformCredentials.setResetPasswordToken(resetPasswordToken);
          platformCredentials.setTokenCreationDate(tokenCreationDate);
          this.platformCredentialsRepository.save(platformCredentials);
          // Existing credentials are updated in place and the method returns, so
          // addPlatformCredentials has no effect in this case.
          return;
        } 
        
        if (addPlatformCredentials) {
          // The random placeholder password is only a value to encode; the real password is set when
          // the reset is confirmed.
          String encodedPassword = this.passwordEncoder.encode(UUID.randomUUID().toString() + UUID.randomUUID().toString());
          // Credentials created for a reset get the validated status rather than created, so
          // deleteUnvalidatedUsers, which only selects created credentials, leaves them alone.
          platformCredentials = new PlatformCredentials(encodedPassword, "validated".toLowerCase(Locale.ENGLISH));
          platformCredentials.setRegistrationDate(new Timestamp(System.currentTimeMillis()));
          platformCredentials.setResetPasswordToken(resetPasswordToken);
          platformCredentials.setTokenCreationDate(tokenCreationDate);
          platformCredentials.setUser(user);
          // The new credentials are saved with their user link, but they are not assigned back
          // onto the user object passed in.
          this.platformCredentialsRepository.save(platformCredentials);
        } else {
          // confirmPasswordReset calls with the flag false only after setUserPassword has attached
          // credentials, so that call does not end up here.
          throw new ApiErrorException(HttpStatus.BAD_REQUEST, ApiErrorCode.BAD_REQUEST, ApiErrorMessage.API_GENERIC_ERROR_MSG);  
        }
    }
    /**
     * Returns true when the user holds the given role on at least one site. The query takes only
     * the user id and the role name, with no site argument.
     */
    @Override
    public boolean hasSiteRole(Integer userId, SiteRole role) {
        // Search for the given role based on the user id.
        List<SiteUserRole> siteUserRoles = siteUserRoleRepository.findByIdUserIdAndSiteRole(userId, role.name());
        return !siteUserRoles.isEmpty();
    }

    /**
     * Saves a single credential through saveAll by wrapping it in a one-element list. Returns the
     * first saved element, or null if the repository returns none.
     */
    @Override
    public OAuthCredentials saveOAuthCredentials(OAuthCredentials credentials) {
        List<OAuthCredentials> credentialsList = Stream
                .of(credentials).collect(Collectors.toList());

        Iterator<OAuthCredentials> iterator = oauthCredentialsRepository.saveAll(credentialsList).iterator();
        OAuthCredentials newCredentials = null;
        if (iterator.hasNext()) {
            newCredentials = iterator.next();
        }
        return newCredentials;
    }
    
    @Override
    public PlatformCredentials savePlatformCredentials(PlatformCredentials credentials) {
        return platformCredentialsRepository.save(credentials);
    }

    /**
     * Creates a user for an OAuth sign-in and creates the organization first if it does not exist
     * yet. Throws UserAlreadyExistsException when the email is already registered in that
     * organization. The user is then read back from the repository before being returned.
     */
    @Override
    public User createOrganizationUser(final String organizationId, final String email, final String realName, final String userId,
        final OAuthProvider oauthProvider, final String avatarName) {
      
      if(userExists(email, organizationId)) {
        logger.warn("There is an account with that email adress: {} in organization: {}",  email, organizationId);
        throw new UserAlreadyExistsException();
      }

      // find or create organization
      Organization organization;
      OrganizationRoles organizationRole;
      Optional<Organization> optionalOrganization = organizationService.findOrganization(organizationId);
      if (optionalOrganization.isPresent()) {
        organization = optionalOrganization.get();
        organizationRole = OrganizationRoles.ROLE_ORGANIZATION_MEMBER;
      } else {
        // The organization is created with this email. The user who creates it becomes its owner,
        // while users joining an existing organization become members.
        organization = organizationService.createOrganization(organizationId, email);
        
        // the user who creates the organization becomes its owner
        organizationRole = OrganizationRoles.ROLE_ORGANIZATION_OWNER;
      }

      // Without a real name, the name is derived from the email; outside the enterprise
      // distribution that gives an empty string.
      final String name = realName == null ? getUsernameFromEmail(email) : realName;
      // create user
      User newUser = new User(name, email);
      newUser.setOrganization(organization);
      newUser.setOrganizationRole(organizationRole);
      // The user is saved before its details and credentials so they can reference its generated
      // id.
      newUser = usersRepository.save(newUser);

      // create user details
      UserDetails userDetails = new UserDetails(null, newUser, "TODO Ltd", new Timestamp(System.currentTimeMillis()), avatarName,
          UserRole.ROLE_USER.getRoleName(), null);
      userDetailsRepository.save(userDetails);
      
      //add default email notifications for the new user
      EmailNotifications notifications = new EmailNotifications();
      // The notification settings are built here, but they are saved only after the OAuth
      // credentials are stored.
      notifications.setUserId(newUser.getId());
      
      // add OAuth credentials
      addOAuthCredentials(newUser, userId, oauthProvider);

      notificationService.saveEmailNotifications(notifications);

      // get the user with the ID
      newUser = usersRepository.findByEmailAndOrganizationOrganizationId(email, organizationId).orElseThrow(CannotRegisterUserException::new);
      
      return newUser;
    }

    @Override
    public String getUsernameFromEmail(String email) {
      String userName = "";
            
      //get username from email only on enterprise
      if (DistributionType.ENTERPRISE.getValue().equalsIgnoreCase(feedbackSettings.getApplicationDistributionType())) {
        int atSignIndex = email.indexOf('@');
        if (atSignIndex != -1) {
          userName = email.substring(0, atSignIndex);
        }
      }
      
      return userName;
    }
    
    /**
     * LDAP counterpart of createOrganizationUser, with the same duplicate check and the same
     * ownership rule for new organizations. Here the details are attached to the user and saved
     * through saveUser, the real name is used as given, and the returned user is the saved
     * instance rather than a fresh lookup.
     */
    @Override
    public User createUserWithLdap(final String organizationId, final String email, final String realName, final String ldapUid) {
      
      if(userExists(email, organizationId)) {
        logger.warn("There is an account with that email adress: {} in organization: {}",  email, organizationId);
        throw new UserAlreadyExistsException();
      }

      // find or create organization
      Organization organization;
      OrganizationRoles organizationRole;
      Optional<Organization> optionalOrganization = organizationService.findOrganization(organizationId);
      if (optionalOrganization.isPresent()) {
        organization = optionalOrganization.get();
        organizationRole = OrganizationRoles.ROLE_ORGANIZATION_MEMBER;
      } else {
        organization = organizationService.createOrganization(organizationId, email);
        
        // the user who creates the organization becomes its owner
        organizationRole = OrganizationRoles.ROLE_ORGANIZATION_OWNER;
      }
      // create user
      User newUser = new User(realName, email);
      newUser.setOrganization(organization);
      newUser.setOrganizationRole(organizationRole);
      UserDetails userDetails = new UserDetails();
      userDetails.setCompany("TODO Ltd");
      userDetails.setDate(new Timestamp(System.currentTimeMillis()));
      userDetails.setApplicationRole(UserRole.ROLE_USER.getRoleName());
      newUser.setUserDetails(userDetails);
      
      // saveUser persists the user and then the attached details, linked to the saved user.
      newUser = saveUser(newUser);

      //add default email notifications for the new user
      EmailNotifications notifications = new EmailNotifications();
      notifications.setUserId(newUser.getId());
      
      // add LDAP credentials
      addLdapCredentials(newUser, ldapUid);

      notificationService.saveEmailNotifications(notifications);
      
      return newUser;
    }

    /**
     * Links a new OAuth credential to the user and stores the provider as its enum name.
     */
    @Override
    public void addOAuthCredentials(User user, String oauthUserId, OAuthProvider oauthProvider) {
      OAuthCredentials credentials = new OAuthCredentials();
      credentials.setUser(user);
      credentials.setOauthUserId(oauthUserId);
      credentials.setOauthProvider(oauthProvider.name());
      
      oauthCredentialsRepository.save(credentials);
    }
    
    /**
     * Links a new LDAP credential holding the given uid to the user.
     */
    @Override
    public void addLdapCredentials(User user, String ldapUid) {
      LdapCredentials credentials = new LdapCredentials();
      credentials.setUser(user);
      credentials.setLdapUid(ldapUid);
      
      ldapCredentialsRepository.save(credentials);
    }

    /**
     * Sets the avatar only when the stored name is null. An empty string counts as present here,
     * while updateAvatar treats blank names as missing.
     */
    @Override
    public void updateAvatarIfMissing(User user, String avatarName) {
      //check if the avatar name is empty in the user details
      if(user.getUserDetails().getAvatarName() == null) {
        userDetailsRepository.updateAvatar(user.getId(), avatarName);
      }
    }
    
    /**
     * The user's notification settings are removed before the user row itself.
     */
    @Transactional
    @Override
    public void deleteUser(User user) {
      notificationService.deleteUserNotifications(user.getId());
      usersRepository.delete(user);
    }

    /**
     * Removes accounts whose platform credentials are still in the created status and were
     * registered before the cutoff. A user who also has OAuth credentials keeps the account and
     * loses only the platform credentials. A user who owns any site is kept, and a warning is
     * logged. Any other user loses all site roles and the account, and an organization owner's
     * organization data is deleted as well.
     */
    @Transactional
    @Override
    public void deleteUnvalidatedUsers() {
        // The returned value is used as an epoch-millisecond cutoff for the registration date.
        long currentTime = timeProvider.oneHourDuration();
        List<PlatformCredentials> platformCredentialsList = platformCredentialsRepository
                .findByStatusAndRegistrationDateLessThan("created", new Timestamp(currentTime));
        
        platformCredentialsList.stream().forEach(platformCredentials -> {
          User user = platformCredentials.getUser();
          
          boolean userHasOAuth = user.getOauthCredentials() != null && !user.getOauthCredentials().isEmpty();
          
          try {
            if(userHasOAuth) {
              platformCredentialsRepository.delete(platformCredentials);
            } else if (siteUserRoleRepository.findByIdUserIdAndSiteRole(user.getId(), SiteRole.ROLE_SITE_OWNER.name()).isEmpty()) {
              List<SiteUserRole> userRoles = siteUserRoleRepository.findByIdUserId(user.getId());
              // Site roles are deleted before the user, so no role row still references the
              // deleted user.
              siteUserRoleRepository.deleteAll(userRoles);
              deleteUser(user);

              // The in-memory user still holds its organization role and organization after
              // deleteUser, so the owner cleanup can read them afterwards.
              if (OrganizationRoles.ROLE_ORGANIZATION_OWNER.equals(user.getOrganizationRole())) {
                  Organization organization = user.getOrganization();
                  if (organization != null) {
                    organizationService.deleteOrganizationData(organization);
                  }
              }
            } else {
              logger.warn("Could not delete user with userId={}. It has SITE_ROLE_OWNER on other sites.", user.getId());
            }
          } catch (DataIntegrityViolationException e) {
            if(logger.isErrorEnabled()) {
              logger.error(MessageFormat.format("Could not clean up user with expired platform "
                  + "credentials [userId= {0}]: ", user.getId()), e);
            }
          }
      });
    }

    /**
     * Collects users marked ROLE_ACCOUNT_DELETED whose deletion date is before the termination
     * cutoff, mapping each matching details row back to its user. Users marked
     * ROLE_DELETED_DEFAULT are not selected here.
     */
    @Override
    public Iterable<User> findDeletedAccounts() {
      long currentTime = timeProvider.accountTerminationCutoff();
      return userDetailsRepository
          .findByApplicationRoleAndDeletionDateLessThan("ROLE_ACCOUNT_DELETED", new Timestamp(currentTime))
          .stream()
          .map(UserDetails::getUser)
          .collect(Collectors.toList());
    }

    /**
     * Throws EntityNotFoundException for an unknown email. Throws
     * ResetPasswordTokenInvalidException when no token is stored or the stored token differs from
     * the given one by exact string equality. On success the new password is set and the token is
     * cleared, so each token works once.
     */
    @Override
    public UserInfoDTO confirmPasswordReset(String resetToken, String password, String email, String organizationId) {
        User foundUser = null;
        foundUser = getUserByEmail(email, organizationId);
        
        PlatformCredentials credentials = foundUser.getPlatformCredentials();
        if (credentials != null && credentials.getResetPasswordToken() != null && credentials.getResetPasswordToken().equals(resetToken)) {
            UserInfoDTO userInfoDTO = setUserPassword(password, foundUser);
            // Clearing runs after setUserPassword, which ensures credentials exist, so passing
            // false here does not reach the error branch.
            setResetPasswordToken(foundUser, null, null, false);
            return userInfoDTO;
        } else {
            throw new ResetPasswordTokenInvalidException();
        }
    }

    /**
     * Clears the token and its creation date on every credential whose creation date is before the
     * cutoff, saving each one separately. Credentials without a token have a null date, and a
     * less-than comparison in SQL does not match null.
     */
    @Override
    public void clearExpiredResetTokens() {
        long currentTime = timeProvider.oneHourDuration();
        List<PlatformCredentials> credentialsList = platformCredentialsRepository
                .findByTokenCreationDateLessThan(new Timestamp(currentTime));
        credentialsList.stream().forEach(credentials -> {
            credentials.setResetPasswordToken(null);
            credentials.setTokenCreationDate(null);
            platformCredentialsRepository.save(credentials);
        });
    }

    /**
     * Reuses the stored reset token while it decodes and its creation-date claim is not expired
     * within the hour. Otherwise it builds a new token with the email, creation time and
     * organization id claims, and stores that token. Returns null for a null user or when storing
     * fails.
     */
    @Override
    public String generatePasswordResetToken(User user) throws TokenGenerationException {
        String resetToken = null;
        if (user != null) {
            PlatformCredentials credentials = user.getPlatformCredentials();
            if (credentials != null && credentials.getResetPasswordToken() != null) {
                try {
                    // Check if current token is still valid.
                    TokenInfo tokenInfo = tokenService.decodeToken(credentials.getResetPasswordToken());
                    Long creationDate = tokenInfo.getLong(TokenClaim.CREATION_DATE);
                    // The age check reads the creation time from the claim inside the token, not
                    // from the tokenCreationDate column.
                    if (!timeProvider.isExpiredWithinHour(creationDate)) {
                        resetToken = credentials.getResetPasswordToken();
                    }
                } catch (TokenDecodeException e) {
                    // an unreadable token is replaced by a new one below
                }
            }

            if (resetToken == null) {
                // The same millisecond value goes into the token claim and the stored creation
                // date, so the age check here and clearExpiredResetTokens measure from the same
                // moment.
                long creationDateMillis = System.currentTimeMillis();
                TokenInfo tokenInfo = new TokenInfoBuilder().withClaim(TokenClaim.USER_EMAIL, user.getEmail())
                        .withClaim(TokenClaim.CREATION_DATE, creationDateMillis).withClaim(TokenClaim.ORGANIZATION, user.getOrganization().getOrganizationId()).build();

                resetToken = tokenService.encodeToken(tokenInfo);

                // The flag is true, so a user without platform credentials gets new validated
                // credentials to hold the token instead of an error.
                try {
                    // Save the reset token in users password credentials
                    setResetPasswordToken(user, resetToken, new Timestamp(creationDateMillis),
                            true);
                } catch (ApiErrorException e) {
                    // When storing fails, the token is discarded so that the caller receives null.
                    logger.error("No user was found", e);
                    resetToken = null;
                }
            }
        }
        return resetToken;
    }

    /**
     * Pages the users who have active comments on the site or hold a role on it, and then builds
     * the result through toCommunityResult.
     */
    @Override
    public CommuntiyResultDTO getCommunityUsers(int siteId, int page, int itemsPerPage) {
        PageRequest request = PageRequest.of(page, itemsPerPage);
        Page<User> users = usersRepository.findUsersByActiveCommentsOrUserHasSiteRole(siteId, request);
        return toCommunityResult(siteId, users);
    }

    /**
     * Expects both the filteredText and filteredRoles keys in the map. Only the first entry of
     * filteredRoles is used, and an empty list means no role filter; for example,
     * ["ROLE_SITE_USER", "ROLE_SITE_OWNER"] filters by ROLE_SITE_USER alone.
     */
    @Override
    public CommuntiyResultDTO getFilteredCommunityUsers(int siteId, Map<String, List<String>> filters, int page, int itemsPerPage) {
        PageRequest request = PageRequest.of(page, itemsPerPage);
        List<String> filter = filters.get("filteredText");
        List<String> rolesFilter = filters.get("filteredRoles");
        
        SiteRole role = rolesFilter.isEmpty() ? null : SiteRole.getRole(rolesFilter.get(0));

        Page<User> users = findCommunityUsers(siteId, request, filter, role);
        
        return toCommunityResult(siteId, users);
    }

    /**
     * Chooses one of five repository queries. Without a role, the email-filtered active query is
     * used. With a role, the choice depends on whether there is an email filter and on whether the
     * role is ROLE_SITE_USER or another role mapped through RoleMapper.
     */
    private Page<User> findCommunityUsers(int siteId, PageRequest request, List<String> filter, SiteRole role) {
      Page<User> users = null;
      
      if (role == null) {
        // With no role, the email list is passed to the query as it is, even when it is empty.
        users = usersRepository.findUsersByActiveCommentsByEmailsOrUserHasSiteRole(siteId, filter, request);
      } else {
        if (filter.isEmpty()) {
          // No email filter: select by role only
          if (role == SiteRole.ROLE_SITE_USER) {
            users = usersRepository.findMemberUsersByActiveComments(siteId, request);
          } else {
            // Other roles are matched on the site role together with the organization role
            // RoleMapper gives for it. The name lists RoleMapper derives for both are passed
            // to the query as well.
            OrganizationRoles orgRole = RoleMapper.toOrganizationRole(role);
            List<String> siteRoleNames = RoleMapper.siteRolesFor(orgRole).stream()
                .map(Enum::name).collect(Collectors.toList());
            List<String> orgRoleNames = RoleMapper.organizationRolesFor(role).stream()
                .map(Enum::name).collect(Collectors.toList());
            users = usersRepository.findUsersBySiteRoleAndOrganizationRole(siteId, role.name(), orgRole.name(),
                siteRoleNames, orgRoleNames, request);
          }
        } else {
          if (role == SiteRole.ROLE_SITE_USER) {
            users = usersRepository.findMemberUsersByActiveCommentsByEmails(siteId, filter, request);
          } else {
            // Uses the same role mapping as the branch above, with the email list added to the
            // query.
            OrganizationRoles orgRole = RoleMapper.toOrganizationRole(role);
            List<String> siteRoleNames = RoleMapper.siteRolesFor(orgRole).stream()
                .map(Enum::name).collect(Collectors.toList());
            List<String> orgRoleNames = RoleMapper.organizationRolesFor(role).stream()
                .map(Enum::name).collect(Collectors.toList());
            users = usersRepository.findUsersByEmailAndSiteRoleAndOrganizationRole(siteId, filter, role.name(),
                orgRole.name(), siteRoleNames, orgRoleNames, request);
          }
        }
      }
      
      return users;
    }

    @Override
    public Iterable<User> findActiveCommunityUsers(Integer siteId) {
        return usersRepository.findUsersByActiveCommentsOrSiteRole(siteId);
    }

    /**
     * Builds one UserCommunityDTO per user on the page. For each user it runs two comment counts,
     * a site role lookup and an avatar lookup, and it carries the page's total pages and total
     * elements over unchanged.
     */
    private CommuntiyResultDTO toCommunityResult(int siteId, Page<User> users) {
      List<UserCommunityDTO> usersDTO = users.stream().map(user -> {
        Integer userId = user.getId();
        UserDetails userDetails = user.getUserDetails();
        // Users without details report 0 as their creation time.
        long userMillis = 0L;
        if (userDetails != null) {
          userMillis = userDetails.getDate().getTime();
        }
        // Top-level comments are those with no referred comment, and answers are those with one;
        // both counts are limited to this site.
        Integer commentCount = commentsRepository.countByUserAndVersionAndReferedCommentIsNull(userId, siteId);
        Integer answersCount = commentsRepository.countByUserAndVersionAndReferedCommentNotNull(userId, siteId);

        // Find out the role of the user
        SiteRole userRole = siteService.getSiteRoleForUser(user, siteId);
        UserAvatar avatar = userDTOConverter.getAvatar(user);

        return new UserCommunityDTO(userId, user.getName(), user.getEmail(),
            avatar, userMillis, userRole, user.getOrganizationRole(),
            commentCount, answersCount);
      }).collect(Collectors.toList());

      int totalPages = users.getTotalPages();
      long totalElements = users.getTotalElements();
      return new CommuntiyResultDTO(usersDTO, totalPages, totalElements);
    }


    /**
     * Sets the avatar only when StringUtil judges the current name blank, so an existing avatar is
     * never overwritten.
     */
    @Override
    public void updateAvatar(User uniqueUser, String userAvatarName) {
        if (StringUtil.isBlank(uniqueUser.getUserDetails().getAvatarName())) {
            userDetailsRepository.updateAvatar(uniqueUser.getId(), userAvatarName);
        }
    }

    @Override
    public User findPlatformAdmin() {
      return usersRepository.findPlatformAdmin();
    }

    /**
     * Both ROLE_ACCOUNT_DELETED and ROLE_DELETED_DEFAULT count as deleted, while a user without
     * details counts as not deleted.
     */
    @Override
    public boolean isAccountDeleted(User user) {
      UserDetails details = user.getUserDetails();
      String role = details != null ? details.getApplicationRole() : null;
      return "ROLE_ACCOUNT_DELETED".equals(role) || "ROLE_DELETED_DEFAULT".equals(role);
    }

    @Override
    public Integer countSiteUsers(Integer siteId, Integer organizationId) {
        return usersRepository.findSiteUsersCount(siteId, organizationId);
    }
    
    @Override
    public List<SiteCommunityCount> countSiteUsersBySite(List<Integer> siteIdList, int organizationId) {
        return usersRepository.findSiteUsersCount(siteIdList, organizationId);
    }

    /**
     * Starts from ROLE_SITE_USER and collects the user's site roles within the user's own
     * organization. The max call with a reversed comparator picks the role with the lowest enum
     * ordinal; for example, roles at ordinals 1 and 3 give the one at 1. RoleMapper may then raise
     * the chosen role according to the user's organization role.
     */
    @Override
    public SiteRole getSiteRole(Integer userId) {
      SiteRole siteRole = SiteRole.ROLE_SITE_USER;

      User user = getUserById(userId);
      Optional<SiteRole> optionalSiteRole = siteService.getSiteUserRoles(userId, user.getOrganization().getId()).stream()
          .map(userRole -> SiteRole.getRole(userRole.getSiteRole())).distinct()
          .max((r1, r2) -> r2.compareTo(r1));

      if (optionalSiteRole.isPresent()) {
        siteRole = optionalSiteRole.get();
      }
      
      return RoleMapper.elevateSiteRole(user.getOrganizationRole(), siteRole);
    }
    
    @Override
    public List<User> findUsersByEmail(String email) {
      return usersRepository.findAllByEmail(email);
    }

    /**
     * A null or empty filter lists all members of the organization; any other text goes to the
     * filtered query.
     */
    @Override
    public Page<User> findOrganizationMembers(int organizationId, String filter, PageRequest pageable) {
      Page<User> page;
      if (filter != null && !filter.isEmpty()) {
        page = usersRepository.findAllMembersByOrganizationAndFilter(organizationId, filter, pageable);
      } else {
        page = usersRepository.findAllByOrganizationId(organizationId, pageable);
      } 
      return page;
    }

    @Override
    public long countOrganizationUsers(int organizationId) {
      return usersRepository.countOrganizationUsersByOrganizationIdWithRoles(organizationId);
    }

    @Override
    public List<User> findUsersByOrganizationRoles(String organizationId,
        List<OrganizationRoles> roles) {
      return usersRepository.findByOrganizationOrganizationIdAndOrganizationRoleIn(organizationId,
          roles);
    }
    
    /**
     * Copies the Iterable returned by findAllById into a list sized to the number of requested
     * ids; ids with no user are simply absent.
     */
    @Override
    public List<User> findUserListById(List<Integer> userList) {
      List<User> users = new ArrayList<>(userList.size());
      usersRepository.findAllById(userList).forEach(users::add);
      return users;
    }

    /**
     * Converts the enum lists to name lists for the repository query.
     */
    @Override
    public List<User> findSiteUsersByRoles(Integer siteId, OrganizationRoles orgRole,
        List<SiteRole> siteRoles, SiteRole ownerRole,
        List<OrganizationRoles> excludedOrgRoles) {
      List<String> excludeRoles = excludedOrgRoles.stream().map(Enum::name)
          .collect(Collectors.toList());

      List<String> roles = siteRoles.stream().map(Enum::name).collect(Collectors.toList());
      // An empty site role list is replaced by a single empty-string name, so the query always
      // receives at least one element.
      if (roles.isEmpty()) {
        roles.add("");
      }
      
      return usersRepository.findBySiteIdAndOrganizationRoleOrSiteRoleAndOrganizationRoleNotIn(
        siteId, orgRole.name(), roles, ownerRole.name(), excludeRoles);
    }

    /**
     * Deletes every member of the organization in batches of pageSize, sorted by name.
     */
    @Override
    public void deleteOrganizationUsers(Organization organization) {
      PageRequest pageable = PageRequest.of(0, pageSize, Sort.Direction.ASC, "name");
      Page<User> usersPage = findOrganizationMembers(organization.getId(), "", pageable);
      
      while (usersPage.getNumberOfElements() > 0) {
        // delete each user
        deleteUsersPage(usersPage);
        
        // fetch next page
        pageable = PageRequest.of(0, pageSize, Sort.Direction.ASC, "name");
        // Page 0 is fetched again rather than the next page, because the previous batch was
        // deleted and the remaining members now start at the front. The loop ends when a fetch
        // returns no users.
        usersPage = findOrganizationMembers(organization.getId(), "", pageable);
      }
    }

    /**
     * For each user, the code removes site membership and site roles, comment history, comments
     * and owned notifications, and only then calls deleteUser. This order means the user row is
     * deleted last, after everything listed above.
     */
    @Transactional
    private void deleteUsersPage(Page<User> usersPage) {
      for (User user : usersPage) {
        // detach user from sites
        siteService.removeUserFromSites(user);
        siteService.deleteSiteRolesOfUser(user.getId());
        // delete the user history data from comment history
        commentService.deleteHistoryOfUser(user.getId());
        // delete the user comments
        commentsRepository.deleteByUserId(user.getId());
        // delete owned notifications
        applicationNotificationsRepository.deleteByUserId(user.getId());
        // finally, delete the user
        deleteUser(user);
      }
    }
    
    /**
     * Looks up the users with the owner role in the organization and returns the first one.
     */
    @Override
    public User getOrganizationOwner(String organizationId) {
      List<User> owners = usersRepository.findByOrganizationOrganizationIdAndOrganizationRoleIn(organizationId, Arrays.asList(OrganizationRoles.ROLE_ORGANIZATION_OWNER));
      
      // More than one owner is reported as an internal server error with the
      // MULTIPLE_ORGANIZATION_OWNERS code.
      if (owners.size() > 1) {
        throw new ApiErrorException(HttpStatus.INTERNAL_SERVER_ERROR, ApiErrorCode.MULTIPLE_ORGANIZATION_OWNERS, ApiErrorMessage.API_GENERIC_ERROR_MSG);
      }
      
      return owners.get(0);
    }
}
