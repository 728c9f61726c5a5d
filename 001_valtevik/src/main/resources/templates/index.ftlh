<#import "_page.ftlh" as p>
<@p.page title="Dashboard" values={"distributionType": distributionType!"", "organization": organization!"", "auth_origin": auth_origin!"",
    "textSearchEnabled": textSearchEnabled!"", "disableDashboard": disableDashboard!"", "accountDeletionPeriod": accountDeletionPeriod!"",
    "organizationDeletionPeriod": organizationDeletionPeriod!"", "googleAnalyticsTag": googleAnalyticsTag!"", "ldapEnabled": ldapEnabled!"",
    "signUpFormEnabled": signUpFormEnabled!"", "googleOauthEnabled": googleOauthEnabled!"", "facebookOauthEnabled": facebookOauthEnabled!"",
    "genericOauthEnabled": genericOauthEnabled!"", "genericOauthProviderName": genericOauthProviderName!"",
    "gReCaptchaEnabled": gReCaptchaEnabled!"", "gReCaptchaSiteKey": gReCaptchaSiteKey!""}>
  <div id="app"></div>
  <p><a href="/logout">Sign out</a></p>
</@p.page>
