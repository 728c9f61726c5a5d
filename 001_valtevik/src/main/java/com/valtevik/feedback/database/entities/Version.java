/*
 * Persistent JPA entity, under the entity name versions, for one version of a site. It links to
 * its Site, owns a list of BaseUrl rows and an optional TextSearchIndex, and keeps
 * comment-visibility settings and on/off switches for text search, semantic search, chat bot,
 * search summary and two debug modes. JPA builds instances through the no-argument constructor and
 * maps them through the field annotations. The remaining methods are plain accessors, except
 * getDefaultBaseUrl, which derives its answer from the loaded URL list.
 */
package com.valtevik.feedback.database.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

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

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity(name = "versions")
public class Version {

  /**
   * Walks baseURLs in list order and returns the first entry whose isDefault flag is true. An
   * empty list, or a list with no flagged entry, yields an empty Optional; if several entries are
   * flagged, only the first one counts.
   */
  public Optional<BaseUrl> getDefaultBaseUrl() {
    return getBaseURLs().stream().filter(BaseUrl::getIsDefault).findFirst();
  }

  /**
   * Primitive field, so it reads as false until set.
   */
  private boolean feedbackComponentInstallationDebugModeEnabled;
  public boolean isFeedbackComponentInstallationDebugModeEnabled() {
    return feedbackComponentInstallationDebugModeEnabled;
  }
  
  /**
   * The database's identity column supplies the value, so it stays null on a new instance until
   * the entity is persisted.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "versionId")
  private Integer versionId;

  /**
   * Owning side of the link to Site: the siteId foreign key in this row references Site's siteId
   * column.
   */
  @ManyToOne
  @JoinColumn(name = "siteId", referencedColumnName = "siteId")
  private Site site;

  private String version;

  private String minVisibleVersion;

  /**
   * The column name differs from the field name, so JPQL and Criteria queries must use
   * olderVersions, not the column name.
   */
  @Column(name = "showCommentsForOlderVersions")
  private Boolean olderVersions = Boolean.FALSE;

  @Column(name = "showCommentsForAllVersions")
  private Boolean allVersions = Boolean.FALSE;

  /**
   * Primitive long, so it is 0 rather than null when never set.
   */
  private long installDate;

  /**
   * A Boolean wrapper like the two flags above, so a loaded row can give null; new instances start
   * at FALSE.
   */
  private Boolean isDeleted = Boolean.FALSE;

  /**
   * BaseUrl owns the foreign key (mappedBy), so a URL is only linked once its version field points
   * here. Cascade ALL carries persist, merge and remove through to the URLs, and orphan removal
   * deletes any URL dropped from this list when changes are flushed. The Hibernate JOIN fetch mode
   * loads the list eagerly with an outer join.
   */
  @OneToMany(cascade = CascadeType.ALL, mappedBy = "version", orphanRemoval=true)
  @Fetch(FetchMode.JOIN)
  private List<BaseUrl> baseURLs = new ArrayList<>();
  
  /**
   * The index side owns the key. Persist and remove cascade to it, but without orphan removal,
   * clearing this reference does not delete the index row.
   */
  @OneToOne(cascade = CascadeType.ALL, mappedBy = "version")
  private TextSearchIndex searchIndex;
  

  private boolean textSearchEnabled = false;
  
  private String textSearchLanguage;
  
  public boolean isTextSearchEnabled() {
    return textSearchEnabled;
  }

 
  public String getTextSearchLanguage() {
    return textSearchLanguage;
  }

 
  public boolean isSemanticSearchEnabled() {
    return semanticSearchEnabled;
  }


  private boolean semanticSearchEnabled = false;
 
  private boolean chatBotEnabled;

  public boolean isChatBotEnabled() {
    return chatBotEnabled;
  }

  private boolean searchSummaryEnabled;
  
  public boolean isSearchSummaryEnabled() {
    return searchSummaryEnabled;
  }

  private boolean chatBotDebugModeEnabled;
  
  public boolean isChatBotDebugModeEnabled() {
    return chatBotDebugModeEnabled;
  }

  public TextSearchIndex getSearchIndex() {
    return searchIndex;
  }

  /**
   * Only the in-memory reference changes; the TextSearchIndex must also point back to this Version
   * for the link to be stored.
   */
  public void setSearchIndex(TextSearchIndex searchIndex) {
    this.searchIndex = searchIndex;
  }

  public List<BaseUrl> getBaseURLs() {
    return baseURLs;
  }

  /**
   * Replaces the list reference itself rather than its contents, and each BaseUrl must still refer
   * back to this Version for the relation to be saved.
   */
  public void setBaseURLs(List<BaseUrl> baseURLs) {
    this.baseURLs = baseURLs;
  }

  /**
   * Required by JPA, which instantiates entities reflectively before filling their fields.
   */
  public Version() {
    super();
  }

  /**
   * Assigns every argument as given, including nulls, so the FALSE defaults of the Boolean fields
   * do not apply here, and the list is kept by reference rather than copied.
   */
  public Version(final Integer versionId, final Site site, final String version,
      final String minVisibleVersion, final Boolean olderVersions, final Boolean allVersions,
      final long installDate, final Boolean isDeleted,
      final List<BaseUrl> baseURLs, final TextSearchIndex searchIndex, boolean textSearchEnabled,
      String textSearchLanguage, boolean semanticSearchEnabled,
      boolean isFeedbackComponentInstallationDebugModeEnabled, boolean chatBotEnabled,
      boolean searchSummaryEnabled, boolean chatBotDebugModeEnabled) {
    super();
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
    this.feedbackComponentInstallationDebugModeEnabled = isFeedbackComponentInstallationDebugModeEnabled;
    this.chatBotEnabled = chatBotEnabled;
    this.searchSummaryEnabled = searchSummaryEnabled;
    this.chatBotDebugModeEnabled = chatBotDebugModeEnabled;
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
}
