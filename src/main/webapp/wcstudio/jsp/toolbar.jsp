<%@ page contentType="text/html; charset=UTF-8" import="java.util.Hashtable,oracle.portal.wcs.client.StudioHelpJsp,oracle.portal.wcs.util.HttpServletRequestUtil,oracle.portal.wcs.util.UrlUtil" %><%
  // The toolbar of the action shown in the page frame (browse, section or clip).
  String szAction = request.getParameter("_orawcs_action");
  String[][] arrszHelp = (szAction == null) ? null : StudioHelpJsp.getButtonHelp(request.getLocale(), szAction);
  if (arrszHelp == null)
  {
    szAction = "browse";
    arrszHelp = StudioHelpJsp.getButtonHelp(request.getLocale(), szAction);
  }
  String[] arrszActions = szAction.equals("browse") ? new String[] { "cancel", "back", "forward", "section" }
    : szAction.equals("section") ? new String[] { "cancel", "zoomin", "zoomout", "unsection" }
    : new String[] { "cancel", "unselect", "select" };
  Hashtable htParams = HttpServletRequestUtil.getRequestParameters(request);
  htParams.remove("_orawcs_action");
  htParams.remove("_orawcs_from");
%><html>
<head>
<script type="text/javascript" src="studio.js"></script>
<script type="text/javascript">oraWcsPageUrl = 'page.jsp?<%= UrlUtil.paramsToString(htParams) %>&_orawcs_action=';</script>
</head>
<body style="margin:4px;font:12px sans-serif;background:#e8e8e8">
<b>Clipping Studio</b> &ndash; <%= szAction %><br>
<% for (int i = 0; i < arrszActions.length; i++) { %>
<button type="button" title="<%= arrszHelp[i][1] %>" onclick="oraWcsToolbar('<%= arrszActions[i] %>')"><%= arrszHelp[i][0] %></button>
<% } %>
</body>
</html>
