/*
 * Holds the three text labels of a page-rating prompt: the question and the captions for its
 * positive and negative answers. Lombok builds equals, hashCode and toString from all three
 * fields. The hand-written getters and setters take the place of the ones @Data would otherwise
 * generate.
 */
package com.valtevik.webhelp.feedback.site;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class RatingInformationDTO {
    private String ratingQuestionLabel;
    private String ratingPositiveAnswerLabel;
    private String ratingNegativeAnswerLabel;

    /**
     * Arguments go question, positive, negative. All three are Strings, so passing them in the
     * wrong order still compiles and shows up only as swapped labels.
     */
    public RatingInformationDTO(String ratingQuestionLabel, String ratingPositiveAnswerLabel, String ratingNegativeAnswerLabel) {
        this.ratingQuestionLabel = ratingQuestionLabel;
        this.ratingPositiveAnswerLabel = ratingPositiveAnswerLabel;
        this.ratingNegativeAnswerLabel = ratingNegativeAnswerLabel;
    }

    public String getRatingQuestionLabel() {
        return ratingQuestionLabel;
    }

    public String getRatingPositiveAnswerLabel() {
        return ratingPositiveAnswerLabel;
    }

    public String getRatingNegativeAnswerLabel() {
        return ratingNegativeAnswerLabel;
    }

    public void setRatingQuestionLabel(String ratingQuestionLabel) {
        this.ratingQuestionLabel = ratingQuestionLabel;
    }

    public void setRatingPositiveAnswerLabel(String ratingPositiveAnswerLabel) {
        this.ratingPositiveAnswerLabel = ratingPositiveAnswerLabel;
    }

    public void setRatingNegativeAnswerLabel(String ratingNegativeAnswerLabel) {
        this.ratingNegativeAnswerLabel = ratingNegativeAnswerLabel;
    }
}
