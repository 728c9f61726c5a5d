/*
 * A JPA entity for the users table, keyed by a database-generated userId, that links a name and
 * email to sign-in credentials (platform, LDAP and a set of OAuth entries), a UserDetails record
 * and an organization with a role in it. The credential and details associations are mapped by the
 * user field on the other entity, so setting them here alone does not write any foreign key; that
 * entity's user has to be set too. Removing a User cascades removal to those linked records, while
 * the organization is a plain many-to-one with no cascade.
 */
package com.valtevik.feedback.database.entities;

import com.valtevik.feedback.database.entities.constants.OrganizationRoles;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;

import java.util.Set;

/**
 * The users class representation.
 * 
 */
@Entity(name="users")
public class User {
  
   /**
    * The column is named userId; UserDetails joins on this exact column name.
    */
   @Id
   @Column(name = "userId")
   @GeneratedValue(strategy = GenerationType.IDENTITY)
   private Integer id;
   private String name;
   private String email;
   
   /**
    * A user has a platform credential.
    */
   @OneToOne(cascade = { CascadeType.MERGE, CascadeType.REMOVE },
       mappedBy = "user")
	private PlatformCredentials platformCredentials;

   /**
    * A user has LDAP credentials.
    */
   @OneToOne(cascade = { CascadeType.MERGE, CascadeType.REMOVE },
       mappedBy = "user")
    private LdapCredentials ldapCredentials;


	/**
	 * A user can have multiple OAuth credentials registered.
	 * mappedBy = "user" indicates that OAuthCredentials handles the relationship.
	 */
	@OneToMany(cascade = CascadeType.REMOVE, fetch = FetchType.EAGER, mappedBy = "user")
	private Set<OAuthCredentials> oauthCredentials;
	
	/**
	 * User details and preferences.
	 * mappedBy = "user" indicates that UserDetails owns the relationship.
	 */
	@OneToOne(cascade = CascadeType.REMOVE, mappedBy = "user")
	private UserDetails userDetails;
	
	/**
	 * FK to organization table, represents the organization to which the user belongs.
	 */
	@ManyToOne
    @JoinColumn(name = "organizationId", referencedColumnName = "id")
	private Organization organization;

	/**
	 * Role in an organization.
	 */
	@Enumerated(EnumType.STRING)
	private OrganizationRoles organizationRole;

	
  /**
   * Leaves id and every association null, including oauthCredentials, which is null rather than an
   * empty set.
   */
  public User(String name, String email) {
	this.name = name;
	this.email = email;
  }
	
  /**
   * Chains to the name/email constructor, then stores the credentials; nothing is called on
   * platformCredentials, so its own user side is not set here.
   */
  public User(String name, String email, PlatformCredentials platformCredentials) {
    this(name, email);
	this.platformCredentials = platformCredentials;
  }
  
  /**
   * Runs name/email, then credentials, then id.
   */
  public User(Integer id, String name, String email, PlatformCredentials credentials) {
	this(name, email, credentials);
	this.id = id;
  }
  
  /**
   * ldapCredentials, oauthCredentials and organizationRole stay null with this constructor.
   */
  public User(
      Integer id, String name, String email, PlatformCredentials platformCredential, 
      UserDetails userDetails, Organization organization) {
    this.id = id;
    this.name = name;
    this.email = email;
    this.platformCredentials = platformCredential;
    this.userDetails = userDetails;
    this.organization = organization;
   }
  	
  public void setId(Integer id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setEmail(String email) {
    this.email = email;
  }
  
  /**
   * This association cascades only MERGE and REMOVE, not PERSIST, so a new PlatformCredentials
   * assigned here is not inserted by persisting the User; it has to be saved on its own or reach
   * the store through a merge.
   */
  public void setPlatformCredentials(PlatformCredentials platformCredentials) {
    this.platformCredentials = platformCredentials;
  }

  public void setLdapCredentials(LdapCredentials ldapCredentials) {
    this.ldapCredentials = ldapCredentials;
  }

  /**
   * Cascade is REMOVE only, and the set is fetched eagerly, so loading a User also loads all of
   * its OAuth credentials.
   */
  public void setOauthCredentials(Set<OAuthCredentials> oauthCredentials) {
    this.oauthCredentials = oauthCredentials;
  }

  public void setUserDetails(UserDetails userDetails) {
    this.userDetails = userDetails;
  }

  /**
   * The users table holds organizationId, so this assignment is what writes the link; the
   * Organization itself is never cascaded.
   */
  public void setOrganization(Organization organization) {
    this.organization = organization;
  }

  /**
   * Stored by enum constant name, so renaming an OrganizationRoles constant breaks matching for
   * existing rows.
   */
  public void setOrganizationRole(OrganizationRoles organizationRole) {
    this.organizationRole = organizationRole;
  }

  public Integer getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getEmail() {
    return email;
  }

  public PlatformCredentials getPlatformCredentials() {
    return platformCredentials;
  }

  public LdapCredentials getLdapCredentials() {
    return ldapCredentials;
  }

  /**
   * Returns the field itself, not a copy, so changes to the set act on this entity's collection.
   */
  public Set<OAuthCredentials> getOauthCredentials() {
    return oauthCredentials;
  }

  public UserDetails getUserDetails() {
    return userDetails;
  }

  public Organization getOrganization() {
    return organization;
  }

  public OrganizationRoles getOrganizationRole() {
    return organizationRole;
  }

  /**
   * Required by JPA to create instances when loading rows.
   */
  public User() {
  }

  public User(
      Integer id, String name, String email,
      PlatformCredentials platformCredentials, LdapCredentials ldapCredentials,
      Set<OAuthCredentials> oauthCredentials, UserDetails userDetails, Organization organization,
      OrganizationRoles organizationRole) {
    this.id = id;
    this.name = name;
    this.email = email;
    this.platformCredentials = platformCredentials;
    this.ldapCredentials = ldapCredentials;
    this.oauthCredentials = oauthCredentials;
    this.userDetails = userDetails;
    this.organization = organization;
    this.organizationRole = organizationRole;
  }

  /**
   * Printing a User also prints each linked object through its own toString; UserDetails.toString
   * prints only the user's id, so that pair does not loop back.
   */
  @Override
  public String toString() {
    return "User(id=" + this.getId() + ", name=" + this.getName() + ", email=" + this.getEmail()
        + ", platformCredentials=" + this.getPlatformCredentials() + ", ldapCredentials=" + this.getLdapCredentials()
        + ", oauthCredentials=" + this.getOauthCredentials() + ", userDetails=" + this.getUserDetails()
        + ", organization=" + this.getOrganization() + ", organizationRole=" + this.getOrganizationRole() + ")";
  }
}
