<#import "_page.ftlh" as p>
<@p.page title="Unsubscribe" values={"unsubscribeToken": unsubscribeToken!""}>
  <div id="app"></div>
</@p.page>
