/*
 * Holds a clipping definition made of a path, signature, title, timing values, an ordered list of
 * WcrBrowseUrl entries built from HTTP input contexts, and an optional ScrapingDef. The
 * constructors turn null strings into empty ones and wrap each input context in a browse URL
 * marked as encrypted. getUniqueId hashes most fields, the browse URLs and their parameters into
 * one string and caches the result in a transient field. updateCusts applies customized values to
 * a copy made with the copy constructor, which rebuilds each browse URL, and the inner
 * enumerations walk the browse URL vector to expose customizable parameters and input contexts.
 */
package oracle.portal.wcs.repository;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.portal.wcs.transport.InputContext;
import oracle.portal.wcs.transport.http.HttpInputContext;
import oracle.portal.wcs.util.RenderTypeUtil;
import oracle.portal.wcs.util.log.Logger;

public class ClippingDef implements Serializable {

  protected int    m_iClippingId;
  /**
   * Strings start out empty, so a def built by the no-arg constructor has a non-null path,
   * signature, description and title.
   */
  protected String m_szPath         = "";
  protected String m_szSignature    = "";
  protected String m_szDescription  = "";
  protected String m_szTitle        = "";
  protected int    m_iTimeout;
  protected int    m_iExpiration;
  /**
   * Starts at 1; InlineClippingDef.refresh increments it, and equals compares it.
   */
  protected int    m_iMaxTries      = 1;
  /**
   * Ordered WcrBrowseUrl entries; the order matters because updateParams and updateCust address
   * URLs by index.
   */
  protected Vector m_vctBrowseUrls;
  protected boolean m_bHasCustomizable = false;
  protected boolean m_bCustomized = false;
  protected CustParamsEnumeration m_enumCustParams;
  
  protected ScrapingDef m_sd;

  private int      m_iCreationTime = 0;
  private String   m_szCreator;
  private String   m_szUserId;

  /**
   * Cache for getUniqueId; it is not serialized, so a deserialized def recomputes the id on its
   * first call.
   */
  private transient String m_szUniqueId;

  protected ClippingDef () {
    m_vctBrowseUrls = new Vector();
  }

  /**
   * Every element of vctInCtxs must be an HttpInputContext, because setInputContexts casts each
   * one.
   */
  public ClippingDef (String szPath, 
                      String szSignature, 
                      String szTitle,
                      int iTimeout, 
                      int iExpiration, 
                      Vector vctInCtxs) {

    this(szPath, szSignature, szTitle, iTimeout, iExpiration);
    setInputContexts(vctInCtxs);
  }

  /**
   * Wraps the single context in a one-element vector, so the same HttpInputContext cast applies.
   */
  public ClippingDef (String szPath, 
                      String szSignature,
                      String szTitle,  
                      int iTimeout,
                      int iExpiration,
                      InputContext inCtx) {

    this(szPath, szSignature, szTitle, iTimeout, iExpiration);

    Vector vctInCtxs = new Vector();

    vctInCtxs.add(inCtx);
    setInputContexts(vctInCtxs);
  }

  /**
   * Null strings become empty and only the title is trimmed, so " My Clip " is stored as "My
   * Clip".
   */
  protected ClippingDef (String szPath, 
                         String szSignature, 
                         String szTitle,
                         int iTimeout, 
                         int iExpiration) {
                        
    m_szPath        = szPath          == null ? "" : szPath;
    m_szSignature   = szSignature     == null ? "" : szSignature;
    m_szTitle       = szTitle         == null ? "" : szTitle.trim();
    m_iTimeout      = iTimeout;
    m_iExpiration   = iExpiration;
    m_vctBrowseUrls = new Vector();
  }

  /**
   * Package-private variant that also stores the description, with null becoming empty; both copy
   * constructors use it.
   */
  ClippingDef (String szPath, 
               String szSignature, 
               String szDescription, 
               String szTitle,
               int    iTimeout, 
               int    iMaxTries, 
               int    iExpiration) {
    this (szPath, szSignature, szTitle, iTimeout,  iExpiration);
    m_szDescription = szDescription == null ? "" : szDescription;
  }

  public void setCreationTime(int iCreationTime) {
    m_iCreationTime = iCreationTime;
  }

  public int getCreationTime() {
    return m_iCreationTime;
  }

  public void setClippingId(int iClippingId) {
    m_iClippingId = iClippingId;
  }

  void setBrowseUrls(Vector vctBrowseUrls) {
    m_vctBrowseUrls = vctBrowseUrls;
  }

  void setUserId(String szUserId) {
    m_szUserId = szUserId;
  }

  void setCreator(String szCreator) {
    m_szCreator = szCreator;
  }

  public String getCreator() {
    return m_szCreator;
  }

  void setCustomized(boolean bCustomized) {
    m_bCustomized = bCustomized;
  }

  public boolean isRebindable() {
    return false;
  }

  public boolean isCustomized() {
    return m_bCustomized;
  }

  public String getUniqueId() {

    // Computed only on the first call, so later setter calls do not change the cached id.
    if(m_szUniqueId == null) 
    {
      // Joins the identifying fields in a fixed order; a customized def contributes its user id in
      // place of the creator, so each user's customized copy gets its own id.
      StringBuffer sbUniq = 
      
        new StringBuffer()
          .append(m_szPath)
          .append(m_szDescription)
          .append(m_szSignature)
          .append(m_szTitle)
          .append(m_iTimeout)
          .append(m_iExpiration)
          .append(m_bHasCustomizable)
          .append(m_iRenderType)
          .append(m_bCustomized)
          .append(m_iClippingId)
          .append(m_bCustomized ? m_szUserId : m_szCreator);


      // Each browse URL adds its URL, method and request encoding, then each parameter's name,
      // value and customizable setting, in enumeration order.
      Enumeration enumUrls = m_vctBrowseUrls.elements();
      
      while(enumUrls.hasMoreElements()) 
      {
        WcrBrowseUrl url = (WcrBrowseUrl)enumUrls.nextElement();
        
        sbUniq.append(url.getUrl())
              .append(url.getMethod())
              .append(url.getRequestEncoding());


        Enumeration enumParams = url.getParameterNames();
        
        while(enumParams.hasMoreElements()) {

          String szParamName = (String)enumParams.nextElement();
          WcrUrlParameter param = url.getParameter(szParamName);
                
          sbUniq.append(szParamName)
                .append(param.getValue())
                .append(param.isCustomizable());
        }
      }

      // StringBuffer appends the scraping def's toString, or "null" when none is set.
      sbUniq.append(getScrapingDef());

      // The id is the decimal form of the string's hash code, for example "-42" for a hash of -42,
      // so different defs can map to the same id.
      m_szUniqueId = Integer.toString(sbUniq.toString().hashCode());
    }
    
    return m_szUniqueId;
  }

  public boolean isCreatedBy(String szUser){
    // Compares with the creator ignoring case; szUser must not be null.
    return szUser.equalsIgnoreCase(m_szCreator);
  }

  public boolean isCreatedByEditDefault(){
    return isCreatedBy("-");
  }

  protected void setInputContexts (Vector vctInputContexts) {

    // Replaces the existing browse URLs instead of adding to them.
    m_vctBrowseUrls = new Vector();

    Enumeration enumeration = vctInputContexts.elements();
    
    while(enumeration.hasMoreElements()) {
    
      addBrowseUrl((HttpInputContext)enumeration.nextElement()); 
    }
  }

  protected void addBrowseUrl (HttpInputContext hic) {
    addBrowseUrl(new WcrBrowseUrl(hic));
  }

  protected void addBrowseUrl (WcrBrowseUrl wbu) {
      // Every URL added through either addBrowseUrl overload is marked encrypted before it is
      // stored.
      wbu.setEncrypted(true);
      m_vctBrowseUrls.add(wbu);
  }

  public int getBrowseUrlCount() {
    return m_vctBrowseUrls.size();
  }

  public void setPending(boolean bPending) {
    if (bPending) {
      // The pending state lives in the description itself; passing false leaves the description as
      // it is, so it does not clear a pending state.
      m_szDescription = "CLIP_DESCRIPTION_PENDING";
    }
  }

  public boolean isPending() {
    return "CLIP_DESCRIPTION_PENDING".equals(m_szDescription);
  }

  /**
   * Entry i applies to the browse URL at index i, so the array must not be longer than the URL
   * list or elementAt throws.
   */
  public void updateParams (String[] arrszParamChanges) {

    for (int i = 0; i < arrszParamChanges.length; i++) {

      String szParamChange = arrszParamChanges[i];

      // skip Browse URLs without parameter changes
      if (szParamChange.trim().length() != 0) {

        WcrBrowseUrl wbu = (WcrBrowseUrl)m_vctBrowseUrls.elementAt(i);

        Vector changes = WcrUrlParameter.parseParamUpdateString(szParamChange);

        Enumeration enumeration = changes.elements();

        while (enumeration.hasMoreElements()) {

          WcrUrlParameter paramUpdate = (WcrUrlParameter)enumeration.nextElement();

          // get parameter with the same name
          WcrUrlParameter oldParam = wbu.getParameter(paramUpdate.getName());

          // copy over customizable values
          oldParam.setCustomizable(paramUpdate.getCustomizable());
          // Only the customizable setting, friendly name and default value are copied; the
          // parameter's current value stays as it was.
          oldParam.setUserFriendlyName(paramUpdate.getUserFriendlyName());
          oldParam.setDefValue(paramUpdate.getDefValue());
        }
      }
    }
  }

  public Enumeration getBrowseUrls() {
    return m_vctBrowseUrls.elements();
  }

  /**
   * Merges the parameters of all browse URLs into one stream that holds only the customizable
   * ones, keeping a one-element look-ahead in m_paramCurr.
   */
  private class CustParamsEnumeration implements Enumeration {
    /**
     * Field initializers run before the constructor body, so this enumeration already exists when
     * the first URL is taken below.
     */
    private Enumeration m_enumBrowseUrls = m_vctBrowseUrls.elements();
    private Enumeration m_enumParamsCurr = null;

    private WcrUrlParameter m_paramCurr = null;

    private CustParamsEnumeration() {
      // init URLs
      if (m_enumBrowseUrls.hasMoreElements()) {
        WcrBrowseUrl wbu = (WcrBrowseUrl)m_enumBrowseUrls.nextElement();
        // With no browse URLs this stays null, and hasMoreElements then returns false at once.
        m_enumParamsCurr = wbu.getParameters();
      }
    }

    public boolean hasMoreElements() {

      // A parameter that nextElement has not yet taken is reported again, so repeated calls skip
      // nothing.
      if (m_paramCurr != null) {
        return true;
      }
      else {
        if (m_enumParamsCurr == null) {
          return false;
        }
        else {
          // Moves across URLs until it finds a customizable parameter or runs out of URLs; the
          // non-customizable parameters it passes are consumed and dropped.
          while (true) {

            // current param list does not contain anything
            if (!m_enumParamsCurr.hasMoreElements()) {
            
              if (!m_enumBrowseUrls.hasMoreElements()) {
                // no more URLs
                return false;
              }
              
              // get parameters from next URL
              m_enumParamsCurr = 
                ((WcrBrowseUrl)m_enumBrowseUrls.nextElement()).getParameters();
            } 
            else {

              WcrUrlParameter param = 
                (WcrUrlParameter)m_enumParamsCurr.nextElement();

              if (param.isCustomizable()) {
                m_paramCurr = param;
                return true;
              }
            }
          }
        }
      }
    }
    
    public Object nextElement() {
      // Yields a parameter only after hasMoreElements has filled the buffer; a call without it
      // returns null instead of advancing.
      Object objRet = m_paramCurr;
      m_paramCurr = null; // 'flush' buffer
      return objRet; 
    }
  }

  public void setCustomizableParameter(String szParamName) {
  }

  public Enumeration getCustomizableParameters() {
    return new CustParamsEnumeration();
  }

  /**
   * True as soon as any browse URL has at least one parameter, whether customizable or not.
   */
  public boolean hasParams() {

    Enumeration enumBrowseUrls = getBrowseUrls();

    if (enumBrowseUrls == null) {
      return false;
    }

    WcrBrowseUrl wbu;
    
    while(enumBrowseUrls.hasMoreElements()) {
      wbu = (WcrBrowseUrl)enumBrowseUrls.nextElement();
      if (wbu.getParameters() != null) {
        if (wbu.getParameters().hasMoreElements()) {
          return true;
        }
      }
    }

    return false;
  }

  public Enumeration getInputContexts () {
    return new InputContextEnumeration();
  }
  
  /**
   * Maps each browse URL back to its HttpInputContext, in vector order.
   */
  private class InputContextEnumeration implements Enumeration {

    private Enumeration m_enumRoot = m_vctBrowseUrls.elements();

    public boolean hasMoreElements() {
        return m_enumRoot.hasMoreElements();
    }

    public Object nextElement() {
      return ((WcrBrowseUrl)m_enumRoot.nextElement()).getHttpInputContext();
    }
  }

  public int getClippingId() {
    return m_iClippingId;
  }

  public void setPath(String szPath) {
    m_szPath = szPath;
  }

  public String getPath() {
    return m_szPath;
  }

  public void setSignature(String szSignature) {
    m_szSignature = szSignature;
  }

  public String getSignature () {
    return m_szSignature;
  }

  public String getDescription() {
    return m_szDescription;
  }

  public void setDescription(String szDesc) {
    m_szDescription = szDesc;
  }

  public String getTitle() {
    return m_szTitle;
  }

  public void setTitle(String szTitle) {
    m_szTitle = szTitle;
  }

  public int getTimeout() {
    return m_iTimeout;
  }

  public void setTimeout(int iTimeout) {
    m_iTimeout = iTimeout;
  }

  public int getExpiration() {
    return m_iExpiration;
  }

  String getUserId() {
    return m_szUserId;
  }

  public void setExpiration(int iExpiration) {
    m_iExpiration = iExpiration;
  }

  public int getMaxTries() {
    return m_iMaxTries;
  }

  /**
   * Two nulls count as equal and a single null as unequal; a non-null pair that differs is printed
   * to standard error.
   */
  private static boolean equals(Object obj1, Object obj2) {
    if (obj1 == null && obj2 == null) {
      return true;
    }
    else if(obj1 != null && obj2 != null)
    {
      boolean bEquals = obj1.equals(obj2);
      
      if(!bEquals) {
        System.err.println("obj1 = " + obj1 + " while obj2=" + obj2); 
      }

      return bEquals; 
    }
    else
      return false;
  }

  /**
   * Compares the scalar fields, then the browse URLs pairwise in order with equal counts required,
   * then the scraping defs.
   */
  public boolean equals(Object o) {

    if (o == this) {
      return true;
    }
    else if (!(o instanceof ClippingDef)) {
      return false;
    }

    ClippingDef that = (ClippingDef)o;

    boolean bEquals;

    // Description takes part here but user id, creator and the customized flag do not.
    bEquals =
      this.getClippingId() == that.getClippingId()                  &&
      this.equals(this.getPath(), that.getPath())                   &&
      this.equals(this.getSignature(), that.getSignature())         &&
      this.equals(this.getTitle(), that.getTitle())                 &&
      this.equals(this.getDescription(), that.getDescription())     &&
      this.getTimeout() == that.getTimeout()                        &&
      this.getExpiration() == that.getExpiration()                  &&
      this.getMaxTries() == that.getMaxTries()                      &&
      this.getRenderType() == that.getRenderType();

    Enumeration enumBrowseUrls1 = this.getBrowseUrls();
    Enumeration enumBrowseUrls2 = that.getBrowseUrls();

    if (enumBrowseUrls1 != null && enumBrowseUrls2 != null) {

      while (enumBrowseUrls1.hasMoreElements() && 
             enumBrowseUrls2.hasMoreElements()) {

        WcrBrowseUrl url1 = (WcrBrowseUrl)enumBrowseUrls1.nextElement();
        WcrBrowseUrl url2 = (WcrBrowseUrl)enumBrowseUrls2.nextElement();

        // The non-short-circuit & still evaluates equals on each pair after a mismatch, so every
        // pair is compared.
        bEquals = bEquals & equals(url1, url2);
      }
      // Lists of different lengths are unequal: two URLs against three leave one unread, which
      // makes this false.
      bEquals = bEquals && !enumBrowseUrls1.hasMoreElements() && !enumBrowseUrls2.hasMoreElements();
    }

    bEquals = bEquals & equals(this.getScrapingDef(), that.getScrapingDef());

    return bEquals;
  }

  public int hashCode() {
    // Uses only the id and path, both of which equals compares, so equal defs get the same hash; a
    // null path adds 0.
    return 31 * getClippingId() + (getPath() == null ? 0 : getPath().hashCode());
  }

  public String toString () {

    StringBuffer sb = new StringBuffer();

    sb
      .append("ClippingDef:").append('\n')
      .append("\tClipId:      ").append(getClippingId()).append('\n')
      .append("\tPath:        ").append(getPath()).append('\n')
      .append("\tSignature:   ").append(getSignature()).append('\n')
      .append("\tDescription: ").append(getDescription()).append('\n')
      .append("\tTitle:       ").append(getTitle()).append('\n')
      .append("\tTimeout:     ").append(getTimeout()).append('\n')
      .append("\tExpiration:  ").append(getExpiration()).append('\n')
      .append("\tMaxTries:    ").append(getMaxTries()).append('\n')
      .append("\tRenderType:  ").append(RenderTypeUtil.getRenderType(getRenderType())).append('\n');
                                              

    Enumeration enumBrowseUrls = getBrowseUrls();

    if (enumBrowseUrls != null) {
      sb.append("\tBrowse Urls: ").append('\n');
      while (enumBrowseUrls.hasMoreElements()) {
        sb.append(enumBrowseUrls.nextElement().toString());
      }
    }
    else {
      sb.append("\tBrowse Urls: null\n");
    }

    ScrapingDef sd = getScrapingDef();

    sb.append("\tScraping Def: ").append((sd != null ? sd.toString() : ""));

    return sb.toString();
  }

  /**
   * Returns this unchanged for a null or empty table; otherwise it returns a copy with the values
   * applied, and the copy constructor gives that copy its own browse URL objects.
   */
  public ClippingDef updateCusts (Hashtable htCustParams) {  

    if (htCustParams == null || htCustParams.size() == 0) {
      return this;
    }

    ClippingDef cdef = new ClippingDef(this);
    
    Enumeration enumeration = htCustParams.keys();

    while (enumeration.hasMoreElements()) {

      String szKey = (String)enumeration.nextElement();

      Logger.instance.log("updateCusts key = " + szKey);
      Logger.instance.log("updateCusts value = " + htCustParams.get(szKey));

      // A key is first parsed as a URL index and parameter name; any RuntimeException from parsing
      // or applying it sends the key to the "Param<n>" branch.
      try {
        // new format
        int index   = WcrUrlParameter.getUrlIndex(szKey);
        String szName = WcrUrlParameter.getParamName(szKey);

        cdef.updateCust(index, szName, (String)htCustParams.get(szKey));
      }
      catch (RuntimeException e) {
        // old format
        String szIndex = szKey.substring("Param".length());
        int iIndex = Integer.valueOf(szIndex).intValue();
        cdef.updateCust(iIndex, (String)htCustParams.get(szKey));
      }
    }
    return cdef;
  }

  /**
   * Matches on the parameter's customizable number rather than its position, so every parameter
   * that shares that number receives the value.
   */
  private void updateCust (int iParamIndex, String szValue) {

    Enumeration enumCustParams = getCustomizableParameters();

    while(enumCustParams.hasMoreElements()) {

      WcrUrlParameter param = (WcrUrlParameter)enumCustParams.nextElement();
      
      if (param.getCustomizable() == iParamIndex) {        
        param.setValue(false, szValue);
      }
    }
  }

  private void updateCust (int iUrlIndex, 
                            String szName,  
                            int iValIndex, 
                            String szValue) 
  {  
    Logger.instance.log("updateCust : url index = " + iUrlIndex +
                        ", name = " + szName +
                        ", value = " + szValue);

    // An index outside the list makes elementAt throw ArrayIndexOutOfBoundsException, which
    // updateCusts catches and then treats the key as the "Param<n>" form.
    WcrBrowseUrl wbu = (WcrBrowseUrl)m_vctBrowseUrls.elementAt(iUrlIndex);

    WcrUrlParameter param = wbu.getParameter(szName);

    param.setValue(szValue);
  }

  private void updateCust (
    int iUrlIndex, String szName, String szValue) 
  {  
    updateCust(iUrlIndex, szName, 1, szValue);
  }

  /**
   * Copy constructor: scalars are copied, the ScrapingDef reference is shared, max tries restarts
   * at 1, and the browse URLs are rebuilt one by one.
   */
  public ClippingDef(ClippingDef cdef)
  {
		this(cdef.getPath(), cdef.getSignature(), cdef.getDescription(),
				 cdef.getTitle(), cdef.getTimeout(), cdef.getMaxTries(), 
				 cdef.getExpiration());

		this.setRenderType(cdef.getRenderType());
		this.setCustomized(cdef.isCustomized());
		this.setUserId(cdef.getUserId());
		this.setCreator(cdef.getCreator());

		this.setScrapingDef(cdef.getScrapingDef());

		this.setClippingId(cdef.getClippingId());
		this.setCreationTime(cdef.getCreationTime());

    // deep copy - necessary for customizable params
    if (cdef.getBrowseUrlCount() > 0) {

      Vector vctBrowseUrls = new Vector(cdef.getBrowseUrlCount());

      for(Enumeration browseUrls = cdef.getBrowseUrls();
          browseUrls.hasMoreElements();)
      {
        WcrBrowseUrl wbu = (WcrBrowseUrl)browseUrls.nextElement();
        WcrBrowseUrl wbuNew = new WcrBrowseUrl(wbu);
        vctBrowseUrls.addElement(wbuNew);
      }

      // setBrowseUrls bypasses addBrowseUrl, so the copies are not marked encrypted again here.
      setBrowseUrls(vctBrowseUrls);
    }
  }

  public void setScrapingDef (ScrapingDef sd) {
    m_sd = sd;
  }

  public ScrapingDef getScrapingDef() {
    return m_sd;
  }

  public boolean isCustomizable() {
    // True when at least one browse URL parameter is customizable; each call builds a new
    // enumeration.
    return getCustomizableParameters().hasMoreElements();
  }

  public int getRenderType ()
  {
    return m_iRenderType;
  }
  
  public void setRenderType (int iRenderType)
  {
    m_iRenderType = iRenderType;
  }
  
  /**
   * Although declared last, this initializer runs before any constructor body, so a subclass that
   * calls setRenderType in its constructor keeps its value.
   */
  private int m_iRenderType = RenderTypeUtil.getDefaultRenderType();

}
