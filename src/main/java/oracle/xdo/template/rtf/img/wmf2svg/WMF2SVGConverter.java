/*
 * Connects a WMFParser that reads the metafile stream to an SVGWriter over the output writer. The
 * setters forward options to one or both of them and must be called before process. process parses
 * into the writer and flushes it, logs any exception, and closes both in every case, so each
 * converter runs once.
 */
package oracle.xdo.template.rtf.img.wmf2svg;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import oracle.xdo.common.image.ImageFilter;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.PDFPropertyProvider;

public class WMF2SVGConverter {

    WMFParser parser = null;
    SVGWriter writer = null;

    public WMF2SVGConverter(InputStream is, Writer out, float width,
                            float height) throws IOException {
        parser = new WMFParser(is, width, height);
        writer = new SVGWriter(out);
    }

    public void setPDFPropertyProvider(PDFPropertyProvider provider) {
        writer.setPropertyProvider(provider);
    }

    public void setRenderHeader(boolean renderHeader) {
        writer.setRenderHeader(renderHeader);
    }

    public void setLocation(float x, float y) {
        parser.setLocation(x, y);
        writer.setLocation(x, y);
    }

    public void setScale(float x, float y) {

        parser.setScale(x, y);
    }

    public void setWordArt(boolean b) {
        parser.setWordArt(b);
    }

    public void setColorFilters(ImageFilter[] filters) {
        parser.setColorFilters(filters);
    }

    /**
     * Parse errors are logged rather than thrown, so partial output may have been written to the
     * target.
     */
    public void process() {
        try {
            parser.parse(writer);
            writer.flush();
        } catch (Exception e) {
            Logger.log(e, 5);
        } finally {
            parser.close();
            writer.close();
        }
    }

    /**
     * Returns the device/window extent ratio, or 1 when the parser has no context.
     */
    public float getContextDX() {
        WMFContext ctx = parser.getWMFContext();
        return ctx != null ? ctx.getDX() : 1f;
    }

    public float getContextDY() {
        WMFContext ctx = parser.getWMFContext();
        return ctx != null ? ctx.getDY() : 1f;
    }
}
