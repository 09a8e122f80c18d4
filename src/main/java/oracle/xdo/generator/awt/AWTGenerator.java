package oracle.xdo.generator.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

import oracle.xdo.common.font.AWTFont;
import oracle.xdo.common.font.Font;
import oracle.xdo.generator.Generator;

/**
 * Renders generator output to AWT: each page is drawn into an off-screen image shown as one card
 * of a PreviewFrame.
 */
public class AWTGenerator extends Generator {
	
	int mPage;

	float penX;
	float penY;
	/**
	 * Target of all drawing; starts as the frame's graphics and is replaced by the page image's
	 * graphics on each newPage.
	 */
	Graphics g;

	public AWTGenerator(){
		initProperties();
		previewFrame = null;
		mPage = 0;
		lastFont = null;
		mOrigRect = null;
		
		penX = 0.0f;
		penY = 0.0f;
		
		lineWidth = 1.0f;

		tk = Toolkit.getDefaultToolkit();
		imageList = new Hashtable();
		imgCount = 0;
		// previewFrame was set to null just above, so this block always runs.
		if (previewFrame == null) {
			previewFrame = new PreviewFrame();
			previewFrame.setVisible(true);
			g = previewFrame.getGraphics();
			lastColor = g.getColor();
			
			mt = new MediaTracker(previewFrame);
		}
	}
	/**
	 * Not supported; always returns null.
	 */
	public Font createFont(String fname) { return null; }
	public Font createTTFFont(String fname, int ttc) { return null; }

	/**
	 * Sets the font to use for the following text.
	 */
	public void setFont(Font font){
		// Skips rebuilding the AWT font when the same font is set again; the size is truncated to
		// whole points, so 10.8 becomes 10.
		if( !font.equals(lastFont) ) {
			lastFont = font;
			fontChanged = true;
			java.awt.Font f = new java.awt.Font(lastFont.getFamilyName(), lastFont.getStyle() , (int)lastFont.getSize());
			g.setFont(f );
		}
	}

	/**
	 *  SVG drawing is not supported.
	 */
	public void drawSVG(float x, float y, float width, float height,
							String svg){}

	/**
	 * Draws a line starting at the specified co-ordinates defining the start and end points of the line
	 * directly using the current color and current line width.
	 */
	public void drawLine(float sx, float sy, float ex, float ey){
		// A width of exactly 1 uses the plain AWT line; any other width is drawn as a filled
		// polygon with the width truncated, so 2.7 draws as 2.
		if( lineWidth == 1 ) 
			g.drawLine((int)sx,(int)sy, (int)ex,(int)ey);
		else
			drawLine((int)sx,(int)sy, (int)ex,(int)ey, (int)lineWidth);
	}

	/**
	 * Path drawing is not supported.
	 */
	public void drawPath(float x[], float y[], int num){}

	/**
	 * Draws a rectangle using the specified x and y values as the upper-left corner of the rectangle.
	 */
	public void drawRect(float x, float y, float width, float height){
		if( lineWidth == 1 ) 
			g.drawRect((int)x,(int)y, (int)width,(int)height);
		else {
			// Each side is drawn as its own thick line, so corners are not joined or mitered.
			drawLine((int)x,(int)y, (int)x+(int)width,(int)y, (int)lineWidth); // top
			drawLine((int)x+(int)width,(int)y, (int)x+(int)width,(int)y+(int)height, (int)lineWidth); // right
			drawLine((int)x+(int)width,(int)y+(int)height, (int)x,(int)y+(int)height, (int)lineWidth); // bottom
			drawLine((int)x,(int)y+(int)height, (int)x,(int)y, (int)lineWidth); // left			
		}
	}

	/**
	 * Draws a string at the current text position and advances the position by the string width.
	 */
	public void drawText(String str){
		FontMetrics fm = g.getFontMetrics();
		g.drawString(str,(int)penX,(int)penY);
		// The width comes from the current font's metrics, so it is only correct if setFont ran
		// before this call.
		int width = fm.stringWidth(str);
		setTextPosition(penX+width,penY);
	}


	/**
	 * Path filling is not supported.
	 */
	public void fillPath(float x[], float y[], int numPoints){}
	public void fillPathEO(float x[], float y[], int numPoints){}

	/**
	 * Draws a filled a rectangle using the specified x and y values as the upper-left corner of the rectangle.
	 */
	public void fillRect(float x, float y, float width, float height){
		g.fillRect( (int)x,(int)y, (int)width,(int)height );
	}
	public void newLine(){}
	public void newPage(){}

	/**
	 * Pages are numbered from 1 and that number is the card name in the frame's CardLayout.
	 */
	public void newPage(float width, float height){
		Rectangle rect = new Rectangle((int)width,(int)height);
		mPage ++;
		curPage = new PageCanvas();
		previewFrame.add(curPage,String.valueOf(mPage));
		curPage.setParent((PreviewFrame)previewFrame);
		// createImage on a component may return null while it is not displayable, which is why the
		// frame is shown in the constructor first.
		offScreen = curPage.createImage(rect.width, rect.height);
		g = offScreen.getGraphics();
		if( lastFont != null ) {
			g.setFont(new java.awt.Font(lastFont.getFamilyName(), lastFont.getStyle(), (int)lastFont.getSize()));
		}
		if( lastFont == null ) {
			offScreen.getGraphics().getFont();
		}
        curPage.setImage(offScreen);
	}

	/**
	 * Creates a font backed by an AWT font.
	 * The "fallback" family is mapped to Albany WT J.
	 */
	public Font getFont(String family, int style, float size){
// The family name match is case-insensitive.
if( family.equalsIgnoreCase("fallback")) family="Albany WT J";
		java.awt.Font awtFont = new java.awt.Font(family,style,(int) size);
		AWTFont xdoAwtFont = new AWTFont(g, awtFont);
		Font f = new Font(family,style,size, xdoAwtFont);
		return f;
	}
	public void open(OutputStream out) {}
	public void open(String filepath) throws IOException{}

    /**
     * Sets the current colour using red, green, and blue values between 0 and 1 (0 = off, 1 = full
	 * level).
     */
	public void setColor(float r, float g, float b) {
		this.g.setColor(new Color(r,g,b));
	}

	/**
	 * Sets the current colour using red, green, and blue values (each an integer between 0 and 255).
	 */
	public void setColor(int r,int g,int b) {
		// Compares against packed RGB, for example (1,2,3) gives 1*65536+2*256+3 = 66051.
		// lastColor is set only in the constructor, so it holds the initial color.
		if( lastColor.getRGB() != r*256*256+g*256+b )
			this.g.setColor(new Color(r,g,b));
	}
	public void setCoordinateSystem(int coordinateSyetem) {}
	public void setGray(float level) {}
	public void setLineWidth(float width) {
		lineWidth = width;
	}
	public void setTextLineHeight(float lineheight) {}

	/**
	 * Sets the postion of x-y for drawing Text.
	 */
	public void setTextPosition(float x,float y) {
		penX = x;
		penY = y;
	}
	public void close() {
		previewFrame.setVisible(true);
	}
	/**
	 * Draws the image scaled into the given rectangle.
	 */
	public void drawImage(float x,float y,float w,float h,oracle.xdo.generator.Image img) {
		String uriString = img.getURI();
		Image awtimg = null;
		// An image loaded from a URI carries no AWT image; it is loaded again from the URI.
		if( ((AWTImage)img).getAWTImage() == null ){		
            try{
                awtimg = tk.getImage(new java.net.URL(uriString));
			}catch(MalformedURLException e){
				awtimg = tk.getImage(uriString);
			}
        }
		else
			awtimg = ((AWTImage)img).getAWTImage();
		// Starts loading at natural size with no observer, so drawImage may draw a partial image
		// and repaint through curPage as data arrives.
		tk.prepareImage(awtimg,-1, -1, null);
		g.drawImage(awtimg,(int)x,(int)y,(int)w,(int)h,curPage);
	}
	
	
    /**
     * Retrieves images from the specified link image file.
     */
	public oracle.xdo.generator.Image getImage(String uri){
// Check exists at Hash			
		Image img = (Image)imageList.get(uri);
		if( img == null ){
			try{
				img = tk.getImage(new java.net.URL(uri));
			}catch(MalformedURLException e){
				img = tk.getImage(uri);
			}
			if( img == null )
				return null;
		}
		mt.addImage(img,imgCount);

		try{
			// Blocks until the image finishes loading or fails; an interrupt returns null and
			// nothing is cached.
			mt.waitForID(imgCount);
		}catch(InterruptedException e){
			return null;
		}		

		imageList.put(uri,img);
		imgCount ++;
        // The returned AWTImage carries no AWT image, so drawImage reloads it from the URI.
        oracle.xdo.generator.Image xdoImage = new AWTImage(uri,-1,img.getWidth(previewFrame),img.getHeight(previewFrame),null);
		return xdoImage;
	}
    /**
     * Retrieves images from the specified image data.
     */
	public oracle.xdo.generator.Image getImage(byte[] imageData){
		Image img = Toolkit.getDefaultToolkit().createImage(imageData);
		if( img == null)
			return null;
		mt.addImage(img,imgCount);
		try{
			mt.waitForID(imgCount);
		}catch(InterruptedException e){
			return null;
		}
		imgCount ++;
		// The cache key is the current time in milliseconds, so two images created in the same
		// millisecond share a key and the later one replaces the earlier.
		String uri = String.valueOf( System.currentTimeMillis() );
		imageList.put(uri,img);
        oracle.xdo.generator.Image xdoImage = new AWTImage(uri,-1,img.getWidth(previewFrame),img.getHeight(previewFrame),img);
		return xdoImage;
	}

	// common functions below

    private class MyImageObserver implements ImageObserver {
        Image img;
        Graphics g;
        int x,y,w,h;
        java.awt.Component c;
		public void drawImage(Graphics g,int x,int y,int w,int h,Image img,java.awt.Component c){
            this.g = g;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.c = c;
            this.img = img;
        }
		public boolean imageUpdate(Image img,int infoflags,int x,int y,int width,int height){
            if( (infoflags & ALLBITS) == ALLBITS ){
                g.drawImage(img,x,y,w,h,c);
                return true;
            }
            else 
                return false;
        }
    }
	PageCanvas curPage;
	Image offScreen;
	Frame previewFrame;
	Hashtable imageList;
	Toolkit tk;
	MediaTracker mt;
	int imgCount;
	
	
	public void setLinkSrc(String linkID,float x,float y,float width,float height,int usePdfNamedDest){}
	public void setLinkDest(String linkID,float x,float y,int usePdfNamedDest){}
	public void setLinkURI(float x,float y,float width,float height,String uri){}
	//-----------------------------------------------------------
	// local variables

	int mTopMargin;
	int mBottomMargin;
	int mRightMargin;
	int mLeftMargin;
	Font lastFont;
	boolean fontChanged;
	Rectangle frameRectangle;
	Color lastColor;
	
	Properties mProp;
	/** line width  **/
	private float lineWidth;

	public void setProperties(Properties prop){
		this.mProp = prop;
	}
    public Properties getProperties(){
       return mProp;
    }
    public void initProperties(){
        mProp = new java.util.Properties();
    }

	private void drawLine(int x1, int y1, int x2, int y2, int w){
		g.fillPolygon(polygon(x1,y1,x2,y2,w));
	}

	/**
	 * Builds a rectangle of width w around the segment by offsetting both ends along the unit
	 * normal. For (0,0) to (10,0) with w=4, this gives corners (0,-2), (0,2), (10,2), (10,-2).
	 */
	private static Polygon polygon(int x1 ,int y1, int x2, int y2, int w){
		double dx = x1 - x2;
		double dy = y1 - y2;
		double d = Math.sqrt(dx*dx+dy*dy);
		// A zero-length segment would divide by zero; with d set to 1, both offsets are 0 and the
		// polygon collapses to a point.
		if( d==0 ) d=1;

		double dxw = -dy/d*w/2;
		double dyw = dx/d*w/2;
		int xpoints[] = new int[5];
		int ypoints[] = new int[5];
		xpoints[0] = (int)(x1-dxw);
		ypoints[0] = (int)(y1-dyw);
		xpoints[1] = (int)(x1+dxw);
		ypoints[1] = (int)(y1+dyw);
		xpoints[2] = (int)(x2+dxw);
		ypoints[2] = (int)(y2+dyw);
		xpoints[3] = (int)(x2-dxw);
		ypoints[3] = (int)(y2-dyw);
		xpoints[4] = xpoints[0];
		ypoints[4] = ypoints[0];
		
		return new Polygon(xpoints,ypoints,xpoints.length);
		
	}
	//-----------------------------------------------------------



	// Clipping
	private Rectangle mOrigRect;
	private boolean mClipped;
	public void startClip(float x, float y, float width,float height) {
		// Only one level of clipping is saved; nested startClip calls overwrite the stored bounds.
		mOrigRect = g.getClipBounds();
		mClipped = true;
		g.clipRect((int)x, (int)y, (int)width, (int)height);
	}
	public void endClip() {
		if (mOrigRect != null) {
			// A null saved bounds, meaning no earlier clip, removes the clip.
			g.setClip(mOrigRect.x, mOrigRect.y, mOrigRect.width, mOrigRect.height);
			mOrigRect = null;
		} else if (mClipped) {
			g.setClip(null);
		}
		mClipped = false;
	}
	private String mLocale;
	public void setLocale(String locale)
	{
		this.mLocale = locale;
	}
	public void setDashPattern(int[] dashArray, int dashPhase)
	{
	}

	/**
	 * Outlines are not supported.
	 */
	public void newOutline(String thisID, String parentID, String title,
					int titleStyle, int titleColor, String internalDest,
					String externalDest, int showContent, int usePdfNamedDest) {
	}

	public void startRotation(float angle, float centerX, float centerY, float moveX, float moveY)
	{
	}

	public void endRotation()
	{
	}

	/**
	 * Flash drawing is not supported.
	 */
	public void drawFlash(float x, float y, float width, float height, byte[] swf) {
	}
}
