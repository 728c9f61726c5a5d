package com.valtevik.webhelp.feedback.plugin;

import com.valtevik.webhelp.feedback.site.SiteService;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST APIs for comments initiated from an oXygen client.
 */
@RestController
public class CommentsController {

  /** Service for comment queries. */
  @Autowired
  private CommentQueryService siteDtoConverter;
  /** Service for feedback sites. */
  @Autowired
  private SiteService siteService;
  /** Converter from site entity to site DTO. */
  @Autowired
  private OxygenPluginSiteDTOConverter siteDtoConverter2;

  /**
   * Get all sites.
   *
   * @return The sites.
   */
  @GetMapping(path = "/api/plugin/site")
  @PreAuthorize("hasModerationRightsOnSites()")
  public List<OxygenPluginSiteDTO> listSites() {
    // A site is left out only when it is both disabled and deleted. The rest are sorted by
    // descending site id.
    return StreamSupport.stream(siteService.getAllSites().spliterator(), false)
        .filter(it -> !it.getIsDisabled() || !it.getIsDeleted())
        .sorted((o1, o2) -> o2.getSiteId().compareTo(o1.getSiteId())).map(siteDtoConverter2::convertToSiteDTO)
        .collect(Collectors.toList());
  }

  /**
   * Get the paged comments for topics.
   *
   * @param topicCommentsRequestDTO The request for the comments.
   *
   * @return The list of comments.
   */
  @PostMapping(path = "/api/plugin/comments")
  @PreAuthorize("hasModerationRightsOnSites()")
  public Page<OxygenPluginCommentDTO> getTopicComments(
      @RequestBody TopicCommentsRequestDTO topicCommentsRequestDTO) {
    // The field named siteDtoConverter holds the CommentQueryService. The PreAuthorize check gates
    // the endpoint, and per-version access is filtered inside the service.
    return siteDtoConverter.findTopicComments(topicCommentsRequestDTO);
  }

  /**
   * Get the paged comments for context map.
   *
   * @param contextMapCommentsRequestDTO The request for the comments.
   *
   * @return The list of comments.
   */
  @PostMapping(path = "/api/plugin/comments/all")
  @PreAuthorize("hasModerationRightsOnSites()")
  public Page<OxygenPluginCommentDTO> getContextMapComments(
      @RequestBody ContextMapCommentsRequestDTO contextMapCommentsRequestDTO) {
    // Context-map variant: it returns comments from all pages of the requested versions, not from
    // given topic paths.
    return siteDtoConverter.findContextMapComments(contextMapCommentsRequestDTO);
  }

}
