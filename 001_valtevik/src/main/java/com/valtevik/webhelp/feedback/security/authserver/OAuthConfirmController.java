package com.valtevik.webhelp.feedback.security.authserver;

import com.valtevik.webhelp.feedback.configuration.ParameterName;
import com.valtevik.webhelp.feedback.util.ModelAttributes;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;

/**
 * Controller responsible with the pages used in the OAuth2.0 authorization code flow.
 * 
 */
@Controller
@SessionAttributes("authorizationRequest")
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
   * 
   * @return The page containing the approval dialog.
   */
  @GetMapping({"/oauth/confirm_access"})
  public String confirmAccess(
      Model model,
      SessionStatus sessionStatus) {
    // Add the common app attributes.
    viewHelper.addAppSettings(model);
    viewHelper.addBuildTime(model);
    viewHelper.addDistributionType(model);

    // The client name and logo come from configuration, so the consent page shows which
    // application is asking for access.
    FeedbackOAuthClientDetails clientDetails = clientDetailsProvider.getClient();
    model.addAttribute(ParameterName.CLIENT_APP_LOGO_URL.getValue(), clientDetails.getClientLogoUrl());
    model.addAttribute(ParameterName.CLIENT_APP_NAME.getValue(), clientDetails.getClientName());

    // This view renders the approval dialog. The pending authorization request stays in the
    // session through @SessionAttributes.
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
