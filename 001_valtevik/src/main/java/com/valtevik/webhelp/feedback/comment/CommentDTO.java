/*
 * Outbound view of one comment, filled by CommentDTOConverter with edit and state alteration
 * details, page data, version and nested replies; Lombok supplies accessors, toString and both
 * constructors.
 */
package com.valtevik.webhelp.feedback.comment;

import com.valtevik.webhelp.feedback.user.UserInfoDTO;
import com.valtevik.webhelp.feedback.version.VersionDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor 
@NoArgsConstructor
public class CommentDTO {
    private Long id;
    private String text;
    private UserInfoDTO user;
    private AlterationDetailsDTO editAlterationDetails;
    private Long referedComment;
    private String referedCommentOwner;
    private long date;
    private String state;
    private AlterationDetailsDTO stateAlterationDetails;
    private String page;
    private String pageTitle;
    private boolean isLegacy;
    private VersionDTO version;
    /**
     * Null when the source comment has no reply list; otherwise one converted CommentDTO per
     * reply, in the entity's order, each with its own replies.
     */
    private List<CommentDTO> replies;
    private String blockElementId;
}
