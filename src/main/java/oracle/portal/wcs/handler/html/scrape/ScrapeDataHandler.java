package oracle.portal.wcs.handler.html.scrape;

import oracle.portal.wcs.repository.ScrapingDef;
import oracle.portal.wcs.repository.ValueDef;
import oracle.portal.wcs.util.log.Logger;
import oracle.portal.wcs.util.parser.html.StackToken;
import oracle.webclipping.data.AbstractDataHandler;
import oracle.webclipping.data.AbstractIndexedRecord;
import oracle.webclipping.data.WcData;
import oracle.webclipping.data.WcNameValue;
import oracle.webclipping.data.WcRecord;
import oracle.webclipping.data.WcResultSet;

/**
 * Handler to get data during token stream. Store them in WcResultSet if the path matched.
 * WcResultSet is a pregenerated result set, which matches the mapping described in ScrapingDef.
 *
 */
public class ScrapeDataHandler extends AbstractDataHandler
{
    ScrapingDef m_scrapeDef = null;
    
    public ScrapeDataHandler(ScrapingDef def)
    {
        m_scrapeDef = def;
    }
    
    /**
     * Plain data nodes are left unchanged; only result sets, records and name-values are visited.
     */
    public Object handle(WcData d, Object data)
    {
        return data;
    }
    
    public Object handle(WcResultSet rs, Object data)
    {
        //data other than a stack token is passed through unchanged
        if (!(data instanceof StackToken))
        {
            return data;
        }
        StackToken stk = (StackToken)data;
        Logger.instance.log(new StringBuffer().append("stk rel path").append(stk.getRelativePath()).toString());
        // A token whose relative path and text match no value definition in the scraping
        // definition is ignored.
        ValueDef vdef = m_scrapeDef.getValueDef(stk.getRelativePath(), stk.getText());
        if (vdef == null)
        {
            return null;
        }
        String szRecordId = vdef.getRecordId();
        Logger.instance.log(new StringBuffer().append("szRecordId = ").append(szRecordId).toString());
        // A null result means some existing record took the value, so no new record is created.
        if (handleInternal(rs, vdef) == null)
        {
            return null;
        }
        //create a new record.
        Logger.instance.log("Creating new record");
        // A new record has one empty-string value for each name in the definition record, so every
        // index can be set later.
        WcRecord r = new WcRecord(vdef.getRecordName());
        WcRecord rdef = vdef.getRecord();
        for (int i = 0; i < rdef.size(); i ++)
        {
            String szValueName = (String)((WcNameValue)rdef.get(i)).get(0);
            WcNameValue nv = new WcNameValue(szValueName);
            nv.add("");
            r.add(i, nv);
        }
        r.setRecordShortDescription(szRecordId);
        rs.add(r);
        return r.accept(this, vdef);
    }
    
    public Object handle(WcRecord r, Object data)
    {
        //data is ValueDef
        ValueDef vdef = (ValueDef) data;
        int iValueIndex = vdef.getValueIndex();
        // A value index past the end of the record is not consumed; returning vdef lets the caller
        // keep looking.
        if (iValueIndex >= r.size())
        {
            return vdef;
        }
        WcNameValue nv = (WcNameValue)r.get(iValueIndex);
        return nv.accept(this, vdef);
    }
    
    public Object handle(WcNameValue nv, Object data)
    {
        ValueDef vdef = (ValueDef) data;
        String szPathMatched = vdef.getPathMatched();
        Logger.instance.log(new StringBuffer().append("szPathMatched").append(szPathMatched).toString());
        String szPath = vdef.getValuePath();
        String szOldPath = nv.getRecordShortDescription();
        nv.setRecordShortDescription(szPath);
        Logger.instance.log(new StringBuffer().append("new ").append(vdef.getValueData()).toString());
        Logger.instance.log(new StringBuffer().append("new ShortDesc ").append(szPath).toString());
        // With a path matched as "**", text is appended to the existing value when the path of
        // the value held before starts with the matched path minus "**"; otherwise it is replaced.
        if (szPathMatched.endsWith("**"))
        {
            //cut the value path to the matched path without the trailing "**";
            //if the path of the value held before starts with it, append the text to the value
            szPath = szPath.substring(0,
                szPathMatched.length() - "**".length());
            Logger.instance.log(new StringBuffer().append("szPath is ").append(szPath).toString());
            if (szOldPath != null && szOldPath.startsWith(szPath))
            {
                //append text to this nv
                Logger.instance.log(new StringBuffer().append("adding").append(vdef.getValueData()).toString());
                nv.set(0, new StringBuffer().append((String)nv.get(0)).append(vdef.getValueData()).toString());
                return null;
            }
        } 
        nv.set(0, vdef.getValueData());
        return null;
    }
    
    /**
     * Visits child records in order and stops at the first one that consumes the value, returning
     * null; only records of the value's record name are visited, and those without an id accept
     * any record id.
     */
    private Object handleInternal(AbstractIndexedRecord g, ValueDef vdef)
    {
        Object ret = vdef;
        for (int i = 0; i < g.size(); i++)
        {
            AbstractIndexedRecord r = (AbstractIndexedRecord)g.get(i);
            String szRecordId = r.getRecordShortDescription();
            if (r.getRecordName().equals(vdef.getRecordName()) &&
                (szRecordId == null ||
                szRecordId.equals(vdef.getRecordId())))
            {
                //if szRecordId is null(record has no short description, then no constraint)
                //if it is not null, then the id has to match
                ret = r.accept(this, vdef);
            }
            if (ret == null)
            {
                break;
            }
        } 
        return ret;
    }
}
