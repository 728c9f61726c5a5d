/*
 * Carries one page of community users, plus the total page count and the total element count.
 */
package com.valtevik.webhelp.feedback.user;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CommuntiyResultDTO {
  private List<UserCommunityDTO> communityUsers;
  private int numberOfPages;
  private long numberOfElements;
}
