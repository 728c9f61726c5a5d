/*
 * Binds the checkout provider's settings from a properties file in the config folder under
 * feedback.home, reading keys under the prefix declared on the class, and only when the cloud
 * profile is active; Spring fails at startup if that file cannot be found. The settings are
 * product configuration per subscription plan, a merchant code, secrets and a test mode. Spring
 * creates the bean and then fills each field through its setter, so a field whose key is absent
 * stays null. The getters return the bound objects themselves, not copies.
 */
package com.valtevik.webhelp.feedback.subscription.checkout;

import com.valtevik.feedback.database.entities.constants.SubscriptionPlan;

import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.context.annotation.PropertySource;

import com.valtevik.webhelp.feedback.subscription.checkout.params.TestMode;

/**
 * Properties used to communicate with checkout service.
 */
@Configuration
@PropertySource({"file:${feedback.home}/config/2checkout.properties"})
@ConfigurationProperties(prefix = "2checkout")
@Profile("cloud")
@ToString
@EqualsAndHashCode
public class CheckoutProperties {
  /**
   * Product configuration for each subscription plan.
   */
  private Map<SubscriptionPlan, ProductConfig> products;
  private ConvertPlus convertPlus;
  private DefaultFlow defaultFlow;
  private String merchantCode;
  private String secretKey;
  private String secretWord;
  private TestMode testMode;

  // The map is keyed by SubscriptionPlan, so each plan has at most one ProductConfig, and get
  // returns null for a plan with no entry.
  public Map<SubscriptionPlan, ProductConfig> getProducts() {
    return products;
  }

  public ConvertPlus getConvertPlus() {
    return convertPlus;
  }

  public DefaultFlow getDefaultFlow() {
    return defaultFlow;
  }

  public String getMerchantCode() {
    return merchantCode;
  }

  public String getSecretKey() {
    return secretKey;
  }

  public String getSecretWord() {
    return secretWord;
  }

  public TestMode getTestMode() {
    return testMode;
  }

  public void setProducts(Map<SubscriptionPlan, ProductConfig> products) {
    this.products = products;
  }

  public void setConvertPlus(ConvertPlus convertPlus) {
    this.convertPlus = convertPlus;
  }

  public void setDefaultFlow(DefaultFlow defaultFlow) {
    this.defaultFlow = defaultFlow;
  }

  public void setMerchantCode(String merchantCode) {
    this.merchantCode = merchantCode;
  }

  public void setSecretKey(String secretKey) {
    this.secretKey = secretKey;
  }

  public void setSecretWord(String secretWord) {
    this.secretWord = secretWord;
  }

  public void setTestMode(TestMode testMode) {
    this.testMode = testMode;
  }
}
