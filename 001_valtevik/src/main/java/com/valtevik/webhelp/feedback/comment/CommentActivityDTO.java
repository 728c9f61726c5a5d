package com.valtevik.webhelp.feedback.comment;

import com.valtevik.webhelp.feedback.user.UserAvatar;

/**
 * Flat view of one action on a comment, carrying the acting user, the page, the site and the
 * version, as filled in by CommentDTOConverter.
 */
public class CommentActivityDTO {

    private Long commentId;
    /**
     * Name, avatar and id describe the user who performed the action, who may not be the comment
     * author.
     */
    private String userName;
    private UserAvatar userAvatar;
    private Integer userId;
    /**
     * Name of the action enum constant, as the converter sets it.
     */
    private String action;
    private String page;
    private String pageTitle;
    private String siteName;
    private String siteLogo;
    private Integer siteId;
    private String version;
    /**
     * Default base URL of the version, or its first base URL when none is marked default.
     */
    private String defaultBaseUrl;
    /**
     * Date of the action from the history entry, not the comment creation date.
     */
    private long date;
    private String text;
    /**
     * True when the comment refers to a parent. The accessors are isReply and setReply, so
     * JavaBean tools see the property as "reply"; isLegacy likewise becomes "legacy".
     */
    private boolean isReply;
    private boolean isLegacy;

    /**
     * Stores every argument exactly as given, with no validation or copying.
     */
    public CommentActivityDTO(Long commentId, String userName, UserAvatar userAvatar, Integer userId, String action,
                              String page, String pageTitle, String siteName, String siteLogo, Integer siteId,
                              String version, String defaultBaseUrl, long date, String text, boolean isReply,
                              boolean isLegacy) {
        super();
        this.commentId = commentId;
        this.userName = userName;
        this.userAvatar = userAvatar;
        this.userId = userId;
        this.action = action;
        this.page = page;
        this.pageTitle = pageTitle;
        this.siteName = siteName;
        this.siteLogo = siteLogo;
        this.siteId = siteId;
        this.version = version;
        this.defaultBaseUrl = defaultBaseUrl;
        this.date = date;
        this.text = text;
        this.isReply = isReply;
        this.isLegacy = isLegacy;
    }

    /**
     * Leaves every field at its default: references null, flags false and a date of 0.
     */
    public CommentActivityDTO() {
    }

    /**
     * @return the commentId
     */
    public Long getCommentId() {
        return commentId;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @return the userAvatar
     */
    public UserAvatar getUserAvatar() {
        return userAvatar;
    }

    /**
     * @return the userId
     */
    public Integer getUserId() {
        return userId;
    }

    /**
     * @return the action
     */
    public String getAction() {
        return action;
    }

    /**
     * @return the page
     */
    public String getPage() {
        return page;
    }

    /**
     * @return the pageTitle
     */
    public String getPageTitle() {
        return pageTitle;
    }

    /**
     * @return the siteName
     */
    public String getSiteName() {
        return siteName;
    }

    /**
     * @return the siteLogo
     */
    public String getSiteLogo() {
        return siteLogo;
    }

    /**
     * @return the siteId
     */
    public Integer getSiteId() {
        return siteId;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @return the defaultBaseUrl
     */
    public String getDefaultBaseUrl() {
        return defaultBaseUrl;
    }

    /**
     * @return the date
     */
    public long getDate() {
        return date;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @return the isReply
     */
    public boolean isReply() {
        return isReply;
    }

    /**
     * @return the isLegacy
     */
    public boolean isLegacy() {
        return isLegacy;
    }
    
    /**
     * @param commentId the commentId to set
     */
    public void setCommentId(Long commentId) {
        this.commentId = commentId;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @param userAvatar the userAvatar to set
     */
    public void setUserAvatar(UserAvatar userAvatar) {
        this.userAvatar = userAvatar;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * @param action the action to set
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * @param page the page to set
     */
    public void setPage(String page) {
        this.page = page;
    }

    /**
     * @param pageTitle the pageTitle to set
     */
    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    /**
     * @param siteName the siteName to set
     */
    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    /**
     * @param siteLogo the siteLogo to set
     */
    public void setSiteLogo(String siteLogo) {
        this.siteLogo = siteLogo;
    }

    /**
     * @param siteId the siteId to set
     */
    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @param defaultBaseUrl the defaultBaseUrl to set
     */
    public void setDefaultBaseUrl(String defaultBaseUrl) {
        this.defaultBaseUrl = defaultBaseUrl;
    }

    /**
     * @param date the date to set
     */
    public void setDate(long date) {
        this.date = date;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @param isReply the isReply to set
     */
    public void setReply(boolean isReply) {
        this.isReply = isReply;
    }

    /**
     * @param isLegacy the isLegacy to set
     */
    public void setLegacy(boolean isLegacy) {
        this.isLegacy = isLegacy;
    }
}
