/*
 * Request payload for adding a comment, with Jakarta validation on the required fields; Lombok
 * generates both constructors, accessors and field-based equals and hashCode.
 */
package com.valtevik.webhelp.feedback.comment;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor 
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
public class AddCommentInfoDTO {
    
    @NotEmpty
    private String text;
    
    @NotNull
    private String page;
    
    private Long referredCommentId;
    
    @NotNull
    private Integer userId;
    @NotEmpty
    private String deploymentToken;
    
    private String pageTitle;
    
    private String whSourceRelpath;
    
    private String blockElementId;
}
