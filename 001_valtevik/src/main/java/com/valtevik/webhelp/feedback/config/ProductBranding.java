/*
 * Resolves the product branding from properties and falls back to built-in defaults when a
 * property is missing or blank. The resolved values are exposed through the SiteInfo and AppConfig
 * getters and also as a key-to-value map. Spring injects the @Value fields first, and then the
 * @PostConstruct method copies the resolved values into the map. The getters re-read the fields on
 * every call, but the map holds only what was resolved at that moment.
 */
package com.valtevik.webhelp.feedback.config;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import jakarta.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import com.valtevik.webhelp.feedback.storage.SiteInfo;
import com.valtevik.webhelp.feedback.model.AppConfig;

/**
 * Product branding loaded from the properties.
 */
@Component
public class ProductBranding implements SiteInfo, AppConfig {
  /**
   * Key for product name attribute.
   */
  public static final String PRODUCT_NAME_KEY = "productName";
  /**
   * Key for product logo attribute.
   */
  public static final String PRODUCT_LOGO_URL_KEY = "productLogoUrl";
  /**
   * Key for header logo attribute.
   */
  public static final String HEADER_LOGO_URL_KEY = "headerLogoUrl";
  /**
   * Key for icon attribute.
   */
  public static final String PRODUCT_FAVICON_URL_KEY = "productFaviconUrl";
  /**
   * Key for branding terms and conditions url.
   */
  private static final String PRODUCT_TERMS_KEY = "productTerms";
  /**
   * Key for branding privacy policy url.
   */
  private static final String PRODUCT_PRIVACY_POLICY_KEY = "productPrivacyPolicy";
  
  /**
   * Default name.
   */
  private static final String DEFAULT_PRODUCT_NAME = "Oxygen Feedback";
  /**
   * Default logo path.
   */
  private static final String DEFAULT_LOGO_PATH = "/img/appLogo.png";
  /**
   * Default header logo path.
   */
  private static final String DEFAULT_HEADER_LOGO_PATH = "/img/headerLogo.png";
  /**
   * Default favicon url path.
   */
  private static final String DEFAULT_FAVICON_PATH = "/img/favicon.ico";
  
  /**
   * Key for organization name attribute.
   */
  public static final String ORGANIZATION_NAME_KEY = "organizationName";
  /**
   * Key for organization logo attribute.
   */
  public static final String ORGANIZATION_LOGO_URL_KEY = "organizationLogoUrl";
  
  /**
   * If the property is absent, the placeholder supplies DEFAULT_PRODUCT_NAME. If it is set but
   * blank, getId still swaps in that default.
   */
  @Value("${feedback.product.name:" + DEFAULT_PRODUCT_NAME + "}")
  private String productName;
  
  @Value("${feedback.product.logo.url:" + DEFAULT_LOGO_PATH + "}")
  private String productLogoUrl;
  
  @Value("${feedback.header.logo.url:" + DEFAULT_HEADER_LOGO_PATH + "}")
  private String headerLogoUrl;
  
  @Value("${feedback.product.favicon.url:" + DEFAULT_FAVICON_PATH + "}")
  private String productFaviconUrl;
  
  /**
   * The #{null} default leaves this field null when the property is unset, and no built-in path
   * replaces it.
   */
  @Value("${feedback.product.terms.url:#{null}}")
  private String productTerms;
  
  @Value("${feedback.product.privacy.policy.url:#{null}}")
  private String productPrivacyPolicy;

  /**
   * This map is static, so every instance of the class shares it. getBrandingMap returns this same
   * mutable map.
   */
  private static Map<String, String> brandingMap = new HashMap<>();
  
  /**
   * This runs once, after field injection, so the getters already see the injected values. The
   * terms and privacy entries may hold null values, which HashMap accepts.
   */
  @PostConstruct
  private void populateBrandingMap() {
    brandingMap.put(PRODUCT_NAME_KEY, getId());
    brandingMap.put(PRODUCT_LOGO_URL_KEY, getTitle());
    brandingMap.put(HEADER_LOGO_URL_KEY, getKey());
    brandingMap.put(PRODUCT_FAVICON_URL_KEY, getDescription());
    brandingMap.put(PRODUCT_TERMS_KEY, getType());
    brandingMap.put(PRODUCT_PRIVACY_POLICY_KEY, getSource());
  }
  
  
  @Override
  public String getId() {
    // A value of "  " trims to empty, so the filter drops it and the result is "Oxygen Feedback".
    // A null value takes the same path.
    return Optional.ofNullable(productName)
        .filter(name -> !name.trim().isEmpty())
        .orElse(DEFAULT_PRODUCT_NAME);
  }

  @Override
  public String getTitle() {
    return Optional.ofNullable(productLogoUrl)
        .filter(url -> !url.trim().isEmpty())
        .orElse(DEFAULT_LOGO_PATH);
  }

  @Override
  public String getKey() {
    return Optional.ofNullable(headerLogoUrl)
        .filter(url -> !url.trim().isEmpty())
        .orElse(DEFAULT_HEADER_LOGO_PATH);
  }

  @Override
  public String getDescription() {
    return Optional.ofNullable(productFaviconUrl)
        .filter(url -> !url.trim().isEmpty())
        .orElse(DEFAULT_FAVICON_PATH);
  }

  @Override
  public String getType() {
    // Unlike the four getters above, this one does no blank check and applies no default, so it
    // may return null.
    return productTerms;
  }

  @Override
  public String getSource() {
    return productPrivacyPolicy;
  }
  
  @Override
  public String getApplicationName() {
    // The application name and the three logo accessors below delegate to getId and getTitle, so
    // they always match the productName and productLogoUrl map entries.
    return getId();
  }

  @Override
  public String getAppLogoPath() {
    return getTitle();
  }

  @Override
  public String getLogoUrl() {
    return getTitle();
  }

  @Override
  public String getLogoPath() {
    return getTitle();
  }

  public Map<String, String> getBrandingMap() {
    return brandingMap;
  }
  
  @Override
  public String toString() {
    // Uses the resolving getters rather than the raw fields, so defaults appear in place of null
    // or blank values.
    return "ProductBrandingProperties(productName=" + this.getId() + ", productLogoUrl=" + this.getTitle()
        + ", headerLogoUrl=" + this.getKey() + ", productFaviconUrl=" + this.getDescription()
        + ", productTerms=" + this.getType() + ", productPrivacyPolicy=" + this.getSource() + ")";
  }
}
