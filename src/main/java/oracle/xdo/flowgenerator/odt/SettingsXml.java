/*
 * Writes a fixed OpenDocument settings part, named settings.xml, into the ZIP package being built.
 * The class holds no state: its path and media type are constants, and outputTo always writes the
 * same bytes. The caller passes an open ZIPWriter. outputTo opens a new entry in it, prints an XML
 * declaration and one long settings document, then closes the entry. The writer is left ready for
 * the next entry. The view and configuration values are literals and never depend on the document
 * being generated.
 */
package oracle.xdo.flowgenerator.odt;

import java.io.IOException;
import java.util.zip.ZipEntry;

import oracle.xdo.generator.util.ZIPWriter;

/**
 * A FileEntry reports where it lives in the package (getFullPath), what kind of content it is
 * (getMediaType), and writes that content itself (outputTo).
 */
public class SettingsXml implements FileEntry {

  /**
   * Holds the same text as mFullPath, so the entry written by outputTo matches the path
   * getFullPath reports. If one of the two changes without the other, the reported path no longer
   * names the entry actually written.
   */
  private static final String mZipEntryName = "settings.xml";
  /**
   * The XML media type returned for this part.
   */
  private static final String mMediaType = "text/xml";
  private static final String mFullPath = "settings.xml";


  /**
   * Nothing to set up, because every value used by this class is a static constant.
   */
  public SettingsXml() {
  }

  public String getMediaType() {
    return mMediaType;
  }

  /**
   * Returns the same name that outputTo gives the ZIP entry.
   */
  public String getFullPath() {
    return mFullPath;
  }

  /**
   * Calls must stay in this order: open the entry, write its text, close the entry. Any
   * IOException from the writer propagates to the caller; if it occurs after the entry is opened,
   * closeEntry is not reached here.
   */
  public void outputTo(ZIPWriter out) 
    throws IOException {

    // Opens the entry first so that the text printed below lands inside settings.xml and not in
    // whichever entry was open before.
    out.putNextEntry(new ZipEntry(mZipEntryName));
        
    // The declaration promises UTF-8. Every literal printed here is plain ASCII, so its bytes are
    // the same under UTF-8 and under any ASCII-compatible encoding the writer may use.
    out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    // One root element declares the office, xlink and config namespaces, plus a vendor prefix, and
    // gives office:version 1.1. It holds two config-item-sets. The first holds view settings, with
    // a single indexed view entry at zoom factor 100. The second holds print and layout flags.
    // Some items are written empty on purpose: the printer setup, the redline protection key and
    // the database source, command and printer names.
    out.println("<office:document-settings xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" xmlns:config=\"urn:oasis:names:tc:opendocument:xmlns:config:1.0\"" + 
              " xmlns:ooo=\"http://openoffice.org/2004/office\" office:version=\"1.1\"><office:settings><config:config-item-set config:name=\"ooo:view-settings\"><config:config-item config:name=\"ViewAreaTop\" config:type=\"int\">" +
              "187934</config:config-item><config:config-item config:name=\"ViewAreaLeft\" config:type=\"int\">-4815</config:config-item><config:config-item config:name=\"ViewAreaWidth\" config:type=\"int\">32651</config:config-item>" +
              "<config:config-item config:name=\"ViewAreaHeight\" config:type=\"int\">21592</config:config-item><config:config-item config:name=\"ShowRedlineChanges\" config:type=\"boolean\">false</config:config-item>" +
              "<config:config-item config:name=\"InBrowseMode\" config:type=\"boolean\">false</config:config-item><config:config-item-map-indexed config:name=\"Views\"><config:config-item-map-entry><config:config-item config:name=\"ViewId\" " +
              "config:type=\"string\">view2</config:config-item><config:config-item config:name=\"ViewLeft\" config:type=\"int\">3403</config:config-item><config:config-item config:name=\"ViewTop\" config:type=\"int\">207601</config:config-item>" +
              "<config:config-item config:name=\"VisibleLeft\" config:type=\"int\">-4815</config:config-item><config:config-item config:name=\"VisibleTop\" config:type=\"int\">187934</config:config-item><config:config-item config:name=\"VisibleRight\" " +
              "config:type=\"int\">27834</config:config-item><config:config-item config:name=\"VisibleBottom\" config:type=\"int\">209524</config:config-item><config:config-item config:name=\"ZoomType\" config:type=\"short\">0</config:config-item>" +
              "<config:config-item config:name=\"ZoomFactor\" config:type=\"short\">100</config:config-item><config:config-item config:name=\"IsSelectedFrame\" config:type=\"boolean\">false</config:config-item></config:config-item-map-entry>" +
              "</config:config-item-map-indexed></config:config-item-set><config:config-item-set config:name=\"ooo:configuration-settings\"><config:config-item config:name=\"AddParaTableSpacing\" config:type=\"boolean\">true</config:config-item>" +
              "<config:config-item config:name=\"PrintReversed\" config:type=\"boolean\">false</config:config-item><config:config-item config:name=\"OutlineLevelYieldsNumbering\" config:type=\"boolean\">false</config:config-item><config:config-item " +
              "config:name=\"LinkUpdateMode\" config:type=\"short\">1</config:config-item><config:config-item config:name=\"PrintEmptyPages\" config:type=\"boolean\">true</config:config-item><config:config-item config:name=\"IgnoreFirstLineIndentInNumbering\" " +
              "config:type=\"boolean\">false</config:config-item><config:config-item config:name=\"CharacterCompressionType\" config:type=\"short\">0</config:config-item><config:config-item config:name=\"PrintSingleJobs\" config:type=\"boolean\">false</config:config-item>" +
              "<config:config-item config:name=\"UpdateFromTemplate\" config:type=\"boolean\">true</config:config-item><config:config-item config:name=\"PrintPaperFromSetup\" config:type=\"boolean\">false</config:config-item><config:config-item " +
              "config:name=\"AddFrameOffsets\" config:type=\"boolean\">false</config:config-item><config:config-item config:name=\"PrintLeftPages\" config:type=\"boolean\">true</config:config-item><config:config-item config:name=\"RedlineProtectionKey\" " +
              "config:type=\"base64Binary\"/><config:config-item config:name=\"PrintTables\" config:type=\"boolean\">true</config:config-item><config:config-item config:name=\"ChartAutoUpdate\" config:type=\"boolean\">true</config:config-item>" +
              "<config:config-item config:name=\"PrintControls\" config:type=\"boolean\">true</config:config-item><config:config-item config:name=\"PrinterSetup\" config:type=\"base64Binary\"/><config:config-item config:name=\"IgnoreTabsAndBlanksForLineCalculation\" " +
              "config:type=\"boolean\">false</config:config-item><config:config-item config:name=\"PrintAnnotationMode\" config:type=\"short\">0</config:config-item><config:config-item config:name=\"LoadReadonly\" " +
              "config:type=\"boolean\">false</config:config-item><config:config-item config:name=\"AddParaSpacingToTableCells\" config:type=\"boolean\">true</config:config-item><config:config-item config:name=\"AddExternalLeading\" " +
              "config:type=\"boolean\">true</config:config-item><config:config-item config:name=\"ApplyUserData\" config:type=\"boolean\">true</config:config-item><config:config-item config:name=\"FieldAutoUpdate\" " +
              "config:type=\"boolean\">true</config:config-item><config:config-item config:name=\"SaveVersionOnClose\" config:type=\"boolean\">false</config:config-item><config:config-item config:name=\"SaveGlobalDocumentLinks\" " +
              "config:type=\"boolean\">false</config:config-item><config:config-item config:name=\"IsKernAsianPunctuation\" config:type=\"boolean\">false</config:config-item><config:config-item config:name=\"AlignTabStopPosition\" " +
              "config:type=\"boolean\">true</config:config-item><config:config-item config:name=\"ClipAsCharacterAnchoredWriterFlyFrames\" config:type=\"boolean\">false</config:config-item><config:config-item config:name=\"CurrentDatabaseDataSource\" " +
              "config:type=\"string\"/><config:config-item config:name=\"DoNotCaptureDrawObjsOnPage\" config:type=\"boolean\">false</config:config-item><config:config-item config:name=\"TableRowKeep\" config:type=\"boolean\">false</config:config-item>" +
              "<config:config-item config:name=\"PrinterName\" config:type=\"string\"/><config:config-item config:name=\"PrintFaxName\" config:type=\"string\"/><config:config-item config:name=\"ConsiderTextWrapOnObjPos\" config:type=\"boolean\">" +
              "false</config:config-item><config:config-item config:name=\"UseOldPrinterMetrics\" config:type=\"boolean\">false</config:config-item><config:config-item config:name=\"PrintRightPages\" config:type=\"boolean\">true</config:config-item>" +
              "<config:config-item config:name=\"IsLabelDocument\" config:type=\"boolean\">false</config:config-item><config:config-item config:name=\"UseFormerLineSpacing\" config:type=\"boolean\">false</config:config-item><config:config-item " +
              "config:name=\"AddParaTableSpacingAtStart\" config:type=\"boolean\">true</config:config-item><config:config-item config:name=\"UseFormerTextWrapping\" config:type=\"boolean\">false</config:config-item><config:config-item config:name=\"DoNotResetParaAttrsForNumFont\" " +
              "config:type=\"boolean\">false</config:config-item><config:config-item config:name=\"PrintProspect\" config:type=\"boolean\">false</config:config-item><config:config-item config:name=\"PrintGraphics\" config:type=\"boolean\">" +
              "true</config:config-item><config:config-item config:name=\"AllowPrintJobCancel\" config:type=\"boolean\">true</config:config-item><config:config-item config:name=\"CurrentDatabaseCommandType\" config:type=\"int\">0</config:config-item>" +
              "<config:config-item config:name=\"DoNotJustifyLinesWithManualBreak\" config:type=\"boolean\">false</config:config-item><config:config-item config:name=\"UseFormerObjectPositioning\" config:type=\"boolean\">false</config:config-item>" +
              "<config:config-item config:name=\"PrinterIndependentLayout\" config:type=\"string\">high-resolution</config:config-item><config:config-item config:name=\"UseOldNumbering\" config:type=\"boolean\">false</config:config-item><config:config-item " +
              "config:name=\"PrintPageBackground\" config:type=\"boolean\">true</config:config-item><config:config-item config:name=\"CurrentDatabaseCommand\" config:type=\"string\"/><config:config-item config:name=\"PrintDrawings\" config:type=\"boolean\">" +
              "true</config:config-item><config:config-item config:name=\"PrintBlackFonts\" config:type=\"boolean\">false</config:config-item><config:config-item config:name=\"UnxForceZeroExtLeading\" config:type=\"boolean\">false</config:config-item>" +
              "</config:config-item-set></office:settings></office:document-settings>");
    // Closes settings.xml so that the next FileEntry can open its own entry on the same writer.
    out.closeEntry();
  }
}
