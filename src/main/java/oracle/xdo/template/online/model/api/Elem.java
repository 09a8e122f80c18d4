/*
 * Declares the layout, content, chart, table and inline HTML element kinds as Type constants, each
 * a name with a sequence number, along with ElemMap from names to Types and AliasMap from incoming
 * element names to those names. Each AliasMap value is also an ElemMap key, so looking a name up
 * in one and then the other yields a Type: STRONG gives Bold, which gives B, number 904.
 * Implementers supply getType for a single element name.
 */
package oracle.xdo.template.online.model.api;

import java.util.Hashtable;

public interface Elem {
    // Layout
    public final static Type ELEMENT = new Type("Element", 40);
    public final static Type REPORT = new Type("Report", 42);
    public final static Type PROPERTY = new Type("Property", 44);
    public final static Type PAGE_BREAK = new Type("PageBreak", 70);
    public final static Type IMG = new Type("IMG", 72);
    public final static Type PAGE = new Type("Page", 46);
    public final static Type BODY = new Type("Body", 48);
    public final static Type HEADER = new Type("Header", 50);
    public final static Type FOOTER = new Type("Footer", 51);
    public final static Type REPORT_HEADER = new Type("ReportHeader", 64);
    public final static Type REPORT_FOOTER = new Type("ReportFooter", 66);
    public final static Type GRID = new Type("LayoutGrid", 52);
    public final static Type ROW = new Type("Row", 54);
    public final static Type CELL = new Type("Cell", 56);

    //Content 
    public final static Type FIELD = new Type("Field", 847);
    public final static Type TEXT = new Type("Text", 62);
    public final static Type TEXT_BOX = new Type("TextBox", 86);
    public final static Type IMAGE = new Type("Image", 88);
    public final static Type EXTERNAL_IMAGE = new Type("ExternalImage", 89);
    public final static Type DYNAMIC_IMAGE = new Type("DynamicImage", 94);
    public final static Type REPEAT_WITH = new Type("repeatWith", 90);
    /**
     * Shares the name repeatWith with REPEAT_WITH, so toString cannot tell them apart; only the
     * numbers, 91 against 90, or identity can.
     */
    public final static Type REPEAT_SECTION = new Type("repeatWith", 91);
    public final static Type BINDING = new Type("binding", 92);

    // Chart
    public final static Type CHART = new Type("Chart", 202);
    public final static Type GRAPH = new Type("Graph", 204);
    public final static Type LOCAL_GRID_DATA = new Type("LocalGridData", 398);
    public final static Type COL_LABELS = new Type("ColLabels", 208);
    public final static Type ROW_LABELS = new Type("RowLabels", 210);
    public final static Type DATA_VALUES = new Type("DataValues", 212);
    public final static Type ROW_DATA = new Type("RowData", 214);
    public final static Type IMAGE_SIZE = new Type("ImageSize", 322);

    // Chart data label and cell
    public final static Type DATA_LABEL = new Type("DataLabel", 310);
    public final static Type DATA_CELL = new Type("DataCell", 312);

    // Table
    public final static Type COLUMN = new Type("Column", 58);
    public final static Type CROSSTAB = new Type("Crosstab", 833);
    public final static Type LIST = new Type("List", 856);
    public final static Type TABLE = new Type("Table", 834);
    public final static Type TABLE_HEADER = new Type("TableHeader", 835);
    public final static Type HEADER_CELL = new Type("HeaderCell", 836);
    /**
     * Its name is HeaderCell, like HEADER_CELL; the numbers 836 and 837 tell them apart, and
     * ElemMap reaches it under the key ColumnCell.
     */
    public final static Type COLUMN_CELL = new Type("HeaderCell", 837);
    public final static Type TABLE_BODY = new Type("TableBody", 838);
    public final static Type TABLE_FOOTER = new Type("TableFooter", 840);

    // HTML Comp
    public final static Type P = new Type("Para", 940);
    public final static Type U = new Type("Underline", 902);
    public final static Type B = new Type("Bold", 904);
    public final static Type I = new Type("Italic", 912);
    public final static Type SPAN = new Type("Span", 944);
    public final static Type DIV = new Type("Div", 948);
    public final static Type FONT = new Type("Font", 914);
    public final static Type BR = new Type("Br", 930);

    /**
     * Both maps come after all the constants, which their constructors read; placed earlier they
     * would store nulls.
     */
    final static ElemMap mMap = new ElemMap();
    final static AliasMap aliasMap = new AliasMap();

    /**
     * Namespace URI of W3C XML Schema.
     */
    final static String XSD = "http://www.w3.org/2001/XMLSchema";

    /**
     * Raw Hashtable, so get returns Object and callers must cast to Type; keys are case-sensitive,
     * and a null key throws NullPointerException.
     */
    final static class ElemMap extends Hashtable {
        public ElemMap() {
            super.put("Element", ELEMENT);
            super.put("LayoutGrid", GRID);
            super.put("Page", PAGE);
            super.put("Body", BODY);
            super.put("Header", HEADER);
            super.put("Footer", FOOTER);
            super.put("ReportHeader", REPORT_HEADER);
            super.put("ReportFooter", REPORT_FOOTER);
            super.put("Cell", CELL);
            super.put("Row", ROW);
            super.put("Column", COLUMN);
            super.put("Table", TABLE);
            super.put("Crosstab", CROSSTAB);
            super.put("List", LIST);
            super.put("TableHeader", TABLE_HEADER);
            super.put("HeaderCell", HEADER_CELL);
            super.put("ColumnCell", COLUMN_CELL);
            super.put("TableBody", TABLE_BODY);
            super.put("TableFooter", TABLE_FOOTER);
            super.put("Text", TEXT);
            super.put("TextBox", TEXT_BOX);
            super.put("Image", IMAGE);
            super.put("DynamicImage", DYNAMIC_IMAGE);
            super.put("ExternalImage", EXTERNAL_IMAGE);
            super.put("repeatWith", REPEAT_WITH);
            super.put("repeatSection", REPEAT_SECTION);
            super.put("binding", BINDING);
            super.put("Report", REPORT);
            super.put("Property", PROPERTY);
            super.put("PageBreak", PAGE_BREAK);
            super.put("IMG", IMG);
            super.put("Field", FIELD);

            // Chart
            super.put("Graph", GRAPH);
            super.put("Chart", CHART);
            super.put("LocalGridData", LOCAL_GRID_DATA);
            super.put("ColLabels", COL_LABELS);
            super.put("RowLabels", ROW_LABELS);
            super.put("RowData", ROW_DATA);
            super.put("DataValues", DATA_VALUES);
            super.put("ImageSize", IMAGE_SIZE);
            // These four keys were already stored above with the same values, so the repeats
            // change nothing.
            super.put("ColLabels", COL_LABELS);
            super.put("RowLabels", ROW_LABELS);
            super.put("DataValues", DATA_VALUES);
            super.put("RowData", ROW_DATA);
            super.put("Label", DATA_LABEL);
            // Replaces the Cell entry made above, so looking up Cell returns DATA_CELL, number
            // 312, not CELL, number 56; CELL itself is left with no key.
            super.put("Cell", DATA_CELL);

            // html comp
            super.put("Para", P);
            super.put("Underline", U);
            super.put("Bold", B);
            super.put("Italic", I);
            super.put("Span", SPAN);
            super.put("Div", DIV);
            super.put("Font", FONT);
            // Lookups are exact, so spellings are listed separately: FONT and Font both give FONT,
            // but font gives null.
            super.put("FONT", FONT);
            super.put("Br", BR);
            super.put("br", BR);
        }
    }

    final static class AliasMap extends Hashtable {
        /**
         * Names that are already canonical map to themselves, so any listed name, alias or not,
         * resolves in one step.
         */
        public AliasMap() {
            super.put("Element", "Element");
            super.put("LayoutGrid", "LayoutGrid");
            super.put("Page", "Page");
            super.put("IMG", "IMG");
            super.put("PageBreak", "PageBreak");
            super.put("Body", "Body");
            super.put("Header", "Header");
            super.put("Footer", "Footer");
            super.put("ReportHeader", "ReportHeader");
            super.put("ReportFooter", "ReportFooter");
            super.put("Row", "Row");
            super.put("totalRow", "Row");
            super.put("CrosstabRow", "Row");
            super.put("Cell", "Cell");
            super.put("cell", "Cell");
            // DataCell, cell and Cell all become Cell, which ElemMap resolves to DATA_CELL.
            super.put("DataCell", "Cell");
            super.put("DataLabel", "Label");
            super.put("Label", "Label");
            super.put("Field", "Field");
            // Text maps to TextBox, not to Text, so going through this map always reaches TEXT_BOX
            // (86), never TEXT (62).
            super.put("Text", "TextBox");
            super.put("Content", "TextBox");

            super.put("Image", "Image");
            super.put("DynamicImage", "DynamicImage");
            super.put("ExternalImage", "ExternalImage");
            super.put("repeatWith", "repeatWith");
            super.put("repeatSection", "repeatSection");
            super.put("binding", "binding");
            super.put("Report", "Report");
            super.put("Property", "Property");


            // Chart / Graph
            super.put("Graph", "Graph");
            super.put("Chart", "Chart");
            super.put("LocalGridData", "LocalGridData");
            super.put("ColLabels", "ColLabels");
            super.put("ColumnHeader", "ColLabels");
            super.put("CrosstabColumnHeader", "ColLabels");
            super.put("RowLabels", "RowLabels");
            super.put("RowHeader", "RowLabels");
            super.put("CrosstabRowHeader", "RowLabels");
            super.put("RowData", "RowData");
            super.put("CrosstabMeasureItem", "RowData");
            super.put("MeasureItem", "RowData");
            super.put("DataValues", "DataValues");
            super.put("CrosstabMeasure", "DataValues");
            super.put("ImageSize", "ImageSize");

            // table
            super.put("Column", "Column");
            super.put("CrosstabColumn", "Column");
            // DataTableColumn and DataTableHeader land on the cell kinds, ColumnCell and
            // HeaderCell, not on Column or TableHeader.
            super.put("DataTableColumn", "ColumnCell");
            super.put("Table", "Table");
            super.put("Crosstab", "Crosstab");
            super.put("Selector", "List");
            super.put("DataTable", "Table");
            super.put("TableHeader", "TableHeader");
            super.put("DataTableHeader", "HeaderCell");
            super.put("TableBody", "TableBody");
            super.put("TableFooter", "TableFooter");
            super.put("DataTableField", "Field");
            super.put("FieldComponent", "Field");
            super.put("DataField", "Field");

            // Only the spellings listed are known: P and B are here but p and b are not, so those
            // give null.
            super.put("P", "Para");
            super.put("U", "Underline");
            super.put("B", "Bold");
            super.put("STRONG", "Bold");
            super.put("EM", "Italic");
            super.put("I", "Italic");
            super.put("SPAN", "Span");
            super.put("span", "Span");
            super.put("Span", "Span");
            super.put("DIV", "Div");
            super.put("div", "Div");
            super.put("Div", "Div");
            super.put("FONT", "Font");
            super.put("TextBox", "TextBox");
            super.put("BR", "Br");
            super.put("br", "Br");
        }

        /**
         * Narrows the raw lookup to String with a cast; an unknown name returns null, and a null
         * name throws NullPointerException.
         */
        public String get(String name) {
            return (String)super.get(name);
        }
    }

    public Type getType(String elemName);

    /**
     * Elem's own Type, separate from Chart.Type; it has no getTypeName, so its name is read
     * through toString.
     */
    final static class Type {
        String mType;
        int mIntSeqId;


        public Type(String typeName, int seqId) {
            mIntSeqId = seqId;
            mType = typeName;
        }

        public int getSeqId() {
            return mIntSeqId;
        }

        @Override
        public String toString() {
            return mType;
        }

    }
}
