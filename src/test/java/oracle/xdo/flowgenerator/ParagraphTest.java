/*
 * Builds a paragraph holding text runs, a link, an image and a drop-down field, writes it with
 * writeData, reads it into an empty paragraph with readData and checks that the alignment, the
 * margin, the content items and their styles come back equal. The same LeafDataFactoryImpl
 * instance is handed to both the write and the read.
 */
package oracle.xdo.flowgenerator;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.util.Vector;
import oracle.xdo.common.io.tree.LeafDataFactoryImpl;
import oracle.xdo.flowgenerator.chunks.*;
import org.junit.jupiter.api.Test;

class ParagraphTest {
  /** Paragraphs of large spreadsheets are kept in a file: what is written must read back the same. */
  @Test
  void contentsAndStyleSurviveTheTreeFile() throws Exception {
    Font font = new Font("Arial", Font.BOLD, 10, 0xFF0000);
    Paragraph p = new Paragraph("Total: ", font);
    p.setAlignment(Paragraph.ALIGN_CENTER);
    p.setStartMargin(12);
    p.startLinkURI("http://example.com/", null, false);
    p.addText("12", font, new VerticalAlign(4, null));
    p.endLinkURI();
    p.addImage(new byte[] {1, 2, 3}, 20, 10, "logo", null);
    p.addDropDownField("state", new Vector<>(java.util.List.of("open", "closed")), 1, font);
    LeafDataFactoryImpl factory = new LeafDataFactoryImpl();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    p.writeData(new DataOutputStream(bytes), factory);

    Paragraph q = new Paragraph();
    q.readData(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), factory);
    assertEquals(Paragraph.ALIGN_CENTER, q.getAlignment());
    assertEquals(12f, q.getStartMargin());
    Vector c = q.getContents();
    // The six items are the first text, the link start, the linked text, whatever endLinkURI
    // added, the image and the drop-down field. The indexes used below rely on this order, so
    // adding content above shifts them.
    assertEquals(6, c.size());
    assertEquals("Total: ", ((Text)c.get(0)).getText());
    assertEquals(font, ((Text)c.get(0)).getFont());
    assertEquals("http://example.com/", ((LinkURI)c.get(1)).getURI());
    assertEquals(new VerticalAlign(4, null), ((Text)c.get(2)).getVAlign());
    assertArrayEquals(new byte[] {1, 2, 3}, ((Image)c.get(4)).getData());
    assertEquals("logo", ((Image)c.get(4)).getAltText());
    assertArrayEquals(new String[] {"open", "closed"}, ((DropDownField)c.get(5)).getListItems());
    assertEquals(1, ((DropDownField)c.get(5)).getDefaultValue());
  }
}
