/*
 * Adds a current-role string to a UserInfoDTO, either by copying an existing user's values or by
 * starting from an empty user.
 */
package com.valtevik.webhelp.feedback.site;

import com.valtevik.webhelp.feedback.user.UserInfoDTO;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class RoleUserInfoDTO extends UserInfoDTO {
    private String currentRole;

    /**
     * Passes all fifteen values of the given user, in the superclass constructor's order, so the
     * new object starts out matching the source. A null userInfoDTO throws NullPointerException at
     * the first getter call.
     */
    public RoleUserInfoDTO(UserInfoDTO userInfoDTO, String currentRole) {
        super(
                userInfoDTO.isAnonymous(),
                userInfoDTO.isDeletedAccount(),
                userInfoDTO.isPlatformAccount(),
                userInfoDTO.getUserId(),
                userInfoDTO.getEmail(),
                userInfoDTO.getName(),
                userInfoDTO.getAvatar(),
                userInfoDTO.isOAuthLogin(),
                userInfoDTO.getTimeUntilDeletion(),
                userInfoDTO.getOrganizationID(),
                userInfoDTO.getOrganizationRole(),
                userInfoDTO.isValidated(),
                userInfoDTO.isOrganizationDeleted(),
                userInfoDTO.isOraganizationExpired(),
                userInfoDTO.isHasSitesModerationRights()
        );
        this.currentRole = currentRole;
    }

    /**
     * Leaves every inherited user field as the superclass no-argument constructor sets it, and
     * sets only the role.
     */
    public RoleUserInfoDTO(String currentRole) {
        this.currentRole = currentRole;
    }

    public String getCurrentRole() {
        return currentRole;
    }

    public void setCurrentRole(String currentRole) {
        this.currentRole = currentRole;
    }
}
