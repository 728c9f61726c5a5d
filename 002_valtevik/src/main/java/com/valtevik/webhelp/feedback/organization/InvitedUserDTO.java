/*
 * Holds one invitation to an organization: the invitee's email, the inviter's name, the role and
 * whether it has expired.
 */
package com.valtevik.webhelp.feedback.organization;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class InvitedUserDTO {
    private String organizationId;
    private String email;
    private String invitedByName;
    private String role;
    private Boolean isExpired;

    /**
     * Lower-cases with the default locale; null stays null.
     */
    public String getEmail(){
        return email != null? email.toLowerCase(): null;
    }
}
