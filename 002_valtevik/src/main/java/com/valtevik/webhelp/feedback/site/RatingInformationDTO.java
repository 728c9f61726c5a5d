package com.valtevik.webhelp.feedback.site;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Rating configuration for the DITA site.
 */
@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class RatingInformationDTO {
   /**
    * Rating question
    */
   private String ratingQuestionLabel;

   /**
    * Positive answer to the question
    */
   private String ratingPositiveAnswerLabel;

   /**
    * Negative answer to the question
    */
   private String ratingNegativeAnswerLabel;
}
