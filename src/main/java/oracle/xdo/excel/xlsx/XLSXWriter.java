package oracle.xdo.excel.xlsx;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipEntry;

import oracle.xdo.common.image.ImageConverter;
import oracle.xdo.common.image.ImageReader;
import oracle.xdo.common.log.Logger;
import oracle.xdo.excel.xlsx.objects.Cell;
import oracle.xdo.excel.xlsx.parts.AppXml;
import oracle.xdo.excel.xlsx.parts.CoreXml;
import oracle.xdo.excel.xlsx.parts.Rels;
import oracle.xdo.excel.xlsx.parts.SharedStringsXml;
import oracle.xdo.excel.xlsx.parts.SharedStringsXmlImpl;
import oracle.xdo.excel.xlsx.parts.SharedStringsXmlImplScalable;
import oracle.xdo.excel.xlsx.parts.SheetXml;
import oracle.xdo.excel.xlsx.parts.StylesXml;
import oracle.xdo.excel.xlsx.parts.TableXml;
import oracle.xdo.excel.xlsx.parts.Theme1Xml;
import oracle.xdo.excel.xlsx.parts.WorkbookXml;
import oracle.xdo.generator.util.ZIPWriter;

/**
 * XLSX writer
 */
public class XLSXWriter
{
    /**
     * Parts are streamed into this zip as each one is finished. Earlier entries cannot be
     * rewritten later.
     */
    private ZIPWriter mOut;
    
    /** [Content-Types] */
    private ContentTypesXml mContentTypes;
    /** xl/workbook.xml  */
    private WorkbookXml mWorkbook;
    /** xl/sharedStrings */
    private SharedStringsXml mSharedStrings;

    private StylesXml mStyles;
    private AppXml mApp;
    private SheetXml mCurSheet = null;
    /**
     * These counters are shared by all sheets, so table and image file names are unique across the
     * workbook.
     */
    private int mNextTableId = 1;
    private int mNextImageId = 1;
    // maps from image ID to image name
    private HashMap mImageHash = new HashMap();


    private static final float DEFAULT_COLUMN_WIDTH = 48.0f;
    private static final float DEFAULT_ROW_HEIGHT = 15.0f;

    private float mDefaultRowHeight = DEFAULT_ROW_HEIGHT;
    private float mDefaultColumnWidth = DEFAULT_COLUMN_WIDTH;

    private XLSXWriterProps mProps = new XLSXWriterProps();

    /**
     * Constructor.
     * @param path output file path of xlsx file
     * @param props writer properties
     */
    public XLSXWriter(String path, Properties props) throws IOException
    {
        mOut = new ZIPWriter(path);
        mProps.setProperties(props);
        initDocument();
    }

    /**
     * Constructor.
     * @param out output stream of excel file
     * @param props writer properties
     */
    public XLSXWriter(OutputStream out, Properties props) throws IOException
    {
        mOut = new ZIPWriter(out);
        mProps.setProperties(props);
        initDocument();
    }
    
    /**
     * Shared strings and styles must exist before the workbook, because WorkbookXml is built from
     * them.
     */
    private void initDocument() throws IOException
    {
        mContentTypes = new ContentTypesXml();
        if (mProps.mScalableMode) {
            mSharedStrings = new SharedStringsXmlImplScalable(mProps.mSystemTempDir);
            mContentTypes.addPart(mSharedStrings);
        } else {
            mSharedStrings = new SharedStringsXmlImpl();
            mContentTypes.addPart(mSharedStrings);
        }
        mStyles = new StylesXml();
        mContentTypes.addPart(mStyles);
        mWorkbook = new WorkbookXml(mSharedStrings, mStyles, mContentTypes, mProps);
        mContentTypes.addPart(mWorkbook);
        mApp = new AppXml();

        if (mProps.mScalableMode) {
            Logger.log("XLSXWriter scalable mode is on.", 1);
        }
    }

    public float getDefaultRowHeight()
    {
        return mDefaultRowHeight;
    }

    public float getDefaultColumnWidth()
    {
        return mDefaultColumnWidth;
    }


    /**
     * Close excel file.
     */
    public void close() throws IOException
    {
        // Write current sheet if it is not written.
        if (mCurSheet != null) {
            mCurSheet.outputTo(mOut);
        }
        // OOXMLのメタデータ、リレーションシップの種類、Idなどを出力
        Rels rels = new Rels("_rels/.rels");
        rels.add("http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument", "xl/workbook.xml");
        rels.add("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties", "docProps/core.xml");
        rels.add("http://schemas.openxmlformats.org/officeDocument/2006/relationships/extended-properties", "docProps/app.xml");
        rels.outputTo(mOut);
        // app.xml
        mApp.outputTo(mOut);
        mContentTypes.addPart(mApp);
        // core.xml
        CoreXml core = new CoreXml(mProps);
        core.outputTo(mOut);
        mContentTypes.addPart(core);
        // theme1.xml
        Theme1Xml t1 = new Theme1Xml();
        t1.outputTo(mOut);
        mContentTypes.addPart(t1);
        // xl/sharedStrings.xml, xl/styles.xml, xl/workbook.xml
        mSharedStrings.outputTo(mOut);
        mStyles.outputTo(mOut);
        mWorkbook.outputTo(mOut);
        // [Content_Types].xml
        Logger.log("Number of parts="+mContentTypes.getNumberOfParts(), 1);
        mContentTypes.outputTo(mOut);

        // finish() completes the zip directory before the stream is closed.
        mOut.finish();
        mOut.close();
    }

    /**
     * Create a new sheet with specified name. 
     * sheetName shall be unique. 
     * @param sheetName Sheet name
     */
    public void newSheet(String sheetName) throws IOException
    {
        // close previous pane
        if (mCurSheet != null) {
            mCurSheet.outputTo(mOut);
        }

        // Uniqueness of sheetName is not checked here.
        mCurSheet = mWorkbook.createSheet(sheetName);
        mContentTypes.addPart(mCurSheet);
        mApp.addSheet(sheetName);
    }

    /**
     * Get column width(in points).
     * @param colNo Column number(0-origin)
     * @return Column width(in points)
     */
    public float getColumnWidth(int colNo)
    {
        // All per-sheet methods below need a prior newSheet call, since mCurSheet starts as null.
        return mCurSheet.getColumnWidth(colNo);
    }
    
    /**
     * Set column width(in points).
     * @param colNo Column number(0-origin)
     * @param width Column width(in points)
     */
    public void setColumnWidth(int colNo, float width)
    {
        mCurSheet.setColumnWidth(colNo, width);
    }

    /**
     * Get row height(in points).
     * @param rowNo Row number(0-origin)
     * @return Row height(in points)
     */
    public float getRowHeight(int rowNo)
    {
        return mCurSheet.getRowHeight(rowNo);
    }

    /**
     * Set row height(in points).
     * @param rowNo Row number(0-origin)
     * @param height Row height(in points)
     */
    public void setRowHeight(int rowNo, float height)
    {
        mCurSheet.setRowHeight(rowNo, height);
    }

    /**     
     * Set whether to show gridlines or not.
     * @param showGrid true=Show, false=Hide
     */
    public void setGridlines(boolean showGrid)
    {
        mCurSheet.setGridlines(showGrid);
    }

    /**
     * Create table.
     * @param ta Table attribute
     */
    public void createTable(TableAttribute ta) throws IOException
    {
        // The table part is written to the zip at once, so the table's range must already be
        // final.
        TableXml table = mCurSheet.createTable(ta, mNextTableId);
        mContentTypes.addPart(table);
        table.outputTo(mOut);
        // The ID moves forward only after a successful write; if the write fails, the ID is
        // reused.
        mNextTableId++;
    }
    
    /**
     * Set cell style(fill, border and so on).
     * @param colNo Column number
     * @param rowNo Row number
     * @param s Cell style
     */
    public void setCellStyle(int colNo, int rowNo, CellStyle s)
    {
        Cell c = mCurSheet.getCell(colNo, rowNo);
        c.setStyle(s);
    }

    /**
     * Set numeric cell value.
     * @param colNo Column number
     * @param rowNo Row number
     * @param val value
     */
    public void setCellNumericValue(int colNo, int rowNo, double val)
    {
        Cell c = mCurSheet.getCell(colNo, rowNo);
        c.setNumericValue(val);
    }

    /**
     * Set string cell value(character text).
     * @param colNo Column number
     * @param rowNo Row number
     * @param val value
     */
    public void setCellStringValue(int colNo, int rowNo, String val)
    {
        Cell c = mCurSheet.getCell(colNo, rowNo);
        c.setStringValue(val, false);
    }

    /**
     * Set string cell value(XLSX rich text).
     * @param colNo Column number
     * @param rowNo Row number
     * @param richText value
     */
    public void setCellRichText(int colNo, int rowNo, String richText)
    {
        Cell c = mCurSheet.getCell(colNo, rowNo);
        c.setStringValue(richText, true);
    }
    
    /**
     * Set cell span(including rows/columns spanned by other anchor).
     * @param colNo Column number
     * @param rowNo Row number
     * @param colSpan Column span(0 means the cell is part of another spanned cell)
     * @param rowSpan Row span(0 means the cell is part of another spanned cell)
     */
    public void setCellSpans(int colNo, int rowNo, int colSpan, int rowSpan)
    {
        Cell c = mCurSheet.getCell(colNo, rowNo);
        c.setSpans(colSpan, rowSpan);
    }

    /**
     * Draw image at specified position(column number/row number).
     * The image is placed inside the cell.
     * @param colNo Column number
     * @param rowNo Row number
     * @param imageData Image data
     * @param width Image width in points
     * @param height Image height in points
     */
    public void drawImage(int colNo, int rowNo, byte[] imageData, float width, float height)
        throws IOException 
    {
        drawImage(colNo, rowNo, null, imageData, width, height);
    }
        

    /**
     * Draw image at specified position(column number/row number).
     * The image is placed inside the cell.
     * @param colNo Column number
     * @param rowNo Row number
     * @param uri Image URI
     * @param width Image width in points
     * @param height Image height in points
     */
    public void drawImage(int colNo, int rowNo, String uri, float width, float height)
        throws IOException
    {
        drawImage(colNo, rowNo, uri, null, width, height, 0.0f, 0.0f);
    }

    /**
     * Draw image at specified position(column number/row number).
     * The image is placed inside the cell.
     * @param colNo Column number
     * @param rowNo Row number
     * @param uri Image URI
     * @param imageData Image data
     * @param width Image width in points
     * @param height Image height in points
     */
    public void drawImage(int colNo, int rowNo, String uri, byte[] imageData, float width, float height)
        throws IOException 
    {
        drawImage(colNo, rowNo, uri, imageData, width, height, 0.0f, 0.0f);
    }
        
    /**
     * Draw image at specified position(column number/row number).
     * The image is placed inside the cell.
     * @param colNo Column number
     * @param rowNo Row number
     * @param uri Image URI
     * @param imageData Image data
     * @param width Image width in points
     * @param height Image height in points
     * @param colOff Column offset
     * @param rowOff Row offset
     */
    public void drawImage(int colNo, int rowNo, String uri, byte[] imageData, float width, float height,
        float colOff, float rowOff)
        throws IOException 
    {
        XLSXImage image = new XLSXImage(uri, imageData, width, height, null);
        drawImage(colNo, rowNo, colOff, rowOff, image);
    }
        
    /**
     * Draw image at specified position(column number/row number).
     * The image is placed inside the cell.
     * To make sure not to duplicate same image, specify ID
     * and image URI or data.
     * @param colNo Column number
     * @param rowNo Row number
     * @param colOff Column offset
     * @param rowOff Row offset
     * @param image Image object
     */
    public void drawImage(int colNo, int rowNo, float colOff, float rowOff,
        XLSXImage image)
        throws IOException 
    {
        // Load the image from URI if given, otherwise from data
        ImageReader im = new ImageReader();
        String imageURI = image.getImageURI();
        byte[] imageData = image.getImageData();
        // A failed load or an unknown format only logs and returns, so no image is placed and no
        // ID is used up.
        boolean ret = false;
        if (imageURI != null) {
            ret = im.load(imageURI);
        } else {
            ret = im.load(imageData);
        }
        if (!ret) {
            Logger.log("Failed to load image", 5);
            return;
        }
        byte[] data = im.getBytes();
        String ext;
        // GIF and BMP are converted to PNG
        switch (im.getFormat()) {
        case 0: // JPEG
            ext = ".jpeg";
            // Registering an extension that is already present is expected on every image of the
            // same kind.
            mContentTypes.addExtension("jpeg", "image/jpeg");
            break;
        case 1: // GIF
            // GIF and BMP data is converted, so the stored part always ends in .jpeg or .png.
            data = ImageConverter.gif2png(data);
            ext = ".png";
            mContentTypes.addExtension("png", "image/png");
            break;
        case 2: // PNG
            ext = ".png";
            mContentTypes.addExtension("png", "image/png");
            break;
        case 3: // BMP
            data = ImageConverter.bmp2png(data);
            ext = ".png";
            mContentTypes.addExtension("png", "image/png");
            break;
        default:
            Logger.log("Unsupported image format.", 5);
            return;
        }

        String foImgID = image.getID();
        String imageName;
        
        // Deduplication works by ID only, not by content. The same ID with different data reuses
        // the first image.
        if (foImgID != null) {
            // foImg-id exists -> check if existing image is used
            String imgName = (String)mImageHash.get(foImgID);
            if (imgName != null) {
                imageName = imgName;
            } else {
                imageName = "image" + mNextImageId + ext;
                writeFileToZip("xl/media/" + imageName, data);
                mNextImageId++;
                mImageHash.put(foImgID, imageName);
            }
        } else {
            // foImg-id does not exist
            imageName = "image" + mNextImageId + ext;
            writeFileToZip("xl/media/" + imageName, data);
            mNextImageId++;
        }

        // The width and height are the caller's values in points, not the image's own pixel size.
        mCurSheet.addImage(colNo, rowNo, imageName, image.getWidth(), image.getHeight(),
                           colOff,  rowOff);
    }

    /**
     * Write byte array to zip stream.
     * @param entryName Zip entry name("/" is allowed as separator)
     * @param data Data to be written
     */
    private void writeFileToZip(String entryName, byte[] data) throws IOException
    {
        mOut.putNextEntry(new ZipEntry(entryName));
        mOut.write(data);
        mOut.closeEntry();
    }

    /**
     * Define name.
     * @param startColNo Start column number
     * @param startRowNo Start row number
     * @param endColNo End column number
     * @param endRowNo End row number
     * @param nameStr Name to be defined
     */
    public void defineName(int startColNo, int startRowNo, int endColNo, int endRowNo, String nameStr)
    {
        String sheetName = mCurSheet.getSheetName();
        boolean needSingleQuote = false;
        // A sheet name containing any character other than a letter, digit or underscore is
        // enclosed in single quotes, and single quotes inside it are doubled.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sheetName.length(); i++) {
            char ch = sheetName.charAt(i);
            // A name is quoted for any character other than a letter, digit or underscore, such as
            // spaces or hyphens.
            if (!Character.isLetterOrDigit(ch) && ch != '_') {
                needSingleQuote = true;
                // A single quote inside the name is doubled, e.g. O'Neil(1) becomes 'O''Neil(1)'.
                if (ch == '\'' ) {
                    sb.append('\'');// Escape single quote
                }
            }
            sb.append(ch);
        }
        if (needSingleQuote) {
            sheetName = "\'" + sb.toString() + "\'";
        }

        // The range is absolute and qualified by the sheet, e.g. 'A&B'!$A$1:$C$3 style.
        String rangeStr = sheetName + "!" + 
            CellRange.absRangeString(startColNo, startRowNo, endColNo, endRowNo);
        mWorkbook.defineName(nameStr, rangeStr);
    }
    
    /**
     * Set hyperlink.
     * @param colNo Column number
     * @param rowNo Row number
     * @param target Target
     */
    public void setLink(int colNo, int rowNo, String target)
    {
        mCurSheet.setLink(colNo, rowNo, target);
    }
    

    /**
     * Flush row data.
     * Used in scalable mode to flush out the rows up to specified row. 
     * @param endRowNo Row number up to which rows are flushed out
     */
    public void flush(int endRowNo) throws IOException
    {
        // Rows up to endRowNo are written out and must not be changed after this call.
        mCurSheet.flush(endRowNo);
    }
}
