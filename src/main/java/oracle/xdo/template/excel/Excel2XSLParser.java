/*
 * Holds the template path, properties and XLIFF choice given through the setters, which must all
 * come before process. process opens the workbook and lets a BookManager work over it with the
 * workbook's defined names. It then writes the XLIFF only when extraction is on. The output stream
 * and the workbook are both closed even if a step throws.
 */
package oracle.xdo.template.excel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import oracle.xdo.excel.user.Workbook;
import oracle.xdo.template.excel.object.BookManager;

/**
 * Reads an Excel template (its named ranges and XDO_METADATA sheet) and writes what is derived
 * from it: the XLIFF of its translatable text.
 */
public class Excel2XSLParser
{
  private Properties mProps = new Properties();
  private String mTemplate;
  private boolean mExtractXLIFF = false;
  private String mXLIFFOutput;

  public void setProperties(Properties props)
  {
    mProps = props;
  }

  public void setTemplate(String path)
  {
    mTemplate = path;
  }

  public void setExtractXLIFF(boolean extract)
  {
    mExtractXLIFF = extract;
  }

  public void setXLIFFOutput(String path)
  {
    mXLIFFOutput = path;
  }

  public void process() throws IOException
  {
    Workbook wb = new Workbook(mTemplate, mProps);
    try {
      BookManager bm = new BookManager(wb, wb.getNames());
      bm.process(mExtractXLIFF, mProps);
      // When extraction is on but no output path is set, the BookManager still processes the
      // workbook, and nothing is written.
      if (mExtractXLIFF && mXLIFFOutput != null) {
        OutputStream out = new FileOutputStream(mXLIFFOutput);
        try {
          bm.generateXLIFFOutput(true, out, mProps);
        } finally {
          out.close();
        }
      }
    } finally {
      wb.close();
    }
  }
}
