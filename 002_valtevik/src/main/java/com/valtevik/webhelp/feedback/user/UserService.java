package com.valtevik.webhelp.feedback.user;

import com.valtevik.feedback.database.entities.EmailNotifications;
import com.valtevik.feedback.database.entities.OAuthCredentials;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.PlatformCredentials;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.UserDetails;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.feedback.database.entities.custom.SiteCommunityCount;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthProvider;
import com.valtevik.webhelp.feedback.site.SiteRole;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

/**
 * The user accounts: registration, look-up, credentials, passwords, avatars and the community
 * of a site.
 */
public interface UserService {

  User registerUser(User user, String organizationId);

  UserDetails saveUserDetails(UserDetails userDetails);

  EmailNotifications saveEmailNotifications(EmailNotifications emailNotifications);

  User saveUser(User user);

  boolean userExists(String email, String organizationId);

  Optional<User> findUserByEmail(String email, String organizationId);

  User getUserByEmail(String email, String organizationId);

  Optional<User> findUserById(Integer userId);

  Iterable<User> findUsersById(Iterable<Integer> userIdList);

  Iterable<User> findAllUsers();

  User getUserById(Integer userId);

  Optional<User> findOptionalUserById(Integer userId);

  boolean hasUser(Integer userId);

  UserInfoDTO setUserPassword(String password, User user);

  void setResetPasswordToken(User user, String resetPasswordToken, Timestamp tokenCreationDate, boolean addPlatformCredentials);

  boolean hasSiteRole(Integer userId, SiteRole role);

  OAuthCredentials saveOAuthCredentials(OAuthCredentials credentials);

  PlatformCredentials savePlatformCredentials(PlatformCredentials credentials);

  User createOrganizationUser(String organizationId, String email, String realName, String userId, OAuthProvider oauthProvider, String avatarName);

  String getUsernameFromEmail(String email);

  User createUserWithLdap(String organizationId, String email, String realName, String ldapUid);

  void addOAuthCredentials(User user, String oauthUserId, OAuthProvider oauthProvider);

  void addLdapCredentials(User user, String ldapUid);

  void updateAvatarIfMissing(User user, String avatarName);

  void deleteUser(User user);

  void deleteUnvalidatedUsers();

  Iterable<User> findDeletedAccounts();

  UserInfoDTO confirmPasswordReset(String resetToken, String password, String email, String organizationId);

  void clearExpiredResetTokens();

  String generatePasswordResetToken(User user) throws TokenGenerationException;

  CommuntiyResultDTO getCommunityUsers(int siteId, int page, int itemsPerPage);

  CommuntiyResultDTO getFilteredCommunityUsers(int siteId, Map<String, List<String>> filters, int page, int itemsPerPage);

  Iterable<User> findActiveCommunityUsers(Integer siteId);

  void updateAvatar(User uniqueUser, String userAvatarName);

  User findPlatformAdmin();

  boolean isAccountDeleted(User user);

  Integer countSiteUsers(Integer siteId, Integer organizationId);

  List<SiteCommunityCount> countSiteUsersBySite(List<Integer> siteIdList, int organizationId);

  SiteRole getSiteRole(Integer userId);

  List<User> findUsersByEmail(String email);

  Page<User> findOrganizationMembers(int organizationId, String filter, PageRequest pageable);

  long countOrganizationUsers(int organizationId);

  List<User> findUsersByOrganizationRoles(String organizationId, List<OrganizationRoles> roles);

  List<User> findUserListById(List<Integer> userList);

  List<User> findSiteUsersByRoles(Integer siteId, OrganizationRoles orgRole, List<SiteRole> siteRoles, SiteRole ownerRole, List<OrganizationRoles> excludedOrgRoles);

  void deleteOrganizationUsers(Organization organization);

  User getOrganizationOwner(String organizationId);
}
