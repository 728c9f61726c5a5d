/*
 * Carries one row of a site listing to JSON. Every field has a wrapper type and starts as null.
 * The class-level NON_NULL rule makes Jackson leave out null fields, so a response holds only the
 * values the converter chose to fill.
 */
package com.valtevik.webhelp.feedback.site;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.valtevik.webhelp.feedback.organization.OrganizationDTO;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;

/**
 * NON_NULL drops a property from the JSON output only when its value is null. A count of zero or a
 * false flag is still written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SiteItemDTO {
   private Integer id;
   private String name;
   private UserInfoDTO currentOwner;
   private OrganizationDTO organization;
   private String logo;
   private String description;
   private String commentsModerationPolicy;
   private String siteRole;
   /**
    * Integer rather than int, so a member count that was not requested stays null and is omitted
    * instead of showing as 0.
    */
   private Integer communityMembers;
   /**
    * The four comment counters are Long and stay null when not requested, so a missing count stays
    * distinct from a count of zero in the JSON.
    */
   private Long pendingComments;
   private Long openComments;
   private Long reopenedComments;
   private Long resolvedComments;
   private Boolean isDisabled;
   private Integer aiThreadsCount;

   public Integer getId() {
      return this.id;
   }

   public String getName() {
      return this.name;
   }

   public UserInfoDTO getCurrentOwner() {
      return this.currentOwner;
   }

   public OrganizationDTO getOrganization() {
      return this.organization;
   }

   public String getLogo() {
      return this.logo;
   }

   public String getDescription() {
      return this.description;
   }

   public String getCommentsModerationPolicy() {
      return this.commentsModerationPolicy;
   }

   public String getSiteRole() {
      return this.siteRole;
   }

   public Integer getCommunityMembers() {
      return this.communityMembers;
   }

   public Long getPendingComments() {
      return this.pendingComments;
   }

   public Long getOpenComments() {
      return this.openComments;
   }

   public Long getReopenedComments() {
      return this.reopenedComments;
   }

   public Long getResolvedComments() {
      return this.resolvedComments;
   }

   /**
    * Because the getter is named getIsDisabled, Jackson names the JSON property isDisabled, not
    * disabled.
    */
   public Boolean getIsDisabled() {
      return this.isDisabled;
   }

   /**
    * Null unless AI thread counts were requested, in which case the field is omitted from the
    * JSON.
    */
   public Integer getAiThreadsCount() {
      return this.aiThreadsCount;
   }

   public void setId(Integer id) {
      this.id = id;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setCurrentOwner(UserInfoDTO currentOwner) {
      this.currentOwner = currentOwner;
   }

   public void setOrganization(OrganizationDTO organization) {
      this.organization = organization;
   }

   public void setLogo(String logo) {
      this.logo = logo;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public void setCommentsModerationPolicy(String commentsModerationPolicy) {
      this.commentsModerationPolicy = commentsModerationPolicy;
   }

   public void setSiteRole(String siteRole) {
      this.siteRole = siteRole;
   }

   public void setCommunityMembers(Integer communityMembers) {
      this.communityMembers = communityMembers;
   }

   public void setPendingComments(Long pendingComments) {
      this.pendingComments = pendingComments;
   }

   public void setOpenComments(Long openComments) {
      this.openComments = openComments;
   }

   public void setReopenedComments(Long reopenedComments) {
      this.reopenedComments = reopenedComments;
   }

   public void setResolvedComments(Long resolvedComments) {
      this.resolvedComments = resolvedComments;
   }

   public void setIsDisabled(Boolean isDisabled) {
      this.isDisabled = isDisabled;
   }

   public void setAiThreadsCount(Integer aiThreadsCount) {
      this.aiThreadsCount = aiThreadsCount;
   }

   /**
    * Gives Jackson and other callers an empty item to fill through setters; every field starts as
    * null.
    */
   public SiteItemDTO() {
   }

   /**
    * Arguments follow field order. Four Strings in a row (logo, description, moderation policy,
    * site role) and four Longs in a row (the comment counters) share types, so swapping two of
    * them still compiles and only shows up as wrong values.
    */
   public SiteItemDTO(Integer id, String name, UserInfoDTO currentOwner, OrganizationDTO organization, String logo, String description, String commentsModerationPolicy, String siteRole, Integer communityMembers, Long pendingComments, Long openComments, Long reopenedComments, Long resolvedComments, Boolean isDisabled, Integer aiThreadsCount) {
      this.id = id;
      this.name = name;
      this.currentOwner = currentOwner;
      this.organization = organization;
      this.logo = logo;
      this.description = description;
      this.commentsModerationPolicy = commentsModerationPolicy;
      this.siteRole = siteRole;
      this.communityMembers = communityMembers;
      this.pendingComments = pendingComments;
      this.openComments = openComments;
      this.reopenedComments = reopenedComments;
      this.resolvedComments = resolvedComments;
      this.isDisabled = isDisabled;
      this.aiThreadsCount = aiThreadsCount;
   }
}
