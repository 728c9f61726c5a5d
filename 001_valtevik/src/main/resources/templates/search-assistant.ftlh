<#import "_page.ftlh" as p>
<@p.page title="Search assistant" values={"pageUrl": pageUrl!"", "versionSettings": versionSettings!"", "searchQuery": searchQuery!"",
    "initialThemePreference": initialThemePreference!"", "deploymentToken": deploymentToken!"", "organization": organization!"", "auth_origin": auth_origin!""}>
  <p>${searchQuery!""}</p>
  <div id="search-assistant"></div>
</@p.page>
