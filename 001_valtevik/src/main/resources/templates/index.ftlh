<#import "_page.ftlh" as p>
<@p.page title="Dashboard" values={"distributionType": distributionType!"", "organization": organization!"", "auth_origin": auth_origin!"",
    "textSearchEnabled": textSearchEnabled!"", "disableDashboard": disableDashboard!"", "accountDeletionPeriod": accountDeletionPeriod!"",
    "organizationDeletionPeriod": organizationDeletionPeriod!"", "googleAnalyticsTag": googleAnalyticsTag!"", "ldapEnabled": ldapEnabled!"",
    "signUpFormEnabled": signUpFormEnabled!"", "googleOauthEnabled": googleOauthEnabled!"", "facebookOauthEnabled": facebookOauthEnabled!"",
    "genericOauthEnabled": genericOauthEnabled!"", "genericOauthProviderName": genericOauthProviderName!"",
    "gReCaptchaEnabled": gReCaptchaEnabled!"", "gReCaptchaSiteKey": gReCaptchaSiteKey!""}>
  <div id="app"></div>
  <form method="post" action="/logout">
    <#if _csrf?? && _csrf.token??><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"></#if>
    <button type="submit">Sign out</button>
  </form>
</@p.page>
