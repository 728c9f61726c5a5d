package com.valtevik.webhelp.feedback.branding;

import jakarta.annotation.PostConstruct;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import com.valtevik.webhelp.feedback.model.AppConfig;

@Component
public class ProductBrandingProperties implements AppConfig {

  public static final String productNameKey = "productName";
  public static final String productLogoUrlKey = "productLogoUrl";
  public static final String headerLogoUrlKey = "headerLogoUrl";
  public static final String productFaviconUrlKey = "productFaviconUrl";
  
  private static final String productTermsKey = "productTerms";
  private static final String productPrivacyPolicyKey = "productPrivacyPolicy";

  private static final String defaultProductName = "Oxygen Feedback";
  private static final String defaultProductLogoPath = "/img/appLogo.png";
  private static final String defaultHeaderLogoPath = "/img/headerLogo.png";
  private static final String defaultFaviconPath = "/img/favicon.ico";


  /**
   * The configured product name.
   */
  @SuppressWarnings("squid:S1444")
  @Value("${feedback.product.name:Oxygen Feedback}")
  private String productName;

  /**
   * The configured product logo URL.
   */
  @Value("${feedback.product.logo.url:/img/appLogo.png}")
  private String productLogoUrl;

  /**
   * The configured header logo URL.
   */
  @Value("${feedback.header.logo.url:/img/headerLogo.png}")
  private String headerLogoUrl;

  /**
   * Used to customize the favicon (website icon)
   */
  @Value("${feedback.product.favicon.url:/img/favicon.ico}")
  private String productFaviconUrl;

  /**
   * An url to product terms
   */
  @Value("${feedback.product.terms.url:#{null}}")
  private String productTerms;

  /**
   * An url to product privacy policy
   */
  @Value("${feedback.product.privacy.policy.url:#{null}}")
  private String productPrivacyPolicy;

  /**
   * Organization name
   */
  public static final String organizationNameKey = "organizationName";
  
  /**
	 * Organization logo url
	 */
  public static final String organizationLogoUrlKey = "organizationLogoUrl";

  /**
   * The properties used for app branding
   */
  private static Map<String, String> brandingMap = new HashMap<>();


  /**
   * Initializes a map with the configured branding properties.
   */
  @PostConstruct
  private void initBrandingMap() {
    brandingMap.put(productNameKey, getProductName());
    brandingMap.put(productLogoUrlKey, getProductLogoUrl());
    brandingMap.put(headerLogoUrlKey, getHeaderLogoUrl());
    brandingMap.put(productFaviconUrlKey, getProductFaviconUrl());
    brandingMap.put(productTermsKey, getProductTerms());
    brandingMap.put(productPrivacyPolicyKey, getProductPrivacyPolicy());
  }

  /**
   * @return A product name to use within the application
   */
  @Override
  public String getProductName() {
    return Optional.ofNullable(productName)
        .filter(name -> !name.trim().isEmpty())
        .orElse(defaultProductName);
  }

  /**
   * @return The logo url for the product logo
   */
  @Override
  public String getProductLogoUrl() {
    return Optional.ofNullable(productLogoUrl)
        .filter(url -> !url.trim().isEmpty())
        .orElse(defaultProductLogoPath);
  }

  /**
   * @return The logo url for the header logo
   */
  @Override
  public String getHeaderLogoUrl() {
    return Optional.ofNullable(headerLogoUrl)
        .filter(url -> !url.trim().isEmpty())
        .orElse(defaultHeaderLogoPath);
  }

  /**
   * @return The URL of the site favicon
   */
  @Override
  public String getProductFaviconUrl() {
    return Optional.ofNullable(productFaviconUrl)
        .filter(url -> !url.trim().isEmpty())
        .orElse(defaultFaviconPath);
  }

  /**
   * @return An url to product terms
   */
  @Override
  public String getProductTerms() {
    return productTerms;
  }

  /**
   * @return An url to product privacy policy
   */
  @Override
  public String getProductPrivacyPolicy() {
    return productPrivacyPolicy;
  }

  /**
   * @return A map of branding properties.
   */
  public Map<String, String> getBrandingMap() {
    return brandingMap;
  }
  
  @Override
  public String toString() {
    return "ProductBrandingProperties(" +
        "productName=" + getProductName() +
        ", productLogoUrl=" + getProductLogoUrl() +
        ", headerLogoUrl=" + getHeaderLogoUrl() +
        ", productFaviconUrl=" + getProductFaviconUrl() +
        ", productTerms=" + getProductTerms() +
        ", productPrivacyPolicy=" + getProductPrivacyPolicy() +
        ")";
  }

}
