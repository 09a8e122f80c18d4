/*
 * Builds a tree of Item objects from a text box's XML markup, for rendering through
 * formatting-object tags. A root Item reads its inline style attribute into a sorted property map,
 * then createChildItems walks its child nodes in document order. Text nodes become Text leaves,
 * and div/p, span, br, object and a elements become typed items, most of which repeat the same
 * parse on their own children. addChild links each child to its parent and records its position,
 * which getPreviousSibling uses to step back one place. The owning template supplies the default
 * font size, and for date or time objects a locale, time zone and format attributes.
 */
package oracle.xdo.template.online.dms.api.internal;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import oracle.xdo.template.online.dms.common.internal.DMSDateFormatter;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public interface TextBoxTemplate extends ComponentTemplate {
    public List<Item> getTextBoxItems();
    /**
     * Called in every Item constructor to set that item's default font size, so the owner must
     * already answer it while items are being built.
     */
    public String getTextBoxFontSize();

    public String getTextContent();

    /**
     * Base node of the tree. Properties are kept in a TreeMap, so iteration is sorted by key
     * rather than by the order the styles were written in.
     */
    public static abstract class Item {
        String mDefaultFontSize = "9pt";
        String mItemName = "text";
        Map<String, String> mProperties = new TreeMap<String, String>();
        TextBoxTemplate mOwner = null;
        /**
         * Stays null until the first addChild, so getChildItems returns null, not an empty list,
         * for leaves and for elements with no recognised children.
         */
        List<Item> mChildren = null;
        Item mParent = null;
        /**
         * Zero-based index of this item in its parent's child list, assigned by addChild.
         */
        int mSiblingsRank = 0;
        
        /**
         * Dereferences owner at once, so a null owner fails here with a NullPointerException.
         */
        public Item(String itemName, TextBoxTemplate owner) {
            mDefaultFontSize = owner.getTextBoxFontSize();
            mItemName = itemName;
            mOwner = owner;
        }

        public String getDefaultFontSize() {
            return mDefaultFontSize;
        }

        void setSiblingsRank(int rank) {
            mSiblingsRank = rank;
        }
        
        /**
         * Puts into the same map as the style parser, so a later call with the same key replaces
         * the earlier value.
         */
        void setProperty(String key, String value) {
            mProperties.put(key, value);
        }

        public int getSiblingsRank() {
            return mSiblingsRank;
        }

        /**
         * Relies on the rank equalling the list index. A child of rank 2 returns get(1). The first
         * child (rank 0) and a parentless item return null.
         */
        public Item getPreviousSibling() {
            Item sibling = null;
            if (mParent != null) {
                List<Item> allSiblings = mParent.getChildItems();
                if (allSiblings != null && allSiblings.size() > 1 && mSiblingsRank > 0)  {
                    sibling = allSiblings.get(mSiblingsRank-1);
                }
            }
            return sibling;
        }

        protected void addChild(Item child) {
            if (mChildren == null) {
                mChildren = new ArrayList<Item>();
            }
            // Rank is the list size before the add, so children are numbered 0, 1, 2 in insertion
            // order.
            child.setSiblingsRank(mChildren.size());
            mChildren.add(child);
            child.setParent(this);
        }

        protected void setParent(Item parent) {
            mParent = parent;
        }

        /**
         * Parses an inline CSS style into properties. "font-size: 10pt; color:red" yields
         * {color=red, font-size=10pt}. Pieces without a colon, or with nothing after the colon
         * ("color:"), are skipped. For "a:b:c" only "b" is kept, because the split drops
         * everything after the second colon.
         */
        void initialize(XMLElement xptElement, TextBoxTemplate owner) {
            String styleValue = xptElement.getAttribute("style");
            if (styleValue != null) {
                String pairs[] = styleValue.split(";"); 
                if (pairs != null && pairs.length > 0) {
                    for (String pair : pairs) {
                        if (pair != null && pair.contains(":")) {
                            String props[] = pair.split(":");
                            if (props.length > 1) {
                                addItemProperty(props[0].trim(), props[1].trim());
                            }
                        }
                    }
                }
            }
        }

        public String getItemName() {
            return mItemName;
        }

        private void addItemProperty(String key, String value) {
            mProperties.put(key, value);
        }
        
        public Map<String, String> getItemProperties() {
            return mProperties;
        }

        @Override
        public String toString() {
            return mItemName;
        }

        public abstract boolean isDiv();

        public List<Item> getChildItems() {
            return mChildren;
        }

        // Strips line breaks and indentation around the text, keeping the
        // blanks that separate it from neighbouring items.
        private static String trimWhiteSpaces(String txt) {
            // A text node that is exactly one space is kept as is, since it separates two inline
            // items.
            if (txt.length() == 1 && txt.endsWith(" ")) {
                return txt;
            }
            String retStr = "";
            String trimmed = txt.trim();
            int endTrimmedIndex = 0;
            int startIndex = 0;
            int stopIndex = 0;
            if (!trimmed.isEmpty()) {
                // trim removes every char up to U+0020, so the first occurrence of the trimmed
                // text is exactly where the visible text begins.
                startIndex = txt.indexOf(trimmed);
                endTrimmedIndex = startIndex+trimmed.length();
                // Head includes the first visible char, so the forward scan below stops at the
                // text even when no space is found.
                String head = txt.substring(0, startIndex+1);
                if (startIndex > 0) {
                    int pos, ch;
                    int newlineIndex = txt.substring(0, startIndex).lastIndexOf("\n");

                    // After the last newline, the scan moves the start to the first space, keeping
                    // the indentation spaces. For "\n   hello", startIndex goes from 4 to 1,
                    // giving "   hello". If only tabs follow the newline, no space is found and
                    // the start stays at the text.
                    if (newlineIndex >= 0) {
                        pos = newlineIndex;
                        while (pos < head.length()) {
                            ch = head.charAt(pos);
                            if (ch == ' ') {
                                startIndex = pos;
                                break;
                            }
                            ++pos;
                        }
                    }
                    else {
                        // With no newline, the start backs up over the run of spaces right before
                        // the text. For "  hello", it goes 2, 1, 0.
                        pos = startIndex;
                        while (pos > 0) {
                            ch = head.charAt(pos-1);
                            if (ch == ' ') {
                                --startIndex;
                            }
                            else {
                                break;
                            }
                            --pos;
                        }
                    }
                }
                int ch, pos;
                // Extends the end over trailing spaces only, stopping at any other char. "hello \n
                // " becomes "hello ".
                stopIndex = endTrimmedIndex;
                for (pos = endTrimmedIndex; pos < txt.length(); ++pos, ++stopIndex) {
                    ch = txt.charAt(pos);
                    if (ch != ' ') {
                        break;
                    }
                }
            }
            // Text that is all whitespace (other than a lone space) leaves both indexes at 0 and
            // returns "", which the caller drops.
            if (stopIndex > startIndex) {
                retStr = txt.substring(startIndex, stopIndex);
            }
            return retStr;
        }

        /**
         * Recognised element types are matched case-insensitively. Any other element, such as an
         * unknown tag, is skipped together with its whole subtree. Comments and other node kinds
         * are ignored.
         */
        public void createChildItems(XMLElement currElem, TextBoxTemplate owner) {
            NodeList childNodes = currElem.getChildNodes();
            String parentName = currElem.getNodeName();
            Node node;
            if (childNodes != null && childNodes.getLength() > 0) {
                int len = childNodes.getLength();

                for (int i = 0; i < len; ++i) {
                    node = childNodes.item(i);

                    if (node.getNodeType() == Node.TEXT_NODE) {
                        String txt = node.getTextContent();
                        Item item;
                        if (txt != null) {
                            txt = trimWhiteSpaces(txt);
                            if (!txt.isEmpty()) {
                                item = new Text("text", txt, owner);
                                addChild(item);
                            }
                        }
                    } else if (node.getNodeType() == Node.ELEMENT_NODE) {
                        String nodeName = node.getNodeName();
                        // The cast assumes the DOM was built by the Oracle XML parser, whose
                        // elements are XMLElement.
                        XMLElement elem = (XMLElement) node;

                        if (nodeName.equalsIgnoreCase("div") || nodeName.equalsIgnoreCase("p")) {
                            // A p element is treated exactly like a div.
                            Item div = new Div("div", elem, owner);
                            addChild(div);
                        } else if (nodeName.equalsIgnoreCase("span")) {
                            Item span = new Span("span", elem, owner);
                            // The parent name is compared case-sensitively, so only a lowercase
                            // "a" parent underlines its spans. The property is set after the
                            // span's own style was parsed, so it overrides any text-decoration
                            // there.
                            if (parentName.equals("a")) {
                                span.setProperty("text-decoration", "underline");
                            }
                            addChild(span);
                        } else if (nodeName.equalsIgnoreCase("br")) {
                            Item br = new Br("br", elem, owner);
                            addChild(br);
                        } else if (nodeName.equalsIgnoreCase("object")) {
                            Object obj = new Object("object", elem, owner);
                            // Date and time objects are formatted here with the owner's locale and
                            // time zone, so their value is fixed when the tree is built.
                            if (obj.isDateTimeObject()) {
                                Locale loc = owner.getLocale();
                                TimeZone tz =owner.getTimeZone();
                                obj.initializeDateTimeObject(loc, tz);
                            }
                            addChild(obj);
                        } else if (nodeName.equalsIgnoreCase("a")) {
                            Item anchor = new Anchor("a", elem, owner);
                            // The decoration is read from this item's properties, i.e. the
                            // anchor's container, not the anchor's own style. A value of "none" or
                            // no value leaves the anchor's decoration null.
                            String textDecoration = mProperties.get("text-decoration");
                            if (textDecoration != null) {
                                if (!textDecoration.equals("none")) {
                                    ((Anchor)anchor).setTextDecoration(textDecoration);
                                }
                            }
                            addChild(anchor);
                        } 
                    } 
                }
            }
        }
    }

    /**
     * Same parse as Div but reports isDiv false, so callers can tell the outer content apart from
     * block children.
     */
    public static class Content extends Item {

        public Content(String itemName, XMLElement xptElement, TextBoxTemplate owner) {
            super(itemName, owner);
            initialize(xptElement, owner);
            createChildItems(xptElement, owner);
        }

        public boolean isDiv() {
            return false;
        }
    }

    public static class Div extends Item {
        public Div(String itemName, XMLElement xptElement, TextBoxTemplate owner) {
            super(itemName, owner);
            initialize(xptElement, owner);
            createChildItems(xptElement, owner);
        }

        public boolean isDiv() {
            return true;
        }
    }

    public static class Span extends Item {
        public Span(String itemName, XMLElement xptElement, TextBoxTemplate owner) {
            super(itemName, owner);
            initialize(xptElement, owner);
            createChildItems(xptElement, owner);
        }

        public boolean isDiv() {
            return false;
        }
    }

    /**
     * Inline field such as page number, page total, date or time. It parses its style and
     * attributes but builds no children.
     */
    public static class Object extends Item {
        /**
         * Maps each accepted class spelling to one canonical name. For example,
         * "inline_object_num_pages" and "inline_obj_nums_pages" both become
         * "inline_obj_page_total".
         */
        static Map<String, String> sObject2ImgMap = new TreeMap<String, String>();
        static {
            sObject2ImgMap.put("inline_obj_page_total", "inline_obj_page_total");
            sObject2ImgMap.put("inline_obj_nums_pages", "inline_obj_page_total");
            sObject2ImgMap.put("inline_obj_num_pages", "inline_obj_page_total");
            sObject2ImgMap.put("inline_object_num_pages", "inline_obj_page_total");
            sObject2ImgMap.put("inline_obj_page_number", "inline_obj_page_number");    
            sObject2ImgMap.put("inline_object_page_number", "inline_obj_page_number");    
            sObject2ImgMap.put("inline_obj_date", "inline_obj_date");
            sObject2ImgMap.put("inline_object_date", "inline_obj_date");
            sObject2ImgMap.put("inline_obj_time", "inline_obj_time");
            sObject2ImgMap.put("inline_object_time", "inline_obj_time");
        }

        /**
         * Maps canonical names to formatting-object tag names. Date and time both render as
         * "inline" with precomputed text.
         */
        static Map<String, String> sTagMap = new TreeMap<String, String>();
        static {
          sTagMap.put("inline_obj_page_number", "page-number");
          sTagMap.put("inline_obj_page_total", "page-number-citation");
          sTagMap.put("inline_obj_date", "inline");
          sTagMap.put("inline_obj_time", "inline");
        }

        DMSDateFormatter mDateFormatter = null;
        DMSDateFormatter mTimeFormatter = null;

        String mDatetimeValue = "";
        String mObjectProperty = "";

        public Object(String itemName, XMLElement xptElement, TextBoxTemplate owner) {
            super(itemName, owner);
            initialize(xptElement, owner);

            String objectClass = xptElement.getAttribute("class");
            // A class not in the map leaves mObjectProperty null. The object then has no FO tag
            // and is not treated as date or time.
            mObjectProperty = sObject2ImgMap.get(objectClass);

            NamedNodeMap attrs = xptElement.getAttributes();
            int len = attrs.getLength();
            Attr attr;
            if (mProperties == null) {
                mProperties = new TreeMap<String, String>();
            }
            if (len > 0) {
                for (int j = 0; j < len; ++j) {
                    attr = (Attr) attrs.item(j);
                    // Raw attributes are added after the style entries, so an attribute whose name
                    // matches a style key replaces it. The style attribute itself is also stored,
                    // under "style".
                    mProperties.put(attr.getName(), attr.getValue());
                }
            }
            if (mObjectProperty != null && mObjectProperty.equals("inline_obj_page_total")) {
                 // The page-total citation always points at this fixed id, whatever the markup
                 // said.
                 mProperties.put("ref-id", "xdofo:lastpage-joinseq");
            }
        }

        /**
         * The date mask may be null and is passed on unchanged. Both styles default to "ms", and
         * the time mask defaults to "h:mm am/pm". Date formatting applies the formatter directly,
         * while time formatting goes through its getTimeFormatter. For any other object, the value
         * stays "".
         */
        void initializeDateTimeObject(Locale loc, TimeZone tz) {
            Date currentDate = new Date();
            if (mObjectProperty != null && mObjectProperty.equals("inline_obj_date")) {
                String fmt = mOwner.getAttributes().get("dateFormatMask");
                String fmtStyle = mOwner.getAttributes().get("dateFormatStyle");
                if (fmtStyle == null) {
                    fmtStyle = "ms";
                }
                mDateFormatter = new DMSDateFormatter(fmt, fmtStyle, loc, tz);
            } else if (mObjectProperty != null && mObjectProperty.equals("inline_obj_time")) {
                String fmt = mOwner.getAttributes().get("timeFormatMask");
                if (fmt == null) {
                    fmt = "h:mm am/pm";
                }
                String fmtStyle = mOwner.getAttributes().get("timeFormatStyle");
                if (fmtStyle == null) {
                    fmtStyle = "ms";
                }
                mTimeFormatter = new DMSDateFormatter(fmt, fmtStyle, loc, tz);
            }
            if (isDateTimeObject()) {
                if (mDateFormatter != null) {
                    mDatetimeValue = mDateFormatter.apply(currentDate);
                }
                else if (mTimeFormatter != null){
                    mDatetimeValue = mTimeFormatter.getTimeFormatter().apply(currentDate);
                }
            }
        }

        /**
         * True only for the two canonical names, after mapping. For example, class
         * "inline_object_time" qualifies through "inline_obj_time".
         */
        public boolean isDateTimeObject() {
            if (mObjectProperty != null && mObjectProperty.isEmpty() == false) {
                return mObjectProperty.equals("inline_obj_date") || mObjectProperty.equals("inline_obj_time");
            }
            return false;
        }

        public String getDatetimeValue() {
            return mDatetimeValue;
        }
        
        /**
         * Returns null both for unknown classes and for canonical names missing from sTagMap.
         */
        public String getFoTagName() {
            return mObjectProperty != null ? sTagMap.get(mObjectProperty) : null;
        }

        public Map<String, String> getFoProperties() {
            return mProperties;
        }

        public boolean isDiv() {
            return false;
        }
    }

    /**
     * Reads neither style nor children, so a break item always has an empty property map.
     */
    public static class Br extends Item {
        public Br(String itemName, XMLElement xptElement, TextBoxTemplate owner) {
            super(itemName, owner);
        }
        
        public boolean isDiv() {
            return false;
        }
    }

    /**
     * Leaf for a text node, holding the text after trimWhiteSpaces, never an empty string.
     */
    public static class Text extends Item {

        String mTextContent = "";

        public Text(String itemName, String textContent, TextBoxTemplate owner) {
            super(itemName, owner);
            mTextContent = textContent;
        }

        public boolean isDiv() {
            return false;
        }

        public String getTextContent() {
            return mTextContent;
        }
    }

    /**
     * Builds its children like a span. Spans directly inside it are underlined by createChildItems
     * because their parent element is "a".
     */
    public static class Anchor extends Item {
        String mTextContent = "";
        String mHRef = "";
        String mTextDecoration = null;
        
        public Anchor(String itemName, XMLElement xptElement, TextBoxTemplate owner) {
            super(itemName, owner);
            initialize(xptElement, owner);
            createChildItems(xptElement, owner);
            // Under the DOM rules, a missing href yields an empty string here.
            mHRef = xptElement.getAttribute("href");
            // Holds the untrimmed concatenated text of all descendants, while the child items hold
            // the trimmed pieces.
            mTextContent = xptElement.getTextContent();
        }

        /**
         * Called only by the parent's createChildItems, and only when the parent's style sets a
         * decoration other than "none".
         */
        public void setTextDecoration(String decoration) {
            mTextDecoration = decoration;
        }

        public String getTextDecoration() {
            return mTextDecoration;
        }

        public String getHRef() {
            return mHRef;
        }

        public boolean isDiv() {
            return false;
        }

        public String getTextContent() {
            return mTextContent;
        }
    }
}
