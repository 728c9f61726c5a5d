package com.valtevik.webhelp.feedback.api.error;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.List;

/**
 * Message entity for error messages.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public class ApiErrorMessage implements Serializable {


	/**
	 * UID
	 */
	private static final long serialVersionUID = -1605587280931093507L;
	
	
	
	/**
	 * Each constant pairs a lookup code with a default English text and is one shared static
	 * instance. No field changes after construction, so one instance serves every response that
	 * uses it; adding a setter here would change it for all of them.
	 */
	public static final ApiErrorMessage DUPLICATE_SITE_NAME 		 = new ApiErrorMessage("site_already_exists", 		  "Site already exists.");
	public static final ApiErrorMessage SITE_NOT_FOUND 				 = new ApiErrorMessage("site_not_found", 			  "The site could not be found.");
	/**
	 * The code reads sql_connection_not_found although the constant is named for a failed
	 * connection. Anything matching on this error must use the code string, not the constant name.
	 */
	public static final ApiErrorMessage DATABASE_CONN_FAILED  		 = new ApiErrorMessage("sql_connection_not_found", 	  "Database connection could not be established.");
	public static final ApiErrorMessage SQL_GENERIC_EXCEPTION 		 = new ApiErrorMessage("sql_exception", 			  "Error encountered when trying to access the database.");
	public static final ApiErrorMessage API_GENERIC_ERROR_MSG 	 	 = new ApiErrorMessage("api_generic_error", 		  "Internal server error.");
	/**
	 * This code is dotted and singular ('exist'). As a lookup key it only matches its exact
	 * spelling, so it must not be brought in line with the underscored codes.
	 */
	public static final ApiErrorMessage USER_ALREADY_EXISTS    		 = new ApiErrorMessage("user.already.exist",         "An account already exists for this email address."); 
	public static final ApiErrorMessage VERSION_NOT_FOUND    		 = new ApiErrorMessage("version_not_found",         "Version could not be found."); 
	public static final ApiErrorMessage DUPLICATE_SITE_VERSION_VALUE = new ApiErrorMessage("version_already_exists",      "Version already exists."); 
	public static final ApiErrorMessage USER_NOT_FOUND    		     = new ApiErrorMessage("user_not_found",         	  	"User email address could not be found."); 
	public static final ApiErrorMessage SITE_OWNER_NOT_FOUND    	 = new ApiErrorMessage("site_owner_not_found",       "Could not find the owner of the current site."); 
	public static final ApiErrorMessage TRANSFER_OWNERSHIP_USER_NOT_ADMIN = new ApiErrorMessage("transfer_ownership_user_is_not_admin",       "The user does not have Admin role"); 
	public static final ApiErrorMessage ANONYMOUS_USER_NOT_FOUND 	 = new ApiErrorMessage("anonymous_not_found",   	 "Anonymous user could not be found."); 
	public static final ApiErrorMessage SITE_MISSING_NAME_VALUE 	 = new ApiErrorMessage("site_name_missing_value",    "Name of the site cannot be empty."); 
	public static final ApiErrorMessage SITE_MISSING_DESCRIPTION_VALUE = new ApiErrorMessage("site_description_missing_value",   "Description of the site cannot be empty."); 
	/**
	 * The code keeps the mixed case of baseURL. Both deployment codes start with missing_version_
	 * rather than following the DEPLOYMENT constant names.
	 */
	public static final ApiErrorMessage DEPLOYMENT_MISSING_BASE_URL_VALUE = new ApiErrorMessage("missing_version_baseURL",   "Base URL cannot be empty."); 
	public static final ApiErrorMessage DEPLOYMENT_MISSING_VERSION_VALUE = new ApiErrorMessage("missing_version_version",   "Version cannot be empty."); 
	
	/**
	 * The error for reading notifications when no user has the given ID. The write case has its
	 * own code further down.
	 */
	public static final ApiErrorMessage EMAIL_NOTIFICATIONS_USER_NOT_FOUND = 
			new ApiErrorMessage("email_notifications_user_not_found",  "Cannot get email notifications because there is no user with the given ID.");
	
	public static final ApiErrorMessage INCORRECT_USER_PASSWORD 	 = new ApiErrorMessage("incorrect_password",  	 "Incorrect password."); 
	public static final ApiErrorMessage INCORRECT_EMAIL_ADDRESS 	 = new ApiErrorMessage("incorrect_email_address",  	 "Incorrect email address.");
	
	/**
	 * Read and write failures without an authenticated user get separate codes, and a write for an
	 * unknown user gets a third one. A caller can tell the three cases apart by code alone.
	 */
	public static final ApiErrorMessage EMAIL_NOTIFICATIONS_READ_ERROR_NO_USER_AUTHENTICATED = 
			new ApiErrorMessage("email_notifications_read_error_no_user_authenticated",  "Cannot read email notifications. There is no user authenticated.");
	
	public static final ApiErrorMessage EMAIL_NOTIFICATIONS_WRITE_ERROR_NO_USER_AUTHENTICATED = 
			new ApiErrorMessage("email_notifications_write_error_no_user_authenticated",  "Cannot write email notifications. There is no user authenticated.");
	
	public static final ApiErrorMessage EMAIL_NOTIFICATIONS_WRITE_ERROR_NO_USER = 
			new ApiErrorMessage("email_notifications_write_error_no_user",  "Cannot write email notifications. There is no user with the specified ID.");
	
	/**
	 * Distinct from SESSION_EXPIRED, which has its own code and text. The two are separate lookup
	 * keys and are not interchangeable.
	 */
	public static final ApiErrorMessage USER_SESSION_EXPIRED = 
			new ApiErrorMessage("user_session_expired", "The user session expired");
	
	/**
	 * The error for a comment that was not found.
	 */
	public static final ApiErrorMessage COMMENT_NOT_FOUND = new ApiErrorMessage("comment_not_found", 			"Comment could not be found.");
	/**
	 * The error for a user subscription that was not found.
	 */
	public static final ApiErrorMessage USER_SUBSCRIPTION_NOT_FOUND = new ApiErrorMessage("user_subscription_not_found", 			"User subscription could not be found.");
	/**
	 * The error for a wrong email notification type
	 */
	public static final ApiErrorMessage INVALID_EMAIL_NOTIFICATION_TYPE = new ApiErrorMessage("invalid_email_notification_type", "The email notification type does not exist");
	/**
	 * The error for a missing permission to perform a specific operation
	 */
	public static final ApiErrorMessage INVALID_PERMISSION = new ApiErrorMessage("invalid_permission", "You do not have permission");
	
	/**
	 * User's email used in OAuth could not be determined.
	 */
	public static final ApiErrorMessage OAUTH_USER_WITHOUT_EMAIL = new ApiErrorMessage("oauth_user_without_email", "Cannot determine the user's email address");
	
	/**
	 * Cannot register user.
	 */
	public static final ApiErrorMessage CANNOT_REGISTER_USER = new ApiErrorMessage("cannot_register_user", "Cannot register user.");
	
	/**
	 * 
	 * The error for an invalid email confirmation of the user
	 */
	public static final ApiErrorMessage INVALID_CONFIRMATION_TOKEN = new ApiErrorMessage("invalid_confirmation_token", "The email confirmation link is invalid or it may have expired.");
	/**
	 * The error for an enabled reCAPTCHA on the site and an invalid token
	 */
	public static final ApiErrorMessage INVALID_RECAPTCHA_TOKEN = new ApiErrorMessage("invalid_recaptcha_token", "The reCAPTCHA token is invalid or it may have expired.");
	/**
	 * The error for a file uploaded that is not an image
	 */
	public static final ApiErrorMessage FILE_NOT_AN_IMAGE = new ApiErrorMessage("file_not_an_image", "File is not an image");
	/**
	 * The error for a failure when trying to delete a file
	 */
	public static final ApiErrorMessage FAILED_TO_DELETE_FILE = new ApiErrorMessage("failed_to_delete_file", "Failed to delete the file");
	/**
	 * The error for a failure when trying to store a file
	 */
	public static final ApiErrorMessage FAILED_TO_STORE_FILE = new ApiErrorMessage("failed_to_store_file", "Failed to store the file");
	/**
	 * The error for an avatar that was not found
	 */
	public static final ApiErrorMessage AVATAR_NOT_FOUND = new ApiErrorMessage("avatar_not_found", "Avatar could not be found");
	/**
	 * The error for a file that exceeds the maximum size for uploading
	 */
	public static final ApiErrorMessage FILE_EXCEEDS_UPLOAD_LIMIT = new ApiErrorMessage("file_exceeds_upload_limit", "File maximum upload size exceeded");
	/**
	 * The error for a logo that was not found
	 */
	public static final ApiErrorMessage LOGO_NOT_FOUND = new ApiErrorMessage("logo_not_found", "Logo could not be found");
	
	/**
	 * Input validation failed 
	 */
	public static final ApiErrorMessage INPUT_VALIDATION_FAILED = new ApiErrorMessage("input_validation_failed", "Input validation failed.");
	
	
	/**
	 * The user for whom you transfer this site already has one with the same name (for user who transfers ownership) 
	 */
	public static final ApiErrorMessage USER_OWNS_SITE_WITH_SAME_NAME = new ApiErrorMessage("user_owns_site_with_same_name", "The user for whom you transfer this site already has one with the same name");
	
	/**
	 * The name of the site is not available
	 */
	public static final ApiErrorMessage USER_OWNS_SITE_WITH_SAME_NAME_INPUT_ERROR =  new ApiErrorMessage("user_owns_site_with_same_name_input_error", "This name is also not available");
	
	/**
	 * The user should be registered on the platform. One or more email addresses are not registered.
	 */
	public static final ApiErrorMessage USER_MUST_BE_REGISTERED = new ApiErrorMessage("user_must_be_registered", "One or more email addresses are not registered on the platform. Only emails for users who have signed up can be added.");
	
	/**
	 * Exception when trying to change the role of the owner
	 */
	public static final ApiErrorMessage CANNOT_CHANGE_ROLE_OF_OWNER = new ApiErrorMessage("cannot_change_role_of_owner", "Cannot change the role of the owner.");
	
	/**
	 * The site name is incorrect.
	 */
	public static final ApiErrorMessage INCORRECT_SITE_NAME = new ApiErrorMessage("incorrect_site_name", "Incorrect site name");
	
	/**
	 * Maximum comment size exceeded error message.
	 */
	public static final ApiErrorMessage MAX_COMMENT_SIZE_EXCEEDED = new ApiErrorMessage("maximum_comment_size_exceeded", "Maximum character size exceeded.");
	
	/**
	 * The user's session has expired.
	 */
	public static final ApiErrorMessage SESSION_EXPIRED = new ApiErrorMessage("session_expired", "Your session has expired.");
	
	/**
	 *  Field is required error message.
	 */
	public static final ApiErrorMessage FIELD_IS_REQUIRED = new ApiErrorMessage("field_is_required", "Cannot be empty.");
	
	/**
	 * The error for an invalid reset password token.
	 */
	public static final ApiErrorMessage RESET_PASS_TOKEN_INVALID = new ApiErrorMessage("reset_pass_token_invalid", "The reset password token is invalid.");
	
	/**
	 * The error for an invalid email token.
	 */
	public static final ApiErrorMessage EMAIL_TOKEN_INVALID = new ApiErrorMessage("email_token_invalid", "The email token is invalid.");
	
	/**
	 * Error message for invalid token for transfer ownership 
	 */
	public static final ApiErrorMessage TRANSFER_OWNERSHIP_TOKEN_INVALID = new ApiErrorMessage("transfer_ownership_token_invalid", "Token for transfer ownership confirmation is invalid");
	
	/**
	 * The error for an invalid update role token.
	 */
	public static final ApiErrorMessage UPDATE_ROLE_TOKEN_INVALID = new ApiErrorMessage("update_role_token_invalid", "Confirmation link is invalid.");
	
	/**
	 * The error for an empty file name
	 */
	public static final ApiErrorMessage NO_FILE_NAME_FOUND = new ApiErrorMessage("no_file_name_found", "File name is empty");
	
	/**
	 * The error for an invalid minimum visible version
	 */
	public static final ApiErrorMessage INVALID_MINIMUM_VISIBLE_VERSION = new ApiErrorMessage("invalid_minimum_visible_version", "The minimum visible version should be lower than the current version.");
	
	/**
	 * The error for accepting an invitation on Transfer Ownership when invitation is already accepted or cancelled
	 */
	public static final ApiErrorMessage TRANSFER_OWNERSHIP_ALREADY_ACCEPTED_OR_CANCELLED = new ApiErrorMessage("transfer_ownership_already_accepted_or_cancelled", "Request failed because site ownership has been transferred or cancelled.");
	
	/**
	 * The error for accepting a role update that does not exist.
	 */
	public static final ApiErrorMessage ROLE_UPDATE_DOES_NOT_EXIST = new ApiErrorMessage("role_update_does_not_exist", "The requested role update does not exist.");
	
	/**
	 * Exception when it is performed an operation on a resource and the current user is banned from that resource (can be a comment ban on a site, for example)
	 */
	public static final ApiErrorMessage INVALID_PERMISSION_BANNED_USER = new ApiErrorMessage("banned.user.message",  "Your account has been banned for this site and you are not allowed to post new comments. "
			+ "Contact the site administrator for more details."); 
	/**
	 * The error for a missing application token
	 */
	public static final ApiErrorMessage MISSING_APPLICATION_TOKEN = new ApiErrorMessage("missing_application_token", "The application token is missing");
	/**
	 * The error for a deleted site owner
	 */
	public static final ApiErrorMessage SITE_OWNER_DELETED_ACCOUNT = new ApiErrorMessage("site_owner_deleted_account", "The site owner has deleted his account");
	/**
	 * The error for an invalid application token
	 */
	public static final ApiErrorMessage INVALID_APPLICATION_TOKEN = new ApiErrorMessage("invalid_application_token", "The application token is invalid");
	/**
	 * The error for a subscription constraint violation.
	 */
	public static final ApiErrorMessage SUBSCRIPTION_CONSTRAINT_VIOLATION = new ApiErrorMessage("subscription_constraint_violation",  "You cannot perform the requested operation because you will exceed your subscription constraints.");
	/**
	 * The error for a subscription that was not found
	 */
	public static final ApiErrorMessage SUBSCRIPTION_NOT_FOUND =  new ApiErrorMessage("subscription_not_found", "No subscription plan selected. Please select a subscription plan.");
	/**
	 * The error for a disabled site
	 */
	public static final ApiErrorMessage SITE_DISABLED =  new ApiErrorMessage("site_disabled", "Cannot load the comments app for a disabled site.");
	/**
	 * The error for an invalid subscription or failed limits checks
	 */
	public static final ApiErrorMessage INVALID_SUBSCRIPTION =  new ApiErrorMessage("invalid_subscription", "The subscription expired or the number of page views allowed by your plan was exceeded for this month.");
	/**
	 * The error when a subscription plan cannot be found
	 */
	public static final ApiErrorMessage SUBSCRIPTION_PLAN_NOT_FOUND =  new ApiErrorMessage("subscription.plan.not.found", "Subscription plan could not be found.");
	/**
	 * The error when the current user has no subscription attached
	 */
	public static final ApiErrorMessage CURRENT_USER_HAS_NO_SUBSCRIPTION_ATTACHED =  new ApiErrorMessage("current_user_has_no_subscription_attached", "The current user has no subscription attached.");
	/**
	 * The error for an invalid or missing subscription plan.
	 */
	public static final ApiErrorMessage INVALID_SUBSCRIPTION_PLAN =  new ApiErrorMessage("invalid_subscription_plan", "Invalid or missing subscription plan.");
	/**
	 * The error when the auto renewal billing option is active
	 */
	public static final ApiErrorMessage AUTO_RENEW_IS_ACTIVE =  new ApiErrorMessage("auto.renew.is.active", "Auto renewal billing option is active.");
	
	/**
	 * Error message when site is deleted
	 */
	public static final ApiErrorMessage SITE_DELETED = new ApiErrorMessage("site_deleted", "Cannot load the comments app for a deleted site.");
	/**
	 * The error for an invalid installation location
	 */
	public static final ApiErrorMessage INVALID_INSTALLATION_LOCATION = new ApiErrorMessage("invalid.installation.location",
			"Cannot load the comments application at this location. The page URL does not match the configured base URLs.");
	/**
	 * The error for a missing installation location
	 */
	public static final ApiErrorMessage MISSING_INSTALLATION_LOCATION = new ApiErrorMessage("missing.installation.location",
			"Cannot load the comments application at this location. The page URL does not match the configured base URLs.");
	
	/**
	 * Error message when version is deleted
	 */
	public static final ApiErrorMessage VERSION_DELETED = new ApiErrorMessage("version_deleted", "Cannot load the comments app for a deleted version.");
	/**
	 * The error when a subscription is canceled
	 */
	public static final ApiErrorMessage CANCELED_SUBSCRIPTION =  new ApiErrorMessage("canceled_subscription", "The subscription was canceled.");
	/**
	 * The error when a subscription cannot be renewed
	 */
	public static final ApiErrorMessage SUBSCRIPTION_CANNOT_BE_RENEWED =  new ApiErrorMessage("subscription_cannot_be_renewed", "The current subscription plan cannot bew renewed.");
	/**
	 * The error for an after purchase redirect whose signature is missing or invalid.
	 */
	public static final ApiErrorMessage INVALID_AFTER_PURCHASE_REDIRECT =  new ApiErrorMessage("invalid_after_purchase_redirect", "Invalid after purchase redirect: The request signature is either missing or invalid.");
	/**
	 * The error when trying to reply to a thread that has already been resolved.
	 */
	public static final ApiErrorMessage REPLY_TO_RESOLVED_THREAD = new ApiErrorMessage("reply_to_resolved_thread",
			"You cannot reply to this thread because another user has marked it as resolved. Refresh the page to see the new status.");
	/**
	 * The error if the request has missing parameters 
	 * or the parameters values are wrong
	 */
	public static final ApiErrorMessage BAD_REQUEST =  new ApiErrorMessage("bad_request", "Bad request. Maybe some request parameters are missing or their values are wrong.");
	/**
	 * The error when a subscription cannot be updated
	 */
	public static final ApiErrorMessage SUBSCRIPTION_CANNOT_BE_UPDATED =  new ApiErrorMessage("subscription_cannot_be_updated", "The current subscription plan cannot be updated.");
	
	
	/**
	 * The error for an expired Feedback Enterprise license 
	 */
	public static final ApiErrorMessage EXPIRED_ENTERPRISE_LICENSE = 
			new ApiErrorMessage("expired_enterprise_subscription", 
					"The license for the Feedback Enterprise service has expired.");
	
	/**
	 * The error for a Feedback Enterprise service that is not available 
	 */
	public static final ApiErrorMessage SERVICE_NOT_AVAILABLE = 
			new ApiErrorMessage("service_not_available", 
					"The service is not available. Contact your Feedback Enterprise server administrator to resolve the problem.");
	
	/**
	 * The error for an invalid Enterprise license key.
	 */
	public static final ApiErrorMessage INCORRECT_ENTERPRISE_LICENSE_KEY = 
			new ApiErrorMessage("incorrect_license_key", 
					"The provided license key is not valid.");
	/**
	 * The error that appears when the configuration needed to load the comments application
	 *  is missing.
	 */
	public static final ApiErrorMessage MISSING_APPLICATION_CONFIGURATION = 
			new ApiErrorMessage("missing_application_configuration", 
					"The configuration needed to load the comments application is missing.");
	
	/**
	 * The error for reading Oxygen Feedback application related notifications when there is no user authenticated.
	 */
	public static final ApiErrorMessage FEEDBACK_RELATED_NOTIFICATIONS_READ_ERROR_NO_USER_AUTHENTICATED = 
			new ApiErrorMessage("feedback_related_notifications_read_error_no_user_authenticated", "Cannot read Oxygen Feedback application related notifications. There is no user authenticated.");
	
	/**
	 * The error for reading email notifications related to a site when there is no user 
	 * or no site with the given ID.
	 */
	public static final ApiErrorMessage USER_SITE_EMAIL_NOTIFICATIONS_NOT_FOUND = 
			new ApiErrorMessage("user_site_email_notifications_not_found", "Cannot get email notifications because there is no user or no site with the given ID.");
	
	/**
	 * The error for a block element ID that exceeds the maximum character size.
	 */
	public static final ApiErrorMessage MAX_BLOCK_ELEMENT_ID_SIZE_EXCEEDED = new ApiErrorMessage("max_block_element_id_size_exceeded", "Maximum character size (512) exceeded for block element ID.");
	
	/**
	 *  The organization Id is not available.
	 */
	public static final ApiErrorMessage ORGANIZATION_NOT_AVAILABLE = new ApiErrorMessage("organization_not_available", "The organization ID is taken. Try another.");
	/**
	 *  The organization could not be found.
	 */
	public static final ApiErrorMessage ORGANIZATION_NOT_FOUND = new ApiErrorMessage("organization_not_found", "The organization could not be found.");
	/**
	 *  The organization token could not be found.
	 */
	public static final ApiErrorMessage ORGANIZATION_TOKEN_NOT_FOUND = new ApiErrorMessage("organization_token_not_found", "The organization token could not be found.");
	/**
	 * The user invited to join an organization must not already be registered inside it. 
	 * One or more email addresses are already registered.
	 */
	public static final ApiErrorMessage USER_MUST_NOT_BE_REGISTERED_IN_ORGANIZATION_FOR_INVITE_ACTION = 
			new ApiErrorMessage("user_must_not_be_registered_in_organization_for_invite_action", "One or more email addresses are already registered inside the organization. Only emails that are not registered can receive invitation to be a member of the organization.");
	
	
	/**
	 * The error for accepting an invitation on Organization membership when invitation is already accepted or cancelled.
	 */
	public static final ApiErrorMessage ORGANIZATION_INVITATION_ALREADY_ACCEPTED_OR_CANCELLED = new ApiErrorMessage("organization_invitation_already_accepted_or_cancelled", "Request failed because invitation to join organization was already accepted or cancelled.");
	
	/**
	 * Error message for invalid token for accepting invitation to join organization. 
	 */
	public static final ApiErrorMessage ORGANIZATION_INVITATION_TOKEN_INVALID = new ApiErrorMessage("organization_invitation_token_invalid", "Token for joining organization is invalid");
	
	
	/**
	 * The error for when an invite has been sent for a role inside an organization, and that user already has the specified role or a higher role
	 * inside the organization. 
	 */
	public static final ApiErrorMessage USER_ALREADY_HAS_ROLE_IN_ORGANIZATION = 
			new ApiErrorMessage("users_already_have_role_in_organization", "One or more email addresses already have the selected role or has a higher role in the organization.");
	
	/**
	 * The error conveys that the page rating was not found.
	 */
	public static final ApiErrorMessage PAGE_RATING_NOT_FOUND = new ApiErrorMessage("page_rating_not_found", "The page rating could not be found.");
	
	/**
	 * The error conveys that the search index was not found.
	 */
	public static final ApiErrorMessage INDEX_NOT_FOUND = new ApiErrorMessage("search_index_not_found", "There is no associated content index.");
	
	/**
	 * The error conveys that the page was not found.
	 */
	public static final ApiErrorMessage SITE_PAGE_NOT_FOUND = new ApiErrorMessage("site_page_not_found", "The site page could not be found.");
	
	/**
	 * The error defines that the negative feedback is bigger than the maximum allowed size
	 */
	public static final ApiErrorMessage MAXIMUM_PAGE_RATINGS_NEGATIVE_FEEDBACK_SIZE_EXCEEDED = 
			new ApiErrorMessage("maximum_page_ratings_negative_feedback_size_exceeded", "Maximum character size exceeded.");
	
	/**
	 * The error for a rating on a site where the page ratings are deactivated
	 */
	public static final ApiErrorMessage CANNOT_REGISTER_RATING = new ApiErrorMessage("cannot_register_rating", "The page ratings is deactivated on this site.");
	
	/**
	 * The error for text search support that is not available.
	 */
	public static final ApiErrorMessage TEXT_SEARCH_SUPPORT_NOT_AVAILABLE = new ApiErrorMessage("text_search_support_not_available", "The text search support is disabled.");

	/**
	 * The error for a text search server that responded with an error.
	 */
	public static final ApiErrorMessage TEXT_SEARCH_SERVER_GENERIC_ERROR_EXCEPTION = new ApiErrorMessage("text_search_server_generic_error", "The configured text search server responded with an error.");
	
	/**
	 * The error for a refused connection to the configured text search server.
	 */
	public static final ApiErrorMessage TEXT_SEARCH_SERVER_CONNECTION_EXCEPTION = 
			new ApiErrorMessage("text_search_server_connection_refused_error", 
					"Connection to the text search server was refused. Check to make sure the connection to the server is configured correctly.");
	/**
	 * The error for a configured text search server that refused access to a resource.
	 */
	public static final ApiErrorMessage TEXT_SEARCH_SERVER_RESOURCE_EXCEPTION = 
			new ApiErrorMessage("text_search_resource_exception", 
					"Operation cannot be executed because the configured text search server refused access to a resource.");
	/**
	 * The error for a default Base URL that is not found.
	 */
	public static final ApiErrorMessage DEFAULT_BASE_URL_NOT_FOUND = 
			new ApiErrorMessage("default_base_url_not_found", "The default Base URL could not be found.");
	
	/**
	 * The error for OpenAI connection details of an organization that are not found.
	 */
	public static final ApiErrorMessage OPENAI_CONNECTION_DETAILS_NOT_FOUND = 
			new ApiErrorMessage("openai_connection_details_not_found", 
					"No OpenAI connection details were previously defined for the current organization.");
	
	/**
	 * The error for OpenAI connection details that were already configured for the organization.
	 */
	public static final ApiErrorMessage OPENAI_CONN_DETAILS_ALREADY_CONFIGURED_FOR_ORGANIZATION = 
			new ApiErrorMessage("openai_conn_details_already_configured_for_organization", 
					"OpenAI connection details were already configured for the current organization.");
	
	/**
	 * The error for an OpenAI API key of an organization that cannot be retrieved.
	 */
	public static final ApiErrorMessage OPENAI_API_KEY_TOKEN_CANNOT_BE_DECRYPTED = 
			new ApiErrorMessage("openai_api_key_token_cannot_be_decrypted", 
					"OpenAI API key cannot be retrieved for the current organization");
	
	/**
	 * Maximum technical support message size exceeded error message.
	 */
	public static final ApiErrorMessage TECHNICAL_SUPPORT_MESSAGE_SIZE_EXCEEDED = new ApiErrorMessage("technical_support_message_size_exceeded", "Maximum character size exceeded.");
	
	/**
	 * The error for a chat that was not found.
	 */
	public static final ApiErrorMessage CHAT_NOT_FOUND = new ApiErrorMessage("chat_not_found", 			"Cannot find chat session.");

	/**
	 * The error for a chat request from a banned user.
	 */
	public static final ApiErrorMessage INVALID_PERMISSION_BANNED_USER_FOR_CHAT = new ApiErrorMessage("invalid_permission_banned_user_for_chat",
			"Your account has been banned from this site, and AI Assistant access is restricted. Contact the site administrator for further information.");

	/**
	 * The error for a user without the rights to access the AI Assistant for an organization.
	 */
	public static final ApiErrorMessage INVALID_PERMISSION_NO_RIGHTS_TO_ACCESS_ORGANIZATION = new ApiErrorMessage("invalid_permission_no_rights_to_access_organization",
			"You are already logged on to another organization. Sign out from that organization and log in again in order to access the AI Assistant.");

	/**
	 * The error for a missing search query.
	 */
	public static final ApiErrorMessage MISSING_SEARCH_QUERY = new ApiErrorMessage("missing_search_query", "The search query is missing");

	/**
	 * The error for an assistant thread that could not be found.
	 */
	public static final ApiErrorMessage ASSISTANT_THREAD_NOT_FOUND = new ApiErrorMessage("assistant_thread_not_found", "The assistant thread cannot be found.");


	/**
	 * The error for a search summary bot that could not be found.
	 */
	public static ApiErrorMessage SEARCH_SUMMARY_BOT_NOT_FOUND  = new ApiErrorMessage("search_summary_bot_not_found", "The search summary bot cannot be found");
	
	/**
	 * The error for an assistant thread message that could not be found.
	 */
	public static final ApiErrorMessage ASSISTANT_THREAD_MESSAGE_NOT_FOUND = new ApiErrorMessage("assistant_thread_message_not_found", "The assistant thread message cannot be found.");
	
	/**
	 * The error for a missing or invalid CSRF security token.
	 */
	public static final ApiErrorMessage MISSING_OR_INVALID_CSRF_TOKEN = new ApiErrorMessage("missing_or_invalid_csrf_token", "The CSRF security token is missing.");
	
	/**
	 * The error for a CSRF token that cannot be found. Its code is csrf_not_found, which does not
	 * follow the constant name.
	 */
	public static final ApiErrorMessage CSRF_TOKEN_NOT_FOUND = new ApiErrorMessage("csrf_not_found", "The CSRF token cannot be found.");
	
	public static final ApiErrorMessage USER_IS_ORGANIZATION_OWNER = new ApiErrorMessage("user_is_organization_owner",
			"User is the organization owner and cannot be deleted.");
	
	public static final ApiErrorMessage NOT_FOUND = new ApiErrorMessage("not_found", "Not found.");
	
	
	
	/**
	 * The code used to look up the localized message.
	 */
	private String messageID;
	
	/**
	 * The message shown to the user.
	 */
	private String messageContent;
	
	
	/**
	 * Values that replace the placeholders in the message. This is null for every constant above,
	 * since they all use the two-argument constructor.
	 */
	private List<String> params;
	
	/**
	 * Constructor
	 * 
	 * @param messageID
	 * @param messageContent
	 */
	public ApiErrorMessage(String messageID, String messageContent) {
		// Delegates with null params, so an instance built this way has no placeholder values and
		// getParams returns null.
		this(messageID, messageContent, null);
	}
	
	/**
	 * Constructor
	 * 
	 * @param messageID
	 * @param messageContent
	 * @param params - The list with the parameters that should replace the placeholders from the error message 
	 */
	public ApiErrorMessage(String messageID, String messageContent, List<String> params) {
		// All three references are stored as given. The params list is not copied, so later
		// changes the caller makes to it show through getParams.
		this.messageID = messageID;
		this.messageContent = messageContent;
		this.params = params;
  }


	/**
	 * Jackson serializes this getter as the messageID property, so renaming it changes the JSON
	 * field name.
	 */
	public String getMessageID() {
    return messageID;
  }
	
	public String getMessageContent() {
    return messageContent;
  }
	
	/**
	 * Callers must handle null here, because instances built with the two-argument constructor
	 * carry no params.
	 */
	public List<String> getParams() {
		return params;
	}
	
}
