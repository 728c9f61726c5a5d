<#import "_page.ftlh" as p>
<@p.page title="Error ${statusCode!status!''}" values={"statusCode": statusCode!status!"", "errorMessage": errorMessage!error!"", "disableDashboard": disableDashboard!""}>
  <p id="error-message">${errorMessage!error!""}</p>
  <#if !((disableDashboard!false)?is_boolean && disableDashboard!false)><p><a href="/">Back to the dashboard</a></p></#if>
</@p.page>
