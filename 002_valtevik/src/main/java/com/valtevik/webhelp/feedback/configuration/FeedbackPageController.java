/*
 * Serves the feedback application's server-rendered pages and holds its Spring MVC setup: an
 * interceptor, view controllers, static and uploaded-file resource handlers, and error pages. The
 * embeddable views (comments, version settings, chat, search assistant) share one path. They
 * decode a deployment token to a version id, load the non-deleted version, reject a disabled site,
 * a deleted owner or a missing organization, apply the moderator limit, write frame-ancestor
 * headers for the version's base URLs, then fill the model. Administrative pages rely on
 * @PreAuthorize expressions and then call showIndexPage. Failures end in handleApiError (comments
 * error view) or handleException.
 */
package com.valtevik.webhelp.feedback.configuration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtevik.feedback.database.entities.AssistantThread;
import com.valtevik.feedback.database.entities.BaseUrl;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.SitePage;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.webhelp.feedback.analytics.AnalyticsService;
import com.valtevik.webhelp.feedback.api.error.ApiErrorCode;
import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.ApiErrorResponse;
import com.valtevik.webhelp.feedback.api.error.BadRequestException;
import com.valtevik.webhelp.feedback.api.error.InvalidApplicationTokenException;
import com.valtevik.webhelp.feedback.api.error.DetailedApiErrorException;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.api.error.TransferOwnershipPermissionException;
import com.valtevik.webhelp.feedback.api.error.VersionDeletedException;
import com.valtevik.webhelp.feedback.api.error.OrganizationNotFoundException;
import com.valtevik.webhelp.feedback.api.error.CanceledSubscriptionException;
import com.valtevik.webhelp.feedback.api.error.MissingInstallationLocationException;
import com.valtevik.webhelp.feedback.api.error.MissingApplicationTokenException;
import com.valtevik.webhelp.feedback.api.error.MissingApplicationConfigurationException;
import com.valtevik.webhelp.feedback.api.error.InvalidInstallationLocationException;
import com.valtevik.webhelp.feedback.api.error.SessionExpiredException;
import com.valtevik.webhelp.feedback.api.error.SiteDisabledException;
import com.valtevik.webhelp.feedback.api.error.InvalidSubscriptionException;
import com.valtevik.webhelp.feedback.api.error.InvalidEmailTokenException;
import com.valtevik.webhelp.feedback.api.error.InvalidConfirmationTokenException;
import com.valtevik.webhelp.feedback.assistant.AssistantThreadService;
import com.valtevik.webhelp.feedback.captcha.CaptchaSettings;
import com.valtevik.webhelp.feedback.chatbot.Chatbot;
import com.valtevik.webhelp.feedback.chatbot.spring.ChatTopics;
import com.valtevik.webhelp.feedback.chatbot.spring.ChatbotService;
import com.valtevik.webhelp.feedback.chatbot.spring.summary.ChatSessionManager;
import com.valtevik.webhelp.feedback.license.LicenseService;
import com.valtevik.webhelp.feedback.license.enterprise.EnterpriseSubscriptionException;
import com.valtevik.webhelp.feedback.license.enterprise.ExpiredSubscriptionException;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.registration.FeedbackUserPrincipal;
import com.valtevik.webhelp.feedback.search.TextSearchProperties;
import com.valtevik.webhelp.feedback.security.AccessChecker;
import com.valtevik.webhelp.feedback.security.ContentSecurityPolicyHeaderWriter;
import com.valtevik.webhelp.feedback.security.CspNonceInterceptor;
import com.valtevik.webhelp.feedback.config.FeedbackSettings;
import com.valtevik.webhelp.feedback.site.SiteDTO;
import com.valtevik.webhelp.feedback.site.SiteDTOConverter;
import com.valtevik.webhelp.feedback.site.SiteServiceImpl;
import com.valtevik.webhelp.feedback.site.TransferOwnershipService;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenDecodeException;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenService;
import com.valtevik.webhelp.feedback.user.UserRoles;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;
import com.valtevik.webhelp.feedback.web.ClientIpResolver;
import com.valtevik.webhelp.feedback.util.ModelAttributes;
import com.valtevik.webhelp.feedback.version.SitePageService;
import com.valtevik.webhelp.feedback.version.VersionDTO;
import com.valtevik.webhelp.feedback.version.VersionDTOConverter;
import com.valtevik.webhelp.feedback.version.VersionService;
import com.valtevik.webhelp.feedback.version.VersionSettingsDTO;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.info.BuildProperties;
import org.springframework.boot.web.servlet.error.ErrorController;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.core.env.Environment;
import org.springframework.http.CacheControl;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.parameters.P;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.resource.VersionResourceResolver;
import org.springframework.web.servlet.support.RequestContextUtils;
import org.springframework.web.util.UriComponentsBuilder;

@Configuration
@Controller
@Profile(value = {"!web-test"})
public class FeedbackPageController implements WebMvcConfigurer, ErrorController,
    PageViewController {
  
  // Second logger for the same class name, read only by generateTopicToken for its debug message
  // when a page URL token cannot be encoded.
  private static final Logger tokenLog = LoggerFactory.getLogger(FeedbackPageController.class);
  
  // MessageFormat pattern whose {0} is an organization token; addLoginAttributes later reads it
  // back from the o_token parameter to show that organization on the login page.
  private static final String LOGIN_REDIRECT_TEMPLATE = 
      "redirect:/login?o_token={0}";
  
  // {0} is the organization id; renderJoinPage uses it for organization members and renderHelp for
  // the /dashboard shortcut.
  private static final String DASHBOARD_REDIRECT_TEMPLATE =
      "redirect:/organizations/{0}/dashboard";
  
  // Used only by renderJoinPage, for billing managers when the cloud distribution profile is
  // active.
  private static final String SUBSCRIPTION_REDIRECT_TEMPLATE =
      "redirect:/organizations/{0}/subscription";
  
  // Used only by renderLoginPage at the root URL, filled with the signed-in principal's
  // organization id.
  private static final String ORGANIZATION_REDIRECT_TEMPLATE =
      "redirect:/organizations/{0}";
  
  /**
   * Prefix of the frame-ancestors directive.
   */
  private static final String FRAME_ANCESTORS_PREFIX =
      "frame-ancestors ";
  /**
   * The format of the x frame allow from header.
   */
  private static final String ALLOW_FROM_FORMAT = "ALLOW-FROM {0}";
  /**
   * The name of the X Frame Options header.
   */
  private static final String X_FRAME_OPTIONS_HEADER = "X-Frame-Options";
  /**
   * The redirect template for the user profile page.
   */
  private static final String USER_PROFILE_REDIRECT_TEMPLATE =
      "redirect:/organizations/{0}/user" + "/profile";
  
  /**
   * Logger.
   */
  private static final Logger log = LoggerFactory.getLogger(FeedbackPageController.class);
  
  // Helper that adds the shared model entries (app settings, build time, distribution type, user
  // guide URL, organization info, legal links, LDAP and OAuth settings) and builds the generic
  // error views; nearly every handler goes through it.
  @Autowired
  private ModelAttributes pageModelHelper;
  
  // Source of the file-system directories for avatars, logos and images, the demo site id, the
  // dashboard switch, the deletion periods, the captcha settings and the analytics tag.
  @Autowired
  private FeedbackSettings appSettings;
  
  // Only its enabled flag is read, for the index page and the organization profile page.
  @Autowired
  private TextSearchProperties textSearchProperties;
  
  // Decodes deployment and organization tokens and encodes deployment tokens and page URL tokens.
  @Autowired
  private TokenService tokenService;
  
  // Used only by transferOwnership, whose return value is the view or redirect name this service
  // returns.
  @Autowired
  private TransferOwnershipService siteOwnershipService;
  
  // Loads a version by the deployment id found in a token, and checks existence for the version
  // pages.
  @Autowired
  private VersionService versionService;
  
  // Gives a site's owner user and organization for the embeddable views, and the site itself for
  // the ratings pages.
  @Autowired
  private SiteServiceImpl siteService;
  
  // setModeratorLimit receives the organization's numeric id each time an embeddable view passes
  // its checks.
  @Autowired
  private LicenseService licenseService;
  
  // Read only by renderCommentsView, which records one page view per successful render.
  @Autowired
  private AnalyticsService analyticsService;
  
  // upsertPage stores the page record that renderCommentsView passes to analytics.
  @Autowired
  private SitePageService sitePageService;
  
  // Generates organization tokens, loads organizations by numeric or string id, and answers
  // membership and billing manager questions for renderJoinPage.
  @Autowired
  private OrganizationService organizationService;
  
  // hasNoPlatformAdmin decides whether the root and login URLs send the visitor to setup.
  @Autowired
  private AccessChecker accessChecker;
  
  // Its build time becomes the resource version string outside the development profile.
  @Autowired
  private BuildProperties buildProperties;
  
  // Active profiles are checked for development, which changes resource serving, and for the cloud
  // distribution profile, which hides or shows several settings pages.
  @Autowired
  private Environment environment;
  
  // Converts the version into the DTO serialized for the version settings and search assistant
  // views.
  @Autowired
  private VersionDTOConverter versionDtoConverter;
  
  // Converts the site into the settings DTO serialized next to the version DTO.
  @Autowired
  private SiteDTOConverter siteDtoConverter;
  
  // Gives the current user's organization for index pages and the authenticated user, if any, for
  // the chat view.
  @Autowired
  private CurrentUserProviderImpl currentUserService;
  
  // Registered for every request in addInterceptors.
  @Autowired
  private CspNonceInterceptor securityInterceptor;

  // Resolves the version for a chat deployment token and gets or creates the user's chatbot for
  // it.
  @Autowired 
  private ChatbotService chatbotService;
  
  // Continues a chat session from a search assistant id passed by the chat view request.
  @Autowired
  private ChatSessionManager chatSessionManager;
  
  // Loads an assistant thread and checks that it belongs to the requested site.
  @Autowired
  private AssistantThreadService assistantService;

  // No path patterns are given, so Spring applies the interceptor to every handler, including the
  // error and resource handlers.
  @Override
  public void addInterceptors(InterceptorRegistry registry) {
    registry.addInterceptor(securityInterceptor);
  }

  // Maps URLs straight to view names with no handler method. An organization id must be one letter
  // or digit followed by at least one more, each optionally preceded by a single '-', '_' or '.':
  // 'a1' and 'a-b.c' match, while 'a' (too short) and 'a--b' (two separators) do not. Site,
  // version and page ids must be digits.
  @Override
  public void addViewControllers(ViewControllerRegistry registry) {
    // Index page controller.
    registry.addViewController("/").setViewName(PageId.INDEX.getValue());
    // Where an annotated @GetMapping below covers the same path, Spring's annotated handler
    // mapping is consulted before these view controllers, so that handler and its @PreAuthorize
    // check serve the request rather than this plain view mapping.
    registry
        .addViewController("/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}")
        .setViewName(PageId.INDEX.getValue());
    registry
        .addViewController("/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites")
        .setViewName(PageId.INDEX.getValue());
    registry
        .addViewController(
            "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites/{siteId:\\d+}/dashboard")
        .setViewName(PageId.INDEX.getValue());
    registry
        .addViewController(
            "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites/{siteId:\\d+}/settings")
        .setViewName(PageId.INDEX.getValue());
    registry
        .addViewController(
            "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites/{siteId:\\d+}/versions")
        .setViewName(PageId.INDEX.getValue());
    registry
        .addViewController(
            "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites/{siteId:\\d+}/comments")
        .setViewName(PageId.INDEX.getValue());
    registry
        .addViewController(
            "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites/{siteId:\\d+}/ai-threads")
        .setViewName(PageId.INDEX.getValue());
    registry
    .addViewController(
        "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites/{siteId:\\d+}/team")
    .setViewName(PageId.INDEX.getValue());
    registry
        .addViewController(
            "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites/{siteId:\\d+}/versions/add-version")
        .setViewName(PageId.INDEX.getValue());
    registry
        .addViewController("/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}"
            + "/sites/{siteId:\\d+}/versions/{versionId:\\d+}/settings")
        .setViewName(PageId.INDEX.getValue());
    registry
        .addViewController("/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}"
            + "/sites/{siteId:\\d+}/versions/{versionId:\\d+}/duplicate")
        .setViewName(PageId.INDEX.getValue());
    registry
        .addViewController("/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}"
            + "/sites/community")
        .setViewName(PageId.INDEX.getValue());
    registry
        .addViewController("/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}"
            + "/new-site")
        .setViewName(PageId.INDEX.getValue());
    registry
    .addViewController("/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}"
        + "/user/profile")
    .setViewName(PageId.INDEX.getValue());
    // Login page controller.
    registry.addViewController("/login").setViewName(PageId.LOGIN.getValue());
    // Init login page controller.
    registry
        .addViewController("/initLogin").setViewName(PageId.INIT_LOGIN.getValue());
    
    // Get email to send login link.
    registry
    .addViewController("/getEmail").setViewName(PageId.GET_EMAIL.getValue());
    
    // Show the consent page.
    registry
        .addViewController("/oauth/confirm_access").setViewName("oauth-consent");

    // Success page after completing the OAuth flow
    registry
    .addViewController("/oauth/complete").setViewName("oauth-successfully-completed");

    // Comments popup page controller.
    registry
        .addViewController(PageId.COMMENTS.getValue()).setViewName(PageId.COMMENTS.getValue());
    // Comments error page controller.
    registry
        .addViewController(PageId.COMMENTS_ERROR.getValue())
        .setViewName(PageId.COMMENTS_ERROR.getValue());
    // Version settings page controller.
    registry
        .addViewController(PageId.VERSION_SETTINGS.getValue())
        .setViewName(PageId.VERSION_SETTINGS.getValue());
    // The init view.
    registry
        .addViewController(PageId.INIT.getValue()).setViewName(PageId.INIT.getValue());
    // Reset password.
    registry
        .addViewController("/reset-password").setViewName(PageId.LOGIN.getValue());
    // Recover Organization.
    registry
        .addViewController("/recover-organization").setViewName(
            PageId.LOGIN.getValue());
    // Organization profile page controller.
    registry
        .addViewController("/organizations/{organizationId:\\w+}/profile").setViewName(PageId.INDEX.getValue());
    // The organization members page controller.
    registry
        .addViewController("/organizations/{organizationId:\\w+}/members").setViewName(PageId.INDEX.getValue());
    
    // AI Chat Assistant page controller.
    registry
    .addViewController("/chat").setViewName("chat");
  }
  
  // Registers static and uploaded-file handlers. Outside development, JavaScript under /app is
  // versioned and cached for a year; in development, three folders are served uncached whatever
  // segment sits in the version position.
  @Override
  public void addResourceHandlers(ResourceHandlerRegistry registry) {
    // The development check uses the exact profile name 'development'; any other set of profiles,
    // including none, takes the versioned branch.
    if (!Arrays.asList(environment.getActiveProfiles()).contains("development")) {
      // The build time in epoch milliseconds is the version, so each new build yields a new
      // version string and clients fetch new files instead of reusing year-long cached ones.
      String version = String.valueOf(buildProperties.getTime().toEpochMilli());
      VersionResourceResolver vrr = new VersionResourceResolver();
      vrr.addFixedVersionStrategy(version, "/**");

      // Files under init get cache period 0, which Spring turns into response headers that prevent
      // caching, unlike the year-long max-age below.
      registry.addResourceHandler("/app/init/**")
          .addResourceLocations("classpath:/static/app/init/")
          .setCachePeriod(0);
      
      // resourceChain(true) caches resolved resources in memory; together with the version
      // resolver it maps versioned script URLs back to files under static/app.
      registry.addResourceHandler("/app/**/*.js")
          .addResourceLocations("classpath:/static/app/")
          .setCacheControl(CacheControl.maxAge(365, TimeUnit.DAYS))
          .resourceChain(true)
          .addResolver(vrr);
    } else {
      // In development mode the resources are served without a version and without caching.
      registry.addResourceHandler("/app/{\\w+}/common/**")
          .addResourceLocations("classpath:/static/app/common/")
          .setCachePeriod(0);
      
      // Same shape as the common handler: the second segment is a path variable, so any value
      // there matches, and files come from static/app/loader without caching.
      registry.addResourceHandler("/app/{\\w+}/loader/**")
          .addResourceLocations("classpath:/static/app/loader/")
          .setCachePeriod(0);

      // Chat button loader files, served the same way as common and loader.
      registry.addResourceHandler("/app/{\\w+}/chat-button-loader/**")
          .addResourceLocations("classpath:/static/app/chat-button-loader/")
          .setCachePeriod(0);
    }

    // These four handlers apply in every profile and serve uploaded files from directories named
    // in the settings; each value is appended to 'file:' unchanged, so it should be a directory
    // path ending with a separator for Spring to treat it as a folder.
    registry.addResourceHandler("/avatar/**").addResourceLocations(
        "file:" + appSettings.getAvatarUrl());

    registry.addResourceHandler("/logo/**").addResourceLocations(
        "file:" + appSettings.getSiteLogoUrl());

    registry.addResourceHandler("/organization-logo/**")
        .addResourceLocations("file:" + appSettings.getOrganizationLogoUrl());

    registry.addResourceHandler("/images/**")
      .addResourceLocations("file:" + appSettings.getImagesUrl());
  }
  
  // Unsubscribe page: the optional t parameter goes into the model unchanged, possibly null, and
  // this handler neither decodes nor checks it.
  @Override
  @GetMapping(value = {"/unsubscribe"})
  public String renderPage(@RequestParam(name = "t", required = false) String  token, Model model) {
    model.addAttribute(ViewModelKey.UNSUBSCRIBE_TOKEN.getKey(), token);
    pageModelHelper.addAppSettings(model);
    
    return PageId.UNSUBSCRIBE.getValue();
  }

  // Embedded comments view. Spring binds query parameters into the DTO. The page URL and
  // deployment token are required, the token must carry a deployment id of a non-deleted version,
  // and the site must be enabled with a non-deleted owner and an organization. The page path
  // relative to a base URL is then stored and tracked. Any failure leaves as a
  // DetailedApiErrorException carrying the page URL, rendered by handleApiError.
  @Override
  @GetMapping(value = {"/comments"})
  public String renderCommentsView(CommentsViewRequestDTO commentsViewRequestDTO,  
      HttpServletRequest request,
      HttpServletResponse response,
      Model model) {
    
    // Declared outside both try blocks so the outer catch can read the version's debug flag; it
    // stays null when the failure happens before the version is loaded.
    Version version = null;
    try {
      // These three checks run outside the inner try, so their exceptions skip the inner mapping;
      // the outer catch sees them only if they are DetailedApiErrorException types.
      CommentsViewRequestDTO dto = Optional.ofNullable(commentsViewRequestDTO).orElseThrow(MissingApplicationConfigurationException::new);

      // The page URL is checked before the token so that the missing-token exception can carry the
      // page URL.
      String pageUrl = Optional.ofNullable(dto.getPageUrl()).orElseThrow(MissingInstallationLocationException::new);
      String deploymentToken = Optional.ofNullable(dto.getDeploymentToken()).orElseThrow(() -> new MissingApplicationTokenException(pageUrl));
      try {
        // A token that decodes but has no deployment id claim yields null, which becomes
        // InvalidApplicationTokenException with the page URL.
        Integer deploymentId = Optional.ofNullable(
            tokenService
              .decodeToken(deploymentToken)
              .getIntegerClaim(TokenClaim.DEPLOYMENT_ID))
            .orElseThrow(() -> new InvalidApplicationTokenException(pageUrl));
  
        // Find version to render.
        version = Optional.ofNullable(versionService.findVersionById(deploymentId))
          .filter(d -> !d.getIsDeleted())
          .orElseThrow(() -> new VersionDeletedException(deploymentId));
        
        // A deleted version and no version at all both raise VersionDeletedException with the
        // deployment id; the catch below logs it at debug and rewraps it with the page URL.
        Site site = version.getSite();
        Integer siteId = site.getSiteId();
  
        // Ensure site isn't disabled
        if (site.getIsDisabled()) {
          // Caught by the SiteDisabledException branch below, which logs the site id at debug and
          // rewraps it with the page URL.
          throw new SiteDisabledException(siteId);
        }
  
        // Find the user that owns this site.
        Optional.ofNullable(siteService.getSiteOwnerUser(siteId))
            .filter(user -> !UserRoles.hasDeletedRole(user))
            .orElseThrow(() -> new DetailedApiErrorException(
                ApiErrorMessage.SITE_OWNER_DELETED_ACCOUNT, pageUrl));
        
        // A null organization becomes ORGANIZATION_NOT_FOUND. The owner check above already turned
        // a missing owner, or one with the deleted role, into SITE_OWNER_DELETED_ACCOUNT.
        Organization organization = Optional.ofNullable(siteService.getSiteOrganization(siteId))
          .orElseThrow(() -> new DetailedApiErrorException(
              ApiErrorMessage.ORGANIZATION_NOT_FOUND, pageUrl));
        
        // The token is built from the organization's string id and reaches the view through
        // addCommentsAttributes under the ORGANIZATION key.
        String orgToken = organizationService.generateOrganizationToken(organization.getOrganizationId());
        
        // This call takes the numeric database id, unlike the token call above, which takes the
        // string organization id.
        licenseService.setModeratorLimit(organization.getId());
        
        List<BaseUrl> baseUrls = version.getBaseURLs();
        // Throws InvalidInstallationLocationException when the page is not under any base URL of the version.
        String pagePath = resolvePagePath(pageUrl, baseUrls);
        // Creates or updates the page record for this path, title and source path; its result is
        // what trackPageView records next, so the upsert must come first.
        SitePage sitePage = sitePageService.upsertPage(pagePath, 
            dto.getPageTitle(),
            version,
            dto.getWhSourceRelpath());
        
        // Log analytics.
        analyticsService.trackPageView(site.getOrganizationId(), siteId, sitePage);
        
        // Frame headers are written only once every check has passed, so error responses from this
        // handler carry none of them.
        addFrameAncestorHeaders(request, response, baseUrls);
        
        addCommentsAttributes(model, dto, site, orgToken);
        
      } catch (EntityNotFoundException e) {
        // Keeps the entity's error message but rewraps it with the page URL, so handleApiError
        // renders it instead of handleException's generic 404 page.
        throw new DetailedApiErrorException(e.getErrorMessage(), pageUrl, e);
      } catch (TokenDecodeException | IllegalArgumentException e) {
        // IllegalArgumentException is grouped with decode failures; the log records the remote
        // host, query string and raw token before the failure is reported as an invalid token.
        log.error(
            "Cannot decode token: {}\n\nRemote Host: {}\n\n" + "Query: {}\n\n"
                + "DeploymentToken: {}\n\n", e.getMessage(), request.getRemoteHost(),
            request.getQueryString(), deploymentToken, e);
  
        throw new InvalidApplicationTokenException(pageUrl, e);
      } catch (EnterpriseSubscriptionException | ExpiredSubscriptionException e) {
        // Subscription failures are logged at info with the stack trace and keep their own HTTP
        // status, error code and message.
        log.info(e.getMessage(), e);
        throw new DetailedApiErrorException(e.getHttpCode(), e.getErrorCode(),
            e.getErrorMessage(), pageUrl, e);
      } catch (SiteDisabledException e) {
        log.debug("Error: {}. Site ID: {}", e.getMessage(), e.getSiteId());
        throw new DetailedApiErrorException(e.getHttpCode(), e.getErrorCode(),
            e.getErrorMessage(), pageUrl, e);
      } catch (VersionDeletedException e) {
        log.debug("Error: {}. Version ID: {}", e.getMessage(), e.getVersionId());
        throw new DetailedApiErrorException(e.getHttpCode(), e.getErrorCode(),
            e.getErrorMessage(), pageUrl, e);
      } catch (CanceledSubscriptionException | InvalidSubscriptionException e) {
        log.debug("Error: {}. Organization ID: {}", e.getMessage(), e.getSubscriptionId());
        throw new DetailedApiErrorException(e.getHttpCode(), e.getErrorCode(),
            e.getErrorMessage(), pageUrl, e);
      } catch (DetailedApiErrorException e) {
        // Already carries the page URL; rethrown here so the catch-all below does not replace it
        // with a generic 400.
        throw e;
      } catch (Exception e) {
        // Anything else becomes a 400 with the generic message, keeping the original as the cause.
        throw new DetailedApiErrorException(HttpStatus.BAD_REQUEST, 
            ApiErrorMessage.API_GENERIC_ERROR_MSG, pageUrl, e);
      }
    } catch (DetailedApiErrorException e) {
      // Every DetailedApiErrorException leaving this method gets its loggable flag from the
      // version's installation debug mode, but only when the version was loaded. Example: a
      // deleted version throws before the assignment, so version is null and the flag is left as
      // the exception set it.
      if (version != null) {
        e.setLoggable(version.isFeedbackComponentInstallationDebugModeEnabled());
      }
      throw e;
    }

    return PageId.COMMENTS.getValue();
  }

  // Version settings view. Same checks as renderCommentsView, with four differences. The token is
  // checked before the page URL, and token errors carry a null page URL. The page URL must fall
  // under the version's default base URL only. No page is stored or tracked. The model gets the
  // version and site settings as one JSON string.
  @Override
  @GetMapping(value = {"/version-settings"})
  public String renderVersionSettings(VersionSettingsRequestDTO versionSettingsRequestDTO, 
      HttpServletRequest request,
      HttpServletResponse response,
      Model model) {
    try {
      VersionSettingsRequestDTO dto = Optional.ofNullable(versionSettingsRequestDTO).orElseThrow(MissingApplicationConfigurationException::new);
  
      // Checked before the page URL, so a request missing both reports the missing token.
      String deploymentToken = Optional.ofNullable(dto.getDeploymentToken()).orElseThrow(() -> new MissingApplicationTokenException(null));
      String pageUrl = Optional.ofNullable(dto.getPageUrl()).orElseThrow(MissingInstallationLocationException::new);
  
      try {
        Integer deploymentId = Optional.ofNullable(tokenService.decodeToken(deploymentToken)
            .getIntegerClaim(TokenClaim.DEPLOYMENT_ID))
          .orElseThrow(() -> new InvalidApplicationTokenException(null));
  
        // Find version to render.
        Version version = Optional.ofNullable(versionService.findVersionById(deploymentId))
          .filter(d -> !d.getIsDeleted())
          .orElseThrow(() -> new VersionDeletedException(deploymentId));
        
        // The page URL must start with the default base URL of the version.
        if (!ClientIpResolver.isPathPrefix(version.getDefaultBaseUrl().map(b -> b.getUrl()).orElse(null), pageUrl)) {
          // Only the default base URL counts here, so a page under another base URL of the same
          // version is rejected, while renderCommentsView would accept it.
          throw new InvalidInstallationLocationException(pageUrl);
        }
        
        Site site = version.getSite();
        Integer siteId = site.getSiteId();
  
        // Ensure site isn't disabled.
        if (site.getIsDisabled()) {
          throw new SiteDisabledException(siteId);
        }
  
        // Find the user that owns this site.
        Optional.ofNullable(siteService.getSiteOwnerUser(siteId))
            .filter(user -> !UserRoles.hasDeletedRole(user))
            .orElseThrow(() -> new DetailedApiErrorException(
                ApiErrorMessage.SITE_OWNER_DELETED_ACCOUNT, pageUrl));
        
        // Find the organization the site is added to.
        Organization organization = Optional.ofNullable(siteService.getSiteOrganization(siteId))
          .orElseThrow(() -> new DetailedApiErrorException(
              ApiErrorMessage.ORGANIZATION_NOT_FOUND, pageUrl));
        
        String orgToken = organizationService.generateOrganizationToken(organization.getOrganizationId());
        
        licenseService.setModeratorLimit(organization.getId());
        
        // The frame headers still list the origins of every base URL of the version, not only the
        // default one.
        addFrameAncestorHeaders(request, response, version.getBaseURLs());
        
        model.addAttribute(ViewModelKey.PAGE_URL.getKey(), pageUrl);
  
        // When text search is off, search summary and the chatbot are switched off on the loaded
        // version before conversion, so the serialized settings report both as disabled.
        if (!version.isTextSearchEnabled()) {
          version.setSearchSummaryEnabled(false);
          version.setChatBotEnabled(false);
        }
        VersionDTO versionDTO = versionDtoConverter.convertToVersionDTO(version);
        SiteDTO siteDTO = siteDtoConverter.getSiteSettingsDTO(site);
        
        VersionSettingsDTO versionSettings = new VersionSettingsDTO(versionDTO, siteDTO, orgToken);
        // A new ObjectMapper with default settings is created on each call; a serialization
        // failure is caught by the catch-all below and becomes a generic 400.
        String versionSettingsStr = new ObjectMapper().writeValueAsString(versionSettings);
        
        model.addAttribute(ViewModelKey.VERSION_SETTINGS.getKey(), versionSettingsStr);
        
        
      } catch (EntityNotFoundException e) {
        // Rewrapped without a page URL, so handleApiError puts null in the view's PAGE_URL entry
        // for this case.
        throw new DetailedApiErrorException(e.getErrorMessage(), null, e);
      } catch (TokenDecodeException | IllegalArgumentException e) {
        log.error(
            "Cannot decode token: {}\n\nRemote Host: {}\n\n" + "Query: {}\n\n"
                + "DeploymentToken: {}\n\n", e.getMessage(), request.getRemoteHost(),
            request.getQueryString(), deploymentToken, e);
  
        throw new InvalidApplicationTokenException(null, e);
      } catch (EnterpriseSubscriptionException | ExpiredSubscriptionException e) {
        log.info(e.getMessage(), e);
        throw new DetailedApiErrorException(e.getHttpCode(), e.getErrorCode(),
            e.getErrorMessage(), pageUrl, e);
      } catch (SiteDisabledException e) {
        log.debug("Error: {}. Site ID: {}", e.getMessage(), e.getSiteId());
        throw new DetailedApiErrorException(e.getHttpCode(), e.getErrorCode(),
            e.getErrorMessage(), pageUrl, e);
      } catch (VersionDeletedException e) {
        log.debug("Error: {}. Version ID: {}", e.getMessage(), e.getVersionId());
        throw new DetailedApiErrorException(e.getHttpCode(), e.getErrorCode(),
            e.getErrorMessage(), pageUrl, e);
      } catch (CanceledSubscriptionException | InvalidSubscriptionException e) {
        log.debug("Error: {}. Organization ID: {}", e.getMessage(), e.getSubscriptionId());
        throw new DetailedApiErrorException(e.getHttpCode(), e.getErrorCode(),
            e.getErrorMessage(), pageUrl, e);
      } catch (DetailedApiErrorException e) {
        throw e;
      } catch (Exception e) {
        throw new DetailedApiErrorException(HttpStatus.BAD_REQUEST, 
            ApiErrorMessage.API_GENERIC_ERROR_MSG, pageUrl, e);
      }
    } catch (DetailedApiErrorException e) {
      // Unlike the comments view, the loggable flag is always cleared here, so the error view
      // reports installation debug mode as off.
      e.setLoggable(false);
      throw e;
    }
    
    return PageId.VERSION_SETTINGS.getValue();
  }


  // Chat view. Token checks and the version lookup are delegated to ChatbotService.resolveVersion.
  // The frame headers are written before the page URL is checked, so a missing page URL is
  // reported after the headers exist. Nothing is rewrapped: exceptions go to handleApiError or
  // handleException according to their type.
  @GetMapping(value = "/chat")
  public String showChat(
      ChatRequestDTO chatRequestDTO,
      HttpServletRequest request,
      HttpServletResponse response,
      Model model) {
    ChatRequestDTO dto = Optional.ofNullable(chatRequestDTO).orElseThrow(MissingApplicationConfigurationException::new);
    // No null check: a missing token is passed to resolveVersion as null.
    String deploymentToken = dto.getDeploymentToken();
    // Find the version of the deployment token.
    Version version = chatbotService.resolveVersion(deploymentToken);
    
    // Add headers.
    addFrameAncestorHeaders(request, response, version.getBaseURLs());
    
    // Page URL
    String pageURL = Optional.ofNullable(dto.getPageUrl())
        .orElseThrow(() -> new MissingInstallationLocationException());
    // The same page URL is also encoded into a token for the AUTH_ORIGIN entry; if encoding fails
    // that entry is null.
    model.addAttribute(ViewModelKey.PAGE_URL.getKey(), pageURL);
    
    // Get topic JWT
    model.addAttribute(ViewModelKey.AUTH_ORIGIN.getKey(), 
        generateTopicToken(pageURL));
    
    // Add an initial theme?
    if (dto.getInitialThemePreference() != null) {
      model.addAttribute(ViewModelKey.INITIAL_THEME_PREFERENCE.getKey(), 
          dto.getInitialThemePreference());
    }
    
    // Chat bot info, only for an authenticated user.
    User user = currentUserService.findAuthenticatedUser().orElse(null);
    // Anonymous visitors get the page without a STOMP endpoint or chat session; only an
    // authenticated user gets a chatbot for this version.
    if (user != null) {
      // Gets the user's chatbot for this version or creates one; its conversation id names the
      // STOMP topic added to the model.
      Chatbot chatSession = chatbotService.getOrCreateChatbot(user, version);
      
      // The STOMP endpoint of the chat session.
      String stompEndpoint = ChatTopics.topicDestination(chatSession.getConversationId());
      model.addAttribute(ViewModelKey.STOMP_ENDPOINT.getKey(), stompEndpoint);
      
      // Check if there is already a search summary that needs to be served.
      String searchAssistantId = dto.getSearchAssistantId();
      if (searchAssistantId != null) {
        // When the request carries a search assistant id, the chat session continues from that
        // search, passing the cache-response flag as given.
        boolean searchAssistantCacheResponse = dto.isSearchAssistantCacheResponse();
        chatSessionManager.continueChat(chatSession, 
            searchAssistantId, 
            searchAssistantCacheResponse, 
            user, 
            version);
      }
    }
    
    // Various attributes.
    model.addAttribute(ViewModelKey.DEPLOYMENT_TOKEN.getKey(), deploymentToken);
    // Unlike renderCommentsView, a missing organization throws EntityNotFoundException, which
    // handleException shows as the 404 page_not_found view.
    Organization organization = organizationService.getOrganizationById(version.getSite().getOrganizationId())
        .orElseThrow(() -> new EntityNotFoundException(
            ApiErrorMessage.ORGANIZATION_NOT_FOUND));
    model.addAttribute(ViewModelKey.ORGANIZATION.getKey(), 
        organizationService.generateOrganizationToken(organization.getOrganizationId()));
    
    // Terms and privacy links come from the organization and are passed to the helper even when
    // null.
    pageModelHelper.addAppSettings(model);
    pageModelHelper.addTermsOfUse(model, organization.getTermsAndConditionsURL());
    pageModelHelper.addPrivacyPolicy(model, organization.getPrivacyPolicyURL());
    
    return "chat";
  }

  // Fills the comments view model from the request DTO, the site settings and the organization.
  // Rating and survey labels are added only when their feature flag is on and the text is not
  // blank, so a blank setting leaves the key absent rather than empty.
  private void addCommentsAttributes(
      Model model,
      CommentsViewRequestDTO dto,
      Site site,
      String orgToken) {
    model.addAttribute(ViewModelKey.DEPLOYMENT_TOKEN.getKey(), dto.getDeploymentToken());

    String pageUrl = dto.getPageUrl();
    // Get topic JWT
    model.addAttribute(ViewModelKey.AUTH_ORIGIN.getKey(), 
        generateTopicToken(pageUrl));
    model.addAttribute(ViewModelKey.PAGE_URL.getKey(), pageUrl);
    
    model.addAttribute(ViewModelKey.PAGE_TITLE.getKey(), dto.getPageTitle());
    model.addAttribute(ViewModelKey.WH_SOURCE_RELPATH.getKey(), dto.getWhSourceRelpath());
    
    // These element-level values are copied from the request as given, possibly null.
    model.addAttribute(ViewModelKey.COMMENT_ID.getKey(), dto.getCommentId());
    model.addAttribute(ViewModelKey.DATA_OFBID.getKey(), dto.getDataOfbid());
    model.addAttribute(
        ViewModelKey.CURRENT_ELEMENT_OFB_COMMENTS_COUNT.getKey(),
        dto.getCurrentElementOfbCommentsCount());

    // True only for the configured demo site; equals is called on the setting, so getDemoSiteId
    // must not return null.
    model.addAttribute(
        ViewModelKey.IS_DEMO_SITE.getKey(),
        appSettings.getDemoSiteId().equals(site.getSiteId()));

    model.addAttribute(ViewModelKey.ORGANIZATION.getKey(), orgToken);
    
    model.addAttribute(ViewModelKey.ALLOW_BLOCK_LEVEL_COMMENTS.getKey(), 
        site.getAllowBlockLevelComments());

    model.addAttribute(ViewModelKey.HIGHLIGHT_CURRENT_BLOCK_ELEMENT.getKey(), 
        site.getHighlightCurrentBlockElement());
    
    // Add an initial theme?
    if (dto.getInitialThemePreference() != null) {
      model.addAttribute(ViewModelKey.INITIAL_THEME_PREFERENCE.getKey(), 
          dto.getInitialThemePreference());
    }
    
    Boolean allowPageRatings = site.getAllowPageRatings();
    model.addAttribute(ViewModelKey.ALLOW_PAGE_RATINGS.getKey(), allowPageRatings);
    // The Boolean is unboxed here, so it must not be null; when false, none of the rating or
    // survey keys below are added.
    if (allowPageRatings) {
      
      // Site settings about the page ratings.
      Optional.ofNullable(site.getPageRatingsQuestionText())
        .filter(text -> !text.trim().isEmpty())
        .ifPresent(text -> model.addAttribute(ViewModelKey.PAGE_RATINGS_QUESTION_TEXT.getKey(), 
            text));
      
      // Every label follows the same rule: null or whitespace-only adds nothing, anything else is
      // stored untrimmed. Example: '   ' trims to empty and is skipped, while ' Yes ' is stored as
      // ' Yes '.
      Optional.ofNullable(site.getPageRatingsPositiveOptionText())
        .filter(text -> !text.trim().isEmpty())
        .ifPresent(text -> model.addAttribute(
            ViewModelKey.PAGE_RATINGS_POSITIVE_OPTION_TEXT.getKey(), 
            text));
      
      Optional.ofNullable(site.getPageRatingsNegativeOptionText())
        .filter(text -> !text.trim().isEmpty())
        .ifPresent(text -> model.addAttribute(
            ViewModelKey.PAGE_RATINGS_NEGATIVE_OPTION_TEXT.getKey(), text));
     
      // The answers mode is added whenever ratings are on, even when null.
      String answersMode = site.getAnswersMode();
      model.addAttribute(ViewModelKey.ANSWERS_MODE.getKey(), answersMode);
      // Settings for the feedback survey.
      Boolean addFeedbackForNegativeRating = site.getAddFeedbackForNegativeRating();
      model.addAttribute(ViewModelKey.ADD_FEEDBACK_FOR_NEGATIVE_RATING.getKey(), 
          addFeedbackForNegativeRating);
      
      // Also unboxed, so it must not be null; the survey labels below are added only when feedback
      // for negative ratings is on.
      if (addFeedbackForNegativeRating) {
        Optional.ofNullable(site.getFeedbackComponentTitleText())
          .filter(text -> !text.trim().isEmpty())
          .ifPresent(text -> model.addAttribute(
              ViewModelKey.FEEDBACK_COMPONENT_TITLE_TEXT.getKey(), 
              text));
        
        Optional.ofNullable(site.getFeedbackPrivacyNoteText())
          .filter(text -> !text.trim().isEmpty())
          .ifPresent(text -> model.addAttribute(
              ViewModelKey.FEEDBACK_PRIVACY_NOTE_TEXT.getKey(), 
              text));
        
        Optional.ofNullable(site.getFeedbackOption1Text())
          .filter(text -> !text.trim().isEmpty())
          .ifPresent(text -> model.addAttribute(
              ViewModelKey.FEEDBACK_OPTION1_TEXT.getKey(), 
              text));
        
        Optional.ofNullable(site.getFeedbackOption2Text())
          .filter(text -> !text.trim().isEmpty())
          .ifPresent(text -> model.addAttribute(
              ViewModelKey.FEEDBACK_OPTION2_TEXT.getKey(), 
              text));
        
        Optional.ofNullable(site.getFeedbackOption3Text())
          .filter(text -> !text.trim().isEmpty())
          .ifPresent(text -> model.addAttribute(
              ViewModelKey.FEEDBACK_OPTION3_TEXT.getKey(), 
              text));
        
        Optional.ofNullable(site.getFeedbackOption4Text())
          .filter(text -> !text.trim().isEmpty())
          .ifPresent(text -> model.addAttribute(
              ViewModelKey.FEEDBACK_OPTION4_TEXT.getKey(), 
              text));
        
        Optional.ofNullable(site.getFeedbackOption5Text())
          .filter(text -> !text.trim().isEmpty())
          .ifPresent(text -> model.addAttribute(
              ViewModelKey.FEEDBACK_OPTION5_TEXT.getKey(), 
              text));
        
        Optional.ofNullable(site.getFeedbackFormPlaceholderText())
          .filter(text -> !text.trim().isEmpty())
          .ifPresent(text -> model.addAttribute(
              ViewModelKey.FEEDBACK_FORM_PLACEHOLDER_TEXT.getKey(), 
              text));
        
        Optional.ofNullable(site.getFeedbackSendButtonText())
          .filter(text -> !text.trim().isEmpty())
          .ifPresent(text -> model.addAttribute(
              ViewModelKey.FEEDBACK_SEND_BUTTON_TEXT.getKey(), 
              text));
        
        Optional.ofNullable(site.getFeedbackContactByEmailText())
          .filter(text -> !text.trim().isEmpty())
          .ifPresent(text -> model.addAttribute(
              ViewModelKey.FEEDBACK_COTACT_BY_EMAIL_TEXT.getKey(), 
              text));
      }
    }

    // An absent organization leaves both links null instead of raising an error, unlike showChat.
    Integer organizationId = site.getOrganizationId();
    Optional<Organization> organization = organizationService.getOrganizationById(organizationId);
    String termsOfUseURL = null;
    String privacyPolicyURL = null;
    if (organization.isPresent()) {
      Organization org = organization.get();
      termsOfUseURL = org.getTermsAndConditionsURL();
      privacyPolicyURL = org.getPrivacyPolicyURL();
    }

    pageModelHelper.addAppSettings(model);
    pageModelHelper.addTermsOfUse(model, termsOfUseURL);
    pageModelHelper.addPrivacyPolicy(model, privacyPolicyURL);
  }
  
  /**
   * Use the base URLs from the version and its site to find the path of the topic.
   * 
   * @param pageUrl The URL of the topic.
   * @param baseUrls The base URLs from the version and its site.
   * @return The path of the topic relative to the matching base URL.
   */
  private static String resolvePagePath(String pageUrl, List<BaseUrl> baseUrls) {
    // Each base URL gets a trailing slash before the prefix test, e.g. '/docs/v1' is tested as
    // '/docs/v1/'. The first matching base in list order wins, and no match throws
    // InvalidInstallationLocationException with the page URL.
    String basePath = baseUrls.stream()
        .map(BaseUrl::getUrl)
        .map(baseUrl -> baseUrl.endsWith("/") ? baseUrl : baseUrl.concat("/"))
        .filter(baseUrl -> ClientIpResolver.isPathPrefix(baseUrl, pageUrl))
        .findFirst()
        .orElseThrow(() -> new InvalidInstallationLocationException(pageUrl));
    // When the page URL literally starts with the chosen base, the rest is the path: base '/docs/'
    // and page '/docs/guide/a.html' give 'guide/a.html'. If isPathPrefix accepted the base without
    // a literal string prefix, the path is empty.
    String path = pageUrl.startsWith(basePath) ? pageUrl.substring(basePath.length()) : "";
    
    // Make sure the page path is relative.
    if (!path.isEmpty() && path.charAt(0) == '/') {
      // Removes one leading slash only: '/a.html' becomes 'a.html', '//a.html' becomes '/a.html'.
      path = path.substring(1);
    }
    return path;
  }
  
  // Handles DetailedApiErrorException thrown by this controller's handlers and renders the
  // comments error view. The model gets the numeric status, message id, error code, the page URL
  // stored as details, and the loggable flag as the debug mode entry. No status is set on the
  // ModelAndView; the status code goes only into the model.
  @ExceptionHandler(DetailedApiErrorException.class)
  public ModelAndView handleApiError(DetailedApiErrorException e) {
    ModelAndView model = new ModelAndView();
    model.setViewName(PageId.COMMENTS_ERROR.getValue());

    pageModelHelper.addAppSettingsToView(model);

    // value() gives the numeric code, e.g. 400 for the generic error thrown by the catch-all
    // branches.
    model.addObject(ViewModelKey.STATUS_CODE.getKey(), e.getHttpCode().value());
    model.addObject(ViewModelKey.ERROR_MESSAGE.getKey(), e.getErrorMessage().getMessageID());
    model.addObject(ViewModelKey.ERROR_MESSAGE_CODE.getKey(), e.getErrorCode().getCode());
    model.addObject(ViewModelKey.PAGE_URL.getKey(), e.getDetails());
    model.addObject(ViewModelKey.COMMENTS_INSTALLATION_DEBUG_MODE_ENABLED.getKey(),
        e.isLoggable());

    pageModelHelper.addUserGuideUrlToView(model);

    return model;
  }
  
  // Reduces each base URL to its origin by dropping the path and collects the distinct origins.
  // Each origin gets one X-Frame-Options ALLOW-FROM header, and all of them go into one
  // frame-ancestors directive. Two base URLs on the same scheme, host and port with different
  // paths therefore give one origin.
  private static void addFrameAncestorHeaders(HttpServletRequest request, HttpServletResponse response,
      List<BaseUrl> baseUrls) {
    // Add an X-Frame-Options header for each origin of the base URLs.
    Set<String> originSet = baseUrls.stream()
      .map(b -> UriComponentsBuilder.fromUriString(b.getUrl())
          .replacePath(null)
          .build()
          .toUriString())
      .collect(Collectors.toSet());
    
    // Collectors.toSet gives no defined order, so header order and the order of origins in the
    // directive can differ between calls.
    originSet.forEach(o -> response.addHeader(
        X_FRAME_OPTIONS_HEADER,
        MessageFormat.format(ALLOW_FROM_FORMAT, o)));
    
    // The frame ancestors that allow the documentation to be viewed in an iframe.
    String originsValue = originSet.stream().collect(Collectors.joining(" ", FRAME_ANCESTORS_PREFIX, ""));

    // With an empty base URL list the value is only 'frame-ancestors ' with no sources, since
    // joining still adds the prefix.
    ContentSecurityPolicyHeaderWriter headerWriter = new ContentSecurityPolicyHeaderWriter(originsValue);
    headerWriter.writeHeaders(request, response);
  }
  
  // Init page for a deployment; requires the site admin role on the site that owns this version.
  // The server URL is the request URL with path and query removed, leaving scheme, host and port.
  // A deployment token carrying the id is added for the view.
  @Override
  @PreAuthorize("hasSiteRole(#deploymentId, "
      + "T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).VERSION, "
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @GetMapping(value = { "/model/init" })
  public String renderItemById(
      @RequestParam(name = "deploymentId") 
      @P("deploymentId") 
      Integer deploymentId,
      HttpServletRequest request,
      Model model) throws TokenGenerationException {
      
    // @RequestParam makes the id required, so it is non-null here; 0 and negative ids are refused
    // before any token is encoded.
    if (deploymentId <= 0) {
      throw new BadRequestException(ApiErrorMessage.VERSION_NOT_FOUND);
    }

    UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(request.getRequestURL().toString())
        .replacePath(null)
        .replaceQuery(null);
    
    model.addAttribute(ViewModelKey.SERVER_URL.getKey(),
            builder.toUriString());

    // TokenGenerationException is declared, not caught, so an encoding failure leaves this method
    // for the exception handlers.
    String token = tokenService.encodeToken(
        TokenInfoBuilder.ofClaim(TokenClaim.DEPLOYMENT_ID, deploymentId));
    
    model.addAttribute(ViewModelKey.DEPLOYMENT_TOKEN.getKey(), token);

    return PageId.INIT.getValue();
  }

  // Redirects /user/profile to the organization-scoped profile path of the principal's
  // organization; the role check names both ROLE_USER and ROLE_ACCOUNT_DELETED.
  @Override
  @PreAuthorize("hasApplicationRole('ROLE_USER', 'ROLE_ACCOUNT_DELETED')")
  @GetMapping(value = "/user/profile")
  public String renderKeys(Model model) {
    
    // currentPrincipal casts the authenticated principal, so it relies on the caller being signed
    // in with a FeedbackUserPrincipal.
    String organizationId = currentPrincipal().getOrganizationId();
    return MessageFormat.format(USER_PROFILE_REDIRECT_TEMPLATE, organizationId);
  }

  // Organization-scoped profile page, shown to members of that organization.
  @Override
  @GetMapping(
      value = {
          "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/user/profile"
      }
  )
  @PreAuthorize("isOrganizationMember(#organizationId)")
  public String renderKindPage(Model model, 
      @PathVariable("organizationId") 
      @P("organizationId") 
      String organizationId) {
    return showIndexPage(model);
  }

  // Application statistics, only for application administrators.
  @Override
  @PreAuthorize("hasApplicationRole('ROLE_APPLICATION_ADMIN')")
  @GetMapping(value = { "/settings/stats" })
  public String renderHome(Model model) {
    return showIndexPage(model);
  }

  @Override
  @PreAuthorize("hasApplicationRole('ROLE_APPLICATION_ADMIN')")
  @GetMapping(value = { "/settings/sites" })
  public String renderDefault(Model model) {
    // On the cloud profile this page is reported as not found, which handleException turns into
    // the 404 page.
    if (Arrays.asList(environment.getActiveProfiles()).contains(
        DistributionType.CLOUD.getProfileName())) {
      throw new EntityNotFoundException(
          ApiErrorMessage.API_GENERIC_ERROR_MSG);
    }
    
    return showIndexPage(model);
  }

  // Subscriptions overview for application administrators, in every profile.
  @Override
  @PreAuthorize("hasApplicationRole('ROLE_APPLICATION_ADMIN')")
  @GetMapping(value = { "/settings/subscriptions" })
  public String renderDashboard(Model model) {
    return showIndexPage(model);
  }

  // Organization statistics, only for that organization's administrators.
  @Override
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
  @GetMapping(value = { "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/statistics" })
  public String renderNamedPage(Model model, 
      @PathVariable("organizationId") 
      @P("organizationId") 
      String organizationId) {
    return showIndexPage(model);
  }

  // Site statistics. The user needs access to the organization, the site must belong to it, and
  // the user must be a site admin.
  @Override
  @PreAuthorize("hasRightsToAccessOrganization(#organizationId) "
      + "and isOrganizationSite(#organizationId, #siteId) "
      + "and hasSiteRole(#siteId, "
      + "T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, "
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @GetMapping(
      value = {
          "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites/{siteId:\\d+}/stats"
      }
  )
  public String renderItemWithId(Model model,
      @PathVariable("organizationId") 
      @P("organizationId") 
      String organizationId,
      @PathVariable("siteId") 
      @P("siteId") 
      Integer siteId
      ) {
    return showIndexPage(model);
  }
  
  // Site ratings page. After the role checks, the site must exist, must not be disabled and must
  // allow page ratings.
  @Override
  @PreAuthorize("hasRightsToAccessOrganization(#organizationId) "
      + "and isOrganizationSite(#organizationId, #siteId) "
      + "and hasSiteRole(#siteId, "
      + "T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, "
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @GetMapping(
      value = {
          "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites/{siteId:\\d+}/ratings"
      })
  public String renderNamedItem(Model model,
      @PathVariable("organizationId") 
      @P("organizationId") 
      String organizationId,
      @PathVariable("siteId") 
      @P("siteId") 
      Integer siteId) {
    Site site = siteService.getSiteById(siteId);
    // A null site fails this filter too and is reported as SiteDisabledException, the same as a
    // disabled site.
    Optional.ofNullable(site)
      .filter(e -> !e.getIsDisabled())
      .orElseThrow(() -> new SiteDisabledException(siteId));
    // Page ratings switched off are reported through TransferOwnershipPermissionException, which
    // handleException shows as the 404 page_not_found view.
    Optional.ofNullable(site)
      .filter(Site::getAllowPageRatings)
      .orElseThrow(() -> new TransferOwnershipPermissionException(ApiErrorMessage.INVALID_PERMISSION));
    return showIndexPage(model);
  }
  
  // Page detail under ratings; requires the site admin role on siteId and then applies the same
  // disabled-site and page-ratings checks as renderNamedItem before showing the index view.
  @Override
  @PreAuthorize("hasSiteRole(#siteId, "
      + "T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, "
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @GetMapping(
      value = {
          "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites/{siteId:\\d+}/versions/{versionId:\\d+}/pages/{pageId:\\d+}",
      })
  public String renderNamedItemDetail(Model model,
      @PathVariable("organizationId") 
      @P("organizationId") 
      String organizationId,
      @PathVariable("siteId") 
      @P("siteId") 
      Integer siteId,
      @PathVariable("versionId") 
      @P("versionId") 
      Integer versionId,
      @PathVariable("pageId") 
      @P("pageId") 
      Long pageId) {
    Site site = siteService.getSiteById(siteId);
    Optional.ofNullable(site)
      .filter(e -> !e.getIsDisabled())
      .orElseThrow(() -> new SiteDisabledException(siteId));
    Optional.ofNullable(site)
      .filter(Site::getAllowPageRatings)
      .orElseThrow(() -> new TransferOwnershipPermissionException(ApiErrorMessage.INVALID_PERMISSION));
    return showIndexPage(model);
  }
  
  // AI thread detail: requires the site admin role, loads the thread and lets the assistant
  // service check that it belongs to the site; any exception there goes to the exception handlers.
  @Override
  @PreAuthorize("hasSiteRole(#siteId, "
      + "T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, "
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @GetMapping(
      value = {
          "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites/{siteId:\\d+}/ai-threads/{threadId:\\d+}",
      })
  public String renderDetailPaged(Model model,
      @PathVariable("organizationId") 
      @P("organizationId") 
      String organizationId,
      @PathVariable("siteId") 
      @P("siteId") 
      Integer siteId,
      @PathVariable("threadId") 
      @P("threadId") 
      Integer threadId) {
    // Load the thread and check its access for the site.
    AssistantThread thread = assistantService.getThread(threadId);
    // Runs before the view is built, so a thread of another site never reaches showIndexPage.
    assistantService.checkThreadAccess(siteId, thread);
    return showIndexPage(model);
  }
  
  

  // The root URL picks one of three redirects. Setup is chosen when no platform administrator
  // exists, and this test comes first, so even a signed-in user goes to setup then. Anonymous
  // users go to the login page, everyone else to their organization page.
  @Override
  @GetMapping(value = { "/" })
  public String renderLoginPage(Model model) {
    String redirectUrl = null;
    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    if (accessChecker.hasNoPlatformAdmin()) {
      // No platform administrator yet, go to the setup page.
      redirectUrl = "redirect:/setup";
    } else if (authentication instanceof AnonymousAuthenticationToken) {
      // The user is not authenticated.
      redirectUrl = "redirect:/login";
    } else {
      // The user is authenticated.
      FeedbackUserPrincipal principal = (FeedbackUserPrincipal) authentication.getPrincipal();
      // Any non-anonymous authentication must carry a FeedbackUserPrincipal, since the cast above
      // has no type check.
      redirectUrl =  MessageFormat.format(ORGANIZATION_REDIRECT_TEMPLATE, 
          principal.getOrganizationId());
    } 
    return redirectUrl;
  }

  // Organization landing redirect: members go to the dashboard, billing managers on the cloud
  // profile to the subscription page, and everyone else to their profile. isMember is tested
  // first, so a member who is also billing manager lands on the dashboard.
  @Override
  @PreAuthorize("hasApplicationRole('ROLE_USER') && isOrganizationMember(#organizationId)")
  @GetMapping(value = { "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}" })
  public String renderJoinPage(
      Model model,
      @PathVariable("organizationId") 
      @P("organizationId") 
      String organizationId) {
    String redirectUrl = null;

    // Get the current user and check its role on the organization.
    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    FeedbackUserPrincipal principal = (FeedbackUserPrincipal) authentication.getPrincipal();
    if (organizationService.isMember(principal.getEmail(), organizationId)) {
      // Go to dashboard.
      redirectUrl = MessageFormat.format(DASHBOARD_REDIRECT_TEMPLATE, organizationId);
    } else if (organizationService.isBillingManager(principal.getEmail(), organizationId) &&
        Arrays.asList(environment.getActiveProfiles()).contains(
            DistributionType.CLOUD.getProfileName())) {
      redirectUrl = MessageFormat.format(SUBSCRIPTION_REDIRECT_TEMPLATE, organizationId);
    } else {
      // Go to User Profile.
      redirectUrl = MessageFormat.format(USER_PROFILE_REDIRECT_TEMPLATE, organizationId);
    }
    return redirectUrl;
  }
  
  // Plain index page for any signed-in user.
  @Override
  @PreAuthorize("hasApplicationRole('ROLE_USER')")
  @GetMapping(value = { "/index" })
  public String renderIndex(Model model) {
    return showIndexPage(model);
  }

  // Site list of an organization, for users with access to it and moderation rights on sites.
  @Override
  @PreAuthorize("hasRightsToAccessOrganization(#organizationId) and hasModerationRightsOnSites()")
  @GetMapping(value = { "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites" })
  public String renderEditPage(
      Model model,
      @PathVariable("organizationId") 
      @P("organizationId") 
      String organizationId) {
    return showIndexPage(model);
  }

  // New site form, only for organization administrators.
  @Override
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
  @GetMapping(value = { "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/new-site" })
  public String renderNamedHelp(Model model, 
      @PathVariable("organizationId") 
      @P("organizationId") 
      String organizationId) {
    return showIndexPage(model);
  }

  // Setup page while the installation is fresh; it adds app settings, build time, distribution
  // type and user guide URL, but no organization info, and does not call showIndexPage.
  @Override
  @PreAuthorize("isFreshInstallation()")
  @GetMapping(value = "/setup")
  public String renderGroups(Model model) {
    pageModelHelper.addAppSettings(model);
    pageModelHelper.addBuildTime(model);
    pageModelHelper.addDistributionType(model);
    pageModelHelper.addUserGuideUrl(model);
    return PageId.SETUP.getValue();
  }

  // Subscription page for members holding the billing manager or owner role; outside the cloud
  // profile it is reported as not found, which handleException shows as the 404 page.
  @Override
  @PreAuthorize("isOrganizationMember(#organizationId) "
      + "and hasApplicationRole('ROLE_USER') "
      + "and hasAnyOrganizationRole(#organizationId, '"
      + "ROLE_ORGANIZATION_BILLING_MANAGER, ROLE_ORGANIZATION_OWNER')")
  @GetMapping(value = { "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/subscription" })
  public String renderNamedForm(Model model, 
      @PathVariable("organizationId") 
      @P("organizationId") 
      String organizationId) {
    // Subscription page only for cloud environment.
    if (!Arrays.asList(environment.getActiveProfiles()).contains(
        DistributionType.CLOUD.getProfileName())) {
      throw new EntityNotFoundException(
          ApiErrorMessage.API_GENERIC_ERROR_MSG);
    }
    
    return showIndexPage(model);
  }

  @Override
  @PreAuthorize("hasApplicationRole('ROLE_APPLICATION_ADMIN')")
  @GetMapping(value = { "/settings/license" })
  public String renderLicensePage(Model model) {
    // The license page works the other way round: shown outside the cloud profile, not found on
    // it.
    if (!Arrays.asList(environment.getActiveProfiles()).contains(
        DistributionType.CLOUD.getProfileName())) {
      return showIndexPage(model);
    } else {
      throw new EntityNotFoundException(
          ApiErrorMessage.API_GENERIC_ERROR_MSG);
    }
  }

  // Organization dashboard; when the dashboard is disabled in the settings it is reported as not
  // found and rendered as the 404 page.
  @Override
  @PreAuthorize("isOrganizationMember(#organizationId) and hasModerationRightsOnSites()")
  @GetMapping(value = { "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/dashboard" })
  public String renderNamedIndex(Model model, 
      @PathVariable("organizationId") 
      @P("organizationId") 
      String organizationId) {
    if (appSettings.getDisableDashboard()) {
      throw new EntityNotFoundException(ApiErrorMessage.API_GENERIC_ERROR_MSG);
    }
    
    return showIndexPage(model);
  }

  // /dashboard shortcut, redirecting to the dashboard of the principal's own organization.
  @Override
  @PreAuthorize("hasApplicationRole('ROLE_USER')")
  @GetMapping(value = { "/dashboard" })
  public String renderHelp(Model model) {
    String organizationId = currentPrincipal().getOrganizationId();
    return MessageFormat.format(DASHBOARD_REDIRECT_TEMPLATE, organizationId);
  }
  
  // The anonymous token's principal is not a FeedbackUserPrincipal and the cast would throw, so
  // only call this behind a check that requires an authenticated user.
  private FeedbackUserPrincipal currentPrincipal() {
    return (FeedbackUserPrincipal) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
  }

  // Checkout confirmation page for any signed-in user.
  @Override
  @PreAuthorize("hasApplicationRole('ROLE_USER')")
  @GetMapping(value = { "/checkout/thank-you" })
  public String renderFeedbackForm(Model model) {
    return showIndexPage(model);
  }
  
  // No role check here. The index view is shown only when the query has error, or has all of
  // siteId, role and siteName. Example: '?siteId=3&role=x' has no siteName and gets the 404 page,
  // while '?error=' alone passes.
  @Override
  @GetMapping(value = "/site-role-updated")
  public String renderRequestForm(Model model, HttpServletRequest request) {
    Map<String, String[]> params = request.getParameterMap();

    if (!params.containsKey("error") &&
        !(params.containsKey("siteId")
            && params.containsKey("role")
            && params.containsKey("siteName"))
    ) {
      throw new EntityNotFoundException(ApiErrorMessage.API_GENERIC_ERROR_MSG);
    }

    return showIndexPage(model);
  }
  
  // Site admin pages for AI threads, settings, versions, team and the add-version form; all share
  // the organization access, site ownership and site admin checks.
  @Override
  @PreAuthorize("hasRightsToAccessOrganization(#organizationId) "
      + "and isOrganizationSite(#organizationId, #siteId) "
      + "and hasSiteRole(#siteId, "
      + "T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, "
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @GetMapping(
      value = {
          "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites/{siteId:\\d+}/ai-threads",
          "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites/{siteId:\\d+}/settings",
          "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites/{siteId:\\d+}/versions",
          "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites/{siteId:\\d+}/team",
          "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites/{siteId:\\d+}/versions/add-version"
      }
  )
  public String renderDetailById(
      Model model, 
      @PathVariable("organizationId") 
      @P("organizationId") 
      String organizationId,
      @PathVariable("siteId") 
      @P("siteId") 
      Integer siteId) {
    return showIndexPage(model);
  }
    
  // Version pages for settings, installation and duplication, behind the same checks as
  // renderDetailById.
  @Override
  @PreAuthorize("hasRightsToAccessOrganization(#organizationId) "
      + "and isOrganizationSite(#organizationId, #siteId) "
      + "and hasSiteRole(#siteId, "
      + "T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, "
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_ADMIN)")
  @GetMapping(
      value = {
          "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites/{siteId:\\d+}/versions/{versionId:\\d+}/settings",
          "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites/{siteId:\\d+}/versions/{versionId:\\d+}/installation",
          "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites/{siteId:\\d+}/versions/{versionId:\\d+}/duplicate"
      }
  )
  public String renderListPaged(
      Model model, 
      @PathVariable("organizationId") 
      @P("organizationId") 
      String organizationId,
      @PathVariable("siteId") 
      @P("siteId") 
      Integer siteId,
      @PathVariable("versionId") 
      @P("versionId") 
      Integer versionId) {
    
    // The version must exist; an unknown versionId raises EntityNotFoundException, which
    // handleException shows as the 404 page.
    boolean versionExists = versionService.existsVersion(versionId);
    if (!versionExists) {
      throw new EntityNotFoundException(
          ApiErrorMessage.VERSION_NOT_FOUND);
    }
    
    return showIndexPage(model);
  }

  // Moderation pages (comments, community, site dashboard) require ROLE_SITE_MODERATOR on the site
  // rather than the admin role used by the settings pages.
  @PreAuthorize("hasRightsToAccessOrganization(#organizationId) "
      + "and isOrganizationSite(#organizationId, #siteId) "
      + "and hasSiteRole(#siteId, "
      + "T(com.valtevik.webhelp.feedback.security.MethodSecurityIdType).SITE, "
      + "T(com.valtevik.webhelp.feedback.site.SiteRole).ROLE_SITE_MODERATOR)")
  @GetMapping(
      value = {
          "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites/{siteId:\\d+}/comments",
          "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites/{siteId:\\d+}/community",
          "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/sites/{siteId:\\d+}/dashboard"
      }
  )
  public String showModerationPages(
      Model model, 
      @PathVariable("organizationId") 
      @P("organizationId") 
      String organizationId,
      @PathVariable("siteId") 
      @P("siteId") 
      Integer siteId) {
    return showIndexPage(model);
  }


  // /login shows the form only to anonymous visitors once a platform administrator exists.
  // Signed-in users and fresh installations are redirected to '/', where renderLoginPage sends
  // them to their organization or to setup.
  @Override
  @GetMapping(value = { "/login" })
  public String renderRequestPage(Model model, HttpServletRequest request, HttpServletResponse response) {
    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    // The user is not authenticated and there is a platform administrator.
    if (authentication instanceof AnonymousAuthenticationToken
        && !accessChecker.hasNoPlatformAdmin()) {
      // Disable cache.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
      response.setDateHeader("Expires", 0);
      addLoginAttributes(model, request);
      
      return PageId.LOGIN.getValue();
    }

    return "redirect:/";
  }

  @Override
  @PreAuthorize("organizationExists(#organizationId)")
  @GetMapping(value = { "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/login" })
  public String renderFilteredPage(Model model,
      @PathVariable("organizationId") 
      @P("organizationId") 
      String organizationId) {
    // Redirects to /login with a token for this organization id; addLoginAttributes decodes it
    // back to show that organization's info on the form.
    return MessageFormat.format(LOGIN_REDIRECT_TEMPLATE,
        organizationService.generateOrganizationToken(organizationId));
  }
  
  // Reset, forgot and recover pages reuse the login view and its attributes, without the anonymity
  // check that /login makes.
  @Override
  @GetMapping(value = { "/reset-password", "/forgot-password", "/recover-organization" })
  public String renderRequestView(Model model, HttpServletRequest request) {
    addLoginAttributes(model, request);
    
    return PageId.LOGIN.getValue();
  }

  // Organization profile page. Next to the shared settings it adds LDAP, OAuth and deletion period
  // settings and the text search flag. It does not add the dashboard flag, the two deletion period
  // keys or the analytics tag that showIndexPage sets.
  @Override
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
  @GetMapping(
      value = {
          "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/profile",
      }
  )
  public String renderNamedDefault(
      Model model, 
      @PathVariable("organizationId") 
      @P("organizationId") 
      String organizationId) {
    // The organization shown is the current user's own, not one looked up from the path id.
    Organization organization = currentUserService.getCurrentUser().getOrganization();
    pageModelHelper.addAppSettings(model);
    pageModelHelper.addOrganizationInfo(model, organization);
    pageModelHelper.addBuildTime(model);
    pageModelHelper.addDistributionType(model);
    pageModelHelper.addUserGuideUrl(model);
    pageModelHelper.addLdapSettings(model);
    pageModelHelper.addOAuthSettings(model);
    pageModelHelper.addDeletionPeriod(model);
    
    model.addAttribute(ViewModelKey.TEXT_SEARCH_ENABLED.getKey(), 
        textSearchProperties.isEnabled());
    
    return PageId.INDEX.getValue();
  }
  
  @Override
  @PreAuthorize("hasOrganizationRole(#organizationId, 'ROLE_ORGANIZATION_ADMIN')")
  @GetMapping(value = { "/organizations/{organizationId:[a-zA-Z0-9](?:[\\-_.]?[a-zA-Z0-9])+}/members" })
  public String renderNamedGroup(Model model, 
      @PathVariable("organizationId") 
      @P("organizationId") 
      String organizationId) {
    return showIndexPage(model);
  }
  
  @Override
  @GetMapping(value = { "/initLogin" })
  public String renderMainPage(Model model) {
    return PageId.INIT_LOGIN.getValue();
  }

  // Error endpoint for GET; this class also implements ErrorController, and GET and POST share
  // buildErrorView.
  @GetMapping(value = { "/error" })
  public ModelAndView handleError(HttpServletRequest request, HttpServletResponse response) {
    return buildErrorView(request, response);
  }
  
  @PostMapping(value = { "/error"})
  public ModelAndView handleErrorPost(HttpServletRequest request, HttpServletResponse response) {
    return buildErrorView(request, response);
  }

  // Reads status and message from flash attributes of an earlier redirect. Without them the view
  // defaults to 404 with 'page_not_found'. Flash values under these keys must be an HttpStatus and
  // a String, or the casts throw.
  private ModelAndView buildErrorView(HttpServletRequest request, HttpServletResponse response) {
    // getInputFlashMap returns null when no flash attributes arrived, so an empty map is used
    // instead.
    Map inputFlashMap = Optional.ofNullable(RequestContextUtils.getInputFlashMap(request))
        .orElse(Collections.EMPTY_MAP);
    HttpStatus httpStatus = (HttpStatus) inputFlashMap.getOrDefault(
        ViewModelKey.STATUS_CODE.getKey(), HttpStatus.NOT_FOUND);
    String page_not_found = (String) inputFlashMap.getOrDefault(
        ViewModelKey.ERROR_MESSAGE.getKey(), "page_not_found");
    return pageModelHelper.createErrorView(httpStatus, page_not_found, request, response);
  }

  // The order of the instanceof tests matters. The cast in the third branch shows that
  // InvalidConfirmationTokenException and InvalidEmailTokenException are ApiErrorException types, so
  // they must be tested before the general ApiErrorException branch to keep their fixed 400
  // status. TransferOwnershipPermissionException and EntityNotFoundException are tested first and always
  // shown as the 404 page_not_found view, whatever status they carry. A refused permission
  // therefore looks the same as a missing page. DetailedApiErrorException is handled by
  // handleApiError, the closer type match.
  @ExceptionHandler(value = Exception.class)
  public ModelAndView handleException(Exception e, HttpServletRequest request, HttpServletResponse response) {
    ModelAndView model = null;
    if (e instanceof TransferOwnershipPermissionException || e instanceof EntityNotFoundException) {
      model = pageModelHelper.createErrorView(
          HttpStatus.NOT_FOUND, 
          "page_not_found", 
          request, response);
      
    } else if (e instanceof SessionExpiredException) {

      // An expired session shows the login view directly with app settings and build time only,
      // without the LDAP, OAuth, captcha or organization entries that addLoginAttributes adds.
      model = new ModelAndView();
      model.setViewName(PageId.LOGIN.getValue());

      pageModelHelper.addAppSettingsToView(model);
      pageModelHelper.addBuildTimeToView(model);
    } else if (e instanceof InvalidConfirmationTokenException || e instanceof InvalidEmailTokenException) {

      model = pageModelHelper.createErrorView(
          HttpStatus.BAD_REQUEST, 
          ((ApiErrorException) e).getErrorMessage().getMessageID(), 
          request, response);
    } else if (e instanceof ApiErrorException) {

      ApiErrorException error = (ApiErrorException) e;
      model = pageModelHelper.createErrorView(
          HttpStatus.valueOf(error.getHttpCode().value()), 
          error.getErrorMessage().getMessageID(), 
          request, response);
      // API errors are logged with the stack trace only at debug level; unknown exceptions below
      // are logged at error.
      if (log.isDebugEnabled()) {
        log.debug("Error.", e);
      }
    } else {
      // Any other exception becomes a 500 page with the api_generic_error message key.
      model = pageModelHelper.createErrorView(
          HttpStatus.INTERNAL_SERVER_ERROR, 
          "api_generic_error", 
          request, response);
      if (log.isErrorEnabled()) {
        log.error("Internal server error.", e);
      }
    }

    return model;
  }

  // Accepts a site ownership transfer token; the service returns the view or redirect name. An
  // undecodable token becomes InvalidConfirmationTokenException, which handleException shows as a
  // 400 page with the transfer-token message.
  @Override
  @PreAuthorize("hasApplicationRole('ROLE_USER')")
  @GetMapping(value = { "/sites/transfer-ownership" })
  public String transferOwnership(@RequestParam("token") String token) {
    String redirectPage = "redirect:/sites";
    try {
      return siteOwnershipService.acceptTransferOwnership(token);
    } catch (TokenDecodeException | IllegalArgumentException e) {
      throw new InvalidConfirmationTokenException(
          ApiErrorMessage.TRANSFER_OWNERSHIP_TOKEN_INVALID.getMessageID(), e);
    }
  }
  
  // Login page model: shared settings, LDAP and OAuth options, the organization named by o_token
  // when present, auth_origin echoed back, and the captcha settings.
  private void addLoginAttributes(Model model, HttpServletRequest request) {
    pageModelHelper.addAppSettings(model);
    pageModelHelper.addBuildTime(model);
    pageModelHelper.addDistributionType(model);
    pageModelHelper.addUserGuideUrl(model);
    pageModelHelper.addLdapSettings(model);
    pageModelHelper.addOAuthSettings(model);
     
    // The raw o_token is put in the model even if it later fails to decode; then only the
    // organization info is missing.
    String orgToken = request.getParameter("o_token");
    if (orgToken != null) {
      model.addAttribute(ViewModelKey.ORGANIZATION.getKey(), orgToken);
      addOrganizationAttributes(model, orgToken);
    }
    
    Optional.ofNullable(request.getParameter("auth_origin"))
      .ifPresent(pageUrl -> model.addAttribute(ViewModelKey.AUTH_ORIGIN.getKey(), pageUrl));
    
    // Add the keys used by reCAPTCHA.
    CaptchaSettings captchaSettings = appSettings.getDataSettings();
    // The captcha flag, site key and analytics tag are added only when captcha settings exist and
    // carry a site key, so without a site key the login page gets no analytics tag either.
    if (captchaSettings != null) {
      String siteKey = captchaSettings.getSiteKey();
      if (siteKey != null) {
        model.addAttribute(ViewModelKey.GOOGLE_RECAPTCHA_ENABLED.getKey(),
            captchaSettings.isEnabled());
        model.addAttribute(ViewModelKey.GOOGLE_RECAPTCHA_SITE_KEY.getKey(),
            siteKey);
        model.addAttribute(ViewModelKey.GOOGLE_ANALYTICS_TAG.getKey(), appSettings.getGoogleAnalyticsGtag());
      }
    }
  }

  // Only TokenDecodeException is caught and logged; a decoded id with no matching organization
  // raises OrganizationNotFoundException out of the calling login handler.
  private void addOrganizationAttributes(Model model, String orgToken) {
    try {
      String orgId = tokenService.decodeToken(orgToken).getStringClaim(TokenClaim.ORGANIZATION);
      
      Organization organization = organizationService.findOrganization(orgId)
          .orElseThrow(() -> new OrganizationNotFoundException(ApiErrorMessage.ORGANIZATION_NOT_FOUND));
      pageModelHelper.addOrganizationInfo(model, organization);
    } catch (TokenDecodeException e) {
      log.error(e.getMessage(), e);
    }
  }
  
  // Builds the index view used by most pages. It adds the current user's organization, the shared
  // settings, the dashboard switch, the account and organization deletion periods, the analytics
  // tag and the text search flag. It reads the organization through getCurrentUser, so it depends
  // on there being a current user.
  public String showIndexPage(Model model) {
    Organization organization = currentUserService.getCurrentUser().getOrganization();
    
    pageModelHelper.addAppSettings(model);
    pageModelHelper.addOrganizationInfo(model, organization);
    pageModelHelper.addBuildTime(model);
    pageModelHelper.addDistributionType(model);
    pageModelHelper.addUserGuideUrl(model);

    model.addAttribute(ViewModelKey.DISABLE_DASHBOARD.getKey(),
        appSettings.getDisableDashboard());
    model.addAttribute(ViewModelKey.ACCOUNT_DELETION_PERIOD.getKey(),
        appSettings.getAccountTerminationDays());
    model.addAttribute(ViewModelKey.ORGANIZATION_DELETION_PERIOD.getKey(),
        appSettings.getOrganizationTerminationDays());
    
    model.addAttribute(ViewModelKey.GOOGLE_ANALYTICS_TAG.getKey(), appSettings.getGoogleAnalyticsGtag());
    model.addAttribute(ViewModelKey.TEXT_SEARCH_ENABLED.getKey(), 
        textSearchProperties.isEnabled());
    
    return PageId.INDEX.getValue();
  }
  
  // No role check on this route; it still goes through showIndexPage and its current-user lookup.
  @Override
  @GetMapping(value = { "/technical_support" })
  public String renderEmpty(Model model) {
    return showIndexPage(model);
  }
  
  // Encodes the page URL as a token claim. On failure it logs at debug and returns null, and
  // callers put that null in the model as AUTH_ORIGIN without checking.
  public String generateTopicToken(String pageUrl) {
    String token = null;
    try {
      token = tokenService.encodeToken(
          TokenInfoBuilder.ofClaim(TokenClaim.PAGE_URL, pageUrl));
    } catch (TokenGenerationException e1) {
      if (tokenLog.isDebugEnabled()) {
        tokenLog.debug("Could not generate token for topic page URL: " + pageUrl, e1);
      }
    }
    
    return token;
  }

  // Search assistant view, with the same checks as the comments view. Its errors are plain
  // ApiErrorException built in place, such as 412 for a missing or invalid token or a missing
  // search query. They reach handleException's ApiErrorException branch rather than
  // handleApiError.
  @Override
  @GetMapping(value = { "/search-assistant" })
  public String renderSearchAssistant(
      SearchAssistantViewRequestDTO requestDTO,
      HttpServletRequest request,
      HttpServletResponse response,
      Model model) {
    SearchAssistantViewRequestDTO dto = Optional.ofNullable(requestDTO).orElseThrow(MissingApplicationConfigurationException::new);

    // A missing token gives the same 412 invalid-token error as one that cannot be decoded.
    String deploymentToken = Optional.ofNullable(dto.getDeploymentToken()).orElseThrow(
        () -> new ApiErrorException(
            HttpStatus.PRECONDITION_FAILED, 
            ApiErrorCode.INVALID_APPLICATION_TOKEN, 
            ApiErrorMessage.INVALID_APPLICATION_TOKEN));
    
    String pageUrl = Optional.ofNullable(dto.getPageUrl())
        .orElseThrow(() -> new MissingInstallationLocationException());
    
    // Only null is rejected, with a 412 MISSING_SEARCH_QUERY; an empty query string passes.
    String searchQuery = Optional.ofNullable(dto.getSearchQuery())
        .orElseThrow(() -> new ApiErrorException(
            HttpStatus.PRECONDITION_FAILED, 
            ApiErrorCode.MISSING_SEARCH_QUERY, 
            ApiErrorMessage.MISSING_SEARCH_QUERY));

    // IllegalArgumentException is not grouped with decode failures here, so it reaches the
    // catch-all and becomes a generic 400.
    try {
      Integer deploymentId = Optional.ofNullable(
          tokenService
            .decodeToken(deploymentToken)
            .getIntegerClaim(TokenClaim.DEPLOYMENT_ID))
          .orElseThrow(() -> 
              new ApiErrorException(
                  HttpStatus.PRECONDITION_FAILED, 
                  ApiErrorCode.INVALID_APPLICATION_TOKEN, 
                  ApiErrorMessage.INVALID_APPLICATION_TOKEN));

      // Find version to render.
      Version version = Optional.ofNullable(versionService.findVersionById(deploymentId))
        .filter(d -> !d.getIsDeleted())
        .orElseThrow(() -> new VersionDeletedException(deploymentId));
      
      Site site = version.getSite();
      Integer siteId = site.getSiteId();

      // Ensure site isn't disabled
      if (site.getIsDisabled()) {
        throw new SiteDisabledException(siteId);
      }

      // Find the user that owns this site.
      Optional.ofNullable(siteService.getSiteOwnerUser(siteId))
          .filter(user -> !UserRoles.hasDeletedRole(user))
          .orElseThrow(() -> new ApiErrorException(
              HttpStatus.BAD_REQUEST, 
              ApiErrorCode.BAD_REQUEST, 
              ApiErrorMessage.SITE_OWNER_DELETED_ACCOUNT));
      
      Organization organization = Optional.ofNullable(siteService.getSiteOrganization(siteId))
        .orElseThrow(() -> new ApiErrorException(
            HttpStatus.BAD_REQUEST, 
            ApiErrorCode.BAD_REQUEST, 
            ApiErrorMessage.ORGANIZATION_NOT_FOUND));
      
      String orgToken = organizationService.generateOrganizationToken(organization.getOrganizationId());
      
      licenseService.setModeratorLimit(organization.getId());
      
      addFrameAncestorHeaders(request, response, version.getBaseURLs());
      
      model.addAttribute(ViewModelKey.PAGE_URL.getKey(), pageUrl);

      VersionDTO versionDTO = versionDtoConverter.convertToVersionDTO(version);
      SiteDTO siteDTO = siteDtoConverter.getSiteSettingsDTO(site);
      
      VersionSettingsDTO versionSettings = new VersionSettingsDTO(versionDTO, siteDTO, orgToken);
      String versionSettingsStr = new ObjectMapper().writeValueAsString(versionSettings);
      
      model.addAttribute(ViewModelKey.VERSION_SETTINGS.getKey(), versionSettingsStr);
      
      model.addAttribute(ViewModelKey.SEARCH_QUERY.getKey(), searchQuery);
      // The initial theme is added even when null, unlike the comments and chat views, which skip
      // it then.
      model.addAttribute(ViewModelKey.INITIAL_THEME_PREFERENCE.getKey(), 
          dto.getInitialThemePreference());
      
      addSearchAssistantAttributes(model, dto, site, orgToken);
    } catch (TokenDecodeException e) {
      log.error(
          "Cannot decode token: {}\n\nRemote Host: {}\n\n" + "Query: {}\n\n"
              + "DeploymentToken: {}\n\n", e.getMessage(), request.getRemoteHost(),
          request.getQueryString(), deploymentToken, e);

      throw new ApiErrorException(
          HttpStatus.PRECONDITION_FAILED, 
          ApiErrorCode.INVALID_APPLICATION_TOKEN, 
          ApiErrorMessage.INVALID_APPLICATION_TOKEN);
    } catch (EnterpriseSubscriptionException | ExpiredSubscriptionException e) {
      log.info(e.getMessage(), e);
      throw new ApiErrorException(e.getHttpCode(), e.getErrorCode(), e.getErrorMessage(), e);
    } catch (SiteDisabledException e) {
      log.debug("Error: {}. Site ID: {}", e.getMessage(), e.getSiteId());
      throw new ApiErrorException(e.getHttpCode(), e.getErrorCode(), e.getErrorMessage(), e);
    } catch (VersionDeletedException e) {
      log.debug("Error: {}. Version ID: {}", e.getMessage(), e.getVersionId());
      throw new ApiErrorException(e.getHttpCode(), e.getErrorCode(), e.getErrorMessage(), e);
    } catch (CanceledSubscriptionException | InvalidSubscriptionException e) {
      log.debug("Error: {}. Organization ID: {}", e.getMessage(), e.getSubscriptionId());
      throw new ApiErrorException(e.getHttpCode(), e.getErrorCode(), e.getErrorMessage(), e);
    } catch (ApiErrorException e) {
      // ApiErrorException raised above, including the 412 errors, is rethrown unchanged so the
      // catch-all does not turn it into a 400.
      throw e;
    } catch (Exception e) {
      // Catch-all: generic 400 with the original as cause; a JSON serialization failure from
      // writeValueAsString also ends here.
      throw new ApiErrorException(
          HttpStatus.BAD_REQUEST, 
          ApiErrorCode.API_GENERIC_ERROR, 
          ApiErrorMessage.API_GENERIC_ERROR_MSG, e);
    } 

    return PageId.SEARCH_ASSISTANT.getValue();
  }
  
  // Adds the deployment token, the organization token and the terms and privacy links; an absent
  // organization leaves both links null.
  private void addSearchAssistantAttributes(
      Model model,
      SearchAssistantViewRequestDTO requestDTO,
      Site site,
      String orgToken) {
    
    model.addAttribute(ViewModelKey.DEPLOYMENT_TOKEN.getKey(), requestDTO.getDeploymentToken());
    
    model.addAttribute(ViewModelKey.ORGANIZATION.getKey(), orgToken);
    Integer organizationId = site.getOrganizationId();
    Optional<Organization> organization = organizationService.getOrganizationById(organizationId);
    
    String termsOfUseURL = null;
    String privacyPolicyURL = null;
    if (organization.isPresent()) {
      Organization org = organization.get();
      termsOfUseURL = org.getTermsAndConditionsURL();
      privacyPolicyURL = org.getPrivacyPolicyURL();
    }

    pageModelHelper.addAppSettings(model);
    pageModelHelper.addTermsOfUse(model, termsOfUseURL);
    pageModelHelper.addPrivacyPolicy(model, privacyPolicyURL);
  }
  
  // Catch-all for unknown paths. The negative lookahead tests only whether the first segment
  // starts with a listed name, so static folders, robots.txt, favicon.ico and websocket endpoints
  // reach their own handlers. '/apps/x' and '/logout' are excluded too, since they start with
  // 'app' and 'logo'. Explicit mappings such as /login are more specific and win over this
  // pattern.
  @GetMapping(
      value={"/{path:^(?!"
      + "app"
      + "|avatar"
      + "|logo"
      + "|organization-logo"
      + "|images"
      + "|img|css|js"
      + "|robots\\.txt"
      + "|favicon\\.ico"
      + "|chat-websocket"
      + "|search-summary-websocket"
      + ").*}/**"})
  public ModelAndView showNotFound(HttpServletRequest request, HttpServletResponse response) {
    return pageModelHelper.createErrorView(HttpStatus.NOT_FOUND, 
        "page_not_found", request, response);
  }
  
  // Same paths as showNotFound, but for clients that accept JSON; the produces condition makes
  // Spring pick this method then, returning a 404 JSON error body instead of the HTML page.
  @GetMapping(
      value={"/{path:^(?!"
      + "app"
      + "|avatar"
      + "|logo"
      + "|organization-logo"
      + "|images"
      + "|img|css|js"
      + "|robots\\.txt"
      + "|favicon\\.ico"
      + "|chat-websocket"
      + "|search-summary-websocket"
      + ").*}/**"},
      produces = "application/json")
  @ResponseBody
  public ResponseEntity<ApiErrorResponse> notFoundJson() {
    ApiErrorResponse body = new ApiErrorResponse(ApiErrorCode.RESOURCE_NOT_FOUND, ApiErrorMessage.NOT_FOUND);
    return ResponseEntity.status(HttpStatus.NOT_FOUND).body(body);
  }
}
