/*
 * Binds every property under the prefix "2checkout" into this bean, only when the cloud profile is
 * active. The properties are read from config/2checkout.properties in the directory named by
 * feedback.home, and Lombok generates the getters and setters the binder needs.
 */
package com.valtevik.webhelp.feedback.subscription.checkout;

import com.valtevik.feedback.database.entities.constants.SubscriptionPlan;

import com.valtevik.webhelp.feedback.subscription.checkout.params.TestMode;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.context.annotation.PropertySource;

import lombok.Data;

@Configuration
@PropertySource("file:${feedback.home}/config/2checkout.properties")
@ConfigurationProperties(prefix = "2checkout")
@Profile("cloud")
@Data
public class CheckoutProperties {

  /**
   * Keys in the file name SubscriptionPlan constants, and each key is bound to its own product
   * entry.
   */
  private Map<SubscriptionPlan, CheckoutProduct> products;

  private ConvertPlusProperties convertPlus;

  private DefaultFlowProperties defaultFlow;

  private String merchantCode;

  private String secretKey;

  private String secretWord;

  private TestMode testMode;
}
