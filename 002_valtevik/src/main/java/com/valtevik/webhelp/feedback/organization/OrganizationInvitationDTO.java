/*
 * Holds a request to invite several emails to one organization with a single role. Bean Validation
 * checks the organization id, the role and the email list. The getter returns the emails
 * lower-cased.
 */
package com.valtevik.webhelp.feedback.organization;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class OrganizationInvitationDTO {
    @NotNull
    private String organizationId;
    @NotEmpty
    @Pattern(regexp = "ROLE_ORGANIZATION_MODERATOR|ROLE_ORGANIZATION_ADMIN|ROLE_ORGANIZATION_BILLING_MANAGER")
    private String role;
    @NotEmpty
    private List<@NotNull String> emails;

    /**
     * Builds a new lower-cased list on each call, so changes to the returned list don't reach the
     * stored emails.
     */
    public List<String> getEmails(){
        if (emails == null) {
            return null;
        }
        return emails.stream().map(email -> email.toLowerCase(Locale.ENGLISH)).collect(Collectors.toList());
    }
}
