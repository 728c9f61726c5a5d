/*
 * Carries one comment to the Oxygen plugin, with its author, last editor, state, alteration
 * details, page and version, and nests its replies as further instances of the same class. Lombok
 * generates accessors and constructors, but equality and hashing are overridden so that two
 * instances match whenever their ids are equal, whatever their other fields hold.
 */
package com.valtevik.webhelp.feedback.plugin;

import com.valtevik.webhelp.feedback.comment.AlterationDetailsDTO;
import com.valtevik.webhelp.feedback.user.UserInfoDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Comment DTO used by the Oxygen plugin.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OxygenPluginCommentDTO {
  // CHECKSTYLE:OFF
  private Long id;
  private String text;
  private UserInfoDTO user;
  private UserInfoDTO lastEditUser;
  private Long referedComment;
  private long date;
  private String state;
  private AlterationDetailsDTO stateAlterationDetails;
  private AlterationDetailsDTO editAlterationDetails;
  private String page;
  private String wh_sourceRelPath;
  private String title;
  private OxygenPluginVersionDTO version;
  private String siteName;
  private String baseUrlToOpen;
  private String blockElementId;
  private List<OxygenPluginCommentDTO> replies;
  // CHECKSTYLE:ON
  
  @Override
  public boolean equals(Object object) {
    // Only objects of exactly this class can be equal, not subclasses, and every field except the
    // id is ignored.
    if (object != null && getClass() == object.getClass()) {
      return id.equals(((OxygenPluginCommentDTO) object).getId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }
}
