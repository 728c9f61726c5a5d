<#import "_page.ftlh" as p>
<@p.page title="Signed in">
  <p>You are signed in. You can close this page and return to ${clientAppName!"the application"}.</p>
</@p.page>
