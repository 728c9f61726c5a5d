<#import "_page.ftlh" as p>
<@p.page title="Comments are not available" values={"statusCode": statusCode!"", "errorMessage": errorMessage!"", "errorMessageCode": errorMessageCode!"",
    "pageUrl": pageUrl!"", "commentsInstallationDebugModeEnabled": commentsInstallationDebugModeEnabled!""}>
  <p id="error-message">${errorMessage!""} (${errorMessageCode!""})</p>
  <#if (commentsInstallationDebugModeEnabled!false)?is_boolean && commentsInstallationDebugModeEnabled!false><p>${pageUrl!""}</p></#if>
</@p.page>
