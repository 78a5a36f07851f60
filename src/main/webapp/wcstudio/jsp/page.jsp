<%@ page contentType="text/html; charset=UTF-8" import="oracle.portal.wcs.WcException,oracle.portal.wcs.client.StudioPageJsp,oracle.portal.wcs.util.HttpServletRequestUtil" %><%
  // The page frame: the remote page as the action shows it; select, cancel and the portal's
  // cancel end the studio session and send the browser back to the portal.
  StudioPageJsp studio = StudioPageJsp.getInstance();
  try
  {
    if (studio.isRedirectNeeded(HttpServletRequestUtil.getRequestParameters(request)))
    {
      studio.exitStudio(request, out);
    }
    else
    {
      studio.handleStudioAction(request, response, "text/html; charset=UTF-8", out);
    }
  }
  catch (WcException wce)
  {
    out.clearBuffer();
    StudioPageJsp.writeError(out, request.getLocale(), wce);
  }
%>
