/*
 * Filter criteria for listing comments: selected date, state, version and free text with its
 * options; carried inside CommentFilterOptionsRequestDTO.
 */
package com.valtevik.webhelp.feedback.comment;

import java.util.List;

import jakarta.validation.constraints.Pattern;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class CommentFilterDTO {
    public static final String ALL_VERSIONS_FILTER_OPTION = "All versions";
    private Long selectedDate;
    @Pattern(regexp = "new|approved|apporved|rejected|deleted|all")
    private String selectedState;
    private String selectedVersion;
    private List<String> textFilterOptions;
    private String text;
}
