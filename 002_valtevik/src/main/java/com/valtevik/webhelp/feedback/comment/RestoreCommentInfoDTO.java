/*
 * Request naming a single comment to restore; validation rejects a null id.
 */
package com.valtevik.webhelp.feedback.comment;

import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class RestoreCommentInfoDTO {

    @NotNull
    private Long commentId;
}
