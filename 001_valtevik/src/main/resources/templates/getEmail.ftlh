<#import "_page.ftlh" as p>
<@p.page title="Your e-mail address">
  <div id="app"></div>
</@p.page>
