package com.valtevik.webhelp.feedback.configuration;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;

import com.valtevik.webhelp.feedback.token.TokenEncodingException;

/**
 * Contract for the page controller. Every method returns the name of the view to render and puts
 * that view's data in the given model. The one exception is redirectToPage, which returns a
 * redirect view. showComment declares TokenEncodingException, so implementations may let it reach
 * the caller. Request DTO methods also take the raw request and response, so implementations can
 * read or write data that the DTO does not carry. Where componentVersion is documented as
 * defaulting when null, callers may omit it.
 */
public interface WebController {

  /**
   * Helper method to easily render a template page.
   * 
   * @param page - the view to render
   * 
   * @param model - spring model
   */
  String showPage(String page, Model model);

  /**
   * Show the paginated and filtered comments.
   * 
   * @param request - request data transfer object
   * @param httpRequest - Http request
   * @param httpResponse - Http response
   * @param model - spring model
   * 
   * @return the comments view
   */
  public String showComments(CommentsViewRequestDTO request, HttpServletRequest httpRequest,
      HttpServletResponse httpResponse, Model model);

  /**
   * Show a comment.
   * 
   * @param commentId - comment id
   * @param httpRequest - Http request
   * @param model - spring model
   * 
   * @return the comment view
   */
  public String showComment(Integer commentId, HttpServletRequest httpRequest, Model model)
      throws TokenEncodingException;

  /**
   * Show the users.
   * 
   * @param model - spring model
   * 
   * @return the users view
   */
  public String showUsers(Model model);

  /**
   * Show the organizations.
   * 
   * @param model - spring model
   * 
   * @return the organizations view
   */
  public String showOrganizations(Model model);

  /**
   * Show the invited users.
   * 
   * @param model - spring model
   * 
   * @return the invited users view
   */
  public String showInvitations(Model model);

  /**
   * Show the component version.
   * 
   * @param model                 - spring model
   * @param componentName         - component name
   * @param componentVersionStart - component version
   * 
   * @return the version view
   */
  public String showVersion(Model model, String componentName, Integer componentVersionStart);

  /**
   * Show the paginated and filtered component comments.
   * 
   * @param model            - spring model
   * @param componentName    - component name
   * @param componentVersion - component version will be default when null
   * @param page             - page number
   * 
   * @return the comments view
   */
  public String showSearchResults(Model model, String componentName, Integer componentVersion, Integer page);

  /**
   * Show the search assistant view.
   * 
   * @param model            - spring model
   * @param componentName    - component name
   * @param componentVersion - component version will be default when null
   * @param page             - page number
   * 
   * @return the search assistant view
   */
  public String showSearchAssistant(Model model, String componentName, Integer componentVersion, Integer page);

  /**
   * Show the subscription page.
   * 
   * @param model - spring model
   * @param id    - subscription id
   * 
   * @return the subscription view
   */
  public String showSubscription(Model model, String id);

  /**
   * Show component details page.
   * 
   * @param model - spring model
   * @param id    - component id
   * 
   * @return the component details view
   */
  public String showSite(Model model, String id);

  /**
   * Show admin settings page.
   * 
   * @param model - spring model
   * 
   * @return the admin settings view
   */
  public String showSettings(Model model);

  /**
   * Show project page.
   * 
   * @param model - spring model
   * @param id    - project id
   * 
   * @return the project view
   */
  public String showProject(Model model, String id);

  /**
   * Show topic page.
   * 
   * @param model - spring model
   * @param id    - topic id
   * 
   * @return the topic view
   */
  public String showTopic(Model model, String id, @PathVariable Integer topicId);

  /**
   * Show index page.
   * 
   * @param model       - spring model
   * @param httpRequest - Http request
   * @param response    - Http response
   * 
   * @return the index view
   */
  public String showIndex(Model model, HttpServletRequest httpRequest, HttpServletResponse response);

  /**
   * Show user details page.
   * 
   * @param model - spring model
   * @param id    - user id
   * 
   * @return the user details view
   */
  public String showUser(Model model, String id);

  /**
   * Show login page.
   * 
   * @param model - spring model
   * 
   * @return the login view
   */
  public String showLogin(Model model, HttpServletRequest request);

  /**
   * Show profile page.
   * 
   * @param model - spring model
   * 
   * @return the profile view
   */
  public String showProfile(Model model);

  /**
   * Redirect to page.
   * 
   * @param page - page name
   * 
   * @return the redirect view
   */
  public String redirectToPage(String page);

  /**
   * Show organization details page.
   * 
   * @param model - spring model
   * @param id    - organization id
   * 
   * @return the organization details view
   */
  public String showOrganization(Model model, String id);

  /**
   * Show admin dashboard page.
   * 
   * @param model - spring model
   * 
   * @return the admin dashboard view
   */
  public String showAdmin(Model model);

  /**
   * Show error page.
   * 
   * @param model       - spring model
   * @param request     - Http request
   * 
   * @return the error view
   */
  public String showError(Model model, HttpServletRequest request);

  /**
   * Show comment details page.
   * 
   * @param model - spring model
   * @param id    - comment id
   * 
   * @return the comment details view view
   */
  public String showDetails(Model model, String id);

  /**
   * Show replies dashboard page.
   * 
   * @param model - spring model
   * 
   * @return the dashboard view
   */
  public String showDashboard(Model model);

  /**
   * Show home page.
   * 
   * @param model - spring model
   * 
   * @return the home view
   */
  public String showHome(Model model);

  /**
   * Show comment dashboard page.
   * 
   * @param model - spring model
   * 
   * @return the comment dashboard view
   */
  public String showCommentsPage(Model model);

  /**
   * Show comments page for a page.
   * 
   * @param model - spring model
   * @param id    - page id
   * 
   * @return the page comments view
   */
  public String showPageComments(Model model, String id);

  /**
   * Show editor page.
   * 
   * @param model - spring model
   * @param id    - page id
   * 
   * @return the editor view
   */
  public String showEditor(Model model, String id);

  /**
   * Show page history page.
   * 
   * @param model - spring model
   * @param id    - page id
   * 
   * @return the page history view
   */
  public String showHistory(Model model, String id);

  /**
   * Show report page.
   * 
   * @param model - spring model
   * 
   * @return the report view
   */
  public String showReports(Model model);

  /**
   * Show preview page.
   * 
   * @param model - spring model
   * @param id    - page id
   * 
   * @return the preview view
   */
  public String showPreview(Model model, String id);

  /**
   * Show pages index page.
   * 
   * @param model - spring model
   * 
   * @return the page index view
   */
  public String showVersionPage(Model model, String componentName, @PathVariable Integer componentVersion);

  /**
   * Show page analytics page.
   * 
   * @param model - spring model
   * @param id    - page id
   * 
   * @return the analytics view
   */
  public String showAnalytics(Model model, String id, @PathVariable Integer version, @PathVariable Integer pageId,
      @PathVariable Long range);

  /**
   * Show help page.
   * 
   * @param model - spring model
   * 
   * @return the help view
   */
  public String showHelp(Model model);

  /**
   * Show about page.
   * 
   * @param model - spring model
   * 
   * @return the about view
   */
  public String showAbout(Model model);

  /**
   * Show version settings.
   * 
   * @param request           - request data transfer object
   * @param httpServletRequest - Http request
   * @param response          - Http response
   * @param model             - spring model
   * 
   * @return the version settings view
   */
  public String showVersionSettings(VersionSettingsRequestDTO request, HttpServletRequest httpServletRequest,
      HttpServletResponse response, Model model);

  /**
   * Show the search assistant view.
   * 
   * @param request            - request data transfer object
   * @param httpRequest        - Http request
   * @param httpResponse       - Http response
   * @param model              - spring model
   * 
   * @return the search assistant view
   */
  public String showSearchAssistantView(SearchAssistantViewRequestDTO request, HttpServletRequest httpRequest,
      HttpServletResponse httpResponse, Model model);

}
