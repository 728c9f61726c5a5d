/*
 * A JPA entity for user_details holding a user's company, creation time, avatar name,
 * application-level role string and deletion time. It owns the one-to-one with User through the
 * userId join column, so setUser is what writes that foreign key. The user link is marked for
 * Jackson to ignore on the field and setter, so JSON leaves out the User. The id is generated by
 * the database.
 */
package com.valtevik.feedback.database.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;

import java.sql.Timestamp;

/**
 * User details and preferences
 * 
 */
@Entity(name="user_details")
public class UserDetails {
  
	@Id
	@Column(name = "userDetailsId")
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	
	/**
	 * Owning side of the link: the userId column lives in this table and refers to the userId
	 * column of users.
	 */
	@OneToOne
	@JoinColumn(name = "userId", referencedColumnName = "userId")
	@JsonIgnore
	private User user;
	
	/**
	 * Prints only the user's id, with a null check, so a detail record with no user still prints
	 * and User.toString is not called back.
	 */
	@Override
	public String toString() {
	  return "User details: " + id + " userID " + (user != null ? user.getId() : null) + " company " + company + " date " + date + " app role " + applicationRole;
	}

	private String company;
	
	/**
	 * The field is named date but maps to the creationDate column; queries by attribute use date.
	 */
	@Column(name = "creationDate")
	private Timestamp date;
	
	private String avatarName;
	
	/**
	 * User role at the application level.
	 */
	@Column(name="role")
	private String applicationRole;

	/**
	 * The time when the user was marked as deleted.
	 */
	private Timestamp deletionDate;

	public Integer getId() {
    return id;
  }

  public User getUser() {
    return user;
  }

  public String getCompany() {
    return company;
  }

  public Timestamp getDate() {
    return date;
  }

  public String getAvatarName() {
    return avatarName;
  }

  public String getApplicationRole() {
    return applicationRole;
  }

  public Timestamp getDeletionDate() {
    return deletionDate;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  /**
   * Ignored on the setter too, so incoming JSON cannot set the user.
   */
  @JsonIgnore
  public void setUser(User user) {
    this.user = user;
  }

  public void setCompany(String company) {
    this.company = company;
  }

  public void setDate(Timestamp date) {
    this.date = date;
  }

  public void setAvatarName(String avatarName) {
    this.avatarName = avatarName;
  }

  public void setApplicationRole(String applicationRole) {
    this.applicationRole = applicationRole;
  }

  public void setDeletionDate(Timestamp deletionDate) {
    this.deletionDate = deletionDate;
  }

  /**
   * Sets every field, id included; pass null as id for a new row.
   */
  public UserDetails(Integer id, User user, String company, Timestamp date, String avatarName, String applicationRole,
      Timestamp deletionDate) {
    this.id = id;
    this.user = user;
    this.company = company;
    this.date = date;
    this.avatarName = avatarName;
    this.applicationRole = applicationRole;
    this.deletionDate = deletionDate;
  }

  /**
   * Required by JPA to create instances when loading rows.
   */
  public UserDetails() {
  }
}
