/*
 * Zips a layout.xml whose table binds one column to a field and computes another through a
 * formula. getUsedDataFields must return both field paths and leave out /D/R, which appears only
 * as a repeat source.
 */
package oracle.xdo.template;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class OnlineReportProcessorTest
{
    @Test
    void usedDataFieldsOfAZippedTemplate() throws Exception
    {
        String layout = "<Report><Body><Table><DataTableColumn><repeatWith select=\"/D/R\">"
            + "<binding select=\"/D/R/A\"/></repeatWith></DataTableColumn><DataTableColumn>"
            + "<formula><Field>/D/R/B</Field></formula></DataTableColumn></Table></Body></Report>";
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(zip);
        z.putNextEntry(new ZipEntry("layout.xml"));
        z.write(layout.getBytes("UTF-8"));
        // Closing the zip stream writes its central directory; reading the bytes before that would
        // give an incomplete archive.
        z.close();
        assertEquals(new TreeSet<String>(Arrays.asList("/D/R/A", "/D/R/B")),
                     OnlineReportProcessor.getUsedDataFields(new ByteArrayInputStream(zip.toByteArray())));
    }
}
