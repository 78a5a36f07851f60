/*
 * Wraps another InputContext and reads its whole body into memory during construction, so the
 * content can be read any number of times. Readers and streams come from the buffer. Every other
 * call, including open and close, goes to the wrapped context.
 */
package oracle.portal.wcs.transport;

public class BufferedInputContext implements InputContext
{

	/**
	 * Holds every character read from the wrapped context's reader. The private constructor leaves
	 * this field and m_inCtx null.
	 */
	StringBuffer m_sbBuffer = null; 
	
	InputContext m_inCtx = null;
	
	public BufferedInputContext(InputContext inCtx)
	    throws TransportException
	{
	    super();
	    m_inCtx = inCtx;
	    m_sbBuffer = new StringBuffer();
		
	try
	{
	    // A read failure is thrown to the caller, as a transport error when it is an I/O one.
	    java.io.Reader r = inCtx.getReader();
	    char cbuf[] = new char[1024];
	    int len = -1;
			
	    // Reads in 1024-char chunks until read returns -1. Only len chars of each chunk are
	    // appended, since the last chunk is usually partial.
	    while((len = r.read(cbuf)) != -1)
	    {
		m_sbBuffer.append(cbuf, 0, len);
	    }			
	    r.close();
	}
	catch (java.io.IOException ex)
	{
	    throw new TransportException("WCS-500", ex);
	    }
	}

	private BufferedInputContext()
	{
	    super();
	}

	public String getUrl()
	{
	    return getInputContext().getUrl();
	}

	public InputContext getInputContext()
	{
	    return m_inCtx;
	}

	public String getContentType()
	    throws TransportException
	{
	    return m_inCtx.getContentType();
	}

	public void setContentType(String szContentType)
	{
	    m_inCtx.setContentType(szContentType);
	}

	public String getResponseEncoding()
	    throws TransportException
	{
	    return m_inCtx.getResponseEncoding();
	}

	public void setResponseEncoding(String szEnc) 
	    throws TransportException
	{
	    m_inCtx.setResponseEncoding(szEnc);
	}		

	public String getRequestEncoding() 
	{
	    return m_inCtx.getRequestEncoding();
	}

	public void setRequestEncoding(String szEnc)
	{
	    m_inCtx.setRequestEncoding(szEnc);
	}

	public java.io.Reader getReader()
	    throws TransportException
	{
	    // Each call returns a fresh reader over the same text, so earlier readers are not
	    // affected.
	    return new java.io.StringReader(m_sbBuffer.toString());
	}

	public java.io.InputStream getInputStream()
	    throws TransportException
	{
	    try
	    {
		// Turns the characters back into bytes with the response encoding. An encoding the JVM
		// does not support becomes a WCS-501 error that carries the encoding's name.
		return new java.io.ByteArrayInputStream(m_sbBuffer.toString().getBytes(getResponseEncoding()));
	    }
	    catch (java.io.UnsupportedEncodingException e)
	    {
		throw new TransportException("WCS-501", getResponseEncoding());
	    }
	}

	public void open()
	    throws TransportException
	{
	    m_inCtx.open();
	}

	public void close()
	    throws TransportException
	{
	    m_inCtx.close();
	}

	public String getEffectiveUri()
	    throws TransportException
	{
	    return m_inCtx.getEffectiveUri();
	}
	
	public int getTimeConsumed() 
	{
	    return m_inCtx.getTimeConsumed();
	}
}
