<#import "_page.ftlh" as p>
<@p.page title="Sign in" values={"ldapEnabled": ldapEnabled!"", "signUpFormEnabled": signUpFormEnabled!"", "organization": organization!"",
    "auth_origin": auth_origin!"", "gReCaptchaEnabled": gReCaptchaEnabled!"", "gReCaptchaSiteKey": gReCaptchaSiteKey!"",
    "googleAnalyticsTag": googleAnalyticsTag!"", "distributionType": distributionType!""}>
  <form method="post" action="/login">
    <#if organization?has_content><input type="hidden" name="organizationToken" value="${organization}"><#else><label>Organization <input name="organizationId"></label></#if>
    <label>E-mail <input name="email" type="email"></label>
    <label>Password <input name="password" type="password"></label>
    <#if _csrf?? && _csrf.token??><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"></#if>
    <button type="submit">Sign in</button>
  </form>
  <ul>
    <#if (googleOauthEnabled!false)?is_boolean && (googleOauthEnabled!false)><li><a href="/oauth2/authorization/google">Sign in with Google</a></li></#if>
    <#if (facebookOauthEnabled!false)?is_boolean && (facebookOauthEnabled!false)><li><a href="/oauth2/authorization/facebook">Sign in with Facebook</a></li></#if>
    <#if (genericOauthEnabled!false)?is_boolean && (genericOauthEnabled!false)><li><a href="/oauth2/authorization/generic">Sign in with ${genericOauthProviderName!"OAuth"}</a></li></#if>
  </ul>
</@p.page>
