/*
 * Converts between the Site entity and the DTOs that carry site settings and site listings.
 * Incoming request DTOs become new Site objects that hold the editable settings. Outgoing
 * conversion first copies the stored settings, then adds data that needs service lookups: the
 * signed-in user's role, ownership and pending-transfer state, optional counts, and a logo path
 * that is set only when the logo file exists. For site lists, converToSiteItemDTO loads each
 * requested extra once for the whole id list and registers the results on one SiteItemDTOBuilder,
 * which then builds an item for each site. The converter holds only injected Spring beans and no
 * other state.
 */
package com.valtevik.webhelp.feedback.site;

import com.valtevik.feedback.database.entities.Site;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.custom.SiteCommentsCount;
import com.valtevik.feedback.database.repository.CommentsRepository;
import com.valtevik.webhelp.feedback.analytics.PageViewStatisticsService;
import com.valtevik.webhelp.feedback.analytics.SiteStatisticsOptionDTO;
import com.valtevik.webhelp.feedback.assistant.AssistantThreadService;
import com.valtevik.webhelp.feedback.organization.OrganizationDTOConverter;
import com.valtevik.webhelp.feedback.user.CurrentUserProviderImpl;
import com.valtevik.webhelp.feedback.user.UserDTOConverter;
import com.valtevik.webhelp.feedback.user.UserService;
import com.valtevik.webhelp.feedback.user.upload.FileUploadService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class SiteDTOConverter {
    @Autowired
    private UserDTOConverter userConverter;
    @Autowired
    private CommentsRepository commentsRepository;
    @Autowired
    private SiteService siteService;
    /**
     * The qualifier picks the FileUploadService bean named siteLogoUploadService; getLogo asks it
     * whether a stored logo file exists.
     */
    @Autowired
    @Qualifier("siteLogoUploadService")
    private FileUploadService siteLogoUploadService;
    @Autowired
    private UserService usersService;
    @Autowired
    private TransferOwnershipService siteOwnershipService;
    @Autowired
    private OrganizationDTOConverter organizationDTOConverter;
    /**
     * Supplies the signed-in user whose site role convertToSiteDTO reports.
     */
    @Autowired
    private CurrentUserProviderImpl authService;
    @Autowired
    private PageViewStatisticsService pageViewsService;
    @Autowired
    private AssistantThreadService assistantThreadService;

    /**
     * Builds an entity from a full SiteDTO, copying the id and the editable settings. Logo,
     * disabled state, add-comment text and display link are not copied, so they keep whatever a
     * new Site holds.
     */
    public Site convertFromSiteDTO(SiteDTO dto) {
        Site site = new Site();
        site.setSiteId(dto.getId());
        site.setName(dto.getName());
        site.setDescription(dto.getDescription());
        site.setCommentsModeration(dto.getCommentsModeration());
        // allowAnonymous is taken from the DTO here, unlike convertFromBaseSiteDTO, which always
        // sets it to false.
        site.setAllowAnonymous(dto.isAllowAnonymous());

        site.setAllowBlockLevelComments(dto.getAllowBlockLevelComments());
        site.setHighlightCurrentBlockElement(dto.getHighlightCurrentBlockElement());
        site.setAllowPageRatings(dto.getAllowPageRatings());
        site.setPageRatingsQuestionText(dto.getPageRatingsQuestionText());
        site.setPageRatingsPositiveOptionText(dto.getPageRatingsPositiveOptionText());
        site.setPageRatingsNegativeOptionText(dto.getPageRatingsNegativeOptionText());
        site.setAnswersMode(dto.getAnswersMode());
        site.setAddFeedbackForNegativeRating(dto.getAddFeedbackForNegativeRating());
        site.setFeedbackComponentTitleText(dto.getFeedbackComponentTitleText());
        site.setFeedbackPrivacyNoteText(dto.getFeedbackPrivacyNoteText());
        site.setFeedbackOption1Text(dto.getFeedbackOption1Text());
        site.setFeedbackOption2Text(dto.getFeedbackOption2Text());
        site.setFeedbackOption3Text(dto.getFeedbackOption3Text());
        site.setFeedbackOption4Text(dto.getFeedbackOption4Text());
        site.setFeedbackOption5Text(dto.getFeedbackOption5Text());
        site.setFeedbackFormPlaceholderText(dto.getFeedbackFormPlaceholderText());
        site.setFeedbackSendButtonText(dto.getFeedbackSendButtonText());
        site.setFeedbackContactByEmailText(dto.getFeedbackContactByEmailText());

        return site;
    }

    /**
     * Reuses the base request conversion, so allowAnonymous ends up false, and then adds the id of
     * the site being edited.
     */
    public Site convertFromSiteDTO(EditSiteRequestDTO dto) {
        Site site = convertFromBaseSiteDTO(dto);
        site.setSiteId(dto.getId());
        return site;
    }

    /**
     * All three optional lookups are off, so only settings, role and ownership are filled.
     */
    public SiteDTO convertToSiteDTO(Site s) {
        return convertToSiteDTO(s, false, false);
    }

    public SiteDTO convertToSiteDTO(Site s, boolean withPendingComments, boolean withVersionCommentsCount) {
        return convertToSiteDTO(s, withPendingComments, withVersionCommentsCount, false);
    }

    /**
     * Starts from the stored settings and then adds the parts that need lookups. Each flag
     * switches on extra service calls for this one site; data that is left out stays unset in the
     * DTO.
     */
    public SiteDTO convertToSiteDTO(Site s, boolean withPendingComments, boolean withVersionCommentsCount, boolean withPageViewsCount) {
        SiteDTO dto = getSiteSettingsDTO(s);
        User currentUser = authService.getCurrentUser();
        // The role is the one the signed-in user holds on this site, stored as the String that
        // name() returns.
        dto.setSiteRole(siteService.getSiteRoleForUser(currentUser, s.getSiteId()).name());

        // Ownership data combines the current owner from SiteService with the transfer state from
        // TransferOwnershipService. The new owner is requested even when no transfer is pending,
        // so in that case its value depends on what that service returns.
        OwnershipInformationDTO ownershipInfo = new OwnershipInformationDTO();

        ownershipInfo.setCurrentOwner(siteService.getSiteOwner(s.getSiteId()));

        ownershipInfo.setSiteInTransferOwnership(siteOwnershipService.hasPendingTransfer(s.getSiteId()));
        ownershipInfo.setNewOwner(siteOwnershipService.getTransferNewOwner(s.getSiteId()));

        dto.setOwnershipInformation(ownershipInfo);

        if (withPendingComments) {
            dto.setPendingComments(siteService.countUserSites(s.getSiteId()));
        }
        if (withVersionCommentsCount) {
            // The version count is the size of the list SiteService returns, so every version is
            // loaded just to be counted.
            dto.setNumberOfVersions(siteService.getVersionsForSite(s.getSiteId()).size());
            dto.setNumberOfComments(siteService.getSiteOrganizationId(s.getSiteId()));
        }
        if (withPageViewsCount) {
            dto.setNumberOfPageViews(pageViewsService.countBySite(s.getSiteId()));
        }
        return dto;
    }

    /**
     * Copies stored settings field by field, with no permission check. The only extra work is
     * getLogo, which asks the upload service. Role, ownership and counts are left unset; callers
     * that need them use convertToSiteDTO.
     */
    public SiteDTO getSiteSettingsDTO(Site site) {
        SiteDTO siteDTO = new SiteDTO();
        siteDTO.setId(site.getSiteId());
        siteDTO.setName(site.getName());
        siteDTO.setDescription(site.getDescription());
        siteDTO.setCommentsModeration(site.getCommentsModeration());
        siteDTO.setAllowAnonymous(site.getAllowAnonymous());
        siteDTO.setLogo(getLogo(site));
        siteDTO.setDisabled(site.getIsDisabled());
        siteDTO.setAddCommentText(site.getAddCommentText());
        siteDTO.setDisplayLink(site.getDisplayLink());
        siteDTO.setAllowBlockLevelComments(site.getAllowBlockLevelComments());
        siteDTO.setHighlightCurrentBlockElement(site.getHighlightCurrentBlockElement());
        siteDTO.setAllowPageRatings(site.getAllowPageRatings());
        siteDTO.setPageRatingsQuestionText(site.getPageRatingsQuestionText());
        siteDTO.setPageRatingsPositiveOptionText(site.getPageRatingsPositiveOptionText());
        siteDTO.setPageRatingsNegativeOptionText(site.getPageRatingsNegativeOptionText());
        siteDTO.setAnswersMode(site.getAnswersMode());
        siteDTO.setAddFeedbackForNegativeRating(site.getAddFeedbackForNegativeRating());
        siteDTO.setFeedbackComponentTitleText(site.getFeedbackComponentTitleText());
        siteDTO.setFeedbackPrivacyNoteText(site.getFeedbackPrivacyNoteText());
        siteDTO.setFeedbackOption1Text(site.getFeedbackOption1Text());
        siteDTO.setFeedbackOption2Text(site.getFeedbackOption2Text());
        siteDTO.setFeedbackOption3Text(site.getFeedbackOption3Text());
        siteDTO.setFeedbackOption4Text(site.getFeedbackOption4Text());
        siteDTO.setFeedbackOption5Text(site.getFeedbackOption5Text());
        siteDTO.setFeedbackFormPlaceholderText(site.getFeedbackFormPlaceholderText());
        siteDTO.setFeedbackSendButtonText(site.getFeedbackSendButtonText());
        siteDTO.setFeedbackContactByEmailText(site.getFeedbackContactByEmailText());
        return siteDTO;
    }

    /**
     * Converts a batch of sites into list items. Options that need extra data fetch it with one
     * call over all site ids rather than one call per site. The results are registered on a single
     * builder, which then builds every item. The current user's organization must be non-null when
     * community users or AI thread counts are requested. siteCommentsCount is keyed by site id and
     * is read only for the comment-count options.
     */
    public List<SiteItemDTO> converToSiteItemDTO(Collection<Site> sites, final SitesRequestParams requestParams, User currentUser,
            Map<Integer, SiteCommentsCount> siteCommentsCount) {

        // The ids are collected once, so every batched query below receives the same list.
        List<Integer> siteIdList = sites.stream().map(Site::getSiteId).collect(Collectors.toList());
        SiteItemDTOBuilder dtoBuilder = new SiteItemDTOBuilder();

        if (requestParams.isSiteRole()) {
            dtoBuilder.withUserRole(siteService.getSiteRolesForUser(currentUser, siteIdList));
        }
        if (requestParams.isCommunityUsers()) {
            dtoBuilder.withCommunityUser(usersService.countSiteUsersBySite(siteIdList, currentUser.getOrganization().getId()));
        }
        if (requestParams.isCurrentOwner()) {
            dtoBuilder.withOwner(siteService.getSiteOwnersByIds(siteIdList));
        }
        if (requestParams.isOrganization()) {
            // Organization keys are turned into OrganizationDTOs. If two keys convert to equal
            // DTOs, the merge function keeps the first value instead of throwing.
            dtoBuilder.withOrganization(
                    siteService.getSitesByOrganization(siteIdList)
                            .entrySet()
                            .stream()
                            .collect(Collectors.toMap(
                                    e -> organizationDTOConverter.convertToOrganizationDTO(e.getKey()),
                                    Entry::getValue,
                                    (a, b) -> a
                            ))
            );
        }
        if (requestParams.isLogo()) {
            // Passes getLogo itself rather than a map of results, so no logo lookup happens at
            // this point.
            dtoBuilder.withLogo(this::getLogo);
        }
        if (requestParams.isPendingComments()) {
            // Each comment-count option pulls one counter out of siteCommentsCount into its own
            // map keyed by site id. The source keys are already unique, so toMap cannot hit a
            // duplicate key, but a null counter value would make toMap throw.
            dtoBuilder.withPendingCommens(siteCommentsCount.entrySet()
                    .parallelStream()
                    .collect(Collectors.toMap(Entry::getKey, e -> e.getValue().getPendingComments())));
        }
        if (requestParams.isOpenComments()) {
            dtoBuilder.withOpenCommens(siteCommentsCount.entrySet()
                    .parallelStream()
                    .collect(Collectors.toMap(Entry::getKey, e -> e.getValue().getOpenComments())));
        }
        if (requestParams.isReopenedComments()) {
            dtoBuilder.withReopenedComments(siteCommentsCount.entrySet()
                    .parallelStream()
                    .collect(Collectors.toMap(Entry::getKey, e -> e.getValue().getReopenedComments())));
        }
        if (requestParams.isResolvedComments()) {
            dtoBuilder.withResolvedCommens(siteCommentsCount.entrySet()
                    .parallelStream()
                    .collect(Collectors.toMap(Entry::getKey, e -> e.getValue().getResolvedComments())));
        }
        // These options only switch fields on; no data is loaded for them here.
        if (requestParams.isDescription()) {
            dtoBuilder.withDescription();
        }
        if (requestParams.isCommentsModerationPolicy()) {
            dtoBuilder.withCommentsModerationPolicy();
        }
        // The test is inverted: the disabled flag is added to items only when disabled sites are
        // not excluded.
        if (!requestParams.isExcludeDisabled()) {
            dtoBuilder.withDisabled();
        }
        if (requestParams.isAiThreads()) {
            dtoBuilder.withAIThreadsNumber(assistantThreadService.countThreadsBySites(siteIdList, currentUser.getOrganization().getId()));
        }
        // Items follow the iteration order of sites, and the list is sized to that count up front.
        List<SiteItemDTO> result = new ArrayList<>(sites.size());
        for (Site site : sites) {
            result.add(dtoBuilder.build(site));

        }
        return result;
    }

    /**
     * Builds a small option for statistics: id, name, logo path (or null) and the deleted flag.
     */
    public SiteStatisticsOptionDTO convertToSiteStatisticsOptionDTO(Site site) {
        SiteStatisticsOptionDTO siteOptionDTO = new SiteStatisticsOptionDTO();
        siteOptionDTO.setId(site.getSiteId());
        siteOptionDTO.setName(site.getName());
        siteOptionDTO.setLogoUrl(getLogo(site));
        siteOptionDTO.setDeleted(site.getIsDeleted());
        return siteOptionDTO;
    }

    /**
     * Builds a new entity with no id from a create or edit request. allowAnonymous is set to false
     * whatever the request holds, and the two block-level flags are read through boolean
     * is-getters.
     */
    public Site convertFromBaseSiteDTO(BaseSiteRequestDTO dto) {
        Site site = new Site();
        site.setName(dto.getName());
        site.setDescription(dto.getDescription());
        site.setCommentsModeration(dto.getCommentsModeration());
        site.setAllowAnonymous(false);
        site.setAllowBlockLevelComments(dto.isAllowBlockLevelComments());
        site.setHighlightCurrentBlockElement(dto.isHighlightCurrentBlockElement());
        site.setAllowPageRatings(dto.getAllowPageRatings());
        site.setPageRatingsQuestionText(dto.getPageRatingsQuestionText());
        site.setPageRatingsPositiveOptionText(dto.getPageRatingsPositiveOptionText());
        site.setPageRatingsNegativeOptionText(dto.getPageRatingsNegativeOptionText());
        site.setAnswersMode(dto.getAnswersMode());
        site.setAddFeedbackForNegativeRating(dto.getAddFeedbackForNegativeRating());
        site.setFeedbackComponentTitleText(dto.getFeedbackComponentTitleText());
        site.setFeedbackPrivacyNoteText(dto.getFeedbackPrivacyNoteText());
        site.setFeedbackOption1Text(dto.getFeedbackOption1Text());
        site.setFeedbackOption2Text(dto.getFeedbackOption2Text());
        site.setFeedbackOption3Text(dto.getFeedbackOption3Text());
        site.setFeedbackOption4Text(dto.getFeedbackOption4Text());
        site.setFeedbackOption5Text(dto.getFeedbackOption5Text());
        site.setFeedbackFormPlaceholderText(dto.getFeedbackFormPlaceholderText());
        site.setFeedbackSendButtonText(dto.getFeedbackSendButtonText());
        site.setFeedbackContactByEmailText(dto.getFeedbackContactByEmailText());

        return site;
    }

    /**
     * Returns a public path only when the site has a stored logo name and the upload service still
     * finds that file; otherwise it returns null. For example, a stored name abc.png that exists
     * gives /logo/abc.png.
     */
    public String getLogo(Site entity) {
        String logo = null;
        if (entity.getLogo() != null && siteLogoUploadService.exists(entity.getLogo())) {
            logo = "/logo/" + entity.getLogo();
        }
        return logo;
    }
}
