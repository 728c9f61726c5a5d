<#import "_page.ftlh" as p>
<@p.page title="Setup" values={"distributionType": distributionType!""}>
  <div id="app"></div>
</@p.page>
