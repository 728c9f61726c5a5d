<#-- The frame of every server page: the title, the product name and logo, the page's values for the
     scripts (under the request's CSP nonce) and the build time. -->
<#macro page title values={}>
<!DOCTYPE html>
<html lang="en">
<head>
  <meta charset="utf-8">
  <title>${title} - ${clientAppName!"Feedback"}</title>
  <#if _csrf?? && _csrf.token??><meta name="_csrf" content="${_csrf.token}"><meta name="_csrf_header" content="${_csrf.headerName}"></#if>
  <script nonce="${cspNonce!}">window.feedbackPage = {<#list values as name, value>"${name?js_string?no_esc}": <#if !value??>null<#elseif value?is_boolean || value?is_number>${value?c}<#else>"${value?js_string?no_esc}"</#if><#sep>, </#list>};</script>
</head>
<body>
  <header><#if clientAppLogoUrl??><img src="${clientAppLogoUrl}" alt=""></#if> ${clientAppName!"Feedback"}<#if organizationName??> - ${organizationName}</#if><#if organizationLogoUrl??> <img src="${organizationLogoUrl}" alt=""></#if></header>
  <main>
    <h1>${title}</h1>
    <#nested>
  </main>
  <footer>
    <#if productUserguideUrl??><a href="${productUserguideUrl}">User guide</a></#if>
    <#if organizationTerms??><a href="${organizationTerms}">Terms of use</a></#if>
    <#if organizationPrivacyPolicy??><a href="${organizationPrivacyPolicy}">Privacy policy</a></#if>
    <#if build_time??><span>${build_time}</span></#if>
  </footer>
</body>
</html>
</#macro>
