/*
 * Fallback handler for tags that have no class of their own. It ignores text and end tags. On each
 * start tag it appends the tag name and attributes to a per-tag log file in a fixed directory.
 */
package oracle.xdo.svg.tog2d.parser.tag;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import oracle.xdo.svg.tog2d.G2DWriter;
import oracle.xdo.svg.tog2d.parser.SVGAbstractTagHandler;

import org.xml.sax.AttributeList;

public class Default extends SVGAbstractTagHandler
{
    String name = null; 
  public Default()
  {
    super();
  }
  @Override
  public void setTagName(String name) {
      this.name = name;
  }
  
  public void endElement(String name)
  {
  }

  public void setText(char[] ch, int start, int length)
  {
  }

  public void startElement(G2DWriter mG2dCanvas, AttributeList atts)
  {
      try {
          File logDir = new File("C:\\Documents and Settings\\someuser\\Desktop\\svgtestcase\\dvtlog");
          File fa = new File(logDir, name+"_log.txt");
          // Writing is skipped unless the file's canonical parent is the log directory itself, so
          // a tag name holding path separators or ".." produces no log.
          if (!logDir.getCanonicalFile().equals(fa.getCanonicalFile().getParentFile())) {
              return;
          }
          fa.getParentFile().mkdirs();
          RandomAccessFile f = new RandomAccessFile(fa ,"rw");
          // Seeking to the current length appends new lines after earlier ones instead of
          // overwriting them.
          f.seek(f.length());
          super.printAttrsList(name, atts,f);
          f.close();
      } catch (FileNotFoundException e) {
          e.printStackTrace();
      } catch (IOException e) {
          e.printStackTrace();
      }
  }
}
