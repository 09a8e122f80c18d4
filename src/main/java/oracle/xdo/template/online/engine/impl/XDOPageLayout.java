/*
 * Builds the XSL-FO layout-master-set for a report from a page-layout node. Its Property children
 * become page attributes, and its ReportHeader, Header, ReportFooter and Footer children decide
 * which simple-page-masters (first, last, other, single-page) exist and how their regions are
 * sized. createLayoutMasterSet drives makeSimplePageMasters, which marks the header and footer
 * nodes, runs a preprocessing pass that sets shared flags and region elements, then a pass that
 * builds pages through fillPageContent and initPage. Every node is also recorded under the static
 * region names that show it.
 */
package oracle.xdo.template.online.engine.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo.template.online.model.dom.XDOHeader;
import oracle.xdo.template.online.model.fo.FoNodeFactory;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.BaseNodeHelper;
import oracle.xdo.template.online.model.util.XDODataUtility;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XDOPageLayout
{
  private static Logger sLog =
    XDOLoggerManager.getLogger("oracle.xdo.template.online.engine.impl");

  /**
   * Position codes for fillPageContent; any other value only logs a warning.
   */
  private static final int FIRST = 100;
  private static final int LAST = 200;
  private static final int OTHER = 300;

  private FoNodeFactory mFac = null;

  private XMLDocument mDoc = null;
  private boolean bHasReportHeader = false;
  private boolean bFirstPageHeaderOff = false;
  private boolean bNeedOnlyPage = true;
  /**
   * Name given to the other-page master and to the page-sequence-master; mOtherPage also switches
   * to it when no node has a first or last position.
   */
  private String mPageSeqMaster = "master0";

  private String mFirstPage  = "first-page";
  private String mLastPage   = "last-page";
  private String mOtherPage  = "other-page";
  private String mFirstHeader= "first-header";
  private String mFirstFooter= "first-footer";
  private String mLastHeader = "last-header";
  private String mLastFooter = "last-footer";
  private String mOtherHeader= "other-header";
  private String mOtherFooter= "other-footer";

  /**
   * Sorted by key, so attributes are applied in key order; createRegionBody copies them onto each
   * page it names.
   */
  private Map<String, String> mPageProperties = new TreeMap<String, String>();
  /**
   * Maps a static region name such as first-header to the header or footer nodes whose content
   * goes into it, in registration order; a node can appear under several names.
   */
  private Map<String, List<Element>> mStaticRefs = 
                                         new HashMap<String, List<Element>>();
  private Set<String> mExcludeSet = new HashSet<String>();
  private Element mSinglePageElement = null;
  private Element mFirstPageElement = null;
  private Element mLastPageElement = null;
  private Element mOtherPageElement = null;
  private Element mPageSequenceMaster = null;
  /**
   * Shared regions built from an other-position header or footer; they are appended to page
   * masters, and a non-null value makes page-level nodes register for that region.
   */
  private Element mFirstRegionBefore = null;
  private Element mFirstRegionAfter = null;
  private Element mLastRegionBefore = null;
  private Element mLastRegionAfter = null;
  private Element mOtherRegionBefore = null;
  private Element mOtherRegionAfter = null;
  /**
   * Set once any node in any of the four lists has position first or last, and never cleared.
   */
  private boolean bNeedFirstOrLast = false;

  /**
   * Points the new reference at pageElem's master-name, so pageElem must already be named.
   */
  private void addConditionalPage(Element pageAlt, Element pageElem, 
                                 String cpmr, String pos)
  {
    String master_ref = pageElem.getAttribute("master-name");
    Element cpmrElem = mDoc.createElementNS("http://www.w3.org/1999/XSL/Format",
                                            cpmr);
    cpmrElem.setAttribute("page-position", pos);
    cpmrElem.setAttribute("master-reference", master_ref);
    pageAlt.appendChild(cpmrElem);
  }

  private void applyPageProperties(Element elem)
  {
    for( Map.Entry<String, String> ent: mPageProperties.entrySet() )
    {
      String k = ent.getKey();
      if( !"displayUnit".equals(k) )
        elem.setAttribute(ent.getKey(), ent.getValue());      
    }
  }

  /**
   * Returns the converted value of the last non-empty height property, or null. Other keys go onto
   * target unless target is null or the key is a show flag; an empty height also falls through and
   * is copied as an empty height attribute.
   */
  private String applyRegionProperties(Element elem, Element target)
  {
    String h = null;
    NodeList li = 
             ((XMLElement)elem).getChildrenByTagName("Property");
    if( li != null && li.getLength() > 0 )
    {
      int len = li.getLength();
      for( int i=0; i<len; i++ )
      {
        Element prop = (Element)li.item(i);
        String k = prop.getAttribute("key");
        String v = prop.getAttribute("value");
        if(k != null && k.equals("height") && v != null && v.length() > 0)
          h = XDODataUtility.convertMeasure(v);
        else if( target != null && !mExcludeSet.contains(k) )
          target.setAttribute(k, v);
      } 
    }
    return h;
  }

  /**
   * Other-page only: places the shared header region before the body, or the footer region at the
   * end, and sets the body's top or bottom margin to the region's extent so the body leaves room
   * for it. Does nothing when no other-position node was preprocessed.
   */
  private void attachOtherRegion(Element page, Element body, Element srcNode, 
                                 boolean isHeader)
  {
    Element otherRegion = isHeader ? mOtherRegionBefore : mOtherRegionAfter;
    String regionRef = isHeader ? mOtherHeader : mOtherFooter;
    String marginTopOrBottom = isHeader ? "margin-top" : "margin-bottom";
    if( otherRegion != null )
    {
      String v = otherRegion.getAttribute("extent");
      if( isHeader )
        page.insertBefore(otherRegion, body);
      else
        page.appendChild(otherRegion);
      body.setAttribute(marginTopOrBottom, v);
      registerStaticRef(regionRef, srcNode);
    }                 
  }  

  /**
   * Page properties are applied here, so mPageProperties must be filled before any page is
   * created.
   */
  private Element createRegionBody(Element page, String pageName)
  {
    Element body = mFac.createElement("region-body");
    String bref = "region-body";
    body.setAttribute("region-name", bref);
    applyPageProperties(page);
    page.appendChild(body);
    page.setAttribute("master-name", pageName);   
    return body;
  }

  /**
   * Sets up one page master from a header or footer node; the node's type, not the caller, decides
   * header versus footer. A new region is made only when the show flag is true or the position is
   * first or last; otherwise only the height is read and the page gets just the shared regions.
   */
  private void initPage(Element page, Element srcNode, String pageName, 
                        String regionRef)
  {
    boolean isHeader = (srcNode instanceof XDOHeader);
    String regionStr = isHeader ? "region-before" : "region-after";
    XDOElement region = null;
    String showIndicator = isHeader ? "showInFirstPage" : "showInLastPage";
    String showIndVal = srcNode.getAttribute(showIndicator);
    String pagePosition = srcNode.getAttribute("pagePosition");
    boolean bNeedRegion = "first".equals(pagePosition) ||
                          "last".equals(pagePosition);

    if( "true".equals(showIndVal) || bNeedRegion )
    {
      region = mFac.createElement(regionStr);
      region.setAttribute("region-name", regionRef);
    }

    // When region is null only the height is read; other properties are not copied.
    String h = applyRegionProperties(srcNode, region);
    Element body = null;
    NodeList li = ((XMLElement)page).getChildrenByTagName(
                  "region-body", "http://www.w3.org/1999/XSL/Format");

    // Reusing an existing body keeps the other page at one body across repeated calls.
    if( li != null && li.getLength() != 0 )
      body = (Element)li.item(0);
    else
      body = createRegionBody(page, pageName);
    
    if( pageName.equals(mOtherPage) )
      attachOtherRegion(page, body, srcNode, isHeader);
    
    String sum = h;
    // Heights are added only when a region exists and the node has no show flag, the case of a
    // report header or footer, which prepareHeaderOrFooterInfo gives a position but no show flag.
    boolean bExtentCheck = region != null && 
            (showIndVal == null || showIndVal.length() == 0);

    if( isHeader && pageName.equals(mFirstPage) )
    {
      // Example: a report header of height 40 plus a shared first-header region of extent 20 (same
      // unit) gives 60 via addMeasures, used as both margin-top and region extent; with the
      // first-page header switched off, only 40 is used.
      if( mFirstRegionBefore != null && bExtentCheck && !bFirstPageHeaderOff )
      {
        sum = mFirstRegionBefore.getAttribute("extent");
        sum = XDODataUtility.addMeasures(h, sum);      
      }

      body.setAttribute("margin-top", sum);
      
      if( region != null )
      {
        region.setAttribute("extent", sum);
        page.appendChild(region);
      }

      // Re-appending moves the body after the region-before, giving the order before, body, after.
      page.appendChild(body);

      if( mFirstRegionAfter != null )
      {
        page.appendChild(mFirstRegionAfter);
        String v = mFirstRegionAfter.getAttribute("extent");
        body.setAttribute("margin-bottom", v);
      }
      
      if( "first".equals(pagePosition) ||
          "last".equals(pagePosition) )
        registerStaticRef(regionRef, srcNode);
    }

    if( !isHeader && pageName.equals(mLastPage) )
    {
      // Mirrors the first-page case: a report footer of 30 plus a shared last-footer extent of 20
      // gives 50 for margin-bottom and extent. mLastRegionAfter is null when the page footer hides
      // itself on the last page.
      if( mLastRegionAfter != null && bExtentCheck )
      {
        sum = mLastRegionAfter.getAttribute("extent");
        sum = XDODataUtility.addMeasures(h, sum);
      }
      
      if( region != null )
        region.setAttribute("extent", sum);

      body.setAttribute("margin-bottom", sum);

      if( mLastRegionBefore != null )
      {
        page.appendChild(mLastRegionBefore);
        body.setAttribute("margin-top", mLastRegionBefore.getAttribute("extent"));
      }

      if( "first".equals(pagePosition) ||
          "last".equals(pagePosition) )
        registerStaticRef(regionRef, srcNode);

      page.appendChild(body);

      if( region != null )
        page.appendChild(region);
    } 
  }

  /**
   * Duplicates are kept, so registering a node twice under one name lists it twice.
   */
  private void registerStaticRef(String regionRef, Element srcNode)
  {
    List<Element> li = mStaticRefs.get(regionRef);
    if( li == null )
    {
      li = new ArrayList<Element>();
      mStaticRefs.put(regionRef, li);
    }
    li.add(srcNode);
  }

  private void fillPageContent(Element child, boolean isHeader, int pos)
  {
    switch( pos )
    {
      case FIRST:
      {
        // Built at most once, and only with a report header or a first-page header switched off;
        // otherwise it stays null and a later FIRST call repeats the check.
        if( mFirstPageElement == null )
        {
          if( bHasReportHeader || bFirstPageHeaderOff )
            mFirstPageElement = mFac.createElement("simple-page-master");

          String first_ref = isHeader ? mFirstHeader : mFirstFooter;

          if( bHasReportHeader || bFirstPageHeaderOff )
             initPage(mFirstPageElement, child, mFirstPage, first_ref);
        }
        break;
      }
      case LAST:
      {
        if( mLastPageElement == null )
        {
          // Only the first LAST call builds this page; later nodes for the last page change
          // nothing here.
          mLastPageElement = mFac.createElement("simple-page-master");
          String last_ref = isHeader ? mLastHeader : mLastFooter;
          initPage(mLastPageElement, child, mLastPage, last_ref);
        }
        break;
      }
      case OTHER:
      {        
        // The other page is reused, and initPage runs for every node, so each header or footer
        // adds to the same master.
        if( mOtherPageElement == null )
          mOtherPageElement = mFac.createElement("simple-page-master");
        
        String other_ref = isHeader ? mOtherHeader : mOtherFooter;
        initPage(mOtherPageElement, child, mOtherPage, other_ref);
        break;
      }
      default:
      {
        sLog.warning("Invalid page!");
      }
    }
  }

  /**
   * First pass: sets the flags and shared regions read by the building pass. It reads pagePosition
   * and show attributes written by prepareHeaderOrFooterInfo, and it must finish for all four
   * lists before processHeadersAndFooters runs.
   */
  private void preprocessHeadersOrFooters(NodeList li, boolean isHeader)
  {
    if( li != null && li.getLength() > 0 )
    {
      int len = li.getLength();
      String showIndicator = isHeader ? "showInFirstPage" :
                                        "showInLastPage";

      for( int i=0; i<len; i++ )
      {
        XDOElement elem = (XDOElement)li.item(i);
        String h = BaseNodeHelper.getPropertyValue(elem, "height");
        
        if( h != null && h.endsWith("px") )
        {
          if( h.endsWith("px") )
            h = XDODataUtility.convertMeasure(h);
        }

        String pos = elem.getAttribute("pagePosition");
        if( "first".equals(pos) && isHeader )
          bHasReportHeader = true;

        // An empty position defaults to first for headers and last for footers and is written
        // back, so the next pass sees it.
        if( pos != null && pos.length() == 0 )
        {
          pos = isHeader ? "first" : "last";
          elem.setAttribute("pagePosition", pos);
        }

        if( "first".equals(pos) || "last".equals(pos) )
          bNeedFirstOrLast = true;
        else
        {
          // "other" pagePosition header|footers have showIndicator options
          String show = elem.getAttribute(showIndicator);
        
          // This flag later decides whether first-page and single-page masters exist.
          if( isHeader && "false".equals(show) )
            bFirstPageHeaderOff = true;

          // Each other-position node replaces the shared regions, so the last such node's height
          // wins.
          if( isHeader )
          {
            mOtherRegionBefore = createRegion("region-before", h, mOtherHeader);
            mFirstRegionBefore = createRegion("region-before", h, mFirstHeader);
            mLastRegionBefore = createRegion("region-before", h, mLastHeader);
          }
          else
          {
            mOtherRegionAfter = createRegion("region-after", h, mOtherFooter);
            // A footer hidden on the last page gets no last-page footer region.
            if( !"false".equals(show) )
              mLastRegionAfter = createRegion("region-after", h, mLastFooter);
            mFirstRegionAfter = createRegion("region-after", h, mFirstFooter);
          }
        } 
      }
      // The other page then takes the name master0, which its master already carries.
      if( !bNeedFirstOrLast )
        mOtherPage = mPageSeqMaster;      
    }
  }

  /**
   * Never returns null; without a height the region also gets no region-name or extent.
   */
  private Element createRegion(String regionName, String height, String hfRef)
  {
    Element elem = mFac.createElement(regionName);
    if( height != null && height.length() > 0 )
    {
      elem.setAttribute("region-name", hfRef);
      elem.setAttribute("extent", height);
    }
    return elem;
  }


  private void processHeadersAndFooters(NodeList li, boolean isHeader)
  {
    if( li != null && li.getLength() > 0 )
    {
      int len = li.getLength();
      for( int i=0; i<len; i++ )
      {
        XDOElement elem = (XDOElement)li.item(i);
        String h = BaseNodeHelper.getPropertyValue(elem, "height");
        String pos = elem.getAttribute("pagePosition");
        String showIndicator = isHeader ? "showInFirstPage" :
                                          "showInLastPage";
        String showIndVal = elem.getAttribute(showIndicator);
        
        if( pos != null && (pos.equals("first") || pos.equals("last")) )
        {         
          int pagePosition = pos.equals("first") ? FIRST : LAST;
          fillPageContent(elem, isHeader, pagePosition);
        }
        else   
        {
          // "other" pagePosition header|footers have showIndicator options
          if( isHeader && mFirstRegionBefore != null && 
              bHasReportHeader && !bFirstPageHeaderOff )
          {
            registerStaticRef(mFirstHeader, elem);
          }

          if( isHeader && mLastRegionBefore != null )
          {
            registerStaticRef(mLastHeader, elem);
          }

          if( !isHeader && mFirstRegionAfter != null )
          {
            registerStaticRef(mFirstFooter, elem);
          }

          if( !isHeader && mLastRegionAfter != null )
          {
            registerStaticRef(mLastFooter, elem);
          }
              
          fillPageContent(elem, isHeader, OTHER);

          // A list holding one other-position node also builds the first (header) or last (footer)
          // page from it. Because report headers are processed first, a report header has already
          // built the first page, and this FIRST call then adds nothing.
          if( len == 1 )  
          {
            int pagePosition = isHeader ? FIRST : LAST;
            fillPageContent(elem, isHeader, pagePosition);
          }
        }
      }
    }
  }

  private void makeSimplePageMasters(XDOElement node)
  {
    NodeList plist = node.getChildrenByTagName("Property");
    if( plist != null && plist.getLength() > 0 )
    {
      int len = plist.getLength();
      for( int j=0; j<len; j++ )
      {
        Element elem = (Element)plist.item(j);
        String k = elem.getAttribute("key");
        if( k != null && k.startsWith("interactive") )
          continue;
        String v = elem.getAttribute("value");
        if( "margin".equals(k) || "padding".equals(k) ||
            "border".equals(k) )
          v = XDODataUtility.convertCompoundMeasure(v);        

        // Pixel page sizes are scaled by 3/4 with integer division: 1056px becomes 792px, 1001px
        // becomes 750px. A non-integer number such as 10.5px makes Integer.valueOf throw
        // NumberFormatException.
        if( ("page-height".equals(k) || "page-width".equals(k)) && 
            v != null && v.endsWith("px") )
        {
          Integer pixels = Integer.valueOf(v.substring(0, v.length() - 2));
          v = String.valueOf(3*pixels.intValue()/4)+"px";
        }		
        mPageProperties.put(k, v);
      }
    }
  
    NodeList rhlist = node.getChildrenByTagName("ReportHeader");
    NodeList hlist = node.getChildrenByTagName("Header");
    NodeList rflist = node.getChildrenByTagName("ReportFooter");
    NodeList flist = node.getChildrenByTagName("Footer");

    // The other-page master always exists and is named master0 before any header or footer is
    // read.
    mOtherPageElement = mFac.createElement("simple-page-master");    
    createRegionBody(mOtherPageElement, mPageSeqMaster);

    if( (hlist != null && hlist.getLength() > 0) || 
        (flist != null && flist.getLength() > 0) || 
        (rhlist != null && rhlist.getLength() > 0) || 
        (rflist != null && rflist.getLength() > 0) )
    {
      // Order matters: marking, then preprocessing of all lists, then processing; report lists run
      // before page lists so the first page comes from a report header when one exists.
      prepareHeaderOrFooterInfo(hlist, rhlist, true);
      prepareHeaderOrFooterInfo(flist, rflist, false);
      preprocessHeadersOrFooters(rhlist, true);
      preprocessHeadersOrFooters(hlist, true);
      preprocessHeadersOrFooters(rflist, false);
      preprocessHeadersOrFooters(flist, false);      
      processHeadersAndFooters(rhlist, true);
      processHeadersAndFooters(hlist, true);
      processHeadersAndFooters(rflist, false);
      processHeadersAndFooters(flist, false);    
    }
  }
  
  /**
   * Marks only item 0 of each list. The first page header or footer gets position other and its
   * show flag copied from its Property into an attribute; the first report header gets first, the
   * first report footer last. Later items keep their own positions. Returns whether a page header
   * or footer exists.
   */
  private boolean prepareHeaderOrFooterInfo(NodeList nlist, NodeList rnlist,
                                            boolean isHeader)
  {
    boolean bHasPageHeaderOrFooter = false;
    String showIndicator = isHeader ? "showInFirstPage" : "showInLastPage";
    int len = (nlist == null)? 0 : nlist.getLength();
    int rlen = (rnlist == null)? 0 : rnlist.getLength();

    if( len > 0 )
    {
      Element elem = (Element)nlist.item(0);
      elem.setAttribute("pagePosition", "other");
      String showIndVal = BaseNodeHelper.getPropertyValue(elem, showIndicator);
      elem.setAttribute(showIndicator, showIndVal);
      bHasPageHeaderOrFooter = true;
    }

    if( rlen > 0 )
    {
      Element relem = (Element)rnlist.item(0);
      String pagePosition = (isHeader)? "first" : "last";
      relem.setAttribute("pagePosition", pagePosition);
    }

    return bHasPageHeaderOrFooter;
  } 

  public XDOPageLayout(FoNodeFactory factory)
  {
    mFac = factory;
    mDoc = factory.getDocumentNode();
    mExcludeSet.add("showInFirstPage");
    mExcludeSet.add("showInLastPage");
  }

  /**
   * Returns the field itself, which is filled while createLayoutMasterSet runs.
   */
  public Map<String, List<Element>> getStaticContentReferences()
  {
    return mStaticRefs;
  }
  
  /**
   * For a one-page document: deep copies of the first page's region-before and the last page's
   * region-after, with the body margins set to their extents. The copies leave the originals in
   * their own masters; a missing master or region leaves that side out.
   */
  private void fillInSinglePageContent(Element elem)
  {
    XDOElement regionBody = mFac.createElement("region-body");
    regionBody.setAttribute("region-name", "region-body");
    Node firstHeader = null;
    
    if( mFirstPageElement != null )
    {
      NodeList li = ((XMLElement)mFirstPageElement).getChildrenByTagName(
                                                    "fo:region-before");
      Element firstHeaderElem = (Element)li.item(0);
      if( firstHeaderElem != null )
      {
        firstHeader = firstHeaderElem.cloneNode(true);
        String ext = firstHeaderElem.getAttribute("extent");
        regionBody.setAttribute("margin-top", ext);
      }
    }

    if( firstHeader != null )
      elem.appendChild(firstHeader);
    
    elem.appendChild(regionBody);
    Node lastFooter = null;
    
    if( mLastPageElement != null )
    {
      NodeList li = ((XMLElement)mLastPageElement).getChildrenByTagName(
                                                   "fo:region-after");
      Element lastFooterElem = (Element)li.item(0);
      if( lastFooterElem != null )
      {
        lastFooter = lastFooterElem.cloneNode(true);
        String ext = lastFooterElem.getAttribute("extent");
        regionBody.setAttribute("margin-bottom", ext);
      }
    }

    if( lastFooter != null )
      elem.appendChild(lastFooter);
  }
  
  /**
   * Fields are never reset, so a second call on one instance starts from the state left by the
   * first.
   */
  public Element createLayoutMasterSet(XDOElement node)
  {
    XDOElement layoutMaster = mFac.createElement("layout-master-set");
    makeSimplePageMasters(node);

    if( mFirstPageElement != null )
      layoutMaster.appendChild(mFirstPageElement);

    if( mLastPageElement != null )
      layoutMaster.appendChild(mLastPageElement);

    if( mOtherPageElement != null )
      layoutMaster.appendChild(mOtherPageElement);

    // Without a first or last master no page-sequence-master is built, and the other-page master
    // alone carries the name master0.
    if( mFirstPageElement != null || mLastPageElement != null )
    {  
      Element basePage = mFirstPageElement != null ?
                            mFirstPageElement : mLastPageElement;

      // Margin and page size come from the first page, or from the last page when there is no
      // first page.
      if( bHasReportHeader || bFirstPageHeaderOff )
      {
        mSinglePageElement = mFac.createElement("simple-page-master");
        mSinglePageElement.setAttribute("margin", 
                                        basePage.getAttribute("margin"));
        mSinglePageElement.setAttribute("page-height",
                                        basePage.getAttribute("page-height"));
        mSinglePageElement.setAttribute("page-width",
                                        basePage.getAttribute("page-width"));

        mSinglePageElement.setAttribute("master-name", "single-page");
        layoutMaster.appendChild(mSinglePageElement);
        fillInSinglePageContent(mSinglePageElement);
      } 

      String cpmr = "fo:conditional-page-master-reference";
      mPageSequenceMaster = mDoc.createElementNS(
                                 "http://www.w3.org/1999/XSL/Format",
                                 "fo:page-sequence-master");
      mPageSequenceMaster.setAttribute("master-name", mPageSeqMaster);
      layoutMaster.appendChild(mPageSequenceMaster);      

      Element pageAlt = mDoc.createElementNS(
                             "http://www.w3.org/1999/XSL/Format",
                             "fo:repeatable-page-master-alternatives");

      mPageSequenceMaster.appendChild(pageAlt);

      // XSL-FO uses the first alternative whose conditions match, so the order only, last, first,
      // rest sends a one-page document to single-page and the final page of a longer one to
      // last-page.
      if( mSinglePageElement != null )
        addConditionalPage(pageAlt, mSinglePageElement, cpmr, "only");

      if( mLastPageElement != null )
        addConditionalPage(pageAlt, mLastPageElement, cpmr, "last");  

      if( ( bHasReportHeader || bFirstPageHeaderOff ) && 
          mFirstPageElement != null )
      {
        addConditionalPage(pageAlt, mFirstPageElement, cpmr, "first");
      }

      if( mOtherPageElement != null )
        addConditionalPage(pageAlt, mOtherPageElement, cpmr, "rest");
    }
    return layoutMaster;
  }
}
