package com.valtevik.webhelp.feedback.subscription.checkout;

import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.api.error.SessionExpiredException;
import com.valtevik.webhelp.feedback.configuration.ParameterName;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;
import org.springframework.web.servlet.view.RedirectView;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Contains the routes required to support the checkout operations: subscription, upgrade, renew.
 */
@Controller
@Profile("cloud")
public class CheckoutController {
  /**
   * Static body answered on GET for the IPN and LCN paths; the POST handlers on the same paths
   * process the notifications.
   */
  private static final String SUCCESS_HTML = "<html>" +
      "<title>IPN/LCN</title>" +
      "<body>IPN/LCN success!</body>" +
      "</html>";

  @Autowired
  private CheckoutService checkoutService;

  /**
   * Starts a new subscription.
   * @param plan Plan.
   * @param request Request. Used to get the base path.
   * @return The response of the checkout service.
   */
  @PreAuthorize(
      "hasAnyOrganizationRole('ROLE_ORGANIZATION_BILLING_MANAGER, ROLE_ORGANIZATION_OWNER')")
  @GetMapping("/checkout/subscribe")
  public ResponseEntity<Void> subscribe(
      @RequestParam(name = "plan", required = false) String plan,
      HttpServletRequest request) throws NoSuchAlgorithmException, InvalidKeyException {
    // Only scheme, host and port of this request are passed on; path and query are dropped.
    String baseUrl = requestBaseUrl(request);
    return checkoutService.subscribe(plan, baseUrl);
  }

  private static String requestBaseUrl(HttpServletRequest request) {
    return UriComponentsBuilder.fromHttpUrl(request.getRequestURL().toString())
        .replacePath(null)
        .replaceQuery(null)
        .toUriString();
  }

  /**
   * Renews a subscription. See {@link #subscribe(String, HttpServletRequest)}.
   * @param request Request. Used to get the base path.
   * @return The response of the checkout service.
   */
  @PreAuthorize(
      "hasAnyOrganizationRole('ROLE_ORGANIZATION_BILLING_MANAGER, ROLE_ORGANIZATION_OWNER')")
  @GetMapping("/checkout/renew")
  public ResponseEntity<Void> renew(HttpServletRequest request)
      throws NoSuchAlgorithmException, InvalidKeyException {
    String baseUrl = requestBaseUrl(request);
    return checkoutService.renew(baseUrl);
  }

  /**
   * Upgrade an existing subscription. See {@link #subscribe(String, HttpServletRequest)}.
   * @param plan Plan.
   * @param request Request. Used to get the base path.
   * @return The response of the checkout service.
   */
  @PreAuthorize(
      "hasAnyOrganizationRole('ROLE_ORGANIZATION_BILLING_MANAGER, ROLE_ORGANIZATION_OWNER')")
  @GetMapping("/checkout/upgrade")
  public ResponseEntity<Void> upgrade(
      @RequestParam(name = "plan", required = false) String plan,
      HttpServletRequest request)
      throws NoSuchAlgorithmException, InvalidKeyException {
    String baseUrl = requestBaseUrl(request);
    return checkoutService.upgrade(plan, baseUrl);
  }

  /**
   * Handles the return from the checkout process for a subscription.
   * @param params The response params.
   * @return The response of the checkout service.
   */
  @PreAuthorize(
      "hasAnyOrganizationRole('ROLE_ORGANIZATION_BILLING_MANAGER, ROLE_ORGANIZATION_OWNER')")
  @GetMapping("/checkout/return/subscribe")
  public ResponseEntity<Void> handleSubscribeReturn(@RequestParam Map<String, String> params) {
    // Spring keeps only the first value of a repeated query parameter in this map.
    return checkoutService.handleSubscribeReturn(params);
  }

  /**
   * Handles the return from the checkout process for a renewal.
   * @param params The response params.
   * @return The response of the checkout service.
   */
  @PreAuthorize(
      "hasAnyOrganizationRole('ROLE_ORGANIZATION_BILLING_MANAGER, ROLE_ORGANIZATION_OWNER')")
  @GetMapping("/checkout/return/renew")
  public ResponseEntity<Void> handleRenewReturn(@RequestParam Map<String, String> params) {
    return checkoutService.handleRenewReturn(params);
  }

  /**
   * Handles the return from the checkout process for an upgrade.
   * @param params The response params.
   * @param request Request. Used to get the base path.
   * @return The response of the checkout service.
   */
  @PreAuthorize(
      "hasAnyOrganizationRole('ROLE_ORGANIZATION_BILLING_MANAGER, ROLE_ORGANIZATION_OWNER')")
  @GetMapping("/checkout/return/upgrade")
  public ResponseEntity<Void> handleUpgradeReturn(
      @RequestParam Map<String, String> params, HttpServletRequest request) {
    // Unlike the subscribe and renew returns, the upgrade return also passes the base URL on.
    return checkoutService.handleUpgradeReturn(params, requestBaseUrl(request));
  }

  /**
   * Handle the IPN/LCN success page route.
   * @return Some text.
   */
  @GetMapping({"/checkout/ipn", "/checkout/lcn"})
  public ResponseEntity<String> ipnPage() {
    return ResponseEntity.ok(SUCCESS_HTML);
  }

  /**
   * Webhook for IPN (Instant payment notification).
   * @param params The parameters of the IPN.
   * @return A 200 response with the body computed by the checkout service,
   * or a 400 response with the error message if the event could not be handled.
   */
  @PostMapping(path = "/checkout/ipn")
  public ResponseEntity<String> handleIpn(@RequestParam Map<String, String> params) {
    // The webhook routes carry no @PreAuthorize, so no organization role is checked before the
    // service runs.
    try {
      // The service's string is sent back as the 200 body.
      return ResponseEntity.ok(checkoutService.handleIpn(params));
    } catch (WebHookEventException e) {
      // Only WebHookEventException becomes a 400 with its message; any other exception propagates
      // out of this method.
      return ResponseEntity.badRequest().body(e.getMessage());
    }
  }

  /**
   * Webhook for LCN (License Change Notifications).
   * @param params The parameters of the LCN.
   * @param request Request. Used to get the base path.
   * @return The response of the checkout service.
   */
  @PostMapping("/checkout/lcn")
  public ResponseEntity<String> handleLcn(@RequestParam Map<String, String> params,
      HttpServletRequest request) {
    // No exception is caught here, unlike in handleIpn.
    return checkoutService.handleLcn(params, requestBaseUrl(request));
  }

  /**
   * Propagate an API error that happened on the server.
   *
   * @param apiErrorException The API error.
   * @return A redirect to the login page if the session expired, otherwise a redirect
   * to the error page with the error message and status code as flash attributes.
   */
  @ExceptionHandler(ApiErrorException.class)
  public RedirectView handleApiError(
      ApiErrorException apiErrorException,
      RedirectAttributes redirectAttributes) {
    RedirectView error = null;
    if (apiErrorException instanceof SessionExpiredException) {
      // The second argument makes the path relative to the servlet context. No flash attributes
      // are set for an expired session.
      error = new RedirectView("/login", true);
    } else {
      error = new RedirectView("/error", true);
      // Flash attributes survive the single redirect to /error. The message ID is stored, not
      // message text.
      redirectAttributes.addFlashAttribute(ParameterName.ERROR_MESSAGE.getValue(),
          apiErrorException.getErrorMessage().getMessageID());
      redirectAttributes.addFlashAttribute(ParameterName.STATUS_CODE.getValue(),
          apiErrorException.getHttpCode());
    }
    return error;
  }
}
