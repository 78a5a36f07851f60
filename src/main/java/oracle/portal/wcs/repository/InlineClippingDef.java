/*
 * A clipping def whose two constructors both set render type 3, which also carries next and
 * previous links to other defs. Its unique id appends the max-tries counter to the base id, so
 * each refresh call produces a new id.
 */
package oracle.portal.wcs.repository;

import java.util.Enumeration;
import java.util.Vector;

import oracle.portal.wcs.transport.http.HttpInputContext;

public class InlineClippingDef extends ClippingDef {
  
  /**
   * Plain references set by callers; nothing keeps next and previous consistent with each other.
   */
  private ClippingDef m_next;
  private ClippingDef m_previous;

  public InlineClippingDef (String szPath, 
                            String szSignature, 
                            String szTitle,
                            int iTimeout, 
                            int iExpiration, 
                            HttpInputContext hic) {

    super(szPath, szSignature, szTitle, iTimeout, iExpiration, hic);
    setRenderType(3);
  }

  /**
   * Follows ClippingDef's copy constructor but sets render type 3 instead of copying the source's,
   * and max tries restarts at 1.
   */
  public InlineClippingDef(ClippingDef cdef) {

    super(cdef.getPath(), 
          cdef.getSignature(), 
          cdef.getDescription(),
          cdef.getTitle(), 
          cdef.getTimeout(), 
          cdef.getMaxTries(), 
          cdef.getExpiration());

    setRenderType(3);
    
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

      setBrowseUrls(vctBrowseUrls);
    }
  }

  public void setNext (ClippingDef cdef) {
    m_next = cdef;
  }

  public void setPrevious (ClippingDef cdef) {
    m_previous = cdef;
  }

  public ClippingDef getNext() {
    return m_next;
  }

  public ClippingDef getPrevious() {
    return m_previous;
  }

  public boolean hasNext() {
    return m_next != null;
  }

  public boolean hasPrevious() {
    return m_previous != null;
  }

  // uncache inline clippings
  public String getUniqueId() {
    // The base id ignores max tries, so appending it, for example "-42" with 2 giving "-422",
    // yields a new id after each refresh even though the base id stays cached.
    return super.getUniqueId() + m_iMaxTries;
  }

  public void refresh() {
    // Since ClippingDef.equals compares max tries, a refreshed def no longer equals a copy that
    // has not been refreshed.
    m_iMaxTries++;
  }
}
