package com.valtevik.webhelp.feedback.subscription.checkout;

import com.valtevik.feedback.database.entities.AvangateSubscription;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.OrganizationSubscription;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.constants.SubscriptionHistoryAction;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlan;
import com.valtevik.feedback.database.entities.constants.SubscriptionPlanStatus;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.BadRequestException;
import com.valtevik.webhelp.feedback.api.error.SubscriptionCannotBeRenewedException;
import com.valtevik.webhelp.feedback.api.error.InvalidAfterPurchaseRedirectException;
import com.valtevik.webhelp.feedback.api.error.SubscriptionCannotBeUpdatedException;
import com.valtevik.webhelp.feedback.api.error.InvalidSubscriptionPlanException;
import com.valtevik.webhelp.feedback.events.EventHandler;
import com.valtevik.webhelp.feedback.event.InvalidWebhookEvent;
import com.valtevik.webhelp.feedback.organization.OrganizationService;
import com.valtevik.webhelp.feedback.subscription.OrganizationSubscriptionService;
import com.valtevik.webhelp.feedback.subscription.SubscriptionHistoryService;
import com.valtevik.webhelp.feedback.subscription.checkout.params.BuyParam;
import com.valtevik.webhelp.feedback.subscription.checkout.params.NamedParam;
import com.valtevik.webhelp.feedback.subscription.checkout.params.TestMode;
import com.valtevik.webhelp.feedback.subscription.checkout.params.UpgradeParam;
import com.valtevik.webhelp.feedback.token.TokenClaim;
import com.valtevik.webhelp.feedback.token.TokenDecodeException;
import com.valtevik.webhelp.feedback.token.TokenGenerationException;
import com.valtevik.webhelp.feedback.token.TokenInfo;
import com.valtevik.webhelp.feedback.token.TokenInfoBuilder;
import com.valtevik.webhelp.feedback.token.TokenManager;
import com.valtevik.webhelp.feedback.user.CurrentUserProvider;
import com.valtevik.webhelp.feedback.user.UserServiceImpl;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Active only under the cloud profile. It builds signed redirects to Convert+ and to the default
 * flow, and it checks the signatures of incoming webhooks and return requests.
 */
@Service
@Profile("cloud")
public class CheckoutController {
  /**
   * Logger.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(CheckoutController.class);

  @Autowired
  private CheckoutProperties config;

  @Autowired
  private CurrentUserProvider userService;

  @Autowired
  private OrganizationSubscriptionService subscriptionService;

  @Autowired
  private CheckoutSigner checkoutSigner;
  
  @Autowired
  private SubscriptionHistoryService subscriptionHistoryService;

  @Autowired
  private TokenManager eventParameterParser;

  @Autowired
  private EventHandler errorNotifier;
  
  @Autowired
  private SubscriptionEventHandler subscriptionEventProcessor;
  
  @Autowired
  private UserServiceImpl userLookup;
  
  @Autowired
  private OrganizationService organizationRepository;
  

  /**
   * Purchases a new subscription.
   * 
   * @param productCode The product code.
   * @param originUrl The URL of the page that redirects the request.
   * 
   * @return A redirect to Convert+ for payment.
   * 
   * @throws NoSuchAlgorithmException The signing algorithm is not present.
   * @throws InvalidKeyException The key is not valid.
   */
  public ResponseEntity<Void> purchaseSubscription(String productCode, String originUrl) throws NoSuchAlgorithmException, InvalidKeyException {
    // A null or unknown product code throws InvalidSubscriptionPlanException before any parameter is built.
    SubscriptionPlan plan = parsePlan(productCode);
    Map<BuyParam, String> parameters = buildCheckoutParameters(plan, originUrl, "/checkout/return/subscribe");

    // These parameters are set only when creating a subscription.
    parameters.put(BuyParam.EMPTY_CART, String.valueOf(1));
    // Every parameter must be in the map before the signature below is computed, because it is
    // computed over the map as it stands then.
    parameters.put(BuyParam.QTY, String.valueOf(1));

    // The signature of the parameters sent to Convert+.
    parameters.put(BuyParam.SIGNATURE, checkoutSigner.signParameters(parameters));

    return redirectWithParameters(config.getConvertPlus().getBuyUrl(), parameters);
  }
  
  /**
   * Computes the plan from its name.
   * 
   * @param productCode The product code.
   * 
   * @return The corresponding plan.
   */
  private SubscriptionPlan parsePlan(String productCode) {
    // Matches enum constant names ignoring case. This differs from findPlanByProductCode, which
    // matches configured product codes exactly.
    return Optional.ofNullable(productCode)
        .flatMap(code -> Stream.of(SubscriptionPlan.values())
            .filter(plan -> plan.name().equalsIgnoreCase(code))
            .findFirst())
        .orElseThrow(InvalidSubscriptionPlanException::new);
  }
  
  /**
   * Creates the parameters needed to create a new subscription.
   * 
   * @param plan The subscription plan.
   * @param originUrl The URL of the page that redirects the request.
   * @param returnUrl The path where the user is redirected after finishing the payment.
   * 
   * @return A map containing the parameters required by Convert+.
   */
  private Map<BuyParam, String> buildCheckoutParameters(SubscriptionPlan plan, String originUrl, String returnUrl) {
    // An EnumMap iterates in CheckoutParameter declaration order. The query string therefore
    // follows that order, whatever order the entries are put in.
    Map<BuyParam, String> parameters = new EnumMap<>(BuyParam.class);
    parameters.put(BuyParam.MERCHANT, config.getMerchantCode());

    // The ID of the product to be purchased.
    parameters.put(BuyParam.PROD, config.getProducts().get(plan).getCode());

    // The URL where the customer is redirected after completing the payment.
    parameters.put(BuyParam.RETURN_URL, buildReturnUrl(originUrl, returnUrl));

    // The processing page will redirect to the return URL.
    parameters.put(BuyParam.RETURN_TYPE, "redirect");
    
    User user = userService.getCurrentUser();
    parameters.put(BuyParam.EMAIL, user.getEmail());
    // This token of the organization id is what webhooks later send back and extractOrganizationId
    // decodes. It is null when token generation failed.
    parameters.put(BuyParam.CUSTOMER_EXT_REF, resolveOrganizationDbId(user));

    ConvertPlusProperties convertPlus = config.getConvertPlus();
    // Template, style and the test flag are sent only when configured. The test flag also requires
    // test mode to be enabled.
    Optional.ofNullable(convertPlus.getTemplate()).ifPresent(template -> parameters.put(BuyParam.TPL, template));
    Optional.ofNullable(convertPlus.getStyle()).ifPresent(style -> parameters.put(BuyParam.STYLE, style));
    Optional.ofNullable(config.getTestMode())
        .filter(TestMode::getEnabled)
        .ifPresent(testMode -> parameters.put(BuyParam.TEST, String.valueOf(1)));

    return parameters;
  }

  /**
   * Redirects the user to the payment page.
   * 
   * @param url The required URL.
   * @param parameters The parameters used to sign and/or create the subscription.
   * @return The redirect response.
   */
  private static ResponseEntity<Void> redirectWithParameters(String url, Map<? extends NamedParam, String> parameters) {
    // The URL must be an absolute http or https URL. Each map entry becomes one query parameter
    // named by its key, and the response is a 302 redirect.
    UriComponentsBuilder urlBuilder = UriComponentsBuilder.fromHttpUrl(url);
    parameters.forEach((key, value) -> urlBuilder.queryParam(key.getName(), value));
    return ResponseEntity.status(HttpStatus.FOUND)
        .location(urlBuilder.build().toUri())
        .build();
  }
  
  /**
   * Renews the current subscription.
   * 
   * @param originUrl The URL of the page that redirects the request.
   * 
   * @return A redirect to Convert+ for payment.
   */
  public ResponseEntity<Void> renewSubscription(String originUrl) {
    User user = userService.getCurrentUser();
    OrganizationSubscription orgSub = subscriptionService.findSubscriptionByUser(user);
    AvangateSubscription avangateSubscription = orgSub.getAvangateSubscriptionDetails();

    // Start the renew process.
    if (orgSub.getStatus() == SubscriptionPlanStatus.PAID && avangateSubscription != null 
        && avangateSubscription.getSubscriptionReference() != null) {
      // SUBSCRIPTION must be added before signing. Renewal signs with signParameterMap, while
      // purchase signs with signParameters.
      Map<BuyParam, String> parameters = buildCheckoutParameters(orgSub.getPlan(), originUrl, "/checkout/return/renew");

      // The subscription number that needs to be renewed.
      parameters.put(BuyParam.SUBSCRIPTION, avangateSubscription.getSubscriptionReference());

      // The signature of the parameters sent to Convert+.
      parameters.put(BuyParam.SIGNATURE, checkoutSigner.signParameterMap(parameters));

      return redirectWithParameters(config.getConvertPlus().getRenewUrl(), parameters);
    }
    
    // The user does not have an active subscription.
    throw new SubscriptionCannotBeRenewedException(orgSub
        .getOrganization()
        .getId());
  }
  
  /**
   * Builds and returns the URL of the return page.
   * 
   * @param originUrl The URL of the page where the purchase is initiated.
   * @param returnPath The path where the user is returned after finalizing the purchase.
   * 
   * @return The URL of the return page.
   */
  private String buildReturnUrl(String originUrl, String returnPath) {
    // The origin's scheme, host, port and query are kept, and only its path is replaced by
    // returnPath. In enabled test mode the configured public base URL is the starting point
    // instead.
    return UriComponentsBuilder.fromHttpUrl(
        // In test mode, the user returns to the configured public base URL instead of the origin URL.
        Optional.ofNullable(config.getTestMode())
            .filter(TestMode::getEnabled)
            .map(TestMode::getPublicBaseUrl)
            .orElse(originUrl))
        .replacePath(returnPath)
        .toUriString();
  }
  
  /**
   * Activates the plan matching the product code for the organization of the current user.
   * 
   * @param productCode The product code.
   * @param refNo The order reference.
   */
  public void activateSubscription(String productCode, String refNo) {
    // The product code must equal a configured code exactly. Otherwise an BadRequestException with
    // SUBSCRIPTION_PLAN_NOT_FOUND is thrown and nothing is assigned.
    SubscriptionPlan plan = findPlanByProductCode(productCode)
        .orElseThrow(() -> new BadRequestException(ApiErrorMessage.SUBSCRIPTION_PLAN_NOT_FOUND));

    Organization trackingOrganization = userService.getCurrentUser().getOrganization();
    this.subscriptionService.assignPlanWithOrderReference(plan, trackingOrganization, refNo);
    
    // The subscription is read again after the plan is assigned, so the history entry uses its id.
    OrganizationSubscription currentSubscription = subscriptionService
        .findSubscriptionByIdentifier(trackingOrganization.getOrganizationId());
    subscriptionHistoryService.recordHistory(currentSubscription.getId(), plan, SubscriptionHistoryAction.ACTIVATE, null, null);
  }
  
  /**
   * Finds the {@link SubscriptionPlan} using the given product code.
   * 
   * @param productCode The product code.
   * 
   * @return The plan the matches the product code, if any.
   */
  private Optional<SubscriptionPlan> findPlanByProductCode(String productCode) {
    // If two plans share a code, the one returned depends on the iteration order of the products
    // map.
    return config.getProducts().keySet().stream()
        .filter(key -> config.getProducts().get(key).getCode().equals(productCode))
        .findFirst();
  }

  /**
   * Validates an IPN event, verifies its signature and returns the signed response.
   * 
   * @param parameters The parameters sent to the IPN location.
   * @throws CheckoutException When the event is not valid or its signature does not match.
   * 
   * @return The signed IPN event.
   */
  public String processIpnEvent(Map<String, String> parameters) throws WebHookEventException {
    IpnEvent event = new IpnEvent(parameters);

    // Validation runs before the signature check. Either failure is logged and rethrown, so no
    // signed response is produced.
    try {
      // Validate the webhook
      event.validate();
      verifySignature(event);

      return checkoutSigner.signEvent(event);
    } catch (WebHookEventException e) {
      LOGGER.error(e.getMessage());
      throw e;
    }
  }

  /**
   * Processes a license change notification.
   * 
   * @param parameters The parameters of the notification.
   * @param requestId The identifier of the request.
   * @return The signed event, or a bad request response when the event cannot be processed.
   */
  public ResponseEntity<String> processNotification(Map<String, String> parameters, String requestId) {
    try {
      // Order of steps: validate the event, verify its signature, resolve the plan and then the
      // organization. Only after all of these succeed is the event processed and a signed response
      // returned.
      LcnEvent event = new LcnEvent(parameters);

      // Validate the webhook
      event.validate();
      verifySignature(event);

      String licenseProductCode = event.getLicenseProductCode();
      SubscriptionPlan plan = findPlanByProductCode(licenseProductCode)
          .orElseThrow(() -> new WebHookEventException(event, "Unknown product code: " + licenseProductCode, true));
      
      // An id that decodes but has no matching organization is rejected the same way as a missing
      // id.
      Integer organizationId = extractOrganizationId(event)
          .filter(id -> organizationRepository.getOrganizationById(id).isPresent())
          .orElseThrow(() -> new WebHookEventException(event, "The organization referenced by the event does not exist!", true));
      
      subscriptionEventProcessor.handleEvent(organizationId, plan, event);
      return ResponseEntity.ok(checkoutSigner.signEvent(event));
    } catch (WebHookEventException e) {
      // Here the product is matched against configured ids, not codes, ignoring case, and entries
      // with a null id are skipped. A failure notification is sent only for notifiable errors on
      // known products. The client always gets a 400 response with the message.
      boolean isEventRelatedToOxygen = isKnownProductCode(e.getEvent().getLicenseProduct());
     
      if (e.isFatal() && isEventRelatedToOxygen) {
        errorNotifier.handle(new InvalidWebhookEvent(requestId, e));
      }

      return ResponseEntity.badRequest().body(e.getMessage());
    }
  }
  
  /**
   * Checks if the given product code is known.
   * 
   * @param productCode The product code to be verified.
   * @return {@code true} if the code is present in the config.
   */
  private boolean isKnownProductCode(String productCode) {
    return config.getProducts().entrySet().stream()
        .map(entry -> entry.getValue().getId())
        .filter(Objects::nonNull)
        .anyMatch(code -> code.equalsIgnoreCase(productCode));
  }

  /**
   * Verifies the signature of a web hook event.
   * 
   * @param event The event for which the signature will be verified.
   * 
   * @throws CheckoutException When the signatures do not match.
   */
  private void verifySignature(WebHookEvent<?> event) throws WebHookEventException {
    // The signature carried by the event must equal the one computed locally from the event.
    if (!event.getSignatureSha2().equals(checkoutSigner.signSubscriptionEvent(event))) {
      throw new WebHookEventException(event,
          MessageFormat.format(
              "Cannot verify the integrity of the event of type {0}: The signatures do not match.",
              event.getType()), true);
    }
  }
  
  /**
   * Upgrades the current subscription.
   * 
   * @param productCode The product code.
   * @param originUrl The URL of the page that redirects the request.
   * 
   * @return A redirect to Convert+ for payment.
   */
  public ResponseEntity<Void> upgradeSubscription(String productCode, String originUrl) {
    User user = userService.getCurrentUser();
    OrganizationSubscription orgSub = subscriptionService.findSubscriptionByUser(user);
    AvangateSubscription avangateSubscription = orgSub.getAvangateSubscriptionDetails();

    // Start the upgrade process.
    if (orgSub.getStatus() == SubscriptionPlanStatus.PAID && avangateSubscription != null && avangateSubscription.getSubscriptionReference() != null) {
      // The default flow takes no SIGNATURE parameter. The return is checked instead in
      // confirmUpgrade, against the signed return URL.
      Map<UpgradeParam, String> parameters = new EnumMap<>(UpgradeParam.class);
      
      // An unknown code throws here, before any redirect is built.
      SubscriptionPlan plan = parsePlan(productCode);
      CheckoutProduct product = config.getProducts().get(plan);
      
      // The subscription number that needs to be upgraded.
      parameters.put(UpgradeParam.LICENSE, avangateSubscription.getSubscriptionReference());
      
      // The product ID of the subscription that the customer desires to upgrade to.
      parameters.put(UpgradeParam.UPGRADEPROD, product.getId());
      
      // The URL where the user returns after the upgrade.
      String returnUrl = buildReturnUrl(originUrl, "/checkout/return/upgrade");
      // confirmUpgrade rebuilds this URL through buildUpgradeReturnUrl, so both must produce the
      // same path.
      parameters.put(UpgradeParam.BACK_REF, returnUrl);
      
      // The organization identifier in our system.
      parameters.put(UpgradeParam.CUSTOMERID, resolveOrganizationDbId(user));
      
      // The Checkout pages to display on the order page.
      parameters.put(UpgradeParam.CARD, CheckoutType.ONE_PAGE_CHECKOUT_WITHOUT_REVIEW.getValue());

      // ORDERSTYLE is sent only when a style is configured.
      DefaultFlowProperties defaultFlow = config.getDefaultFlow();
      // The one page checkout style.
      Optional.ofNullable(defaultFlow.getStyle()).ifPresent(style -> parameters.put(UpgradeParam.ORDERSTYLE, style));;
  
      Optional.ofNullable(config.getTestMode())
          .filter(TestMode::getEnabled)
          .ifPresent(testMode -> parameters.put(UpgradeParam.DOTEST, String.valueOf(1)));
      
      return redirectWithParameters(defaultFlow.getUpgradeUrl(), parameters);
    }
    
    // The user does not have an active subscription.
    throw new SubscriptionCannotBeUpdatedException(orgSub.getOrganization().getId());
  }
  
  /**
   * Builds the URL where the user returns after an upgrade.
   * 
   * @param originUrl The URL of the page where the upgrade is initiated.
   * 
   * @return The return URL.
   */
  private String buildUpgradeReturnUrl(String originUrl) {
    // Must use the same path as upgradeSubscription, or confirmUpgrade will compute a different
    // expected signature.
    return buildReturnUrl(originUrl, "/checkout/return/upgrade");
  }
  
  /**
   * Resolves an identifier for the organization.
   * 
   * @param user The user of the organization.
   * 
   * @return The organization identifier.
   */
  private String resolveOrganizationDbId(User user) {
    // Returns null when the token cannot be generated. The failure is logged only at debug level.
    String organizationDbId = null;
    
    try {
      organizationDbId = eventParameterParser
          .encodeToken(TokenInfoBuilder.ofClaim(TokenClaim.ORGANIZATION_DB_ID, user.getOrganization().getId()));
    } catch (TokenGenerationException e) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(e.getMessage(), e);
      }
    }

    return organizationDbId;
  }
  
  /**
   * Extracts the organization id from the event.
   * 
   * @param event The checkout web hook event notification.
   * 
   * @return The organization id. If none can be found, returns an empty object. 
   */
  private Optional<Integer> extractOrganizationId(WebHookEvent<?> event) throws WebHookEventException {
    // The ORGANIZATION_DB_ID claim wins when present. Otherwise the USER_ID claim is resolved to
    // that user's organization. The result is empty when neither resolves, and a decode error
    // becomes a non-notifiable CheckoutException.
    String externalCustomerReference = event.getExternalCustomerReference();
    
    try {
      TokenInfo tokenInfo = eventParameterParser.decodeToken(externalCustomerReference);

      if (tokenInfo.hasClaim(TokenClaim.ORGANIZATION_DB_ID)) {
        return Optional.ofNullable(tokenInfo.getInteger(TokenClaim.ORGANIZATION_DB_ID));
      }
      
      return Optional.ofNullable(tokenInfo.getInteger(TokenClaim.USER_ID))
          .flatMap(userLookup::findUserById)
          .map(User::getOrganization)
          .map(Organization::getId);
    } catch (TokenDecodeException | IllegalArgumentException e) {
      throw new WebHookEventException(event, e.getMessage(), false, e);
    }
  }
  
  /**
   * Verifies the sig parameter and acknowledges Convert+ that we finished processing the return request.
   * 
   * @param parameters The parameters returned by Convert+.
   * 
   * @return A response.
   */
  public ResponseEntity<Void> confirmSubscription(@RequestParam Map<String, String> parameters) {
    // The signature is checked first, so an invalid request never activates a plan. Activation
    // needs both PROD and REFNO; without them the user is only redirected.
    verifyRequestSignature(parameters);
    
    String productCode = parameters.get(BuyParam.PROD.getName());
    String orderReference = parameters.get(BuyParam.REFNO.getName());
    if (productCode != null && orderReference != null) {
      activateSubscription(productCode, orderReference);
    }
    
    return thankYouRedirect();
  }

  /**
   * Verifies that the request has the correct signature.
   * 
   * @param parameters The request parameters.
   */
  private void verifyRequestSignature(Map<String, String> parameters) {
    String signature = parameters.get(BuyParam.SIGNATURE.getName());
    String ourSignature = checkoutSigner.signStringParameters(parameters);
    
    // A request with no signature parameter is rejected.
    if (signature == null || !signature.equals(ourSignature)) {
      throw new InvalidAfterPurchaseRedirectException();
    }
  }
  
  /**
   * Verifies the request and acknowledges Convert+ that we finished processing the request.
   * 
   * @param parameters The parameters returned by Convert+.
   * 
   * @return A response.
   */
  public ResponseEntity<Void> acknowledgeSignedRequest(@RequestParam Map<String, String> parameters) {
    verifyRequestSignature(parameters);
    
    return thankYouRedirect();
  }
  
  /**
   * Verifies the request parameters and redirects the user to a successful purchase page.
   * 
   * @param parameters The request parameters.
   * @param originUrl The URL of the page where the upgrade was initiated.
   * 
   * @return Redirect to a successful purchase page.
   */
  public ResponseEntity<Void> confirmUpgrade(Map<String, String> parameters, String originUrl) {
    // A match on either CTRL or SHA is enough. When both are absent, the check fails unless the
    // expected value is null.
    String ctrl = parameters.get(UpgradeParam.CTRL.getName());
    String sha = parameters.get(UpgradeParam.SHA.getName());
    
    String expectedSignature = checkoutSigner.signText(buildUpgradeReturnUrl(originUrl));
    if (!Objects.equals(ctrl, expectedSignature) && !Objects.equals(sha, expectedSignature)) {
      throw new InvalidAfterPurchaseRedirectException();
    }
    
    return thankYouRedirect();
  }
  
  /**
   * Redirects the user to the "thank you" page.
   * 
   * @return Redirect to the "thank you" page.
   */
  private static ResponseEntity<Void> thankYouRedirect() {
    // Fixed relative path on the same host.
    return ResponseEntity.status(HttpStatus.FOUND)
        .location(UriComponentsBuilder.fromPath("/checkout/thank-you").build().toUri())
        .build();
  }
}
