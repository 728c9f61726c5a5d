/*
 * Maps one version of a site, holding a version string and that version's settings: comment
 * visibility switches, an install date kept as a long, a deletion flag, and search, chatbot and
 * debug toggles. Each version owns its base URL list and an optional text search index, and both
 * cascade with it. getDefaultBaseUrl picks the default entry out of the loaded URL list. @Id on a
 * field gives field access, so the provider bypasses the accessors.
 */
package com.valtevik.feedback.database.entities;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity(name = "versions")
public class Version {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "versionId")
    private Integer versionId;

    /**
     * The foreign key sits in this table's siteId column and points at Site's siteId, so this side
     * owns the link. Calling setSite changes what gets written.
     */
    @ManyToOne
    @JoinColumn(name = "siteId", referencedColumnName = "siteId")
    private Site site;

    private String version;
    private String minVisibleVersion;

    /**
     * Field and column names differ here. JPQL, criteria queries and Version_ must use
     * olderVersions and allVersions, while native SQL uses the showCommentsFor… column names.
     */
    @Column(name = "showCommentsForOlderVersions")
    private Boolean olderVersions = false;

    @Column(name = "showCommentsForAllVersions")
    private Boolean allVersions = false;

    /**
     * installDate is a primitive long, so an unset date is 0 rather than null, and a NULL in this
     * column cannot be loaded into it.
     */
    private long installDate;
    private Boolean isDeleted = false;

    /**
     * BaseUrl owns this relation through its version field, so each added URL must point back at
     * this version for its foreign key to be written. Cascade ALL saves and deletes URLs along
     * with the version, and orphan removal deletes a URL once it leaves the list. JOIN fetching
     * loads the URLs in the same query when a version is fetched by id.
     */
    @OneToMany(cascade = CascadeType.ALL,
            mappedBy = "version",
            orphanRemoval = true)
    @Fetch(FetchMode.JOIN)
    private List<BaseUrl> baseURLs = new ArrayList<>();

    /**
     * The index holds the foreign key through its version field. It is persisted and removed with
     * the version, but clearing this field alone does not delete it because there is no orphan
     * removal.
     */
    @OneToOne(cascade = {CascadeType.ALL }, mappedBy = "version")
    private TextSearchIndex searchIndex;

    /**
     * The switches from here down are primitive booleans, so they start false and can never hold
     * null, unlike the boxed flags above.
     */
    private boolean textSearchEnabled=false;
    private String textSearchLanguage;
    private boolean semanticSearchEnabled=false;
    private boolean feedbackComponentInstallationDebugModeEnabled;
    private boolean chatBotEnabled;
    private boolean searchSummaryEnabled;
    private boolean chatBotDebugModeEnabled;

    /**
     * Streams the URLs in list order and returns the first one whose isDefault is true. For [a not
     * default, b default, c default] it returns b. With no default, or an empty list, it returns
     * an empty Optional.
     */
    public Optional<BaseUrl> getDefaultBaseUrl(){
        return getBaseURLs().stream().filter(BaseUrl::getIsDefault).findFirst();
    }

    public Integer getVersionId() {
        return versionId;
    }

    public Site getSite() {
        return site;
    }

    public String getVersion() {
        return version;
    }

    public String getMinVisibleVersion() {
        return minVisibleVersion;
    }

    public Boolean getOlderVersions() {
        return olderVersions;
    }

    public Boolean getAllVersions() {
        return allVersions;
    }

    public long getInstallDate() {
        return installDate;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public List<BaseUrl> getBaseURLs() {
        return baseURLs;
    }

    public TextSearchIndex getSearchIndex() {
        return searchIndex;
    }

    public boolean isTextSearchEnabled() {
        return textSearchEnabled;
    }

    public String getTextSearchLanguage() {
        return textSearchLanguage;
    }
    public boolean isSemanticSearchEnabled() {
        return semanticSearchEnabled;
    }

    public boolean isFeedbackComponentInstallationDebugModeEnabled() {
        return feedbackComponentInstallationDebugModeEnabled;
    }

    public boolean isChatBotEnabled() {
        return chatBotEnabled;
    }

    public boolean isSearchSummaryEnabled() {
        return searchSummaryEnabled;
    }

    public boolean isChatBotDebugModeEnabled() {
        return chatBotDebugModeEnabled;
    }

    public void setVersionId(Integer versionId) {
        this.versionId = versionId;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setMinVisibleVersion(String minVisibleVersion) {
        this.minVisibleVersion = minVisibleVersion;
    }

    public void setOlderVersions(Boolean olderVersions) {
        this.olderVersions = olderVersions;
    }

    public void setAllVersions(Boolean allVersions) {
        this.allVersions = allVersions;
    }

    public void setInstallDate(long installDate) {
        this.installDate = installDate;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * On a managed version Hibernate tracks the original collection for orphan removal, so change
     * URLs by editing the list from getBaseURLs rather than swapping in a new list.
     */
    public void setBaseURLs(List<BaseUrl> baseURLs) {
        this.baseURLs = baseURLs;
    }
    public void setSearchIndex(TextSearchIndex searchIndex) {
        this.searchIndex = searchIndex;
    }

    public void setTextSearchEnabled(boolean textSearchEnabled) {
        this.textSearchEnabled = textSearchEnabled;
    }

    public void setTextSearchLanguage(String textSearchLanguage) {
        this.textSearchLanguage = textSearchLanguage;
    }

    public void setSemanticSearchEnabled(boolean semanticSearchEnabled) {
        this.semanticSearchEnabled = semanticSearchEnabled;
    }

    public void setFeedbackComponentInstallationDebugModeEnabled(boolean feedbackComponentInstallationDebugModeEnabled) {
        this.feedbackComponentInstallationDebugModeEnabled = feedbackComponentInstallationDebugModeEnabled;
    }
    public void setChatBotEnabled(boolean chatBotEnabled) {
        this.chatBotEnabled = chatBotEnabled;
    }
    public void setSearchSummaryEnabled(boolean searchSummaryEnabled) {
        this.searchSummaryEnabled = searchSummaryEnabled;
    }
    public void setChatBotDebugModeEnabled(boolean chatBotDebugModeEnabled) {
        this.chatBotDebugModeEnabled = chatBotDebugModeEnabled;
    }

    public Version() {
    }
    /**
     * Arguments map one to one onto fields. A null baseURLs replaces the empty default list.
     */
    public Version(Integer versionId, Site site, String version, String minVisibleVersion, Boolean olderVersions, Boolean allVersions, long installDate, Boolean isDeleted, List<BaseUrl> baseURLs, TextSearchIndex searchIndex, boolean textSearchEnabled, String textSearchLanguage, boolean semanticSearchEnabled, boolean feedbackComponentInstallationDebugModeEnabled, boolean chatBotEnabled, boolean searchSummaryEnabled, boolean chatBotDebugModeEnabled) {
        this.versionId = versionId;
        this.site = site;
        this.version = version;
        this.minVisibleVersion = minVisibleVersion;
        this.olderVersions = olderVersions;
        this.allVersions = allVersions;
        this.installDate = installDate;
        this.isDeleted = isDeleted;
        this.baseURLs = baseURLs;
        this.searchIndex = searchIndex;
        this.textSearchEnabled = textSearchEnabled;
        this.textSearchLanguage = textSearchLanguage;
        this.semanticSearchEnabled = semanticSearchEnabled;
        this.feedbackComponentInstallationDebugModeEnabled = feedbackComponentInstallationDebugModeEnabled;
        this.chatBotEnabled = chatBotEnabled;
        this.searchSummaryEnabled = searchSummaryEnabled;
        this.chatBotDebugModeEnabled = chatBotDebugModeEnabled;
    }
}
