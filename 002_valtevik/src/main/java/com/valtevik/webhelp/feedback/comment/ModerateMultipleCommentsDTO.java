/*
 * Request to move several comments of one site into a single state. The site id and the id list
 * must be non-null, although the list may be empty. The state must fully match one of the listed
 * names.
 */
package com.valtevik.webhelp.feedback.comment;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Setter
@Getter
public class ModerateMultipleCommentsDTO {

    @NotNull
    private Integer siteId;

    @NotNull
    private List<Long> commentIds;

    @Pattern(regexp = "new|open|rejected|deleted|resolved|reopened")
    @NotEmpty
    private String newState;
}
