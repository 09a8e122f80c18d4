/*
 * Post-processes the XSL-FO tree built from an RTF template, mostly by moving, cloning, unwrapping
 * or deleting DOM nodes. During parsing, fixUpElements and fixUpSections resolve marker elements:
 * stylesheet markers, the body start that copies enclosing XSL contexts around the header and
 * footer, and section-level xsl:if, xsl:for-each and xsl:choose. deriveBookmarkTree builds a
 * nested bookmark tree from indented link blocks, tracking each node's indent level in a shared
 * Hashtable. finalizeFO then runs a fixed order of passes over the finished root: choose, inline,
 * attribute, unused-element and for-each cleanup. Further helpers produce the document title, the
 * list style definitions and small XSL fragments, and convert special characters.
 */
package oracle.xdo.template.rtf;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.basic.RTFText;
import oracle.xdo.template.rtf.field.RTFField;
import oracle.xdo.template.rtf.group.RTFColor;
import oracle.xdo.template.rtf.group.RTFFont;
import oracle.xdo.template.rtf.group.RTFGroupProvider;
import oracle.xdo.template.rtf.group.RTFInfo;
import oracle.xdo.template.rtf.group.RTFInfoGroup;
import oracle.xdo.template.rtf.group.RTFList;
import oracle.xdo.template.rtf.group.RTFListGroup;
import oracle.xdo.template.rtf.group.RTFListOverride;
import oracle.xdo.template.rtf.group.RTFListOverrideGroup;
import oracle.xdo.template.rtf.master.util.XSLFOElementUtility;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.xml.parser.v2.XMLCDATA;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLText;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Common utility methods used by various parts of the library.
 */
public class RTFFixUp implements XSLFOConstants, RTFTextTokenTypes {

    /**
     * Performs any post parsing clean up on the elements.
     * <p>
     * In particular, it applies the stylesheets used in the RTF and wraps
     * the header and footer of the document body in the enclosing XSL contexts.
     */
    public static final void fixUpElements(XMLDocument doc, Element base, RTFGroupProvider gp, Vector sa) {
        // The tag suffix and the name attribute pick the branch: a stylesheet marker, or a start
        // marker named "body". Any other marker skips straight to the unwrapping step at the end.
        String baseName = base.getTagName();
        String attribute = base.getAttribute("name");
        if(baseName.endsWith("stylesheet")) {
            RTFParagraph par = new RTFParagraph(gp);
            // A fresh paragraph receives the named style, and then serves only as the carrier of
            // those properties.
            gp.getStyleSheetGroup().applyStyleSheetByName(attribute, par);

            NodeList inlines = base.getElementsByTagName("fo:inline");
            Element inline = null;
            // Every fo:inline anywhere under the marker gets the style's properties, with the
            // inline's own parent passed as its block.
            for(int i=0; i < inlines.getLength(); i++) {
                inline = (Element)inlines.item(i);
                par.setBlockInlineProperties(doc, (Element)inline.getParentNode(), inline, true);
            }
        }
        // If this is the start of the document body, then the enclosing
        // XSL contexts are copied around the header and footer content
        else if(baseName.endsWith("start") && attribute.equals("body")) {
            Element parent = (Element)base.getParentNode();

            Node tmp = parent;
            Stack interCtxs = new Stack();
            // A null section list becomes an empty vector, so the contains check below needs no
            // null test.
            Vector sectionCtxs = (sa != null) ? sa : new Vector(0);
            // Walks from the marker's parent up to the enclosing fo:flow, so base must lie inside
            // an fo:flow. Each xsl: ancestor not tied to a section is pushed as a shallow clone,
            // which copies only the instruction and its attributes, not its content.
            while(!"fo:flow".equals(((Element)tmp).getTagName())) {
                // Cannot include any xsl commands that were referring to a specific section
                if((((Element)tmp).getTagName()).startsWith("xsl:") && !sectionCtxs.contains(tmp))
                    interCtxs.push(tmp.cloneNode(false));
                tmp = tmp.getParentNode();
            }
            // These are the fo:static-content children of the page sequence that holds the flow.
            // The first is used as the header and the second as the footer, so both must exist.
            NodeList nl = ((XMLElement)tmp.getParentNode()).getChildrenByTagName("fo:static-content");
            Node header = nl.item(0);
            Node footer = nl.item(1);
            Node fn = footer.getFirstChild();

            // The walk pushed the innermost context first, so pops come outermost first, and each
            // popped clone nests inside the previous one. Body content under an xsl:for-each that
            // contains an xsl:if gives a header chain of for-each, then if.
            while(interCtxs.size() > 0) {
                tmp = (Node)interCtxs.pop();
                header.appendChild(tmp);
                header = tmp;
                // The footer needs its own clone, because one node cannot sit in both the header
                // and the footer.
                tmp = tmp.cloneNode(false);
                fn = footer.getFirstChild();
                // Only on the first pass is footer the static-content element itself, so the clone
                // goes in front of its existing content. Later passes see an empty clone, fn is
                // null, and the new clone is appended.
                if(fn != null) {
                    footer.insertBefore(tmp, fn);
                    fn = null;
                }
                else footer.appendChild(tmp);
                footer = tmp;
            }
            // The header gets the siblings before the marker and the footer those after it. fn
            // still holds the footer's original first child only when no contexts were copied.
            FOContext.moveNodes(header, parent, null, base.getPreviousSibling(), null);
            FOContext.moveNodes(footer, parent, base.getNextSibling(), null, fn);

            // A value starting with "last-page" sends the header and footer into the last page
            // layout, and "last-page-first" also sets the merge flag.
            String ctx2 = base.getAttribute("xdofo:ctx2");
            // In this case, we need to move the header/footer content into the last page definition
            if(ctx2.startsWith("last-page")) {
                // Header is now the innermost context of the header, so the page sequence is
                // taken as the parent of the header static-content element.
                Element pageSequence = (Element)nl.item(0).getParentNode();
                // The page sequence's master-reference names the page master whose layout is
                // merged.
                String flowName = pageSequence.getAttribute("master-reference");
                Element pageMaster = null;
                nl = doc.getElementsByTagName("fo:simple-page-master");
                // The search runs backwards, so among duplicate master names the last one in the
                // document wins.
                for(int i = nl.getLength()-1; i >= 0; i--) {
                    if(flowName.equals(((Element)nl.item(i)).getAttribute("master-name"))) {
                        pageMaster = (Element)nl.item(i);
                        break;
                    }
                }
                if(pageMaster == null) {
                nl = doc.getElementsByTagName("fo:page-sequence-master");
                    for(int i = nl.getLength()-1; i >= 0; i--) {
                        if(flowName.equals(((Element)nl.item(i)).getAttribute("master-name"))) {
                            pageMaster = (Element)nl.item(i);
                            break;
                        }
                    }
                    if(pageMaster != null) {
                        // A name that matches a page-sequence-master resolves to the simple page
                        // master just before it. If that sibling's name ends in "-left", the
                        // search steps back once more.
                        pageMaster = (Element)pageMaster.getPreviousSibling();
                        if(pageMaster.getAttribute("master-name").endsWith("-left"))
                            pageMaster = (Element)pageMaster.getPreviousSibling();
                    }
                }
                if(pageMaster != null) FOTemplate.mergeAsLastPageLayout(doc, pageSequence, pageMaster, "last-page-first".equals(ctx2));
                else Logger.log("Missing page master instance: " + flowName, 5);
            }
        }
        NodeList nl = base.getChildNodes();
        Node parent = base.getParentNode();
        // The marker is unwrapped unless its node name contains "dhtml" or
        // "reusable-static-content" past position 0; a match at index 0 counts as absent. The
        // single & evaluates both indexOf calls.
        if(base.getNodeName().indexOf("dhtml") <= 0 &
           base.getNodeName().indexOf("reusable-static-content") <= 0) {
            Node child = null;
            // i++ followed by i-- keeps the index at 0. Each move takes the first child out of the
            // live child list, so the loop ends when the marker is empty, and the children keep
            // their order in front of it.
            for(int i = 0; i < nl.getLength(); i++, i--) {
                child = nl.item(i);
                base.removeChild(child);
                parent.insertBefore(child, base);
            }
            parent.removeChild(base);
        }

    }

    /**
     * Generates a bookmark tree from a RTF bookmark definition.
     * <p>
     * This method will analyze the document tree for possible bookmark markup
     * and will generate a hierarchical tree of bookmarks, nested by the
     * indentation of the blocks.
     */
    public static final void deriveBookmarkTree(XMLDocument doc, Element tree, Element ctx) {
        Hashtable treeLevels = new Hashtable(100);
        // The root gets level -1. getBlockIndent never returns less than 0, so the upward climb
        // always stops at the root and never looks up a parent outside the map.
        treeLevels.put(tree, new Float(-1));
        deriveSingleLevelBookmarkTree(doc, tree, ctx, treeLevels);
    }

    /**
     * Walks ctx's children in order. destctx and l track the bookmark or XSL clone that currently
     * receives output and its indent level, and both change as bookmarks are created.
     */
    private static final void deriveSingleLevelBookmarkTree(XMLDocument doc,
                                                        Element dest,
                                                        Element ctx,
                                                        Hashtable treeLevels)
    {
        Element destctx = dest;
        float l = ((Float)treeLevels.get(destctx)).floatValue();
        // Buffers XSL instructions that hold no blocks. They are written out before the next
        // block-bearing instruction, so variables and similar logic stay ahead of the code that
        // may use them.
        Vector xslBacklog = new Vector(5);

        NodeList nl1 = ctx.getChildNodes();
        for(int i = 0; i < nl1.getLength(); i++) {
            Node n = nl1.item(i);
            if(n instanceof Element) {
                XMLElement e = (XMLElement)n;
                if(e.getTagName().startsWith("xsl:")) {
                    XMLElement e1 = (XMLElement)e.cloneNode(false);
                    NodeList nl2 = e.getElementsByTagName("fo:block");
                    // Only XSL instructions that contain an fo:block can carry bookmarks. The
                    // indent of their first descendant block decides where the clone is placed.
                    if(nl2.getLength() > 0) {
                        // derive indentation level
                        XMLElement e2 = (XMLElement)nl2.item(0);
                        float l1 = getBlockIndent(e2);
                        // find nesting level to add the new element to
                        while(l1 <= l && destctx.getParentNode() != null) {
                            XMLElement e3 = (XMLElement)destctx.getParentNode();
                            if(!e3.getTagName().startsWith("fo:")) break;
                            destctx = (Element)destctx.getParentNode();
                            l = ((Float)treeLevels.get(destctx)).floatValue();
                        }
                        // flush out buffered XSL instructions
                        addSafeXSLElements((XMLElement)destctx, xslBacklog);
                        // insert the cloned XSL instruction
                        destctx.appendChild(e1);
                        // The clone takes the level of its container, so blocks inside it must be
                        // indented deeper than that level to nest within it.
                        treeLevels.put(e1, new Float(l));
                        // recurse into subnodes using a new nesting level context
                        deriveSingleLevelBookmarkTree(doc, e1, e, treeLevels);
                    }
                    else {
                        // the XSL instructions has a chance to generate bookmarks, save it in backlog
                        if(destctx.getTagName().startsWith("xsl:")) destctx.appendChild(e1);
                        else xslBacklog.addElement(e1);
                    }
                }
                else if("fo:block".equals(e.getTagName())) {
                    // Only direct fo:basic-link children count, and only the first one becomes a
                    // bookmark.
                    NodeList nl2 = e.getChildrenByTagName("fo:basic-link");
                    if(nl2.getLength() > 0) {
                        XMLElement e2 = (XMLElement)nl2.item(0);
                        // parse for a bookmark instruction
                        XMLElement e1 = (XMLElement)FOTemplate.createFOElement(doc, "bookmark");
                        float l1 = getBlockIndent(e);
                        // find drill down level
                        while(l1 <= l && destctx.getParentNode() != null) {
                            destctx = (Element)destctx.getParentNode();
                            l = ((Float)treeLevels.get(destctx)).floatValue();
                        }
                        // append subbookmark
                        destctx.appendChild(e1);
                        // The new bookmark becomes the current context, so following blocks with a
                        // larger indent become its children.
                        destctx = e1;
                        l = l1;
                        treeLevels.put(destctx, new Float(l));

                        // An internal destination takes precedence, and an external one is copied
                        // only when no internal one is set.
                        if(e2.getAttribute("internal-destination").length() > 0)
                            e1.setAttribute("internal-destination", e2.getAttribute("internal-destination"));
                        else if(e2.getAttribute("external-destination").length() > 0)
                            e1.setAttribute("external-destination", e2.getAttribute("external-destination"));

                        // begin copying bookmark specific data, for now we only have one inline for computing title
                        nl2 = e2.getChildrenByTagName("fo:inline");
                        // The title formatting comes from the link's first fo:inline. Color,
                        // font-style and font-weight are copied only when they are non-empty.
                        if(nl2.getLength() > 0) {
                        XMLElement e4 = (XMLElement)nl2.item(0);
                        XMLElement e3 = (XMLElement)FOTemplate.createFOElement(doc, "bookmark-title");
                            String attr = e4.getAttribute("color");
                            if(attr.length() > 0) e3.setAttribute("color", attr);
                            attr = e4.getAttribute("font-style");
                            if(attr.length() > 0) e3.setAttribute("font-style", attr);
                            attr = e4.getAttribute("font-weight");
                            if(attr.length() > 0) e3.setAttribute("font-weight", attr);
                        e1.appendChild(e3);
                        // copy the text and the XSL logic into the title
                        cloneTextAndLogic(doc, e3, e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends the buffered elements to ctx, dropping any xsl:variable whose name matches a
     * variable that is already a direct child of ctx, then empties the buffer.
     */
    private static final void addSafeXSLElements(XMLElement ctx, Vector elements) {
        // skip xsl:variable tags already defined
        NodeList nl = ctx.getChildrenByTagName("xsl:variable");
        int l = nl.getLength();
        Vector names = new Vector(l);
        int i = 0;
        // The names are collected before anything is appended, so buffered variables are compared
        // only with ctx's variables from before this call.
        for(i=0; i < l; i++) names.addElement(((Element)nl.item(i)).getAttribute("name"));
        for(i=0; i < elements.size(); i++) {
            Element e = (Element)elements.elementAt(i);
            if(!"xsl:variable".equals(e.getTagName()) ||
               names.indexOf(e.getAttribute("name")) < 0)
                ctx.appendChild(e);
        }
        // The buffer is cleared so that no entry is added twice.
        elements.removeAllElements();
    }

    /**
     * Returns the block's start-indent in twips, converted through RTFProperty. The leader-length
     * of each leading fo:leader child is added on top, and xsl: children are skipped.
     */
    private static final float getBlockIndent(Element e) {
        String attr = e.getAttribute("start-indent");
        float l1 = RTFProperty.pointStringToTwip(attr);
        NodeList nl = e.getChildNodes();
        Element e1 = null;
        for(int i = 0; i < nl.getLength(); i++) {
            if(!(nl.item(i) instanceof Element)) continue;
            e1 = (Element)nl.item(i);
            if(e1.getTagName().startsWith("xsl:")) continue;
            else if("fo:leader".equals(e1.getTagName())) {
                // Leaders add to the indent, so a tab-led bookmark line counts as deeper than its
                // start-indent alone.
                l1 += RTFProperty.pointStringToTwip(e1.getAttribute("leader-length"));
            }
            else break;
        }
        // Negative totals are clamped to 0. The -1 level of the bookmark root relies on this.
        return (l1 < 0) ? 0 : l1;
    }

    /**
     * Copies src's content into dest as plain text plus XSL logic. Formatting elements are
     * flattened away, and only their text and nested XSL survive.
     */
    private static final void cloneTextAndLogic(XMLDocument doc, Node dest, Node src) {
        NodeList nl = src.getChildNodes();
        Node n = null;
        for(int i=0; i < nl.getLength(); i++) {
            n = nl.item(i);
            if(n instanceof Text)
                dest.appendChild(n.cloneNode(false));
            else if (n instanceof Element) {
                Element e = (Element)n;
                String tagName = e.getTagName();
                if (tagName.startsWith("xsl:")) {
                    Node n1 = n.cloneNode(false);
                    dest.appendChild(n1);
                    // A shallow XSL clone gets only the instruction, so the recursion refills it
                    // with the filtered content from the original.
                    cloneTextAndLogic(doc, n1, n);
                } else if ("xdofo:tab".equals(tagName)) {
                    // A tab becomes a single space in the title text.
                    dest.appendChild(doc.createTextNode(" "));
                } else if ("fo:page-number-citation".equals(tagName)) {
                    // remove the extra whitespace before page number
                    Node n1 = dest.getLastChild();
                    // The page number citation itself is dropped. A single-space text node just
                    // before it, such as one produced from a tab, is removed as well.
                    if((n1 instanceof Text) && " ".equals(n1.getNodeValue())) {
                        dest.removeChild(n1);
                    }
                }
                else cloneTextAndLogic(doc, dest, n);
            }
        }
    }

    /**
     * Handles re-organization of the document structure in case that
     * section-related XSL conditional commands are met.
     * <p>
     * If an xsl:if is directly related to a section, then the section
     * may only be produced if the given test condition is met.
     * This method will convert the generic document layout to a single
     * section based XSL-FO structure for the given command. Supported
     * commands includes: xsl:if, xsl:choose, xsl:when, xsl:otherwise and
     * xsl:for-each.
     */
    public static final void fixUpSections(XMLDocument doc, Element command, Vector elementCtxs) {
        Element e3 = null;
        Element e4 = null;
        Element ps = FOContext.findContext(command, "fo:page-sequence");
        // xdofo:wrp gives how many page sequences the command spans, and defaults to 1. A
        // non-numeric value throws NumberFormatException.
        String s = command.getAttribute("xdofo:wrp");
        boolean isChoose = false;
        int count;
        if(s.length() > 0) count = Integer.parseInt(s);
        else count = 1;

        if(ps.getTagName() != "fo:page-sequence") {
            // Not inside a page sequence, we skip this feature
            return;
        }
        // Sections without an initial page number start at page 1
        if(ps.getAttribute("initial-page-number").length() == 0)
            ps.setAttribute("initial-page-number", "1");

        String cmd = command.getTagName();
        if("xsl:if".equals(cmd)) {
            // Simply move and wrap existing result inside an xsl:if
            Element e = (Element)ps.getNextSibling();
            FOContext.removeContext(command);
            FOContext.insertContextBefore(command, ps);
            Element e2 = null;
            // The next sibling is read before each move, because appendChild takes e out of its
            // current position.
            for(int i=1; i < count && e != null; e=e2, i++) {
                e2 = (Element)e.getNextSibling();
                command.appendChild(e);
            }
        }
        else if(cmd.startsWith("xsl:for-each")) {
            // Simply move and wrap existing result inside an xsl:for-each
            Element e = (Element)ps.getNextSibling();
            // The command's first child is captured before its context is removed, so sort
            // elements can be found again afterwards.
            e3 = (Element)command.getFirstChild();
            FOContext.removeContext(command);
            FOContext.insertContextBefore(command, ps);
            // Adds a position variable to the for-each.
            FOTemplate.addPositionVariable(doc, command);
            Element e2 = null;
            for(int i=1; i < count && e != null; e=e2, i++) {
                e2 = (Element)e.getNextSibling();
                command.appendChild(e);
            }
            // After wrapping, the command's first child is the page sequence, and sort parameters
            // must go in front of it.
            ps = (Element)command.getFirstChild();

            // we need to move sort parameters in case if exists.
            String incontext = String.valueOf(6);
            while(e3 != null) {
            	// The next sibling is saved first, because insertBefore moves e3 and changes its
            	// sibling links.
            	e4 = (Element)e3.getNextSibling();
                if("xsl:sort".equals(e3.getTagName()) ||
                   incontext.equals(e3.getAttribute("xdofo:ctx")))
                        command.insertBefore(e3, ps);

                e3 = e4;
            }
        }
        else if("xsl:choose".equals(cmd)) {
            isChoose = true;
            // in case of an xsl:choose copy the page sequence for each xsl:when and xsl:otherwise
            Element start = null;
            Element ops = null;
            Element nps = null;
            // A placeholder marks the command's former position inside ps. Each deep clone of ps
            // then contains a copy of it, which shows where that branch's content belongs.
            Element te = FOTemplate.createXDOFOElement(doc, "_");
            Node psp = ps.getParentNode();
            Node parent = command.getParentNode();
            // remember the elements following the page sequence
            e4 = (Element)ps.getNextSibling();

            // Clean up the incoming xsl:choose level
            parent.insertBefore(te, command);
            parent.removeChild(command);

            NodeList nl = command.getChildNodes();
            int l = nl.getLength();
            Element e = null;
            int i = 0;
            for(i=0; i < l; i++) {
                // Index 0 is always read, because every child handled here either moves out of the
                // command or is removed. The count l was fixed before the loop.
                e = (Element)nl.item(0);
                cmd = e.getTagName();
                if(!"xsl:when".equals(cmd) && !"xsl:otherwise".equals(cmd)) {
                   command.removeChild(e);
                   continue;
                }
                // One full copy of the page sequence per xsl:when or xsl:otherwise, each inserted
                // before the original, so the copies keep branch order.
                nps = (Element)ps.cloneNode(true);
                psp.insertBefore(nps, ps);
                NodeList nl2 = ((XMLElement)nps).getElementsByTagName("xdofo:_");
                te = (Element)nl2.item(0);
                // The branch element replaces the placeholder in its copy. Its context is then
                // moved so that the branch wraps that copy.
                te.getParentNode().insertBefore(e, te);
                te.getParentNode().removeChild(te);

                FOContext.removeContext(e);
                FOContext.insertContextBefore(e, nps);

                nps = e;
                if(e3 == null) e3 = e;
                // e3 and start both end up as the first branch processed.
                if(start == null && nps != null) start = nps;
            }
            // A shallow copy of xsl:choose collects everything from the first branch up to the
            // original ps. This assumes at least one xsl:when or xsl:otherwise child, because
            // start must not be null.
            te = (Element)command.cloneNode(false);
            Element e2 = null;
            e = start;
            psp.insertBefore(te, e);
            do {
               Node cur = e.getNextSibling();
               te.appendChild(e);
               e = (Element)cur;
            }
            while(e != ps);
            // The count-1 elements after the original page sequence move into the first branch.
            if(e3 != null) {
                e2 = null;
                for(i=1; i < count && e4 != null; e4=e2, i++) {
                    e2 = (Element)e4.getNextSibling();
                    e3.appendChild(e4);
                }
            }
            // The original page sequence, which still holds the placeholder, is discarded.
            psp.removeChild(ps);
        }
        else if("xsl:when".equals(cmd) || "xsl:otherwise".equals(cmd)) {
            // these tags get their data through recursive procedures
        }
        else {
            Logger.log("Unsupported section based XSL command found: " + cmd, 5);
            FOContext.removeContext(command);
        }

        // the command element is now ready to accept the header/footer elements if needed
        if(!isChoose &&
            elementCtxs != null) {
               Node first = command.getFirstChild();
               if(first != null) {
                   for(int i=elementCtxs.size()-1; i >= 0; i--) {
                       Element e = (Element)elementCtxs.elementAt(i);
                       if(e != first)
                           command.insertBefore(e, first);
                       else
                           first = first.getNextSibling();
                   }
              }
              else {
                   for(int i=elementCtxs.size()-1; i >= 0; i--)
                       command.appendChild((Element)elementCtxs.elementAt(i));
               }
        }
    }

    /** Removes the inline elements stored in the document context from their parents. */
    protected static final void finalizeIDs(XMLDocument doc) {
        // Each inline held in the document context is removed from its parent, and inlines without
        // a parent are skipped.
        Hashtable inlines = (Hashtable)ContextPool.getContext(doc, 28);
        Enumeration enu = inlines.elements();
        Node inline = null;
        Node block = null;
        while(enu.hasMoreElements()) {
            inline = (Node)enu.nextElement();
            block = inline.getParentNode();
            if(block != null) block.removeChild(inline);
        }
    }

    /**
     * Tokenizes text and returns the element of the last type-2 token, kept only if its tag starts
     * with xsl: or fo:. A later type-2 token with any other tag resets the result to null, and no
     * such token also gives null.
     */
    private static Element getXpathExpression(String text, XMLDocument doc) {
        StringBuffer buffer = new StringBuffer(100);
        RTFXMLTokenizer tokenizer = new RTFXMLTokenizer(doc);

        Vector tokens = tokenizer.tokenize(text, buffer, true, new Vector(5));
        Element e = null;
        RTFTextToken t = null;
        for(int i=0; i < tokens.size(); i++) {
            t = (RTFTextToken)tokens.elementAt(i);
            int type = t.getType();
            switch(type) {
                case 2:
                    e = t.getElement(doc);
                    if(!e.getTagName().startsWith("xsl:") &&
                        !e.getTagName().startsWith("fo:"))
                        e = null;
                    break;
            }
        }
        return e;
    }

    // finalize the Document property data imported from RTF
    protected static final void finalizeDocumentProperties(RTFGroupProvider gp, FOTemplate template) {
        // Keeps the $titlevar value-of and its variable to a single instance, even when several
        // plain-text tokens occur.
        boolean foTitleFlag = true;
        RTFInfoGroup infoGroup = gp.getInfoGroup();
        if (infoGroup != null) {
            RTFInfo titleInfo = infoGroup.getInfoByName("title");
            XMLDocument doc = template.getDocument();
            // The fo:title goes into the page sequence that contains the body.
            Node pageSeq = template.getBodyElement().getParentNode();
            Node firstChild = pageSeq.getFirstChild();
            String titleText = null;
            if (titleInfo != null) {
                titleText = titleInfo.getText();
                // A missing or blank title falls back to the fixed default text.
                if ("".equals(titleText.trim()))
                    titleText = "RTF Template";
            } else {
                titleText = "RTF Template";
            }
            Element fotitle = FOTemplate.createFOElement(doc, "title"); // create <fo:title>
            StringBuffer buffer = new StringBuffer(100);
            Vector tokens = RTFTextToken.tokenizeText(buffer, titleText, true, doc);
            RTFTextToken t = null;
            for(int i=0; i < tokens.size(); i++) {
                t = (RTFTextToken)tokens.elementAt(i);
                // getElement is called for every token, but its result is used only for type-2
                // tokens.
                Element e = t.getElement(doc);
                int  type = t.getType();
                switch(type) {
                    case 0:
                        String text = t.getValue();
                        Element e1 = null;
                        // Check if the title document property is data driven.
                        e1 = getXpathExpression(text, doc);
                        if (e1 != null) {
                            // Create <fo:title><xsl:value-of select="..."/></fo:title>
                            fotitle.appendChild(e1);
                        } else {// Title is not data driven
                            // Plain text is not written inline. The title reads $titlevar, and the
                            // variable holds the full title text, marked for translation.
                            Element titleValue = FOTemplate.createXSLValueOfElement(doc, "$titlevar");
                            titleValue.setAttribute("xdofo:field-name", "$titlevar");
                            if(foTitleFlag) fotitle.appendChild(titleValue);//Create <fo:title><xsl:value-of select="$titlevar"/></fo:title>
                            // The title is written as an XPath string literal, using concat when
                            // it holds both quote kinds.
                            Element titleVar = FOTemplate.createXSLVariableElement(doc, "titlevar", toXPathLiteral(titleText));
                            titleVar.setAttribute("xdofo:tobetranslated", "true");
                            NodeList list = doc.getElementsByTagName("xsl:template");
                            // The variable is inserted once, before the first xsl:template, so an
                            // xsl:template must exist.
                            if (list != null && foTitleFlag) {
                                Element xslTemplate = (Element) list.item(0);
                                // Create the titlevar xsl:variable before the first xsl:template
                                xslTemplate.getParentNode().insertBefore(titleVar, xslTemplate);
                                foTitleFlag = false;
                            }
                        }
                        break;
                    case 2:
                        fotitle.appendChild(e);
                }
            }
            // Skips leading xsl:attribute children, because XSLT requires attributes to come
            // before any generated content. The title lands after them, or at the end when only
            // attributes exist.
            if (firstChild != null) {
                do {
                    if("xsl:attribute".equals(((Element)firstChild).getTagName())) {
                        firstChild = firstChild.getNextSibling();
                        if (firstChild == null) break;
                    } else break;
                } while (firstChild != null);
            }
            if (firstChild != null) {
                pageSeq.insertBefore(fotitle, firstChild);
            } else pageSeq.appendChild(fotitle);
        }
    }

    /**
     * Quotes s as an XPath literal: "Bob's" becomes "\"Bob's\"". Input a'b"c, which has both
     * kinds, becomes concat('a', "'", 'b"c').
     */
    private static String toXPathLiteral(String s) {
        if (s.indexOf('\'') < 0) return "'" + s + "'";
        if (s.indexOf('"') < 0) return "\"" + s + "\"";
        StringBuffer sb = new StringBuffer("concat('");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Each apostrophe closes the current single-quoted piece, adds a double-quoted
            // apostrophe, and opens a new piece.
            if (c == '\'') sb.append("', \"'\", '");
            else sb.append(c);
        }
        sb.append("')");
        return sb.toString();
    }

    /**
     * Fine tune the FO document.
     * In particular, it assumes the FO template object has been fully built.
     */
    protected static final void finalizeFO(FOTemplate template) {
        // handle incoming xsl:if statements properly
        template.parseConditionalHF();
        // The order matters: inline cleanup can empty blocks that the later unused-element pass
        // then examines.
        Element root = template.getRootElement();
        finalizeChoose(root);
        finalizeInline(root);
        finalizeAttribute(root);
        finalizeUnusedElements(root);
        finalizeForeachElements(root);
    }

    protected static final void finalizeForeachElements(Element root) {
        addChkPrcCancelCall(root, "xsl:for-each");
        addChkPrcCancelCall(root, "xsl:for-each-group");
    }

    /**
     * Gives every element with the given tag a value-of that calls xdoxslt:chkPrcCancel. It goes
     * after the last xsl:attribute child, else after the last xsl:sort, else first, because XSLT
     * requires sort and attribute instructions to come first.
     */
    private static void addChkPrcCancelCall(Element root, String tagname){
        NodeList list = ((XMLElement)root).getElementsByTagName(tagname);
        XMLDocument doc = (XMLDocument)root.getOwnerDocument();
        if ( (list != null) && (list.getLength() > 0) ) {
            for (int i =0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                Vector sortElements = null;
                Vector attrElements = null;
                sortElements = XSLFOElementUtility.getAllChildNodeByTagName(e, "xsl:sort");
                attrElements = XSLFOElementUtility.getAllChildNodeByTagName(e, "xsl:attribute");
                if (attrElements != null && attrElements.size() > 0) {
                    Element lastAttrElement = (Element)attrElements.elementAt(attrElements.size() - 1);
                    Element e1 = FOTemplate.createXSLElement(doc, "value-of");
                    e1 = (Element) doc.adoptNode(e1);
                    e1.setAttribute("select", "xdoxslt:chkPrcCancel($_XDOXSLTCTX)");
                    Node sibling = lastAttrElement.getNextSibling();
                    e.insertBefore(e1, sibling);
                } else if (sortElements != null && sortElements.size() > 0) {
                    Element lastSortElement = (Element)sortElements.elementAt(sortElements.size() - 1);
                    Element e1 = FOTemplate.createXSLElement(doc, "value-of");
                    e1 = (Element) doc.adoptNode(e1);
                    e1.setAttribute("select", "xdoxslt:chkPrcCancel($_XDOXSLTCTX)");
                    Node sibling = lastSortElement.getNextSibling();
                    e.insertBefore(e1, sibling);
                } else {
                    // With no children the reference is null, and insertBefore then appends.
                    Node child = e.getFirstChild();
                    Element e1 = FOTemplate.createXSLElement(doc, "value-of");
                    e1 = (Element) doc.adoptNode(e1);
                    e1.setAttribute("select", "xdoxslt:chkPrcCancel($_XDOXSLTCTX)");
                    e.insertBefore(e1, child);
                }
            }
        }
    }


    /**
     * Removes internal marker elements and applies their settings, moves set-variable calls out of
     * empty blocks, and deletes empty or content-free fo:block elements.
     */
    protected static final void finalizeUnusedElements(Element root) {
        Element e = null;
        NodeList list = ((XMLElement)root).getElementsByTagName("xdo-debug-level");
        if ((list != null) && (list.getLength() > 0)) {
            for (int i =0; i < list.getLength(); i++) {
                e = (Element) list.item(i);
                Element parent =(Element)e.getParentNode();
                parent.removeChild(e);
            }
        }
        list = ((XMLElement)root).getElementsByTagName("xdofo:pdf-named-destination");
        if ((list != null) && (list.getLength() > 0)) {
            // Only the first pdf-named-destination marker is read and removed. A value of "true"
            // in any letter case marks the link targets.
            e = (Element) list.item(0);
            Element parent =(Element)e.getParentNode();
            if (e.getAttribute("value").equalsIgnoreCase("true")) {
                addPDFNamedDestination(root);
            }
            parent.removeChild(e);
        }
        list = ((XMLElement)root).getElementsByTagName("xdofo:xslcode");
        if ((list != null) && (list.getLength() > 0)) {
            for (int i =0; i < list.getLength(); i++) {
                e = (Element) list.item(i);
                Element parent =(Element)e.getParentNode();
                parent.removeChild(e);
            }
        }
        // apply the table-layout setting to all tables
        NodeList fotables = ((XMLElement)root).getElementsByTagName("fo:table");
        Element tablelayout = null;
        String tablelayoutval = null;
        list = ((XMLElement)root).getElementsByTagName("table-layout");
        if ((list != null) && (list.getLength() > 0)) {
            tablelayout = (Element) list.item(0);
            // The first table-layout marker's value is applied to every fo:table, and all markers
            // are removed.
            tablelayoutval = tablelayout.getAttribute("value").toString();
            for (int i =0; i < list.getLength(); i++) {
                e = (Element) list.item(i);
                Element parent =(Element)e.getParentNode();
                parent.removeChild(e);
            }
        }
        if ((fotables != null) && (fotables.getLength() > 0) && ( tablelayout != null ) ) {
            for (int i =0; i < fotables.getLength() ; i++) {
                Element fotable = (Element) fotables.item(i);
                fotable.setAttribute("table-layout", tablelayoutval);
            }
        }
        moveSetVariableElements (root);
        // fallback case - few xsl:value-of are floating outside of paragraphs
        boolean uselessFOBlock = false;
        list = ((XMLElement)root).getElementsByTagName("fo:block");
        if ((list != null) && (list.getLength() > 0)) {
            Element parent = null;
            for (int i =0; i < list.getLength(); i++) {
                Element foblock = (Element) list.item(i);
                NodeList children = foblock.getChildNodes();
                parent = (Element)foblock.getParentNode();
                uselessFOBlock = isUselessFOBlock(foblock);
                if(uselessFOBlock) {
                    if (children == null ||
                        children.getLength() == 0) {
                        // An empty useless block is removed only when its parent is a for-each,
                        // for-each-group, if, variable or fo:flow.
                        if (parent.getTagName().equalsIgnoreCase("xsl:for-each") ||
                            parent.getTagName().equalsIgnoreCase("xsl:for-each-group") ||
                            parent.getTagName().equalsIgnoreCase("xsl:if") ||
                            parent.getTagName().equalsIgnoreCase("xsl:variable") ||
                            parent.getTagName().equalsIgnoreCase("fo:flow")) {
                            parent.removeChild(foblock);
                        }
                    }
                    else if (children.getLength() == 1 ){ // This one does not have any functional child, so remove it.(<fo:block><fo:instream-foreign-object/></fo:block>
                        // A block whose single child is a childless fo:inline or
                        // fo:instream-foreign-object is removed as well.
                        Node child = children.item(0);
                        if (!child.hasChildNodes() && (child.getNodeName().equalsIgnoreCase("fo:instream-foreign-object") || child.getNodeName().equalsIgnoreCase("fo:inline")))
                            parent.removeChild(foblock);
                    }
                }
            }
        }
    }

    // Moves xsl:value-of elements calling xdoxslt:set_ functions out of inlines placed in empty blocks
    private static final void moveSetVariableElements(Element root) {
        // Finds xsl:value-of elements whose select contains xdoxslt:set_ and that sit in an
        // fo:inline inside a block that qualifies as useless.
        NodeList valueOfList = ((XMLElement)root).getElementsByTagName("xsl:value-of");
        Element valueof = null;
        for (int i = 0 ; i < valueOfList.getLength(); i++) {
            valueof = (Element)valueOfList.item(i);
            if (isSetVariable(valueof)) {
                Element parent = (Element)valueof.getParentNode();
                Element grandParent=null;
                if(parent!=null)
                    grandParent = (Element)parent.getParentNode();
                if(parent.getTagName().equalsIgnoreCase("fo:inline") && grandParent.getTagName().
                                equalsIgnoreCase("fo:block")) {
                    if(isUselessFOBlock(grandParent)){
                    Element elem = (Element) valueof.cloneNode(true);
                    // When the inline is the block's only child, a deep copy of the value-of goes
                    // before the block. Otherwise the copy goes before the inline inside the
                    // block. The original is then taken out of the inline.
                    if(grandParent.getChildNodes().getLength()==1){
                        Element foblockParent = (Element) grandParent.getParentNode();
                        foblockParent.insertBefore(elem, grandParent);
                        parent.removeChild(valueof);
                    }
                    else{
                        grandParent.insertBefore(elem, parent);
                        parent.removeChild(valueof);
                    }
                    }
                }
            }
        }
    }

    private static final boolean isSetVariable (Element elem) {
        String attrSelect = elem.getAttribute("select");
        if ((attrSelect != null) && attrSelect.contains("xdoxslt:set_")) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the attribute is empty, "0pt" or "0.0pt", compared without regard to case.
     */
    private static final boolean hasValidAttribute (Element elem, String attrName){
        boolean result = false;
        if (((elem.getAttribute(attrName).equalsIgnoreCase("")) || (elem.getAttribute(attrName).equalsIgnoreCase("0.0pt")) || (elem.getAttribute(attrName).equalsIgnoreCase("0pt")) || (elem.getAttribute(attrName) == null)))
            result = true;
        return result;
    }

    /**
     * A block counts as useless when it has no break-before and its height and font-size are both
     * empty or zero.
     */
    private static final boolean isUselessFOBlock (Element block) {
        boolean uselessBlock = false;
        if ((block.getAttribute("break-before") == null || block.getAttribute("break-before").equalsIgnoreCase(""))) {
            if (hasValidAttribute(block, "height") && hasValidAttribute(block, "font-size"))
                uselessBlock = true;
        }
        return uselessBlock;
    }

    /**
     * Adds xdofo:pdf-named-destination="true" to every fo:basic-link and fo:bookmark-tree, and to
     * each fo:inline and fo:block that has an id.
     */
    private static final void addPDFNamedDestination(Element root) {
        Element e = null;
        NodeList list = null;
        list = root.getElementsByTagName("fo:basic-link");
        if (list != null) {
            for (int i=0; i< list.getLength(); i++) {
                e = (Element) list.item(i);
                e.setAttribute("xdofo:pdf-named-destination", "true");
            }
        }
        list = root.getElementsByTagName("fo:inline");
        if (list != null) {
            for (int i=0; i< list.getLength(); i++) {
                e = (Element) list.item(i);
                if (e.hasAttribute("id"))
                    e.setAttribute("xdofo:pdf-named-destination", "true");
            }
        }
        list = root.getElementsByTagName("fo:block");
        if (list != null) {
            for (int i=0; i< list.getLength(); i++) {
                e = (Element) list.item(i);
                if (e.hasAttribute("id"))
                    e.setAttribute("xdofo:pdf-named-destination", "true");
            }
        }
        list = root.getElementsByTagName("fo:bookmark-tree");
        if (list != null) {
            for (int i=0; i< list.getLength(); i++) {
                e = (Element) list.item(i);
                e.setAttribute("xdofo:pdf-named-destination", "true");
            }
        }
        return;
    }

    /**
     * Deletes fo:block elements that are direct children of any xsl:choose. Errors are logged at
     * level 5 instead of being thrown.
     */
    protected static final void finalizeChoose(Element root) {
        Node child = null;
        NodeList list = null;
        NodeList blockList = null;
        try {
            list = ((XMLElement)root).getElementsByTagName("xsl:choose");
            for(int i = 0; i < list.getLength(); i++) {
                blockList = ((XMLElement)list.item(i)).getChildrenByTagName("fo:block");
                for(int j = 0; j < blockList.getLength(); j++) {
                    child = blockList.item(j);
                    child.getParentNode().removeChild(child);
                }
            }
        } catch(Exception ex) {
            Logger.log(ex, 5);
        }
    }

    /**
     * Calls FOContext.moveAttribute for height, font-family and font-size between the block and
     * the inline.
     */
    protected static final void copyInlineProperties (Element block, Element inline) {
        FOContext.moveAttribute(block, inline, "height");
        FOContext.moveAttribute(block, inline, "font-family");
        FOContext.moveAttribute(block, inline, "font-size");
    }

    protected static final void finalizeInline(Element root) {
        NodeList inlines = null;
        Element inline = null;
        NodeList blocks = null;
        Element block = null;
        XMLDocument doc = (XMLDocument)root.getOwnerDocument();

        try {

            inlines = ((XMLElement)root).getElementsByTagName("fo:inline");
            for(int i = 0; i < inlines.getLength(); i++) {
                inline = (XMLElement)inlines.item(i);
                // The inline's parent is used as its block without a tag check, so it may also be
                // a list block or an XSL element.
                block = (Element)inline.getParentNode();
                // Check if the inline element has any child nodes
                if(inline.getFirstChild() == null &&
                    inline.getAttribute("id").length() == 0
                ) {
                    // Remove the empty inline, and the parent block if it became empty
                    block.removeChild(inline);
                    // The block is examined only when removing the inline left it with no
                    // children.
                    if(block.getFirstChild() == null) {
                        // The inline properties are copied first, only for a block whose height
                        // string is exactly "0.0pt".
                        if ("0.0pt".equals(block.getAttribute("height")))
                            copyInlineProperties(block, inline);
                        // support parent block elements containing only a suppressed text element
                        if(block.getAttribute("id").length() == 0 &&
                            block.getAttribute("break-before").length() == 0 &&
                            block.getTagName().startsWith("fo:") &&
                            (block.getAttribute("height").length() == 0 ||
                             "0pt".equals(block.getAttribute("height")))) {
                            // The emptied block is removed only if it has no id and no
                            // break-before, is an fo: element, and has an empty or "0pt" height.
                            block.getParentNode().removeChild(block);
                        }
                    }
                }
                else {
                    // xml:space is dropped from inlines whose text is empty, for example ones that
                    // hold only an id.
                    if (((XMLElement)inline).getText().length() == 0)
                        FOContext.removeAttribute(inline, "xml:space");
                    // Right-to-left writing mode moves from the inline to a new
                    // fo:block-container. The container wraps the enclosing block, or the list
                    // block when that block sits in an fo:list-item.
                    if ("rl-tb".equals(inline.getAttribute("writing-mode"))) {
                        inline.removeAttribute("writing-mode");
                        Element container = FOTemplate.createFOElement(doc, "block-container");
                        container.setAttribute("writing-mode", "rl-tb");
                        inline = FOContext.findFOBlock(inline);
                        if(((Element)inline.getParentNode()).getTagName().startsWith("fo:list-item"))
                            inline = FOContext.findFOListBlock(inline);
                        // No second container is added when the block already sits directly in an
                        // fo:block-container.
                        if(!"fo:block-container".equals(((Element)inline.getParentNode()).getTagName())) {
                            inline.getParentNode().insertBefore(container, inline);
                            container.appendChild(inline);
                        }
                    }
                }
            }
            blocks = ((XMLElement)root).getElementsByTagName("fo:block");
            // remove internal attributes from the blocks
            for(int i = 0; i < blocks.getLength(); i++) {
                 // The internal xdofo attributes are taken off every block before output.
                 FOContext.removeAttribute((Element)blocks.item(i), "xdofo:last-padding-bottom");
                 FOContext.removeAttribute((Element)blocks.item(i), "xdofo:in-table");
            }
        } catch(Exception e) {
            Logger.log(e, 5);
        }
    }

    /**
     * For each xsl:attribute, it climbs past any wrapping xsl: ancestors, such as an xsl:if. The
     * outermost one of them is moved ahead of its parent element's content.
     */
    protected static final void finalizeAttribute(Element root) {
        NodeList attributes = null;
        XMLElement attribute = null;
        Element parent = null;
        try {
            attributes = ((XMLElement)root).getElementsByTagName("xsl:attribute");
            for(int i = 0; i < attributes.getLength(); i++) {
                attribute = (XMLElement)attributes.item(i);
                parent = (Element)attribute.getParentNode();
                while(parent.getTagName().startsWith("xsl:")) {
                    attribute = (XMLElement)attribute.getParentNode();
                    parent = (Element)attribute.getParentNode();
                }
                // Elements that are already their parent's first child need no move.
                if(attribute.getPreviousSibling() != null) moveAttribute((Element)attribute.getParentNode(), (Element)attribute);
            }
        } catch(Exception e) {
            Logger.log(e, 5);
        }
    }

    /**
     * Adds page-total id inlines to the last fo:block of ctx. A new block with height 0pt is
     * created when ctx is empty or ends in another kind of element.
     */
    protected static final Node addPageTotal(XMLDocument doc, Element ctx, int type) {
        Element parent = (Element)ctx.getLastChild();
        if(parent == null) {
            parent = FOTemplate.createFOElement(doc, "block");
            ctx.appendChild(parent);
            parent.setAttribute("height", "0pt");
        }
        else if(!"fo:block".equals(parent.getTagName())) {
            parent = FOTemplate.createFOElement(doc, "block");
            ctx.appendChild(parent);
            parent.setAttribute("height", "0pt");
        }
        // create new markup
        if((type & 1) > 0) {
            Element pt = FOTemplate.createFOElement(doc, "inline");
            pt.setAttribute("id", "{concat('page-total-', $_SECTION_NAME, $_XDOFOPOS)}");
            parent.appendChild(pt);
        }
        if((type & 2) > 0) {
            Element pt = FOTemplate.createFOElement(doc, "inline");
            pt.setAttribute("id", "{concat('page-total', $_XDOFOPOS)}");
            parent.appendChild(pt);
        }
        return parent;
    }

    /**
     * Scans root's children from the first. It stops at text, CDATA, a non-XSL element,
     * xsl:element or xsl:text, since those produce output, and puts attr before that node.
     */
    protected static final void moveAttribute(Element root, Element attr) {
        Node first = root.getFirstChild();
        String name;
        while(first != attr) {
            if(first instanceof XMLText || first instanceof XMLCDATA) break;
            name = ((Element)first).getTagName();
            if(!name.startsWith("xsl:") ||
                name.equals("xsl:element") ||
                name.equals("xsl:text")) break;
            first = first.getNextSibling();
        }
        // If the scan reaches attr first, only XSL instructions come before it, and it stays in
        // place.
        if(first != attr) root.insertBefore(attr, first);
    }

    /**
     * Example: "18pt" loses its last two characters, then 18 × 20 = 360 twips, minus 108 gives 252
     * twips, which is written back through twipToPointString. Both attributes must be present. An
     * unparseable value is left unchanged.
     */
    public static final void adjustTableIndent(Element block) {
        // reduce the table indentation by 108 twips, not below zero
        int newIndent = 0;
        String sindent = block.getAttribute("start-indent");
        String eindent = block.getAttribute("end-indent");
        if(sindent.length() > 0 &&
           eindent.length() > 0) {
           try {
                newIndent = (int)(Float.valueOf(sindent.substring(0, sindent.length()-2)) * 20) - 108;
                block.setAttribute("start-indent", RTFProperty.twipToPointString((newIndent > 0) ? newIndent : 0));
            }
            catch(Exception e) { }
           try {
               newIndent = (int)(Float.valueOf(eindent.substring(0, eindent.length()-2)) * 20) - 108;
               block.setAttribute("end-indent", RTFProperty.twipToPointString((newIndent > 0) ? newIndent : 0));
            }
            catch(Exception e) { }
        }
    }

    /**
     * Each replacement is one character for one character, so the result is as long as s.
     */
    public static final String decodeUnicodeString(String s) {
        // 0x2019 : right single quote '
        // 0x2018 : left single quote '
        // 0x201D : right double quote "
        // 0x201c : left double quote "
        // 0x2013 : en dash -
        // 0x2014 : em dash -
        // 0x92, 0x93, 0x94 : quotes in the windows-1252 range
        return s.replace((char)0x2019, '\'') // check for unicode entities
                .replace((char)0x2018, '\'')
                .replace((char)0x201d, '"')
                .replace((char)0x201c, '"')
                .replace((char)0x2013, '-')
                .replace((char)0x2014, '-')
                .replace((char)0x92, '\'')
                .replace((char)0x93, '"')
                .replace((char)0x94, '"');

    }

    /**
     * Null passes through. Text is converted only when the document records an ansicpg encoding
     * other than windows-1252.
     */
    public static final String decodeString(XMLDocument doc, String orig) {
        if(orig == null) return orig;
        Hashtable gs = (Hashtable)ContextPool.getContext(doc, 7);
        if(gs.containsKey("rtf:ansicpg")) {
            String encoding = (String)gs.get("rtf:ansicpg");
            if(!"windows-1252".equals(encoding)) {
                return RTFText.convertString(orig, encoding);
            }
        }
        return orig;
    }

    /**
     * Characters from 0x80 to 0x9F are swapped for table entries indexed by c - 0x80, so 0x85 uses
     * entry 5. The length of the string is preserved.
     */
    public static final String encodeUnicodeString(String s) {
        char c;
        int l = s.length();
        StringBuffer sb = new StringBuffer(l);
        for(int i=0; i < l; i++) {
            c = s.charAt(i);
            if (c >= 0x80 && c <= 0x9F) {
                c =UNICODE_ESCAPE_CHARS[c - 0x80];
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Builds an xsl:if that adds break-before="page" for each item except the last, since
     * position()<last() is false on the last one.
     */
    public static final Element createPageBreakElement(XMLDocument doc, boolean isForEachGroup) {
        Element e = FOTemplate.createXSLElement(doc, "if");
        e.setAttribute("test", "position()<last()");
        Element e2 = FOTemplate.createXSLElement(doc, "attribute");
        e2.setAttribute("name", "break-before");
        e2.appendChild(doc.createTextNode("page"));
        e.appendChild(e2);
        return e;
    }

    /**
     * Builds a value-of that sets the current field variable to '0' through xdoxslt:set_variable.
     */
    public static final Element createPageBreakResetElement(XMLDocument doc) {
        Element e = FOTemplate.createXSLElement(doc, "value-of");
        StringBuffer buffer = new StringBuffer(100);
        e.setAttribute("select", "xdoxslt:set_variable($_XDOCTX, '" + RTFField.getCurrentVariableName(doc) + "', '0')");
        return e;
    }

    /**
     * Translate the RTF list template representation into xdofo list style
     * elements.
     */
    public static final Element finalizeRTFLists(RTFGroupProvider gp, XMLDocument doc, FOTemplate template) {
        // Builds xdofo:list-styles, with a list-template per list ID holding one list-level per
        // RTF level, followed by a list-style per list override.
        RTFListGroup listGroup = gp.getListGroup();
        RTFListOverrideGroup listOverrideGroup = gp.getListOverrideGroup();
        Element styleDef = FOTemplate.createXDOFOElement(doc, "list-styles");

        Hashtable listDefs = listGroup.getLists();

        // Hashtable enumeration has no defined order, so templates may appear in any order.
        for(Enumeration listNames = listDefs.keys(); listNames.hasMoreElements();) {
            // for each list.
            Integer listID = (Integer)listNames.nextElement();
            Vector list = (Vector)listDefs.get(listID);

            Element listStyle = FOTemplate.createXDOFOElement(doc, "list-template");
            styleDef.appendChild(listStyle);
            listStyle.setAttribute("template-id", String.valueOf(listID));

            for(int i = 0; i < list.size(); i++) {
                // for each list level
                Element listLevelNode = FOTemplate.createXDOFOElement(doc, "list-level");
                RTFList listLevel = (RTFList)list.elementAt(i);
                int levelnfc = listLevel.getLevelnfc();
                int levelnfcn = listLevel.getLevelnfcn();
                int leveljc = listLevel.getLeveljc();
                int leveljcn = listLevel.getLeveljcn();
                int levelfollow = listLevel.getLevelfollow();
                int levelstartat = listLevel.getLevelstartat();
                boolean levelold = listLevel.getLevelold();
                int levelspace = listLevel.getLevelspace();
                int levelindent = listLevel.getLevelindent();
                String leveltext = listLevel.getLevelText();
                String levelnumbers = listLevel.getLevelnumbers();
                int font = listLevel.getF();
                int fontSize = listLevel.getFs();
                boolean isFontSizeSet = listLevel.isFontSizeSet();
                int fontColor = listLevel.getCf();
                int backgroundColor = listLevel.getCb();
                boolean isBold = listLevel.getB();
                boolean isItalic = listLevel.getI();
                boolean isUnderline = listLevel.getUl();
                boolean isStrikethru = listLevel.getStrike();
                int levelFi = listLevel.getFi();
                int levelLi = listLevel.getLi();
                int levelTx = listLevel.getTx();
                int levelLin = listLevel.getLin();

                listStyle.appendChild(listLevelNode);

                // A non-negative levelnfcn takes precedence over levelnfc as the format code.
                if(levelnfcn >= 0) {
                    listLevelNode.setAttribute("format-code", String.valueOf(levelnfcn));
                } else {
                    listLevelNode.setAttribute("format-code", String.valueOf(levelnfc));
                }

                String value = null;
                // leveljcn from 0 to 2 gives before, center or after. Any other value falls back
                // to leveljc from 0 to 2, giving left, center or right. If both are out of range,
                // no alignment is written.
                switch (leveljcn) {
                    case 0: value="before"; break;
                    case 1: value="center"; break;
                    case 2: value="after";  break;
                    default : switch (leveljc)
                                {
                                case 0: value = "left"; break;
                                case 1: value = "center"; break;
                                case 2: value = "right";  break;
                                default: value=null;
                                }
                }
                if (value!= null) {
                    listLevelNode.setAttribute("header-align", value);
                }

                // Any levelfollow outside 0 to 2 is treated as a tab, so char-follow is always
                // written.
                switch (levelfollow)
                {
                case 0: value = "tab"; break;
                case 1: value = "space"; break;
                case 2: value = "none"; break;
                default: value = "tab";
                }
                if (value !=null) {
                    listLevelNode.setAttribute("char-follow", value);
                }

                listLevelNode.setAttribute("start-at", String.valueOf(levelstartat));

                // The space and indent values are written only for levels flagged with levelold.
                if(levelold) {
                    listLevelNode.setAttribute("space", RTFProperty.twipToPointString(levelspace));
                    listLevelNode.setAttribute("indent", RTFProperty.twipToPointString(levelindent));
                }

                if (leveltext != null && levelnumbers != null){
                    char c;
                    int j;
                    Vector levelNumPositions = new Vector(1);

                    // levelnumbers holds character codes used as positions in leveltext, and its
                    // last character is not read.
                    for(int t = 0; t < levelnumbers.length() - 1; t++){
                       c=levelnumbers.charAt(t);
                        levelNumPositions.addElement(new Integer(c));
                    }

                    StringBuffer newHeaderText = new StringBuffer();

                    // Skips the first and last characters of leveltext. Example: "[a.b]" with
                    // position 1 listed gives "#97 . b", because 'a' becomes "#97" and each
                    // character except the last one read is followed by a space.
                    for(j=1;j<leveltext.length()-1; j++) {
                        // Filter the level text by numbers.
                        c=leveltext.charAt(j);
                        if(levelNumPositions.contains(new Integer(j)))
                        {
                            newHeaderText.append("#"+String.valueOf((int)c)); // the data is now in newHeaderText as #level#level
                        }
                        else
                        {
                            newHeaderText.append(c);
                        }
                        if ( j != leveltext.length()-2)
                            newHeaderText.append(" ");
                    }
                    listLevelNode.setAttribute("header-text", newHeaderText.toString());
                }
                // once level text and level numbers have been handled, the indenting should be appended
                // append all the attributes

                listLevelNode.setAttribute("first-line-indent", RTFProperty.twipToPointString(levelFi));
                // The RTF twip values are all converted to point strings.
                listLevelNode.setAttribute("left-indent", RTFProperty.twipToPointString(levelLi));
                listLevelNode.setAttribute("before-indent", RTFProperty.twipToPointString(levelLin));
                listLevelNode.setAttribute("list-tab", RTFProperty.twipToPointString(levelTx));

                if (isBold)
                    listLevelNode.setAttribute("font-weight","bold");
                if (isItalic)
                    listLevelNode.setAttribute("font-style","italic");
                if (isUnderline)
                    listLevelNode.setAttribute("text-decoration","underline");
                // Strikethrough is set after underline, so it overwrites text-decoration when both
                // are on.
                if (isStrikethru)
                    listLevelNode.setAttribute("text-decoration","line-through");

                // set font size if this was set
                if (isFontSizeSet) {
                    // fontSize is halved: 24 gives "12.0pt".
                    listLevelNode.setAttribute("font-size", fontSize/2.0f + "pt");
                }

                // set the font family if specified
                if (font >= 0) {
                    Hashtable fonts = gp.getFontGroup().getFonts();
                    // Fonts are looked up by the font number as a string key, and an unknown
                    // number adds no font-family.
                    RTFFont fontObj = (RTFFont)fonts.get(String.valueOf(font));
                    if (fontObj != null) {
                        listLevelNode.setAttribute("font-family", fontObj.toFontString());
                    }
                }

                // set the font color if specified
                if (fontColor > 0) {
                    Vector colors = gp.getColorGroup().getColors();
                    RTFColor color = null;
                    if (fontColor <= colors.size()) {
                        // Color 0 and values beyond the table size are skipped. Value 1 maps to
                        // element 0.
                        color = (RTFColor)colors.elementAt(fontColor-1); // color is 1 indexed
                        if (color != null)
                            listLevelNode.setAttribute("color", color.toHexString());
                    }
                }

                // set the background color if specified
                if (backgroundColor > 0) {
                    Vector colors = gp.getColorGroup().getColors();
                    RTFColor color = null;
                    if (backgroundColor <= colors.size()) {
                        color = (RTFColor)colors.elementAt(backgroundColor-1); // color is 1 indexed
                        if (color != null)
                            listLevelNode.setAttribute("background-color", color.toHexString());
                    }
                }

            } // for each level
        } // for each list

        Hashtable listOverrides = listOverrideGroup.getLists();

        for (Enumeration listOverrideIDs = listOverrides.keys(); listOverrideIDs.hasMoreElements();) {
            // for each list override
            Integer listOverrideID = (Integer)listOverrideIDs.nextElement();
            RTFListOverride listOverride = (RTFListOverride)listOverrides.get(listOverrideID);
            Element listOverrideElement = FOTemplate.createXDOFOElement(doc, "list-style");
            styleDef.appendChild(listOverrideElement);
            // Each override's style-id points to the template-id of the list it overrides.
            listOverrideElement.setAttribute("style-id", String.valueOf(listOverrideID));
            listOverrideElement.setAttribute("template-id",String.valueOf(listOverride.getListid()));
        } // for each list override

        return styleDef;
    }

    // Checks whether the child element should be ignored
    // for the given parent element context
    public static final boolean ignoreChildNode(Element e) {
        return ignoreChildNode(e, false);
    }

    /**
     * xsl:param, xsl:with-param, xsl:variable and xsl:sort are ignored when they have a select,
     * when emptyTag is set, or, for the two param kinds, when they have children. xsl:attribute is
     * always ignored, and every other tag is not.
     */
    public static final boolean ignoreChildNode(Element e, boolean emptyTag) {
        String s = e.getTagName();
        boolean result = false;
        if("xsl:param".equals(s) ||
                "xsl:with-param".equals(s) ||
                "xsl:variable".equals(s) ||
                "xsl:sort".equals(s)) {
            if(e.getAttribute("select").length() > 0) result = true;
            else if(emptyTag) result = true;
            else if(s.endsWith("param") && e.getFirstChild() != null) result = true;
        }
        else if("xsl:attribute".equals(s)) {
            return true;
        }
        return result;
    }

    /**
     * For an fo:table or xdofo:horizontal-break-table, returns the first descendant xsl:variable
     * whose crosstab attribute is "true". Other tags, and tables with no variables, give null.
     */
    protected static final Element handleCrossTab(XMLDocument doc, Element table) {
       //Check to find whether the table is of CrossTab.
       int l=0;
       Element result = null;
       if(table.getNodeName().equals("fo:table")){
           NodeList nl = table.getElementsByTagName("xsl:variable");
           l = nl.getLength();
           if(l > 0){
               for(int i = 0; i < l; i++) {
                   result = (Element)nl.item(i);
                   if("true".equals(result.getAttribute("crosstab").toString())){
                       return result;
                   }
               }
           }
           else
               result=null;
       }
       else if(table.getNodeName().equals("xdofo:horizontal-break-table")){
           NodeList nl = table.getElementsByTagName("xsl:variable");
           l = nl.getLength();
           if(l > 0){
               for(int i = 0; i < l; i++) {
                   result = (Element)nl.item(i);
                   if("true".equals(result.getAttribute("crosstab").toString())){
                       return result;
                   }
               }
           }
           else
               result=null;
       }
      return result;
    }

}
