/*
 * Works out which users should get an email for a feedback event and turns them into Recipient
 * objects of id plus address or name. Each public lookup first picks candidates: site organization
 * admins, site moderators, commenters on a page, or a single user found by id or email. It then
 * filters them through a preference check. Every check reads the user's per-site notification
 * record first and falls back to the user's account-wide record only when no per-site record
 * exists. Candidates with no record anywhere are excluded. The service holds no state of its own
 * beyond the injected repositories, so its methods can be called in any order.
 */
package com.valtevik.webhelp.feedback.user;

import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.EmailNotifications;
import com.valtevik.feedback.database.entities.SitePage;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.UserSiteEmailNotifications;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.feedback.database.entities.constants.OrganizationRoles;
import com.valtevik.feedback.database.repository.CommentsRepository;
import com.valtevik.feedback.database.repository.EmailNotificationsRepository;
import com.valtevik.feedback.database.repository.SitePagesRepository;
import com.valtevik.feedback.database.repository.SiteUserRoleRepository;
import com.valtevik.feedback.database.repository.UserSiteEmailNotificationsRepository;
import com.valtevik.feedback.database.repository.UsersRepository;
import com.valtevik.feedback.database.repository.VersionRepository;
import com.valtevik.webhelp.feedback.events.EventType;
import com.valtevik.webhelp.feedback.model.Recipient;
import com.valtevik.webhelp.feedback.model.UserRepository;
import com.valtevik.webhelp.feedback.site.SiteService;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FeedbackRecipientService implements UserRepository {
    
    
	/**
	 * Supplies the comments posted on a page; commenters on that page become candidates for
	 * page-comment emails.
	 */
	@Autowired
	private CommentsRepository commentsRepository;
	
	/**
	 * Account-wide notification settings per user, read only when no per-site record exists for
	 * that user and site.
	 */
	@Autowired
	private EmailNotificationsRepository emailNotificationsRepository;
	
	/**
	 * For obtaining the user notification for each site.
	 */
	@Autowired
	private UserSiteEmailNotificationsRepository userSiteEmailNotificationsRepository;
	
	/**
	 * For obtaining the relationship between the user and his role on a site.
	 */
	@Autowired
	private SiteUserRoleRepository siteUserRoleRepository;
	
	/**
	 * To retrieve the user details 
	 */
	@Autowired
	private UsersRepository usersRepository;
	
	/**
	 * Resolves a version id to its Version, which gives both the owning site and the key for the
	 * page lookup.
	 */
	@Autowired
	private VersionRepository versionRepository;
	
	/**
	 * Finds a page by relative path within one version, so the same path in another version is a
	 * different page.
	 */
	@Autowired
	private SitePagesRepository sitePagesRepository;
	
	/**
	 * Resolves organization roles, site roles and role members for a site; every role-based
	 * candidate list comes from here.
	 */
	@Autowired
	private SiteService siteRoleResolver;
	
	/**
	 * Collects the site's organization admins who opted in to the given event type. Each of the
	 * four checks returns false unless the type belongs to its own group: site, version, page
	 * ratings or AI threads. So for any one type at most one check can pass. A type outside these
	 * groups, such as MESSAGE_ADDED, yields an empty set.
	 */
	@Override
    public Set<Recipient> findUsersByOrganizationAndRole(Integer siteId, EventType type) {
	    
		Set<Recipient> result = new HashSet<>();
        List<User> users = siteRoleResolver.getUsersByOrganizationRole(siteId, OrganizationRoles.ROLE_ORGANIZATION_ADMIN);
        for (User user : users) {
            // Accounts whose application role is ROLE_ACCOUNT_DELETED are skipped before any
            // preference lookup. This keeps deleted users out even if their notification rows
            // still exist.
            if(!user.getUserDetails().getApplicationRole().equals("ROLE_ACCOUNT_DELETED")) {
                if((isSiteEventNotified(type, user.getId(), siteId) || isVersionEventNotified(type, user.getId(), siteId)) || isPageRatingsEventNotified(type, user.getId(), siteId) 
                        || isAiThreadsEventNotified(type, user.getId(), siteId)) {
                    result.add(toRecipient(user));
                }
            }
            
        }
        
        return result;
    }

    /**
     * Collects the site's organization moderators whose preferences accept the given comment or
     * reply event. Only the moderator role is queried, so admins are not included here unless the
     * resolver also lists them as moderators.
     */
    @Override
    public Set<Recipient> findUsersByRole(Integer siteId, EventType type) {
        Set<Recipient> result = new HashSet<>();
        List<User> users = siteRoleResolver.getUsersByOrganizationRole(siteId, OrganizationRoles.ROLE_ORGANIZATION_MODERATOR);
        for (User user : users) {
            if(!user.getUserDetails().getApplicationRole().equals("ROLE_ACCOUNT_DELETED")) {
                if(isMessageEventNotified(type, user.getId(), siteId)) {
                    result.add(toRecipient(user));
                }
            }
        }
        return result;
    }

    /**
     * Finds commenters on a page who want page-comment emails. The steps are: version by id, page
     * by path within that version, all comments on the page, then a preference filter. A missing
     * version or page returns an empty set rather than failing.
     */
    @Override
    public Set<Recipient> findUsersByOrganizationAndEmail(Integer versionId,  String pageRelativePath) {
        Set<Recipient> result = new HashSet<>();
        //Get current version
        Optional<Version> versionFound = versionRepository.findById(versionId);
        if(versionFound.isPresent()) {
            Version version = versionFound.get();
            //Get current site page 
            Optional<SitePage> sitePageFound = sitePagesRepository.findByRelPathAndVersion(pageRelativePath, version);
            if(sitePageFound.isPresent()) {
                List<Comment> commentList = commentsRepository.findByPage(sitePageFound.get());
                // The site id is taken from the version, so the moderator list and the preference
                // lookups use the site the page belongs to.
                Integer siteId = version.getSite().getSiteId();
                List<User> moderators = siteRoleResolver.getUsersByOrganizationRole(siteId, OrganizationRoles.ROLE_ORGANIZATION_MODERATOR);
                // Moderator ids are collected first so that moderators who commented on the page
                // are left out. They are reached by the moderator path in findUsersByRole instead.
                List<Integer> moderatorsIds = moderators.stream().map(mod -> mod.getId()).collect(Collectors.toList());
                // The check runs once per comment, not once per user. A user with three comments
                // is looked up three times and added to the set each time it passes.
                for(Comment comment : commentList) {
                    Integer userId = comment.getUser().getId();
                    if(!moderatorsIds.contains(userId)) {
                        if(isPageCommentNotified(userId, siteId)) {
                            result.add(toRecipient(comment.getUser()));
                        } 
                    }
                }
            }
        }
        return result;
    }
	

    /**
     * Returns true only when the version exists and the user has comment-reply emails switched on
     * for the version's site. An unknown version id gives false.
     */
    @Override
    public boolean isMember(Integer versionId, Recipient user) {
        boolean result = false;
        Optional<Version> versionFound = versionRepository.findById(versionId);
        Version version = versionFound.orElse(null);
        if(version != null) {
            result = isCommentReplyNotified(user.getUserId(), version.getSite().getSiteId());
        }
        return result;
    }
    
    /**
     * Returns null, not an exception, when no user has the id.
     */
    @Override
    public Recipient findById(Integer id) {
        Recipient result = null;
        Optional<User> user = usersRepository.findById(id);
        if(user.isPresent()) {
            result = toRecipient(user.get());
        }
        return result;
    }
	
    /**
     * Builds the Recipient from the given name and the matched id. By contrast, toRecipient fills
     * the second field with the stored email. Null means no user matched.
     */
    @Override
    public Recipient findByNameAndEmail(String name, String email) {
        Recipient result = null;
        Integer id = findUserIdByEmail(name, email);
        if(id != null) {
            result = new Recipient(id, name);
        }
        return result;
    }
    
    /**
     * Gives the name of the user's site role constant. An unknown user id gives an empty string.
     */
    @Override
    public String getRoleName(Integer id, Integer siteId) {
        String result = "";
        Optional<User> user = usersRepository.findById(id);
        if(user.isPresent()) {
            result = siteRoleResolver.getSiteRoleForUser(user.get(), siteId).name();
        }
        return result;        
    }
    
    /**
     * Always resolves to the platform admin account, not to the user of the current request.
     */
    @Override
    public Recipient findCurrent() {
        return toRecipient(usersRepository.findPlatformAdmin());
    }
    
    /**
     * Shared conversion used by the candidate lookups: the Recipient carries the user id and the
     * stored email address.
     */
    private static Recipient toRecipient(User user) {
        return new Recipient(user.getId(), user.getEmail());
    }

    /**
     * Passes name and email to the repository lookup in that order and returns only the id, or
     * null when no user matches.
     */
    private Integer findUserIdByEmail(String name, String email) {
        Integer result = null;
        Optional<User> user = usersRepository.findByEmailAndOrganizationOrganizationId(name, email);
        if(user.isPresent()) {
            result = user.get().getId();
        } 
        return result; 
    }

    /**
     * Every is...Notified helper follows this pattern: a category switch (admin, moderator or user
     * notifications) ANDed with one event flag. The per-site record wins whenever it exists, even
     * if it says false. Example: per-site adminNotifications=true and siteDeleted=false, with
     * global both true, gives false because the global record is never read. With no records at
     * all, the result is false.
     */
    private boolean isSiteDeletedNotified(Integer recipientId, Integer siteId) {
        return userSiteEmailNotificationsRepository.findByUserIdAndSiteId(recipientId, siteId)
                .map(record -> record.getAdminNotifications() && record.getSiteDeleted())
                .orElseGet(() -> emailNotificationsRepository.findByUserId(recipientId)
                        .map(record -> record.getAdminNotifications() && record.getSiteDeleted())
                        .orElse(false));
    }
    
    /**
     * Admin-category preference for edits to the site itself; used for SITE_EDITED.
     */
    private boolean isSiteEditedNotified(Integer recipientId, Integer siteId) {
        return userSiteEmailNotificationsRepository.findByUserIdAndSiteId(recipientId, siteId)
                .map(record -> record.getAdminNotifications() && record.getSiteEdited())
                .orElseGet(() -> emailNotificationsRepository.findByUserId(recipientId)
                        .map(record -> record.getAdminNotifications() && record.getSiteEdited())
                        .orElse(false));
    }

    /**
     * Admin-category preference for new versions, used for VERSION_ADDED; per-site record first,
     * account-wide record as fallback.
     */
    private boolean isVersionAddedNotified(Integer recipientId, Integer siteId) {
        return userSiteEmailNotificationsRepository.findByUserIdAndSiteId(recipientId, siteId)
                .map(record -> record.getAdminNotifications() && record.getVersionAdded())
                .orElseGet(() -> emailNotificationsRepository.findByUserId(recipientId)
                        .map(record -> record.getAdminNotifications() && record.getVersionAdded())
                    .orElse(false));
    }

    /**
     * Admin-category preference for removed versions; used for VERSION_DELETED.
     */
    private boolean isVersionDeletedNotified(Integer recipientId, Integer siteId) {
        return userSiteEmailNotificationsRepository.findByUserIdAndSiteId(recipientId, siteId)
                .map(record -> record.getAdminNotifications() && record.getVersionDeleted())
                .orElseGet(() -> emailNotificationsRepository.findByUserId(recipientId)
                        .map(record -> record.getAdminNotifications() && record.getVersionDeleted())
                        .orElse(false));
    }

    /**
     * Admin-category preference for version changes; used for VERSION_EDITED.
     */
    private boolean isVersionEditedNotified(Integer recipientId, Integer siteId) {
        return userSiteEmailNotificationsRepository.findByUserIdAndSiteId(recipientId, siteId)
                .map(record -> record.getAdminNotifications() && record.getVersionEdited())
                .orElseGet(() -> emailNotificationsRepository.findByUserId(recipientId)
                        .map(record -> record.getAdminNotifications() && record.getVersionEdited())
                        .orElse(false));
    }

    /**
     * From here down the moderator-category switch gates each flag. These helpers are reached only
     * through isMessageEventNotified; this one serves MESSAGE_REJECTED.
     */
    private boolean isCommentRejectedNotified(Integer recipientId, Integer siteId) {
        return userSiteEmailNotificationsRepository.findByUserIdAndSiteId(recipientId, siteId)
                .map(record -> record.getModeratorNotifications() && record.getCommentRejected())
                .orElseGet(() -> emailNotificationsRepository.findByUserId(recipientId)
                    .map(record -> record.getModeratorNotifications() && record.getCommentRejected())
                    .orElse(false));
    }

    /**
     * Moderator preference consulted for MESSAGE_RESTORED.
     */
    private boolean isCommentRestoredNotified(Integer recipientId, Integer siteId) {
        return userSiteEmailNotificationsRepository.findByUserIdAndSiteId(recipientId, siteId)
                .map(record -> record.getModeratorNotifications() && record.getCommentRestored())
                .orElseGet(() -> emailNotificationsRepository.findByUserId(recipientId)
                    .map(record -> record.getModeratorNotifications() && record.getCommentRestored())
                    .orElse(false));
    }

    /**
     * Moderator preference consulted for MESSAGE_RESOLVED.
     */
    private boolean isCommentResolvedNotified(Integer recipientId, Integer siteId) {
        return userSiteEmailNotificationsRepository.findByUserIdAndSiteId(recipientId, siteId)
                .map(record -> record.getModeratorNotifications() && record.getCommentResolved())
                .orElseGet(() -> emailNotificationsRepository.findByUserId(recipientId)
                    .map(record -> record.getModeratorNotifications() && record.getCommentResolved())
                    .orElse(false));
    }

    /**
     * Moderator preference consulted for MESSAGE_REOPENED.
     */
    private boolean isCommentReopenedNotified(Integer recipientId, Integer siteId) {
        return userSiteEmailNotificationsRepository.findByUserIdAndSiteId(recipientId, siteId)
            .map(record -> record.getModeratorNotifications() && record.getCommentReopened())
            .orElseGet(() -> emailNotificationsRepository.findByUserId(recipientId)
                .map(record -> record.getModeratorNotifications() && record.getCommentReopened())
                .orElse(false));
    }

    /**
     * Moderator preference consulted when a message is moved to trash, that is,
     * MESSAGE_MOVED_TO_TRASH.
     */
    private boolean isCommentDeletedNotified(Integer recipientId, Integer siteId) {
        return userSiteEmailNotificationsRepository.findByUserIdAndSiteId(recipientId, siteId)
            .map(record -> record.getModeratorNotifications() && record.getCommentDeleted())
            .orElseGet(() -> emailNotificationsRepository.findByUserId(recipientId)
                .map(record -> record.getModeratorNotifications() && record.getCommentDeleted())
                .orElse(false));
    }

    /**
     * Moderator preference consulted for MESSAGE_APPROVED and REPLY_APPROVED.
     */
    private boolean isCommentApprovedNotified(Integer recipientId, Integer siteId) {
        return userSiteEmailNotificationsRepository.findByUserIdAndSiteId(recipientId, siteId)
            .map(record -> record.getModeratorNotifications() && record.getCommentApproved())
            .orElseGet(() -> emailNotificationsRepository.findByUserId(recipientId)
                .map(record -> record.getModeratorNotifications() && record.getCommentApproved())
                .orElse(false));
    }

    /**
     * Moderator preference shared by MESSAGE_EDITED and MESSAGE_EDITED_APPROVED.
     */
    private boolean isCommentEditedNotified(Integer recipientId, Integer siteId) {
        return userSiteEmailNotificationsRepository.findByUserIdAndSiteId(recipientId, siteId)
            .map(record -> record.getModeratorNotifications() && record.getCommentEdited())
            .orElseGet(() -> emailNotificationsRepository.findByUserId(recipientId)
                .map(record -> record.getModeratorNotifications() && record.getCommentEdited())
                .orElse(false));
    }

    /**
     * Moderator preference for posts that arrive already approved: MESSAGE_ADDED_APPROVED and
     * REPLY_ADDED_APPROVED.
     */
    private boolean isCommentAddedNotified(Integer recipientId, Integer siteId) {
        return userSiteEmailNotificationsRepository.findByUserIdAndSiteId(recipientId, siteId)
            .map(record -> record.getModeratorNotifications() && record.getCommentAdded())
            .orElseGet(() -> emailNotificationsRepository.findByUserId(recipientId)
                .map(record -> record.getModeratorNotifications() && record.getCommentAdded())
                .orElse(false));
    }
    
    /**
     * Moderator preference for new posts that still need moderation: MESSAGE_ADDED and
     * REPLY_ADDED.
     */
    private boolean isCommentAddedNeedsModerationNotified(Integer recipientId, Integer siteId) {
        return userSiteEmailNotificationsRepository.findByUserIdAndSiteId(recipientId, siteId)
                .map(record -> record.getModeratorNotifications() && record.getCommentAddedNeedsModeration())
                .orElseGet(() -> emailNotificationsRepository.findByUserId(recipientId)
                    .map(record -> record.getModeratorNotifications() && record.getCommentAddedNeedsModeration())
                    .orElse(false));
    }
    
    /**
     * User-category preference behind isMember; the user notifications switch and the
     * comment-reply flag must both be true.
     */
    private boolean isCommentReplyNotified(Integer recipientId, Integer siteId) {
        return userSiteEmailNotificationsRepository.findByUserIdAndSiteId(recipientId, siteId)
                .map(record -> record.getUserNotifications() && record.getCommentReply())
                .orElseGet(() -> emailNotificationsRepository.findByUserId(recipientId)
                        .map(record -> record.getUserNotifications() && record.getCommentReply())
                        .orElse(false));
    }
    
    /**
     * User-category preference that decides whether a page commenter hears about further comments
     * on that page.
     */
    private boolean isPageCommentNotified(Integer recipientId, Integer siteId) {
        return userSiteEmailNotificationsRepository.findByUserIdAndSiteId(recipientId, siteId)
                .map(record -> record.getUserNotifications() && record.getPageComment())
                .orElseGet(() -> emailNotificationsRepository.findByUserId(recipientId)
                        .map(record -> record.getUserNotifications() && record.getPageComment())
                        .orElse(false));
    }
    
    /**
     * Because && binds tighter than ||, this reads as (SITE_EDITED and edited flag) or
     * (SITE_DELETED and deleted flag). Short-circuiting means the repositories are queried only
     * for the branch whose type matches.
     */
    private boolean isSiteEventNotified(EventType type, Integer recipientId, Integer siteId) {
        return (type == EventType.SITE_EDITED 
                    && isSiteEditedNotified(recipientId, siteId) 
                    || type == EventType.SITE_DELETED
                    && isSiteDeletedNotified(recipientId, siteId));
    }
    
    /**
     * All three booleans are evaluated, but && short-circuits, so a repository lookup happens only
     * for the one type that matches. For VERSION_EDITED, only isVersionEditedNotified runs.
     */
    private boolean isVersionEventNotified(EventType type, Integer recipientId, Integer siteId) {
        boolean versionAdded = type == EventType.VERSION_ADDED
                && isVersionAddedNotified(recipientId, siteId);
        boolean versionDeleted = type == EventType.VERSION_DELETED
                && isVersionDeletedNotified(recipientId, siteId);
        boolean versionEdited = type == EventType.VERSION_EDITED
                && isVersionEditedNotified(recipientId, siteId);
        
        return versionAdded || versionDeleted || versionEdited;
    }
    
    /**
     * Maps comment event types to moderator flags. Several types share one flag: MESSAGE_ADDED and
     * REPLY_ADDED both read commentAddedNeedsModeration. A type missing from this table, such as a
     * site event, yields false. At most one preference lookup runs per call.
     */
    private boolean isMessageEventNotified(EventType type, Integer recipientId, Integer siteId) {
        boolean messageAdded = (type == EventType.MESSAGE_ADDED || type ==  EventType.REPLY_ADDED) 
                && isCommentAddedNeedsModerationNotified(recipientId, siteId);
        boolean messageAddedApproved = (type == EventType.MESSAGE_ADDED_APPROVED || type == EventType.REPLY_ADDED_APPROVED) 
                && isCommentAddedNotified(recipientId, siteId);
        boolean messageApproved = (type == EventType.MESSAGE_APPROVED || type == EventType.REPLY_APPROVED) 
                 && isCommentApprovedNotified(recipientId, siteId);
        boolean messageEdited = (type == EventType.MESSAGE_EDITED || type == EventType.MESSAGE_EDITED_APPROVED) 
                && isCommentEditedNotified(recipientId, siteId);
        boolean messageMovedToTrash = type == EventType.MESSAGE_MOVED_TO_TRASH
                && isCommentDeletedNotified(recipientId, siteId);
        boolean messageRejected = type == EventType.MESSAGE_REJECTED
                && isCommentRejectedNotified(recipientId, siteId);
        boolean messageRestored = type == EventType.MESSAGE_RESTORED
                && isCommentRestoredNotified(recipientId, siteId);
        boolean messageResolved = type == EventType.MESSAGE_RESOLVED
                && isCommentResolvedNotified(recipientId, siteId);
        boolean messageReopened = type == EventType.MESSAGE_REOPENED
                && isCommentReopenedNotified(recipientId, siteId);
		
		return messageAdded || messageAddedApproved || messageApproved || messageEdited 
		        || messageMovedToTrash || messageRejected || messageRestored 
		        || messageResolved || messageReopened;
    }

    /**
     * Looks the user up by name and email like findByNameAndEmail. The siteId is used only for the
     * preference check, not to restrict the user search. Null is returned when the user is missing
     * or has member-comment-resolved emails off.
     */
    @Override
    public Recipient findByNameEmailAndOrganization(String name, String email, Integer siteId) {
        Recipient result = null;
        Optional<User> user = usersRepository.findByEmailAndOrganizationOrganizationId(name, email);
        if(user.isPresent()) {
            Integer recipientId = user.get().getId(); 
            if (isMemberCommentResolvedNotified(recipientId, siteId)) {
                result = new Recipient(recipientId, name);   
            }
        }
        return result;
    }

    /**
     * User-category preference checked by findByNameEmailAndOrganization, per-site record first
     * with the account-wide record as fallback.
     */
    private boolean isMemberCommentResolvedNotified(Integer recipientId, Integer siteId) {
        return userSiteEmailNotificationsRepository.findByUserIdAndSiteId(recipientId, siteId)
                .map(record -> record.getUserNotifications() && record.getMemberCommentResolved())
                .orElseGet(() -> emailNotificationsRepository.findByUserId(recipientId)
                        .map(record -> record.getUserNotifications() && record.getMemberCommentResolved())
                        .orElse(false));
    }
    
    /**
     * Checked for organization admins but gated by the user notifications switch, not the admin
     * one, together with the admin ratings flag. Any type other than PAGE_RATINGS_EVENT gives
     * false without touching the repositories.
     */
    private boolean isPageRatingsEventNotified(EventType type, Integer recipientId, Integer siteId) {
        boolean result = false;
        if(type ==  EventType.PAGE_RATINGS_EVENT) {
            result = userSiteEmailNotificationsRepository.findByUserIdAndSiteId(recipientId, siteId)
                    .map(record -> record.getUserNotifications() && record.getAdminRatingsNotifications())
                    .orElseGet(() -> emailNotificationsRepository.findByUserId(recipientId)
                            .map(record -> record.getUserNotifications() && record.getAdminRatingsNotifications())
                            .orElse(false));
        }
        return result;
    }
    
    /**
     * Same shape as the ratings check: user notifications switch ANDed with the admin AI threads
     * flag, and only for AI_THREADS_EVENT. Every other type returns false straight away.
     */
    private boolean isAiThreadsEventNotified(EventType type, Integer recipientId, Integer siteId) {
        boolean result = false;
        if(type ==  EventType.AI_THREADS_EVENT) {
            result = userSiteEmailNotificationsRepository.findByUserIdAndSiteId(recipientId, siteId)
                    .map(record -> record.getUserNotifications() && record.getAdminAIThreadsNotifications())
                    .orElseGet(() -> emailNotificationsRepository.findByUserId(recipientId)
                            .map(record -> record.getUserNotifications() && record.getAdminAIThreadsNotifications())
                            .orElse(false));
        }
        return result;
    }  
}
