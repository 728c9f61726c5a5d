<#import "_page.ftlh" as p>
<@p.page title="Chat" values={"pageUrl": pageUrl!"", "auth_origin": auth_origin!"", "initialThemePreference": initialThemePreference!"",
    "stompEndpoint": stompEndpoint!"", "deploymentToken": deploymentToken!"", "organization": organization!""}>
  <div id="chat"></div>
</@p.page>
