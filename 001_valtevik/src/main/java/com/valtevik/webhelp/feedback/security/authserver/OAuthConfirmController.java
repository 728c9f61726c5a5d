package com.valtevik.webhelp.feedback.security.authserver;

import com.valtevik.webhelp.feedback.configuration.ParameterName;
import com.valtevik.webhelp.feedback.util.ModelAttributes;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.support.SessionStatus;

/**
 * Controller responsible with the pages used in the OAuth2.0 authorization code flow.
 * 
 */
@Controller
public class OAuthConfirmController {
  /**
   * The model attributes.
   */
  @Autowired
  private ModelAttributes viewHelper;

  @Autowired
  private OAuthClientDetailsProvider clientDetailsProvider;


  /**
   * Display the page where the user is asked to confirm the access to the user data.
   * The page is displayed when login is done from another application using the
   * Authorization code flow. 
   * 
   * @param model The model for the page.
   * @param sessionStatus The session status.
   * @param clientId The client asking for access.
   * @param scope The requested scopes, separated by spaces.
   * @param state The state of the pending authorization request.
   * @param csrfToken The CSRF token that the approval form posts.
   * 
   * @return The page containing the approval dialog.
   */
  @GetMapping({"/oauth/confirm_access"})
  public String confirmAccess(
      Model model,
      SessionStatus sessionStatus,
      @RequestParam("client_id") String clientId,
      @RequestParam(name = "scope", defaultValue = "") String scope,
      @RequestParam(name = "state", required = false) String state,
      CsrfToken csrfToken) {
    // Add the common app attributes.
    viewHelper.addAppSettings(model);
    viewHelper.addBuildTime(model);
    viewHelper.addDistributionType(model);

    // The client name and logo come from configuration, so the consent page shows which
    // application is asking for access.
    FeedbackOAuthClientDetails clientDetails = clientDetailsProvider.getClient();
    model.addAttribute(ParameterName.CLIENT_APP_LOGO_URL.getValue(), clientDetails.getClientLogoUrl());
    model.addAttribute(ParameterName.CLIENT_APP_NAME.getValue(), clientDetails.getClientName());

    // This view renders the approval dialog, which posts the approved scopes with the state of the
    // pending authorization request to the authorization endpoint.
    model.addAttribute("clientId", clientId);
    model.addAttribute("scopes", scope.isEmpty() ? new String[0] : scope.split(" "));
    model.addAttribute("state", state);
    model.addAttribute(ParameterName.CSRF_TOKEN.getValue(), csrfToken);
    return OAuthViewNames.CONSENT_VIEW;
  }

  /**
   * Display the page where the user is informed that the authorization process is complete.
   * The page is displayed when login is done from another application using the
   * Authorization code flow. 
   * 
   * @param model The model for the page.
   * 
   * @return The page informing that the authorization process is completed.
   */
  @GetMapping({"/oauth/complete"})
  public String completeAccess(Model model) {
    // Add the common app attributes.
    viewHelper.addAppSettings(model);
    viewHelper.addBuildTime(model);

    // Same client data as the consent page, so both pages name the same application.
    FeedbackOAuthClientDetails clientDetails = clientDetailsProvider.getClient();
    model.addAttribute(ParameterName.CLIENT_APP_LOGO_URL.getValue(), clientDetails.getClientLogoUrl());
    model.addAttribute(ParameterName.CLIENT_APP_NAME.getValue(), clientDetails.getClientName());

    return OAuthViewNames.COMPLETE_VIEW;
  }
}
