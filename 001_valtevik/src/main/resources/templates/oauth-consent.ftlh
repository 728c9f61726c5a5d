<#import "_page.ftlh" as p>
<@p.page title="Allow access">
  <p>${clientAppName!"The application"} asks for access to your account.</p>
  <form method="post" action="/oauth/authorize">
    <input type="hidden" name="client_id" value="${clientId}">
    <input type="hidden" name="state" value="${state}">
    <#list scopes as scope><label><input type="checkbox" name="scope" value="${scope}" checked> ${scope}</label></#list>
    <#if _csrf?? && _csrf.token??><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"></#if>
    <button type="submit">Allow</button>
  </form>
  <form method="post" action="/oauth/authorize">
    <input type="hidden" name="client_id" value="${clientId}">
    <input type="hidden" name="state" value="${state}">
    <#if _csrf?? && _csrf.token??><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"></#if>
    <button type="submit">Deny</button>
  </form>
</@p.page>
