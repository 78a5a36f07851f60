<%@ page contentType="text/html; charset=UTF-8" import="oracle.portal.wcs.WcException,oracle.portal.wcs.client.StudioPageJsp,oracle.portal.wcs.util.UrlUtil" %><%
  // The studio's entry: starts the studio session for the key, then shows the toolbar and the page.
  StudioPageJsp studio = StudioPageJsp.getInstance();
  String szParams;
  try
  {
    if (request.getParameter("_orawcs_url") == null)
    {
      throw new WcException("WCS-012", "_orawcs_url");
    }
    studio.initWcs(request);
    szParams = UrlUtil.paramsToString(studio.generatePageParameters(request)).replaceAll("&", "&amp;");
  }
  catch (WcException wce)
  {
    StudioPageJsp.writeError(out, request.getLocale(), wce);
    return;
  }
%><html>
<head><title>Clipping Studio</title></head>
<frameset rows="80,*">
  <frame name="_orawcs_toolbar" src="toolbar.jsp?<%= szParams %>" scrolling="no">
  <frame name="_orawcs_page" src="page.jsp?<%= szParams %>">
</frameset>
</html>
