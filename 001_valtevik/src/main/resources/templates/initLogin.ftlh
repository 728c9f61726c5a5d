<#import "_page.ftlh" as p>
<@p.page title="Sign in">
  <div id="app"></div>
</@p.page>
