package com.valtevik.webhelp.feedback.site;

import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Feedback message left for a page.
 */
@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class PageRatingFeedbackDTO {
   /**
    * Relative path to page
    */
   private String pageRelPath;

   /**
    * Message describing the user's feedback
    */
   private String message;
   /**
    * The day when the feedback was sent.
    */
   private Long day;
   /**
    * E-mail of the user that submitted the feedback
    */
   private String userEmail;

   /**
    * Lombok keeps this hand-written getter. It lowercases with a fixed English locale so the
    * result doesn't depend on the JVM default; null stays null, and the stored field keeps its
    * case.
    */
   public String getUserEmail() {
      return userEmail != null ? userEmail.toLowerCase(Locale.ENGLISH): null;
   }
}
