/*
 * Builds the plugin's comment DTO from a stored comment entity, walking its reply tree recursively
 * so that each reply becomes a nested DTO built by this same method. User conversion,
 * action-history lookups and alteration-details mapping come from the inherited base converter.
 * Page, site and version data is copied only when the comment has a page. The caller's base URL is
 * passed unchanged into every reply.
 */
package com.valtevik.webhelp.feedback.plugin;

import com.valtevik.feedback.database.entities.BaseUrl;
import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.CommentsActionsHistory;
import com.valtevik.feedback.database.entities.SitePage;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.webhelp.feedback.comment.CommentDTOConverterBase;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;
import org.springframework.web.util.HtmlUtils;

@Component
public class OxygenPluginCommentDTOConverter extends CommentDTOConverterBase {

  public OxygenPluginCommentDTO convertToCommentDTO(Comment comment, String baseUrl) {
    OxygenPluginCommentDTO commentDTO = new OxygenPluginCommentDTO();
    commentDTO.setId(comment.getId());
    // Stored text is HTML-unescaped before sending, e.g. "&lt;b&gt;" becomes "<b>".
    commentDTO.setText(HtmlUtils.htmlUnescape(comment.getText()));
    commentDTO.setUser(userConverter.convertToUserDTO(comment.getUser()));
    if (comment.getLastEditUser() != null) {
      commentDTO.setLastEditUser(userConverter.convertToUserDTO(comment.getLastEditUser()));
    }
    commentDTO.setReferedComment(comment.getReferedComment());
    commentDTO.setDate(comment.getCreationDate());
    commentDTO.setState(comment.getState());
    commentDTO.setBlockElementId(comment.getBlockElementId());
    
    CommentsActionsHistory stateHistory = commentActionHistoryService.findLatestStateActionHistory(comment);
    // State alteration details stay null for a comment whose state is still "new", even when a
    // state history record exists.
    if (stateHistory != null && !"new".equals(comment.getState())) {
      commentDTO.setStateAlterationDetails(toAlterationDetails(stateHistory));
    }
    

    CommentsActionsHistory editHistory = commentActionHistoryService.findLastEditHistory(comment);
    if (editHistory != null) {
      commentDTO.setEditAlterationDetails(toAlterationDetails(editHistory));
    }
    
    SitePage pageDO = comment.getPage();
    // Without a page, the page path, source path, title, site name, version and baseUrlToOpen all
    // stay null.
    if (pageDO != null) {
      commentDTO.setPage(pageDO.getRelPath());
      commentDTO.setWh_sourceRelPath(pageDO.getWh_sourceRelPath());
      commentDTO.setTitle(pageDO.getTitle());
      
      Version v = pageDO.getVersion();
      // The page's version supplies both the site name and the site id stored in the version DTO.
      commentDTO.setSiteName(v.getSite().getName());
      
      List<String> baseUrls = v.getBaseURLs().stream().map(BaseUrl::getUrl)
          .collect(Collectors.toList());
      
      commentDTO.setVersion(new OxygenPluginVersionDTO(
          v.getSite().getSiteId(), v.getVersionId(), v.getVersion(), baseUrls));
      
      commentDTO.setBaseUrlToOpen(baseUrl);
    }
    
    // A null reply list leaves replies null, while an empty one yields an empty list. Nesting
    // depth follows the entity's reply tree.
    if (comment.getReplies() != null) {
      int repliesSize = comment.getReplies().size();
      List<OxygenPluginCommentDTO> replies = new ArrayList<>(repliesSize);
      for (Comment replyModel: comment.getReplies()) {
        replies.add(convertToCommentDTO(replyModel, baseUrl));
      }
      commentDTO.setReplies(replies);
    }
    
    return commentDTO;
  }
}
