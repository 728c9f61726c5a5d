<#import "_page.ftlh" as p>
<@p.page title="Sign in" values={"ldapEnabled": ldapEnabled!"", "signUpFormEnabled": signUpFormEnabled!"", "organization": organization!"",
    "auth_origin": auth_origin!"", "gReCaptchaEnabled": gReCaptchaEnabled!"", "gReCaptchaSiteKey": gReCaptchaSiteKey!"",
    "googleAnalyticsTag": googleAnalyticsTag!"", "distributionType": distributionType!""}>
  <div id="app"></div>
  <ul>
    <#if (googleOauthEnabled!false)?is_boolean && (googleOauthEnabled!false)><li><a href="/oauth2/authorization/google">Sign in with Google</a></li></#if>
    <#if (facebookOauthEnabled!false)?is_boolean && (facebookOauthEnabled!false)><li><a href="/oauth2/authorization/facebook">Sign in with Facebook</a></li></#if>
    <#if (genericOauthEnabled!false)?is_boolean && (genericOauthEnabled!false)><li><a href="/oauth2/authorization/generic">Sign in with ${genericOauthProviderName!"OAuth"}</a></li></#if>
  </ul>
</@p.page>
