/*
 * Sends results back to the client: text goes to the given Writer, while status, headers and
 * redirects go to the servlet response when one was supplied. Cookies are not set as HTTP headers
 * but written as JavaScript calls to setOraWcCookie, with name and value escaped for a
 * single-quoted string literal.
 */
package oracle.portal.wcs.transport.http;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import oracle.portal.wcs.transport.AbstractOutputContext;

/**
 * This class implements the Default Http Output Context. It is responsible
 * for gathering the response output and using the HttpResponse object to
 * send the results back to the client.
 *
 * @see HttpOutputContext
 */
public class DefaultHttpOutputContext
    extends AbstractOutputContext
    implements HttpOutputContext
{
    protected HttpServletResponse m_resp;

    public DefaultHttpOutputContext(String szContentType,
                                    Writer wOut,
                                    HttpServletResponse resp)
    {
        this(szContentType, wOut);
        m_resp = resp;
    }
    public DefaultHttpOutputContext(String szContentType, Writer wOut)
    {
        m_wOut = wOut;
        m_szContentType = szContentType;
    }
    public void setHeaders(Hashtable htHeaders)
    {
        // Without a servlet response headers are dropped; addHeader adds rather than replaces, so
        // two calls with the same name send the header twice, and every value must be a String.
        if (m_resp != null)
        {
            Enumeration e = htHeaders.keys();
            while (e.hasMoreElements())
            {
                String szName = (String)e.nextElement();
                String szValue = (String)htHeaders.get(szName);
                m_resp.addHeader(szName, szValue);
            }
        }
    }
    public void setStatus(int iStatusCode)
    {
        // The status is ignored when the context was built without a response.
        if (m_resp != null)
            m_resp.setStatus(iStatusCode);
    }
    public void writeCookie(Cookie c, int iExpires) throws IOException
    {
        // Writes one script line; a cookie named id with value a'b and expiry 3600 gives
        // setOraWcCookie('id','a\'b', 3600);
        getWriter().write(
                "setOraWcCookie('" +
                escapeJsString(c.getName()) + "','" +
                escapeJsString(c.getValue()) + "', " +
                iExpires +");\n");
    }
    public void redirect(String szUrl) throws IOException
    {
        // Relies on the servlet response passed to the three-argument constructor.
        m_resp.sendRedirect(szUrl);
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJsString(String sz)
    {
        // A null input stays null, which the caller's string concatenation writes as the text
        // null.
        if (sz == null)
            return null;
        StringBuffer sb = new StringBuffer(sz.length());
        for (int i = 0; i < sz.length(); i++)
        {
            char ch = sz.charAt(i);
            switch (ch)
            {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // Writing < as \x3c keeps a value such as </script> from closing the surrounding
                // script block.
                case '<': sb.append("\\x3c"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
}
