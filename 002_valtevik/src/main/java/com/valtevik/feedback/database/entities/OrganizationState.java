package com.valtevik.feedback.database.entities;

/**
 * The states of an organization, stored in the state column of the organizations table.
 */
public enum OrganizationState {
  ACTIVE("active"),
  EXPIRED("expired"),
  DELETED("deleted");

  private final String state;

  OrganizationState(String state) {
    this.state = state;
  }

  public String getState() {
    return state;
  }
}
