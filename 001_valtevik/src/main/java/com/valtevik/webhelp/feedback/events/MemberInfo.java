/*
 * Holds one member's user id, name, email and role. All four are set only in the constructor and
 * read through getters, with no setters or checks, so any of them may be null.
 */
package com.valtevik.webhelp.feedback.events;

public class MemberInfo {
  private Integer userId;
  private String name;
  private String email;
  private String role;

  public MemberInfo(Integer userId, String name, String email, String role) {
    super();
    this.userId = userId;
    this.name = name;
    this.email = email;
    this.role = role;
  }

  public Integer getUserId() {
    return userId;
  }


  public String getName() {
    return name;
  }


  public String getEmail() {
    return email;
  }


  public String getRole() {
    return role;
  }

}
