<%-- The provider's edit page: shows what WcProviderAdapter.editPortlet hands it in request attributes. --%>
<%@ page contentType="text/html;charset=UTF-8" import="java.util.*,oracle.portal.provider.v2.utils.ValidationError" %>
<%!
  private static String esc(Object o)
  {
    return (o == null) ? "" : String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
%>
<%
  Map compVers = (Map) request.getAttribute("oracle.portal.provider.v2.ComponentVersions");
  ValidationError errors = (ValidationError) request.getAttribute("oracle.portal.provider.v2.ValidationErrors");
  List lErrors = (errors == null) ? new ArrayList() : errors.getErrors();
%>
<html>
<head><title>Edit portlet <%= esc(request.getAttribute("_portlet_id")) %></title></head>
<body>
<h1>Edit portlet</h1>
<p>Portlet id: <span id="portletId"><%= esc(request.getAttribute("_portlet_id")) %></span></p>
<h2>Component versions</h2>
<ul id="versions">
<% if (compVers == null || compVers.isEmpty()) { %>
  <li>(no version information)</li>
<% } else { for (Iterator it = new TreeMap(compVers).entrySet().iterator(); it.hasNext(); ) { Map.Entry e = (Map.Entry) it.next(); %>
  <li><%= esc(e.getKey()) %><%= esc(e.getValue()) %></li>
<% } } %>
</ul>
<h2>Validation errors</h2>
<ul id="errors">
<% if (lErrors.isEmpty()) { %>
  <li>(none)</li>
<% } else { for (int i = 0; i < lErrors.size(); i++) { %>
  <li><%= esc(lErrors.get(i)) %></li>
<% } } %>
</ul>
</body>
</html>
