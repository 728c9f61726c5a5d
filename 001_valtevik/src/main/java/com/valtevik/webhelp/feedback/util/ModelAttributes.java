package com.valtevik.webhelp.feedback.util;

import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.configuration.DistributionType;
import com.valtevik.webhelp.feedback.configuration.ParameterName;
import com.valtevik.webhelp.feedback.configuration.PageName;
import com.valtevik.webhelp.feedback.security.ldap.LdapProperties;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthProperties;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthPropertiesStore;
import com.valtevik.webhelp.feedback.security.oauth.configuration.OAuthProvider;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Map;
import java.util.Optional;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.info.BuildProperties;
import org.springframework.http.HttpStatus;
import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.security.web.csrf.CsrfTokenRepository;
import org.springframework.stereotype.Component;
import org.springframework.ui.Model;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.ModelAndView;

/**
 * Useful attributes to add to the model.
 *
 */
@Component
public class ModelAttributes {
  /**
   * Build properties.
   */
  @Autowired
  private BuildProperties buildProperties;
  
  /**
   * Application settings.
   */
  @Autowired
  private FeedbackSettings appSettings;
  
  /**
   * Ldap configuration properties.
   */
  @Autowired
  private LdapProperties ldapProperties;
  
  /**
   * OAuth 2.0 SSO properties.
   */
  @Autowired
  private OAuthPropertiesStore oAuthPropertiesStore;
  
  /**
   * Spring CSRF token repository, to load or generate a CSRF token.
   */
  @Autowired
  private CsrfTokenRepository csrfTokenRepository;
  
  /**
   * Add build-time attribute to the model.
   *
   * @param model The model.
   */
  public void addBuildTime(Model model) {
    // Any injected field may be null here, so each step checks it first; without build properties
    // no attribute is added.
    if (this.buildProperties != null) {
      Instant buildTime = buildProperties.getTime();
      if (buildTime != null) {
        // The value is the build time as "dd MMMM yyyy HH:mm" in the server's default time zone,
        // then ", v. " and the version when one exists.
        StringBuilder buildTimeValue = new StringBuilder();
        // Format build time.
        String formatedBuildTime = DateUtils.formatDateTime(DateUtils.toLocalDateTime(buildTime.toEpochMilli(),
            ZoneOffset.systemDefault()));
        buildTimeValue.append(formatedBuildTime);
        // Add the version information.
        String version = buildProperties.getVersion();
        // A null or empty version leaves only the formatted time, with no trailing separator.
        if (!StringUtils.isEmpty(version)) {
          buildTimeValue.append(", v. ");
          buildTimeValue.append(version);
        }
        model.addAttribute(ParameterName.BUILD_TIME.getValue(), buildTimeValue.toString());
      }
    }
  }
  
  /**
   * Add the application distribution type to the model.
   *
   * @param model  The model.
   */
  public void addDistributionType(Model model) {
    if (appSettings != null) {
      String distributionType = appSettings.getApplicationDistributionType();
      // The configured string is passed as is and may be null.
      model.addAttribute(ParameterName.DISTRIBUTION_TYPE.getValue(), distributionType);
    }
  }
  
  /**
   * Add the LDAP settings to the Model attributes.
   *
   * @param model The spring model.
   */
  public void addLdapSettings(Model model) {
    if (ldapProperties != null) {
      model.addAttribute(
          ParameterName.LDAP_ENABLED.getValue(), ldapProperties.isEnabled());
    }
    // Added even when LDAP properties are absent; signup then stays enabled.
    model.addAttribute(
        ParameterName.SIGNUP_FORM_ENABLED.getValue(), isSignupFormEnabled());
  }
  
  /**
   * @return <code>true</code> if the signup form is enabled.
   */
  private boolean isSignupFormEnabled() {
    // Signup is on by default. It follows the user-registration setting only when LDAP is enabled.
    boolean signupFormEnabled = true;
    if (ldapProperties != null && ldapProperties.isEnabled()) {
      signupFormEnabled = ldapProperties.isUserRegistrationEnabled();
    }
    return signupFormEnabled;
  }
  
  /**
   * Add the OAuth 2.0 SSO settings to the Model attributes.
   *
   * @param model The spring model.
   */
  public void addOAuthSettings(Model model) {
    if (oAuthPropertiesStore != null) {
      model.addAttribute(
          ParameterName.GOOGLE_OAUTH_ENABLED.getValue(),
          oAuthPropertiesStore.isOAuthProviderEnabled(OAuthProvider.GOOGLE));
      model.addAttribute(
          ParameterName.FACEBOOK_OAUTH_ENABLED.getValue(),
          oAuthPropertiesStore.isOAuthProviderEnabled(OAuthProvider.FACEBOOK));
      
      boolean genericOAuthProviderEnabled =
          oAuthPropertiesStore.isOAuthProviderEnabled(OAuthProvider.GENERIC);
      model.addAttribute(
          ParameterName.GENERIC_OAUTH_ENABLED.getValue(),
          genericOAuthProviderEnabled);
      // The provider name is added only when the generic provider is enabled.
      if (genericOAuthProviderEnabled) {
        // Falls back to the constant name GENERIC when there are no properties or their name is
        // null.
        String genericOAuthProviderName =
            Optional.ofNullable(
                    oAuthPropertiesStore.getOAuthProperties(OAuthProvider.GENERIC))
                .map(OAuthProperties::getName)
                .orElse(OAuthProvider.GENERIC.name());
        model.addAttribute(
            ParameterName.GENERIC_OAUTH_PROVIDER_NAME.getValue(),
            genericOAuthProviderName);
      }
    }
  }
  
  /**
   * Add build-time attribute to the Spring Model and View.
   *
   * @param mv The model and view.
   */
  public void addBuildTimeToView(ModelAndView mv) {
    // Unlike addBuildTime, this adds only the time, without the version.
    if (buildProperties != null) {
      Instant buildTime = buildProperties.getTime();
      if (buildTime != null) {
        String formatedBuildTime = DateUtils.formatDateTime(DateUtils.toLocalDateTime(buildTime.toEpochMilli(),
            ZoneOffset.systemDefault()));
        mv.addObject(ParameterName.BUILD_TIME.getValue(), formatedBuildTime);
      }
    }
  }
  
  /**
   * Add the branding settings to the model.
   *
   * @param model The model.
   */
  public void addAppSettings(Model model) {
    // Requires appSettings to be set. Each branding entry becomes an attribute under its own map
    // key, and a null map adds nothing.
    Map<String, String> brandingMap = appSettings.getBrandingMap();
    if (brandingMap != null) {
      brandingMap.forEach(model::addAttribute);
    }
  }

  /**
   * Add the organization name, logo, terms of use and privacy policy to the model.
   *
   * @param model        The model.
   * @param organization The organization.
   */
  public void addOrganizationInfo(Model model, Organization organization) {
    // The organization must not be null. Each attribute is added only when its value is non-null,
    // so templates must handle it being absent.
    final String organizationName = organization.getName();
    final String organizationLogo = organization.getLogo();
    if (organizationName != null) {
      model.addAttribute("organizationName", organizationName);
    }
    if (organizationLogo != null) {
      // The stored logo value is used as a path segment under /organization-logo/.
      model.addAttribute("organizationLogoUrl", "/organization-logo/" + organizationLogo);
    }
    final String termsOfUse = organization.getTermsAndConditionsURL();
    final String privacyPolicy = organization.getPrivacyPolicyURL();
    if (termsOfUse != null) {
      addTermsOfUse(model, termsOfUse);
    }
    if (privacyPolicy != null) {
      addPrivacyPolicy(model, privacyPolicy);
    }
  }

  /**
   * Add the application settings to the view.
   *
   * @param mv The view.
   */
  public void addAppSettingsToView(ModelAndView mv) {
    Map<String, String> brandingMap = appSettings.getBrandingMap();
    if (brandingMap != null) {
      // Same as addAppSettings, but targets a ModelAndView.
      brandingMap.forEach(mv::addObject);
    }
  }

  /**
   * Add the User Guide URL to the model.
   *
   * @param model  The model.
   */
  public void addUserGuideUrl(Model model) {
    model.addAttribute(ParameterName.PRODUCT_USER_GUIDE_URL.getValue(), buildUserGuideUrl());
  }
  
  /**
   * Add user guide URL to the model and view.
   *
   * @param mv The model and view.
   */
  public void addUserGuideUrlToView(ModelAndView mv) {
    mv.addObject(ParameterName.PRODUCT_USER_GUIDE_URL.getValue(), buildUserGuideUrl());
  }
  
  /**
   * @return the User Guide URL.
   */
  private String buildUserGuideUrl() {
    String versionUrl;
    // Requires a non-null distribution type. It is compared with the CLOUD name ignoring case, and
    // any other value gets the enterprise URL.
    if (appSettings.getApplicationDistributionType().equalsIgnoreCase(DistributionType.CLOUD.name())) {
      versionUrl = "https://help.vendor.example/doc/help.php?product=feedback-cloud";
    } else {
      // Strip the snapshot suffix from the build version.
      String version = buildProperties.getVersion();
      String snapshotSuffix = "-SNAPSHOT";
      // Requires a non-null build version. A version ending in -SNAPSHOT loses that suffix, so the
      // URL carries only the bare version.
      if (version.endsWith(snapshotSuffix)) {
        version = version.substring(0, version.length() - snapshotSuffix.length());
      }
      versionUrl = "https://help.vendor.example/doc/help.php?product=feedback-enterprise&version=" + version;
    }
    return versionUrl;
  }
  
  /**
   * Create an error view.
   *
   * @param status              Error status.
   * @param errorMessage        Error message.
   * @param request             Http servlet request.
   * @param response            Http servlet response.
   * @return The error view.
   */
  public ModelAndView createErrorView(
      HttpStatus status,
      String errorMessage,
      HttpServletRequest request,
      HttpServletResponse response) {
    // The status serves as the view's response status and, as its numeric code, also as a model
    // attribute.
    ModelAndView modelAndView = new ModelAndView(PageName.ERROR.getValue(), status);
    addAppSettingsToView(modelAndView);
    modelAndView.addObject(ParameterName.STATUS_CODE.getValue(), status.value());
    modelAndView.addObject(ParameterName.ERROR_MESSAGE.getValue(), errorMessage);
    // Disable Dashboard link.
    modelAndView.addObject(
        ParameterName.DISABLE_DASHBOARD.getValue(),
        appSettings.getDisableDashboard());
    // Add build time to view.
    addBuildTimeToView(modelAndView);
    // Add CSRF token if any.
    CsrfToken csrf = ensureCsrfToken(request, response);
    if (csrf != null) {
      modelAndView.addObject(ParameterName.CSRF_TOKEN.getValue(), csrf);
    }
    
    return modelAndView;
  }
  
  /**
   * Load current CSRF token or regenerate it.
   *
   * @param request  Http servlet request.
   * @param response Http servlet response.
   * @return The CSRF token.
   */
  private CsrfToken ensureCsrfToken(HttpServletRequest request, HttpServletResponse response) {
    // Returns the stored token, or stores and returns a new one. csrfCreated is true when a token
    // already existed.
    CsrfToken csrf = csrfTokenRepository.loadToken(request);
    boolean csrfCreated = csrf != null;
    if (!csrfCreated) {
      // Saving null removes any stored token before the new one is generated and saved.
      csrfTokenRepository.saveToken(null, request, response);
      csrf = csrfTokenRepository.generateToken(request);
      csrfTokenRepository.saveToken(csrf, request, response);
      // Expose the new token as request attributes.
      request.setAttribute(CsrfToken.class.getName(), csrf);
      // These are the two attribute names Spring's CSRF filter uses, so views that read either one
      // find this token.
      request.setAttribute(csrf.getParameterName(), csrf);
    }
    return csrf;
  }

  /**
   * Add URL to organization's Terms of Use.
   *
   * @param model  The model.
   * @param termsOfUseUrl  The URL.
   */
  public void addTermsOfUse(Model model, String termsOfUseUrl) {
    model.addAttribute(ParameterName.ORGANIZATION_TERMS_OF_USE.getValue(), termsOfUseUrl);
  }

  /**
   * Add URL to organization's Privacy Policy.
   *
   * @param model  The model.
   * @param privacyPolicyUrl  The URL.
   */
  public void addPrivacyPolicy(Model model, String privacyPolicyUrl) {
    model.addAttribute(ParameterName.ORGANIZATION_PRIVACY_POLICY.getValue(), privacyPolicyUrl);
  }
  
  /**
   * Add the organization deletion period to the model.
   *
   * @param model  The model.
   */
  public void addDeletionPeriod(Model model) {
    if (appSettings != null) {
      // A count of days, not milliseconds.
      long deletionPeriod = appSettings.getOrganizationTerminationDays();
      model.addAttribute(
          ParameterName.ORGANIZATION_DELETION_PERIOD.getValue(),
          deletionPeriod);
    }
  }
}
