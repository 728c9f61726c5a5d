<#import "_page.ftlh" as p>
<@p.page title="Version settings" values={"pageUrl": pageUrl!"", "versionSettings": versionSettings!"", "deploymentToken": deploymentToken!"", "organization": organization!""}>
  <pre id="version-settings">${versionSettings!""}</pre>
</@p.page>
