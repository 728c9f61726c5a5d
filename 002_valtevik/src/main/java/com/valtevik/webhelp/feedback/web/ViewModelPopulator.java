package com.valtevik.webhelp.feedback.web;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.webhelp.feedback.branding.FeedbackSettings;
import com.valtevik.webhelp.feedback.configuration.DeploymentProfile;
import com.valtevik.webhelp.feedback.configuration.PageId;
import com.valtevik.webhelp.feedback.configuration.ViewModelKey;
import com.valtevik.webhelp.feedback.security.ldap.LdapProperties;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthProperties;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthPropertiesStore;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthProvider;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.info.BuildProperties;
import org.springframework.http.HttpStatusCode;
import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.security.web.csrf.CsrfTokenRepository;
import org.springframework.stereotype.Component;
import org.springframework.ui.Model;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.ModelAndView;

@Component
public class ViewModelPopulator {
  /**
   * Build details, including the version.
   */
  @Autowired
  private BuildProperties buildProperties;
  
  /**
   * Feedback settings providing the attributes.
   */
  @Autowired
  private FeedbackSettings feedbackService;

  /**
   * LDAP configuration.
   */
  @Autowired
  private LdapProperties ldapProperties;
 
	@Autowired
	private OAuthPropertiesStore oAuthPropertiesStore;
  
  /**
   * Allow us to load the CSRF token manually so that we can provide it to the error
   * page renderer.
   */
  @Autowired
  private CsrfTokenRepository csrfTokenRepository;

  /**
   * Add the webapp build timestamp to the Thymeleaf context.
   * 
   * @param model the model.
   */
  public void addBuildTime(Model model) {
    // The following check is needed for test cases.
    if (buildProperties != null) {
      Instant buildInstant = buildProperties.getTime();
      if (buildInstant != null) { 
        StringBuilder buildTime = new StringBuilder();
        buildTime.append(DateUtils.formatDateTime(DateUtils.toDateTime(buildInstant.toEpochMilli(), ZoneOffset.systemDefault())));
        String version = buildProperties.getVersion();
        if (!StringUtils.isEmpty(version)) {
          buildTime.append(", v. ");
          buildTime.append(version);
        }
        model.addAttribute(ViewModelKey.BUILD_TIME.getKey(), buildTime.toString());
      }
    }
  }
  
  /**
   * Adds the distribution type in the attributes. The enterprise and cloud
   * distributions have slightly different operation modes. This attribute will
   * allow us to adapt the interface for each distribution.
   * 
   * @param model the model.
   */
  public void addDistributionType(Model model) {
    if(feedbackService != null) {
      String distributionType = feedbackService.getDistributionType();
      model.addAttribute(ViewModelKey.DISTRIBUTION_TYPE.getKey(), distributionType);
    }
  }
  
  /**
   * Compute the value of the LDAP_ENABLED attribute and add it to the model.
   *  
   * @param model the view model.
   */
  public void addLdapStatus(Model model) {
    // The following check is needed for test cases.
    if(ldapProperties != null) {
      model.addAttribute(ViewModelKey.LDAP_ENABLED.getKey(), ldapProperties.isEnabled());
    }
    model.addAttribute(ViewModelKey.SIGNUP_FORM_ENABLED.getKey(), isSignupFormEnabled());
  }
  
  /**
   * Determines if the signup form should be enabled.
   * 
   * @return true if the form should be enabled.
   */
  private boolean isSignupFormEnabled() {
    // We enable the signup form for internal users, OR LDAP users.
    boolean result = true;
    if (ldapProperties != null && ldapProperties.isEnabled()) {
      // If the LDAP is enabled, we cannot let a user to sign up via the form
      // unless this is enabled in the LDAP configuration.
      result = ldapProperties.isUserRegistrationEnabled();
    }
    return result;
  }

  /**
   * Add attributes for enabling/disabling the OAuth sign in buttons.
   *  
   * @param model the view model.
   */
	public void addOAuthStatus(Model model) {
		// The following check is needed for test cases.
		if(oAuthPropertiesStore != null) {
			boolean googleOAuthEnable = oAuthPropertiesStore.isOAuthProviderEnabled(OAuthProvider.GOOGLE);
			model.addAttribute(ViewModelKey.GOOGLE_OAUTH_ENABLED.getKey(), googleOAuthEnable);
			
	    boolean fbOAuthEnable = oAuthPropertiesStore.isOAuthProviderEnabled(OAuthProvider.FACEBOOK);
	    model.addAttribute(ViewModelKey.FACEBOOK_OAUTH_ENABLED.getKey(), fbOAuthEnable);
	    
			boolean genericOAuthEnable = oAuthPropertiesStore.isOAuthProviderEnabled(OAuthProvider.GENERIC);
			model.addAttribute(ViewModelKey.GENERIC_OAUTH_ENABLED.getKey(), genericOAuthEnable);
			
			if(genericOAuthEnable) {
				String name = Optional
						.ofNullable(
						oAuthPropertiesStore.getOAuthProperties(OAuthProvider.GENERIC))
						.map(OAuthProperties::getName)
						.orElse(OAuthProvider.GENERIC.name());
				
				model.addAttribute(ViewModelKey.GENERIC_OAUTH_PROVIDER_NAME.getKey(), name);
			}
		}
	}
  
  /**
   * Add the webapp build timestamp to the Thymeleaf context.
   * 
   * @param model the model.
   */
  public void addBuildTimeToView(ModelAndView model) {
    // The following check is needed for test cases.
    if (buildProperties != null) {
      Instant buildInstant = buildProperties.getTime();
      if (buildInstant != null) { 
        String buildTime = DateUtils.formatDateTime(DateUtils.toDateTime(buildInstant.toEpochMilli(), ZoneOffset.systemDefault()));
        model.addObject(ViewModelKey.BUILD_TIME.getKey(), buildTime);
      }
    }
  }
  
  /**
   * Adds extra attributes of the model view.
   * 
   * @param model the model.
   */
  public void addExtraAttributes(Model model) {
    Map<String, String> objects = feedbackService.getExtraAttributes();
    if (objects != null) {
      objects.forEach(model::addAttribute);
    }
  }

  /**
   * Add the organization-specific attributes.
   *
   * @param model the model view.
   * @param organization the organization whose attributes are added to the model.
   */
  public void addOrganizationAttributes(Model model, Organization organization) {
    final String organizationName = organization.getName();
    final String organizationLogo = organization.getLogo();
    if (organizationName != null) {
      model.addAttribute("organizationName", organizationName);
    }

    if (organizationLogo != null) {
      model.addAttribute("organizationLogoUrl", "/organization-logo/" + organizationLogo);
    }
    String termsOfUseLink = organization.getTermsAndConditionsURL();
    String privacyPolicyLink = organization.getPrivacyPolicyURL();

    if (termsOfUseLink != null) {
      addTermsOfUse(model, termsOfUseLink);
    }
    
    if (privacyPolicyLink != null) {
      addPrivacyPolicy(model, privacyPolicyLink);
    }
  }
  
  /**
   * Add extra objects to the model view.
   *      
   * @param model the model.
   */
  public void addExtraObjects(ModelAndView model) {
    Map<String, String> objects = feedbackService.getExtraAttributes();
    if (objects != null) {
      objects.forEach(model::addObject);
    }
  }
  
  /**
   * Adds the link to product user guide.
   * 
   * @param model the model view.
   */
  public void addProductUserGuideUrl(Model model) {
    model.addAttribute(ViewModelKey.PRODUCT_USER_GUIDE_URL.getKey(), buildProductUserGuideUrl());
  }
  
  /**
   * Adds the link to product user guide.
   * 
   * @param model the model view.
   */
  public void addProductUserGuideUrlToView(ModelAndView model) {
    model.addObject(ViewModelKey.PRODUCT_USER_GUIDE_URL.getKey(), buildProductUserGuideUrl());
  }

  /**
   * Format the product user guide URL, depending on product version and deployment type (cloud or enterprise).
   * 
   * @return product user guide URL
   */
  private String buildProductUserGuideUrl() {
    String url;
    if (feedbackService.getDistributionType().equalsIgnoreCase(DeploymentProfile.CLOUD.name())) {
      url = "https://docs.example/doc/help.php?product=feedback-cloud";
    } else {
      String buildVersion = buildProperties.getVersion();
      String suffix = "-SNAPSHOT";
      if (buildVersion.endsWith(suffix)) {
        buildVersion = buildVersion.substring(0, buildVersion.length() - suffix.length());
      }
      url = "https://docs.example/doc/help.php?product=feedback-enterprise&version=" + buildVersion;
    }
    return url;
  }
  /**
   * Construct an 'error' view for a given status code.   
   * 
   * @param statusCode the status code of the error.
   * @param message the message of the error.
   * @return the model view.
   */
  public ModelAndView createErrorView(
      HttpStatusCode statusCode, 
      String message, 
      HttpServletRequest request, 
      HttpServletResponse response) {
    // The page to render.
    ModelAndView model = new ModelAndView(PageId.ERROR.getValue(), statusCode);
    
    addExtraObjects(model);
    
    // Add the status code and the message to the view model.
    model.addObject(ViewModelKey.STATUS_CODE.getKey(), statusCode.value() );
    model.addObject(ViewModelKey.ERROR_MESSAGE.getKey(), message);
    
    // Whether the dashboard is disabled.
    model.addObject(ViewModelKey.DISABLE_DASHBOARD.getKey(), feedbackService.isDashboardDisabled());
    
    // Load the build timestamp in the view model.
    addBuildTimeToView(model);
    
    CsrfToken csrfToken = ensureCsrfToken(request, response);
    // Render the CSRF token to the error page.
    if(csrfToken != null) {
      model.addObject(ViewModelKey.CSRF_TOKEN.getKey(), csrfToken);
    }
    
    return model;
  }

  /**
   * Make sure a CSRF token is  saved in the session and rendered on the error page. 
   * By default it is not saved unless you access a page that sets it to something.
   * 
   * @param request The current request.
   * @param response The current response.
   * @return A CSRF token.
   */
  private CsrfToken ensureCsrfToken(HttpServletRequest request, HttpServletResponse response) {
    CsrfToken csrfToken = csrfTokenRepository.loadToken(request);
    boolean missingToken = (csrfToken == null);
    if (missingToken) {
      // Remove a potentially existing token.
      csrfTokenRepository.saveToken(null, request, response);

      // Generate a new token and store it.
      csrfToken = csrfTokenRepository.generateToken(request);
      csrfTokenRepository.saveToken(csrfToken, request, response);

      request.setAttribute(CsrfToken.class.getName(), csrfToken);
      request.setAttribute(csrfToken.getParameterName(), csrfToken);
    }
    return csrfToken;
  }

  /**
   * Adds the terms of use link to the model.
   * 
   * @param model the model.
   * @param termsOfUseLink the link to the terms of use page
   */
  public void addTermsOfUse(Model model, String termsOfUseLink) {
    model.addAttribute(
        ViewModelKey.ORGANIZATION_TERMS_OF_USE.getKey(), termsOfUseLink);
  }
  
  /**
   * Adds the privacy policy link to the model.
   * 
   * @param model the model.
   * @param privacyPolicyLink the link to the privacy policy page
   */
  public void addPrivacyPolicy(Model model, String privacyPolicyLink) {
    model.addAttribute(
        ViewModelKey.ORGANIZATION_PRIVACY_POLICY.getKey(), privacyPolicyLink);
  }
  
  /**
   * Adds the period of time after which the accounts without
   * recent activity should be deleted.
   * 
   * @param model the model.
   */
  public void addDeletionPeriod(Model model) {
    if(feedbackService != null) {
      long deletionPeriod = feedbackService.getDeletionPeriod();
      model.addAttribute(ViewModelKey.ORGANIZATION_DELETION_PERIOD.getKey(), deletionPeriod);
    }
  }
}
