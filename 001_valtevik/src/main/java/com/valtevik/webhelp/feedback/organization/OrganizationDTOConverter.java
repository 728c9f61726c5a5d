/*
 * Converts organizations and invitations between database entities and the DTOs used by the API.
 * Entity-to-DTO conversion copies fields one for one, except the logo: the stored file name
 * becomes a public path only when the logo upload service reports that the file exists.
 * DTO-to-entity conversion merges a partial DTO over an optional existing organization, one field
 * at a time. Invitation conversion looks up each inviter through the user service and asks
 * DateUtils whether the invitation has expired. convertRole maps role constants to display labels.
 */
package com.valtevik.webhelp.feedback.organization;

import com.valtevik.feedback.database.entities.InvitedUser;
import com.valtevik.feedback.database.entities.Organization;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.webhelp.feedback.api.error.ApiErrorMessage;
import com.valtevik.webhelp.feedback.api.error.EntityNotFoundException;
import com.valtevik.webhelp.feedback.util.DateUtils;
import com.valtevik.webhelp.feedback.user.UserService;
import com.valtevik.webhelp.feedback.user.upload.FileUploadService;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class OrganizationDTOConverter {
    /**
     * Used only to look up the inviting user's name when an invitation is converted.
     */
    @Autowired
    private UserService usersService;

    @Autowired
    private DateUtils dateUtils;

    /**
     * The qualifier picks the upload service that stores organization logos, so the existence
     * check in getLogo looks in the logo store.
     */
    @Autowired
    @Qualifier("organizationLogoUploadService")
    private FileUploadService organizationLogoUploadService;

    /**
     * Converts an Organization to an OrganizationDTO
     *
     * @param organization - The organization.
     * @return The OrganizationDTO.
     */
    public OrganizationDTO convertToOrganizationDTO(Organization organization) {
        OrganizationDTO organizationDTO = new OrganizationDTO();

        organizationDTO.setId(organization.getId());
        organizationDTO.setContactEmail(organization.getContactEmail());
        organizationDTO.setHomeUrl(organization.getHomeUrl());
        organizationDTO.setName(organization.getName());
        organizationDTO.setOrganizationId(organization.getOrganizationId());
        organizationDTO.setPrivacyPolicyURL(organization.getPrivacyPolicyURL());
        organizationDTO.setTermsAndConditionsURL(organization.getTermsAndConditionsURL());
        // Stores the public path from getLogo, or null when there is no logo file, rather than the
        // raw stored name.
        organizationDTO.setLogo(getLogo(organization));
        organizationDTO.setState(organization.getState());
        organizationDTO.setDeletionDate(organization.getDeletionDate());

        return organizationDTO;
    }

    /**
     * Converts an OrganizationDTO to an Organization.
     *
     * @param organizationDTO - The organization DTO.
     * @return The organization.
     */
    public Organization convertToOrganization(OrganizationDTO organizationDTO, Organization existingOrganization) {
        // Builds a new entity instead of changing existingOrganization, so a field with neither a
        // DTO value nor an existing value keeps the entity's default.
        Organization organization = new Organization();
        // The id is copied as it is, even when null, and never falls back to existingOrganization.
        organization.setId(organizationDTO.getId());

        String organizationId = organizationDTO.getOrganizationId();
        // Only null falls back to the existing value, so an empty string in the DTO still replaces
        // it. For example, a null DTO name with an existing name "X" gives "X", but "" gives "".
        if (organizationId != null) {
            organization.setOrganizationId(organizationId);
        } else if (existingOrganization != null) {
            organization.setOrganizationId(existingOrganization.getOrganizationId());
        }

        String name = organizationDTO.getName();
        if (name != null) {
            organization.setName(name);
        } else if (existingOrganization != null) {
            organization.setName(existingOrganization.getName());
        }

        String homeUrl = organizationDTO.getHomeUrl();
        if (homeUrl != null) {
            organization.setHomeUrl(homeUrl);
        } else if (existingOrganization != null) {
            organization.setHomeUrl(existingOrganization.getHomeUrl());
        }

        String contactEmail = organizationDTO.getContactEmail();
        if (contactEmail != null) {
            organization.setContactEmail(contactEmail);
        } else if (existingOrganization != null) {
            organization.setContactEmail(existingOrganization.getContactEmail());
        }

        String termsAndConditionsURL = organizationDTO.getTermsAndConditionsURL();
        if (termsAndConditionsURL != null) {
            organization.setTermsAndConditionsURL(termsAndConditionsURL);
        } else if (existingOrganization != null) {
            organization.setTermsAndConditionsURL(existingOrganization.getTermsAndConditionsURL());
        }

        String privacyPolicyURL = organizationDTO.getPrivacyPolicyURL();
        if (privacyPolicyURL != null) {
            organization.setPrivacyPolicyURL(privacyPolicyURL);
        } else if (existingOrganization != null) {
            organization.setPrivacyPolicyURL(existingOrganization.getPrivacyPolicyURL());
        }

        String logo = organizationDTO.getLogo();
        if (logo != null) {
            organization.setLogo(logo);
        } else if (existingOrganization != null) {
            organization.setLogo(existingOrganization.getLogo());
        }

        String state = organizationDTO.getState();
        if (state != null) {
            organization.setState(state);
        } else if (existingOrganization != null) {
            organization.setState(existingOrganization.getState());
        }

        return organization;
    }

    /**
     * Converts a list of invited users to a list of the invited user DTO objects.
     *
     * @param invitedUsersList The invited users.
     * @return The converted.
     */
    public List<InvitedUserDTO> convertInvitedUsersToDTO(List<InvitedUser> invitedUsersList) {
        // Returns one DTO per invitation, in the input order. If any inviter is missing, the
        // exception from convertInvitedUserToDTO stops the whole conversion.
        return invitedUsersList
                .stream()
                .map(invitedUser -> convertInvitedUserToDTO(invitedUser))
                .collect(Collectors.toList());
    }

    /**
     * Converts an invited user to a DTO object.
     *
     * @param invitedUser The invited user.
     * @return The converted.
     */
    public InvitedUserDTO convertInvitedUserToDTO(InvitedUser invitedUser) {
        // Passes the getTime() value of the invitation date to DateUtils, which decides whether
        // the invitation has expired.
        boolean isExpired = dateUtils.isExpiredWithinWeek(invitedUser.getDate().getTime());

        // Throws EntityNotFoundException with USER_NOT_FOUND when the user who sent the invitation
        // no longer exists.
        User user = usersService
                .findUserById(invitedUser.getInvitedByUserId())
                .orElseThrow(() -> new EntityNotFoundException(ApiErrorMessage.USER_NOT_FOUND));

        // The organization id and the invitee's email come from the invitation's composite id. The
        // role is sent as its enum name, not as a label from convertRole.
        InvitedUserDTO invitedUserDTO = new InvitedUserDTO(invitedUser.getId().getOrganizationId(),
                invitedUser.getId().getUserEmail(), user.getName(), invitedUser.getRole().toString(), isExpired);
        return invitedUserDTO;
    }

    /**
     * Converts a OrganizationRoles to a String
     * @param organizationRole The role.
     * @return The display name of the role, or null.
     */
    public String convertRole(OrganizationRoles organizationRole) {
        // Switching on a null enum throws NullPointerException, so callers must pass a role. Any
        // constant not listed here falls to the default and returns null.
        switch (organizationRole) {
            case ROLE_ORGANIZATION_BANNED:
                return "Banned user";
            case ROLE_ORGANIZATION_BILLING_MANAGER:
                return "Billing manager";
            case ROLE_ORGANIZATION_MEMBER:
                return "Member";
            case ROLE_ORGANIZATION_MODERATOR:
                return "Moderator";
            case ROLE_ORGANIZATION_OWNER:
                return "Owner";
            case ROLE_ORGANIZATION_ADMIN:
                return "Admin";
            case ROLE_ORGANIZATION_TRUSTED:
                return "Trusted user";
            default:
                return null;
        }
    }

    /**
     * Get the logo.
     *
     * @param organization The organization object containing the logo.
     * @return The logo URL path.
     */
    public String getLogo(Organization organization) {
        String logo = null;

        // The null check runs first, so the upload service is never asked about a missing name.
        if (organization.getLogo() != null && organizationLogoUploadService.exists(organization.getLogo())) {
            // For example, a stored name "a.png" becomes "/organization-logo/a.png".
            logo = "/organization-logo/" + organization.getLogo();
        }

        return logo;
    }
}
