package com.valtevik.webhelp.feedback.user;

import com.valtevik.feedback.database.entities.User;

import java.util.Optional;

/**
 * The user of the current request.
 */
public interface CurrentUserProvider {

  /**
   * @param excludeAnonymous <code>true</code> to leave out the anonymous account.
   * @return The signed-in user, if any.
   */
  Optional<User> findCurrentUser(boolean excludeAnonymous);

  /**
   * @return The signed-in user that is not the anonymous account, if any.
   */
  Optional<User> findAuthenticatedUser();

  /**
   * @return The signed-in user; fails when there is none.
   */
  User getCurrentUser();

  /**
   * @return The anonymous account.
   */
  User getAnonymousUser();

  /**
   * @return <code>true</code> if the user signed in through an OAuth provider.
   */
  boolean isOauthLogin();

  /**
   * Gives the current authentication the roles of the saved user.
   *
   * @param savedUser The user as saved.
   */
  void refreshAuthentication(User savedUser);
}
