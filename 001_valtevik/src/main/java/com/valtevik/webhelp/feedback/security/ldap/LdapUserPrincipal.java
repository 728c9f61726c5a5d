package com.valtevik.webhelp.feedback.security.ldap;

import java.util.Optional;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;

import lombok.Getter;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ldap.core.DirContextOperations;

/**
 * Information extracted from the LDAP account.
 *
 */
@ToString
public class LdapUserPrincipal {
  /**
   * Logger for logging. 
   */
  private static final Logger log = LoggerFactory.getLogger(LdapUserPrincipal.class);
  
  /**
   * Possible LDAP user attributes.
   */
  private enum LdapUserAttribute {
    /**
     * Default attribute names, used when the name or email attribute is not configured.
     */
    UID("uid"), 
    CN("cn"),
    MAIL("mail");
    
     private String attributeName;
     
     LdapUserAttribute(String attributeName) {
       this.attributeName = attributeName;
    }
     
    public String getAttributeName() {
       return attributeName;
     }

    @Override
    public String toString() {
      return "LdapUserPrincipal.LdapUserAttribute." + name() + "(name=" + getAttributeName() + ")";
    }
  }

  /**
   * Property value for the username attribute in the LDAP server.
   */
  @Getter
  private String username;

  /**
   * The {@link DirContextOperations} object originally from which this {@link LdapUserPrincipal} was created.
   */
  private DirContextOperations userContext;
  
  private LdapProperties ldapProperties;

  /**
   * @return User's full name.
   */
  public String getName() {
    // Falls back to "cn" only when nameAttribute is null. An empty configured name is used as
    // given.
    return getAttributeValue(Optional
        .ofNullable(ldapProperties.getNameAttribute())
        .orElse(LdapUserAttribute.CN.getAttributeName()));
  }

  /**
   * @return The user's email address.
   */
  public String getEmail() {
    // Falls back to "mail" only when emailAttribute is null.
    return getAttributeValue(Optional
        .ofNullable(ldapProperties.getEmailAttribute())
        .orElse(LdapUserAttribute.MAIL.getAttributeName()));
  }
  
  /**
   * @param name The name of the user attribute.
   * @return The value associated with this attribute or {@code null} if the attribute is missing.
   */
  private String getAttributeValue(String name) {
    // Missing attributes and attributes with no values both give null, and size() > 0 is checked
    // before get() is called. Only the first value of a multi-valued attribute is read.
    return Optional.ofNullable(userContext.getAttributes().get(name))
        .filter(attribute -> attribute.size() > 0)
        .map(LdapUserPrincipal::readAttributeValue)
        .map(String::valueOf)
        .orElse(null);
  }

  /**
   * Extracts the value for an {@link Attribute}, swallowing the {@link NamingException} if it exists.
   * @param attribute The attribute to retrieve.
   * @return The value of the attribute, or {@code null} if retrieval fails (a debug message is logged).
   */
  private static Object readAttributeValue(Attribute attribute) {
    try {
      return attribute.get();
    } catch (NamingException exception) {
      if (log.isDebugEnabled()) {
        log.debug("Cannot extract value for attribute {}", attribute);
      }
      // A null here empties the Optional, so String.valueOf never turns it into the text "null".
      return null;
    }
  }

  /**
   * Create the {@link LdapUserPrincipal} using the necessary LDAP info.
   */
  public LdapUserPrincipal(String username, DirContextOperations userContext, LdapProperties ldapProperties) {
    this.username = username;
    this.userContext = userContext;
    this.ldapProperties = ldapProperties;
  }
}
