<#import "_page.ftlh" as p>
<@p.page title="Comments" values={"deploymentToken": deploymentToken!"", "auth_origin": auth_origin!"", "pageUrl": pageUrl!"", "pageTitle": pageTitle!"",
    "whSourceRelpath": whSourceRelpath!"", "commentId": commentId!"", "dataOfbid": dataOfbid!"",
    "currentElementOfbCommentsCount": currentElementOfbCommentsCount!"", "isDemoSite": isDemoSite!"", "organization": organization!"",
    "allowBlockLevelComments": allowBlockLevelComments!"", "highlightCurrentBlockElement": highlightCurrentBlockElement!"",
    "initialThemePreference": initialThemePreference!"", "allowPageRatings": allowPageRatings!"",
    "pageRatingsQuestionText": pageRatingsQuestionText!"", "pageRatingsPositiveOptionText": pageRatingsPositiveOptionText!"",
    "pageRatingsNegativeOptionText": pageRatingsNegativeOptionText!"", "answersMode": answersMode!"",
    "addFeedbackForNegativeRating": addFeedbackForNegativeRating!"", "feedbackComponentTitleText": feedbackComponentTitleText!"",
    "feedbackPrivacyNoteText": feedbackPrivacyNoteText!"", "feedbackOption1Text": feedbackOption1Text!"", "feedbackOption2Text": feedbackOption2Text!"",
    "feedbackOption3Text": feedbackOption3Text!"", "feedbackOption4Text": feedbackOption4Text!"", "feedbackOption5Text": feedbackOption5Text!"",
    "feedbackFormPlaceholderText": feedbackFormPlaceholderText!"", "feedbackSendButtonText": feedbackSendButtonText!"",
    "feedbackContactByEmailText": feedbackContactByEmailText!""}>
  <p>${pageTitle!""}</p>
  <div id="comments"></div>
</@p.page>
