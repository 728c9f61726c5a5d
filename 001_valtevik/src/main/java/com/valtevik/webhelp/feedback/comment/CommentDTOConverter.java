/*
 * Turns comment entities into CommentDTO and CommentActivityDTO objects. convertToCommentDTO does
 * the real work: it copies entity fields, asks the history service for the last edit and the
 * latest state action, converts the page's version and recurses into replies. The list and page
 * methods only map it over Spring Data pages, and convertFromCommentAndParent adds the parent's
 * owner afterwards. convertToComentActivityDTO builds a flat activity record from one history
 * entry, looking up the acting user and the site and base URLs behind the page's version. The user
 * converter, user service and history service come from CommentDTOConverterBase.
 */
package com.valtevik.webhelp.feedback.comment;

import com.valtevik.feedback.database.entities.BaseUrl;
import com.valtevik.feedback.database.entities.Comment;
import com.valtevik.feedback.database.entities.CommentsActionsHistory;
import com.valtevik.feedback.database.entities.User;
import com.valtevik.feedback.database.entities.Version;
import com.valtevik.webhelp.feedback.site.SiteDTOConverter;
import com.valtevik.webhelp.feedback.version.VersionDTOConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;

@Component
public class CommentDTOConverter extends CommentDTOConverterBase {
  /**
   * Logger for logging.
   */
  private static final Log LOGGER = LogFactory.getLog(CommentDTOConverter.class);

  @Autowired
  private VersionDTOConverter versionConverter;
  
  @Autowired
  private SiteDTOConverter siteDTOConverter;
    
    /**
     * Convert a {@link Comment} to a {@link CommentDTO}.
     * 
     * @param comment The comment.
     * @return an equivalent DTO.
     */
    public CommentDTO convertToCommentDTO(Comment comment) {
        CommentDTO commentDTO = new CommentDTO();
        commentDTO.setId(comment.getId());
        commentDTO.setText(comment.getText());
        commentDTO.setLegacy(comment.isLegacy());
        commentDTO.setUser(userConverter.convertToUserDTO(comment.getUser()));
        // With no edit entry in the history, editAlterationDetails stays null.
        CommentsActionsHistory lastEdit = commentActionHistoryService.findLastEditHistory(comment);
        if (lastEdit != null) {
            commentDTO.setEditAlterationDetails(toAlterationDetails(lastEdit));
        }
        
        commentDTO.setReferedComment(comment.getReferedComment());
        
        commentDTO.setDate(comment.getCreationDate());
        commentDTO.setState(comment.getState());
        CommentsActionsHistory lastStateAction = commentActionHistoryService.findLatestStateActionHistory(comment);
        // State details are attached only when a state action exists and the current state is not
        // "new", so a comment in "new" never reports who changed its state.
        if (lastStateAction != null && !"new".equals(comment.getState())) {
            commentDTO.setStateAlterationDetails(toAlterationDetails(lastStateAction));
        }
        commentDTO.setPage(comment.getPage().getRelPath());
        commentDTO.setPageTitle(comment.getPage().getTitle());
        commentDTO.setVersion(versionConverter.convertToVersionDTO(comment.getPage().getVersion()));
        if (comment.getReplies() != null) {
            // Each reply goes back through convertToCommentDTO, so nested replies, their edit
            // details and versions are filled the same way, as deep as the entity tree goes.
            List<CommentDTO> replies = new ArrayList<>(comment.getReplies().size());
            for (Comment reply: comment.getReplies()) {
                replies.add(convertToCommentDTO(reply));
            }
            commentDTO.setReplies(replies);
        }
        commentDTO.setBlockElementId(comment.getBlockElementId());
        return commentDTO;
    }
  
    public List<Page<CommentDTO>> convertToCommentDTOPages(List<Page<Comment>> pages) {
        return pages.stream().map(this::convertToCommentDTOPage).collect(Collectors.toList());
    }
    
    public Page<CommentDTO> convertToCommentDTOPage(Page<Comment> page) {
        // Page.map converts only the content and keeps the page number, size and total of the
        // source page.
        return page.map(this::convertToCommentDTO);
    }
    
    public Page<CommentDTO> convertFromCommentAndParent(Page<CommentWithParentDTO> page) {
        return page.map(comment -> {
            CommentDTO commentDTO = convertToCommentDTO(comment.getComment());
            // referedCommentOwner is set only on this path; convertToCommentDTO leaves it null.
            commentDTO.setReferedCommentOwner(comment.getParentOwner());
            return commentDTO;
        });
    }

    public CommentActivityDTO convertToComentActivityDTO(Comment comment, CommentsActionsHistory actionHistory) {
        CommentActivityDTO activityDTO = new CommentActivityDTO();
        // The user is the one recorded on the history entry, who performed the action, not
        // necessarily the comment's author.
        User user = userService.getUserById(actionHistory.getUserId());
        activityDTO.setCommentId(comment.getId());
        activityDTO.setAction(actionHistory.getAction().name());
        activityDTO.setDate(actionHistory.getDate());
        activityDTO.setUserName(user.getName());
        activityDTO.setUserAvatar(userConverter.getAvatar(user));
        activityDTO.setUserId(user.getId());
        activityDTO.setPage(comment.getPage().getRelPath());
        activityDTO.setPageTitle(comment.getPage().getTitle());
        Version version = comment.getPage().getVersion();
        activityDTO.setSiteName(version.getSite().getName());
        activityDTO.setSiteLogo(siteDTOConverter.getLogo(version.getSite()));
        activityDTO.setSiteId(version.getSite().getSiteId());
        activityDTO.setVersion(version.getVersion());
        // Takes the first base URL flagged as default, in list order.
        Optional<BaseUrl> defaultUrl =version.getBaseURLs().stream()
                .filter(BaseUrl::getIsDefault).findFirst();
        if (defaultUrl.isPresent()) {
          activityDTO.setDefaultBaseUrl(defaultUrl.get().getUrl());
        } else {
          if (LOGGER.isErrorEnabled()) {
            LOGGER.error("Error: There was no default base URL selected.");
          }
          // Without a default flag the error is logged and the version's first base URL is used.
          activityDTO.setDefaultBaseUrl(version.getBaseURLs().get(0).getUrl());
        }
        activityDTO.setText(comment.getText());
        // A comment counts as a reply whenever it refers to another comment.
        activityDTO.setReply(comment.getReferedComment() != null);
        activityDTO.setLegacy(comment.isLegacy());

        return activityDTO;
    }
}
