/*
 * Backs G2DWriter with an in-memory ARGB image: init allocates the image and hands its Graphics2D
 * to the base writer, and the getters expose the image, its pixel array and its size.
 */
package oracle.xdo.svg.tog2d.g2dwriter;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.WritableRaster;

import oracle.xdo.svg.tog2d.G2DWriter;

public class BufImgG2DWriter extends G2DWriter {
    BufferedImage mImg = null;
	/**
	 * Width and height stay at -1 until init runs.
	 */
	int mWidth = -1;
	int mHeight = -1;
	
    @Override
    public void init(int w, int h) {
        mWidth = w;
        mHeight = h;
        mImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        super.setGraphics2D(mImg.createGraphics());
    }
    
    public BufferedImage getBufferedImage() {
        return mImg;
    }
	
	/**
	 * The cast holds because init always builds a TYPE_INT_ARGB image. The array is the image's
	 * live pixel store, one packed ARGB int per pixel.
	 */
	public int[] getInts() {
		WritableRaster raster = mImg.getRaster();		
		DataBuffer buffer = raster.getDataBuffer();
		int[] rgbBuffer = ((DataBufferInt)buffer).getData();
		return rgbBuffer;		
	}

	public int getWidth() {
		return mWidth;
	}
	
	public int getHeight() {
		return mHeight;
	}
}
