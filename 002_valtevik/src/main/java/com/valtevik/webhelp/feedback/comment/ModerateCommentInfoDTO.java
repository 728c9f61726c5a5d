/*
 * Request to move one comment to a new state. Validation requires an id and a non-empty state that
 * fully matches one listed name, so "resolved" passes and "approved" fails.
 */
package com.valtevik.webhelp.feedback.comment;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Setter
@Getter
public class ModerateCommentInfoDTO {

    @NotNull
    private Long commentId;

    @Pattern(regexp = "new|open|rejected|deleted|resolved|reopened")
    @NotEmpty
    private String newState;
}
