/*
 * Holds one page of organization members with its paging figures: the page number, the page count
 * and the total element count.
 */
package com.valtevik.webhelp.feedback.organization;

import com.valtevik.webhelp.feedback.user.UserInfoDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MembersResultDTO {
    private List<UserInfoDTO> users;
    private int pageNumber;
    private int numberOfPages;
    private long numberOfElements;
}
