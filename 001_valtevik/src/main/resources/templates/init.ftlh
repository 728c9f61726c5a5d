<#import "_page.ftlh" as p>
<@p.page title="Comments installation" values={"serverUrl": serverUrl!"", "deploymentToken": deploymentToken!""}>
  <p>Server: ${serverUrl!""}</p>
  <p>Deployment token: <code>${deploymentToken!""}</code></p>
</@p.page>
