/*
 * Request listing comments to restore; the list must be non-null but may be empty.
 */
package com.valtevik.webhelp.feedback.comment;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Data;

@Data
public class RestoreCommentsInfoDTO {

    @NotNull
    private List<Long> commentIds;
}
