/*
 * Serves the checkout endpoints of the cloud deployment and hands every request to the injected
 * checkoutService, turning only the HTTP input into its arguments. The subscribe, renew and
 * upgrade routes start a flow with the server's base URL. The three return routes pass the full
 * query map back for confirmation. The POST routes for IPN and LCN take the notification
 * parameters. An ApiErrorException thrown by these handlers becomes a redirect through the local
 * exception handler instead of an error response.
 */
package com.valtevik.webhelp.feedback.subscription.checkout;

import com.valtevik.webhelp.feedback.api.error.ApiErrorException;
import com.valtevik.webhelp.feedback.api.error.SessionExpiredException;
import com.valtevik.webhelp.feedback.configuration.ViewModelKey;

import jakarta.servlet.http.HttpServletRequest;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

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

@Controller
@Profile("cloud")
public class CheckoutController2 {

  private static final String successHtml = "<html><title>IPN/LCN</title><body>IPN/LCN success!</body></html>";

  /**
   * All business logic lives in this bean, including the response each route returns, and the
   * controller keeps no state of its own.
   */
  @Autowired
  private CheckoutController checkoutService;

  /**
   * The three start routes and the three return routes carry this role check, while the IPN and
   * LCN routes carry no such annotation.
   */
  @PreAuthorize("hasAnyOrganizationRole('ROLE_ORGANIZATION_BILLING_MANAGER, ROLE_ORGANIZATION_OWNER')")
  @GetMapping("/checkout/subscribe")
  public ResponseEntity<Void> subscribe(
      @RequestParam(name = "plan", required = false) String product,
      HttpServletRequest request) throws NoSuchAlgorithmException, InvalidKeyException {
    return checkoutService.purchaseSubscription(product, getBaseUrl(request));
  }

  private static String getBaseUrl(HttpServletRequest request) {
    return UriComponentsBuilder
        .fromHttpUrl(request.getRequestURL().toString())
        .replacePath(null)
        .replaceQuery(null)
        .toUriString();
  }

  @PreAuthorize("hasAnyOrganizationRole('ROLE_ORGANIZATION_BILLING_MANAGER, ROLE_ORGANIZATION_OWNER')")
  @GetMapping("/checkout/renew")
  public ResponseEntity<Void> renew(HttpServletRequest request) throws NoSuchAlgorithmException, InvalidKeyException {
    return checkoutService.renewSubscription(getBaseUrl(request));
  }

  @PreAuthorize("hasAnyOrganizationRole('ROLE_ORGANIZATION_BILLING_MANAGER, ROLE_ORGANIZATION_OWNER')")
  @GetMapping("/checkout/upgrade")
  public ResponseEntity<Void> upgrade(
      @RequestParam(name = "plan", required = false) String product,
      HttpServletRequest request) throws NoSuchAlgorithmException, InvalidKeyException {
    return checkoutService.upgradeSubscription(product, getBaseUrl(request));
  }

  @PreAuthorize("hasAnyOrganizationRole('ROLE_ORGANIZATION_BILLING_MANAGER, ROLE_ORGANIZATION_OWNER')")
  @GetMapping("/checkout/return/subscribe")
  public ResponseEntity<Void> handleSubscribeReturn(
      @RequestParam Map<String, String> parameters) {
    // Every query parameter of the return request arrives in one map, so whatever fields come back
    // are passed on without filtering.
    return checkoutService.confirmSubscription(parameters);
  }

  @PreAuthorize("hasAnyOrganizationRole('ROLE_ORGANIZATION_BILLING_MANAGER, ROLE_ORGANIZATION_OWNER')")
  @GetMapping("/checkout/return/renew")
  public ResponseEntity<Void> handleRenewReturn(
      @RequestParam Map<String, String> parameters) {
    return checkoutService.acknowledgeSignedRequest(parameters);
  }

  @PreAuthorize("hasAnyOrganizationRole('ROLE_ORGANIZATION_BILLING_MANAGER, ROLE_ORGANIZATION_OWNER')")
  @GetMapping("/checkout/return/upgrade")
  public ResponseEntity<Void> handleUpgradeReturn(
      @RequestParam Map<String, String> parameters,
      HttpServletRequest request) {
    return checkoutService.confirmUpgrade(parameters, getBaseUrl(request));
  }

  /**
   * A GET on either notification path only answers with the fixed success page and a 200 status,
   * and nothing is processed.
   */
  @GetMapping({"/checkout/ipn", "/checkout/lcn"})
  public ResponseEntity<String> showIpnSuccess() {
    return ResponseEntity.ok(successHtml);
  }

  @PostMapping(path = "/checkout/ipn")
  public ResponseEntity<String> handleIpn(@RequestParam Map<String, String> parameters) {
    try {
      // A WebHookEventException becomes a 400 whose body is the exception message, and any other
      // exception leaves this method unhandled.
      return ResponseEntity.ok(checkoutService.processIpnEvent(parameters));
    } catch (WebHookEventException e) {
      return ResponseEntity.badRequest().body(e.getMessage());
    }
  }

  @PostMapping("/checkout/lcn")
  public ResponseEntity<String> handleLcn(@RequestParam Map<String, String> parameters,
      HttpServletRequest request) {
    return checkoutService.processNotification(parameters, getBaseUrl(request));
  }

  /**
   * Applies to ApiErrorException and its subclasses thrown by this controller's handlers.
   */
  @ExceptionHandler(ApiErrorException.class)
  public RedirectView handleApiError(ApiErrorException e,
       RedirectAttributes  redirectAttributes) {
    // An expired session sends the user to the login page without error details, and the "true"
    // flag resolves the path against the servlet context.
    if (e instanceof SessionExpiredException) {
      return new RedirectView("/login", true);
    } else {
      RedirectView redirectView = new RedirectView("/error", true);
      // Flash attributes survive the redirect, so the error page can read the message ID and HTTP
      // code from the model once.
      redirectAttributes.addFlashAttribute(ViewModelKey.ERROR_MESSAGE.getKey(), e.getErrorMessage().getMessageID());
      redirectAttributes.addFlashAttribute(ViewModelKey.STATUS_CODE.getKey(), e.getHttpCode());
      return redirectView;
    }
  }
}
