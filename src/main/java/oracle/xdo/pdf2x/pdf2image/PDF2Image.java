package oracle.xdo.pdf2x.pdf2image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JApplet;
import javax.swing.JFrame;

import oracle.xdo.common.log.Logger;
import oracle.xdo.pdf2x.common.options.PageRanges;
import oracle.xdo.pdf2x.common.options.PageSize;
import oracle.xdo.pdf2x.pdf.parser.ContentStreamParser;
import oracle.xdo.pdf2x.pdf.parser.PDFFile;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFDictionary;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFName;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;
import oracle.xdo.pdf2x.pdf2image.fonts.FontHandler;
import oracle.xdo.pdf2x.pdf2image.operators.GfxState;
import oracle.xdo.pdf2x.pdf2image.operators.OperatorHandler;

public class PDF2Image {
    private double mDPI = 300; //output dpi
    /**
     * Page units are 1/72 inch, so 300 dpi gives 300/72, about 4.17 output pixels per unit. Only
     * the field initialiser and setConfig set this; convertPage can lower it.
     */
    private double mConvScale = mDPI / 72.0d; //conversion scale
    private double mScale = 1; //output image scale 
    /**
     * At 3 bytes per pixel this is roughly a 100 MB image buffer. setConfig replaces it with the
     * max buffer size divided by 3.
     */
    private int mMaxPixels = 33485267;   //default max number of pixels in the output buffer
    private PDFFile mPDFFile;
    private PDF2ImageProps mProps = new PDF2ImageProps();
    private FontHandler mFontHandler = null;
    private PageRanges mPageRanges;
    //display/output PageSize: Note: output image size can be smaller than mPageSize
    private PageSize mUserPageSize;
    private Hashtable mExtensions;

    /**
     * Constructor 
     * @param pathIn input PDF file name
     */
    public PDF2Image(String pathIn) throws IOException, GeneralSecurityException {
        this(pathIn, new Properties());
    }

    /**
     * Opens the PDF with the settings that reading it needs, such as its open password;
     * setConfig applies the others.
     */
    public PDF2Image(String pathIn, Properties props) throws IOException, GeneralSecurityException {
        for (String key : props.stringPropertyNames()) mProps.setProperty(key, props.getProperty(key));
        mPDFFile = new PDFFile(pathIn, mProps.getProperties());

        mExtensions = new Hashtable();
        mExtensions.put("BMP", "bmp");
        mExtensions.put("JPG", "jpg");
        mExtensions.put("WBMP", "bmp");
        mExtensions.put("JPEG", "jpg");
        mExtensions.put("PNG", "png");
        mExtensions.put("GIF", "gif");
        mExtensions.put("TIF", "tif");
        mExtensions.put("TIFF", "tif");
    }

    /**
     *Converts an Image object into an BufferedImage object  
     */
    private BufferedImage toBufferedImage(Image src) {
        if (src instanceof BufferedImage) {
            return (BufferedImage)src;
        }
        BufferedImage img = new BufferedImage(src.getWidth(null), src.getHeight(null), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = (Graphics2D)img.getGraphics();
        g.drawImage(src, 0, 0, null);
        g.dispose();
        return img;
    }

    /**
     * Dialog screen Applet
     */
    private class ImageApplet extends JApplet {
        Image mImg;// obtained page image
        
        public void init () {
        	setBackground (Color.LIGHT_GRAY);
        }
        
        public void setImage (Image img){
        	mImg = img;
        }
        
    	public void paint (Graphics g) {
    		g.drawImage(mImg, 0, 0, null);
    	}
    }
    
    /**
     * Display obtained page image on a dialog screen 
     */
    private void showImageDialog(Image img, String dialogTitle) {
        JFrame f = new JFrame(dialogTitle);        
        ImageApplet applet = new ImageApplet();
    	f.getContentPane().add("Center", applet);
    	applet.setImage(img);
        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        f.pack();
        Logger.log("Page dialog: width=" + img.getWidth(null) + 
                   ",height=" + img.getHeight(null), 1);
        f.setSize(new Dimension(img.getWidth(null), img.getHeight(null)));
        f.setVisible(true);
        
        //Block until the dialog is closed
        while(f.isVisible()) {
        	try  {
        		Thread.sleep(100);
        		} catch(InterruptedException ie){}
        }
    }

    /**
     * Scale the Image data to userPageSize and apply rotation
     */
    private Image scaleImage(Image img, double rotate) {            
        double w = img.getWidth(null);
        double h = img.getHeight(null);            
        double newW = w, newH = h;
        
        //First scale the image by mScale
        Image scaledImage;
        // The area is multiplied by mScale rather than each side. sqrt(w*h*mScale*w/h) equals
        // w*sqrt(mScale). For example, a 50% scale on a 2550-wide image gives about 1803 pixels.
        if (mScale != 1.0d) {
            double sqm = w*h;
            newW = Math.sqrt(sqm * mScale * w /h);
            newH = newW * h / w;
            scaledImage = img.getScaledInstance((int)newW, (int)newH, Image.SCALE_SMOOTH);
        } else {
            scaledImage = img;
        }

        //apply rotation
        if (rotate != 0) {
            //rotation applies
            BufferedImage src = toBufferedImage(scaledImage);
            AffineTransform tx = new AffineTransform();
            BufferedImage newImage=null;
            // A 90 or 270 degree turn swaps width and height. The transform centres the source on
            // the swapped canvas before and after rotating.
            if (rotate == 90 || rotate==270) {                
              tx.translate(src.getHeight()/2,src.getWidth()/2);
              tx.rotate(Math.toRadians(rotate));
              tx.translate(-src.getWidth()/2,-src.getHeight()/2);
              newImage = new BufferedImage(src.getHeight(),src.getWidth(),src.getType());
              double swapW = newW;
              newW = newH;
              newH = swapW;
            } else if (rotate == 180) {
              tx.rotate(Math.toRadians(rotate),src.getWidth()/2,src.getHeight()/2);
              newImage = new BufferedImage(src.getWidth(),src.getHeight(),src.getType());
            }
            AffineTransformOp op = new AffineTransformOp(tx,AffineTransformOp.TYPE_BILINEAR);
            op.filter(src,newImage);
            scaledImage = newImage;
        }
        
        
        //scale the image so that it can be contained in user desired size
        if (mUserPageSize != null) {
            double height = mUserPageSize.getHeight();
            double width = mUserPageSize.getWidth();
            double scale=1;
            double hscale=1, vscale=1;
            // newW and newH are the rotated image's width and height, swapped for 90 or 270
            // degrees.
            if (newW > width) {
                hscale = width / newW;
            } 
            if (newH > height) {
                vscale = height / newH;
            } 
            if (hscale > vscale) {
                scale = vscale;
            } else {
                scale = hscale;
            }
            // For example, a 2550x3300 image in a 1000x1000 box gives ratios of 0.392 and 0.303.
            // The result uses 0.303, giving 772x1000.
            int dispW = (new Double (newW * scale)).intValue();
            int dispH = (new Double (newH * scale)).intValue();
            double hPos = ((width - dispW) / 2);
            double vPos = ((height - dispH) / 2);
            scaledImage = scaledImage.getScaledInstance(dispW, dispH, Image.SCALE_SMOOTH);
        }
        return scaledImage;

    }
    
    /**
     * Image output to OutputStream
     */
    private void saveImage(Image img, String format, OutputStream os) 
        throws IOException {
        // A null or empty format falls back to jpg.
        if (format == null || format.length() == 0) {
            format = "jpg"; //use jpg as the default format
        }
        // ImageIO.write returns false when no writer exists for the format name, so that case is
        // reported as an IOException instead of leaving an empty stream.
        if (!ImageIO.write(toBufferedImage(img), format, os)) {
            throw new IOException("Image format unsupported: " + format);
        }
    }

    /**
     * Get the first page of the page range
     */
    private int getFirstPageInRange() {
        int firstPage = 1;
        if(mPageRanges != null) {
            // This is the start of the first member of the page range.
            firstPage =  mPageRanges.getMembers()[0][0];
        }
        return firstPage;
    }

    /**
     * Converts all pages in the document and display it on a dialog
     */
    public void convertAndDisplay() throws IOException {
        int numPages = mPDFFile.getNumberOfPages();
        for (int i=0; i< numPages; i++ ) {
            if (mPageRanges != null && ! mPageRanges.contains(i+1)) {
                continue; //out of range
            }
            Logger.log("Converting Page:" + (i+1), 1);
            Image page = convertPage(i);
            showImageDialog(page, "Page:" + (i+1));
        }
    }

    /**
     * Convert page and display it on a dialog 
     */
    public void convertAndDisplayPage(int pageNum) throws IOException {
        int numPages = mPDFFile.getNumberOfPages(); 
        // Page 0 means the first page in the configured range, or page 1 if no range is set.
        if (pageNum == 0) { 
           pageNum = getFirstPageInRange();
        }
        // Page numbers are 1-based, while convertPage takes a 0-based index.
        if (pageNum > 0 && pageNum <= numPages) {
            if (mPageRanges != null && !mPageRanges.contains(pageNum)) {
                //the requested page number is out of range.
                Logger.log("Requested page number " + pageNum + " is out of range.", 5);
                return;
            }
            Logger.log("Converting Page:" + (pageNum-1), 1); 
            Image page = convertPage(pageNum-1);
            showImageDialog(page, "Page:" + pageNum);
        } else {
            Logger.log("Requested page number " + pageNum + " does not exist.", 5);
        }
    }

    /**
     * Convert all pages in the document and save each as the specified output type. 
     * Return output file name vector
     */
    public Vector convertAndSave(String format, String directory, String prefix) 
        throws IOException {
        Vector fileList = new Vector();
        // An empty prefix is rejected and returns an empty list without converting anything.
        if (prefix == null || prefix.length() == 0) {
            Logger.log("Prefix cannot be null or empty", 5);
            return fileList;
        }
        int numPages = mPDFFile.getNumberOfPages();    
        for (int i=0; i< numPages; i++ ) {
            if (mPageRanges != null && !mPageRanges.contains(i+1)) {
                continue; //out of range
            }
            Logger.log("Converting Page:" + (i+1), 1);
            Image page = convertPage(i); 
            //convert file separator into '/' for case where directory String was given from caller as 
            //"c:/123" in NT system.
            directory = directory.replace(File.separatorChar, '/');
            if (directory.charAt(directory.length()-1) != '/') {
                directory = directory + "/"; //UNIX also recognize "/"
            }
            //generate output File object
            String extension = (String)mExtensions.get(format.toUpperCase());
            if (extension == null) {
                //no known extension
                extension = "x";
            }
            File imgFile = new File(directory + prefix + "_" + (i+1) + "." + extension);
            Logger.log("Saving image to file :" + imgFile.getCanonicalPath(), 1);
            OutputStream fos=null;
            try {
                fos = new FileOutputStream(imgFile);
                saveImage(page, format, fos);
                fos.flush();
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
            // The returned list holds canonical paths in page order, for pages inside the range
            // only.
            fileList.add(imgFile.getCanonicalPath());
        }    
        return fileList;
    }
    
    public void convertAndSavePage(int pageNum, String format, String pathOut) throws IOException {
        File imgFile = new File(pathOut);
        convertAndSavePage(pageNum, format, imgFile);
    }
    
    /**
     * Convert page and save it to File
     */
    public void convertAndSavePage(int pageNum, String format, File imgFile) throws IOException {        
        Logger.log("Saving image to file :" + imgFile.getCanonicalPath(), 1);
        OutputStream fos=null;
        try {
            fos = new FileOutputStream(imgFile);
            convertAndSavePage(pageNum, format, fos);
            fos.flush();
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Convert page and save it to OutputStream
     */
    public void convertAndSavePage(int pageNum, String format, OutputStream os) 
        throws IOException {
        int numPages = mPDFFile.getNumberOfPages();
        if (pageNum == 0) {
           pageNum = getFirstPageInRange();
        }
        // Unlike convertAndDisplayPage, this check uses >= 0, although a 0 was already replaced
        // with the first page in range.
        if (pageNum >= 0 && pageNum <= numPages) {            
            if (mPageRanges != null && !mPageRanges.contains(pageNum)) {
                //the requested page number is out of range.
                Logger.log("Requested page number " + pageNum + " is out of range.", 5);
                return;
            }
            Logger.log("Converting Page:" + (pageNum-1), 1); 
            Image page = convertPage(pageNum-1);
            saveImage(page, format, os);
        } else {
            Logger.log("Requested page number " + pageNum + " does not exist.", 5);
        }
    }

    
    /**
     * Convert the specified page in the given document and return the page as an java.awt.Image
     */
    private Image convertPage(int pageNum) throws IOException {
        //obtain the target page object from the PDFFile
        PDFObject page = mPDFFile.getPage(pageNum);
               
        //Base canvas size is CropBox, but if CropBox doesn't exist, use mediaBox.
        PDFObject obj = page;
        PDFObject rotateObj=null;        
        int rotate=0;
        // /Rotate is inherited, so the loop walks up the /Parent chain until it finds a value or
        // runs out of parents.
        do {
            rotateObj = obj.get("/Rotate", true);
            obj = obj.get("/Parent", true);
        } while (obj != null && rotateObj==null);
        if (rotateObj != null) {
            // Adding 360 before the modulo maps negative rotations into 0..359. For example, -90
            // becomes 270. Values that are not multiples of 90 reach scaleImage unchanged.
            rotate = (360 + ((int)((PDFNumber)rotateObj).getValue())) % 360;
        }
        
        obj = page;
        PDFObject mediaBoxObj=null;
        double llx=0,lly=0,urx=0,ury=0;
        // /MediaBox is also searched through the /Parent chain. If none is found, all four corners
        // stay 0 and the page has zero width and height.
        do {
            mediaBoxObj = obj.get("/MediaBox", true);
            obj = obj.get("/Parent", true);
        } while (obj != null && mediaBoxObj==null);
        if (mediaBoxObj != null) {
            //MediaBox has been found
            llx = ((PDFNumber)(((PDFArray)mediaBoxObj).elemetAt(0, true))).getValue();
            lly = ((PDFNumber)(((PDFArray)mediaBoxObj).elemetAt(1, true))).getValue();
            urx = ((PDFNumber)(((PDFArray)mediaBoxObj).elemetAt(2, true))).getValue();
            ury = ((PDFNumber)(((PDFArray)mediaBoxObj).elemetAt(3, true))).getValue();
        }
        // intValue truncates toward zero, so a 612.9 unit width becomes 612.
        int mediaWidth = (new Double(urx - llx)).intValue();
        int mediaHeight = (new Double(ury - lly)).intValue();
        Logger.log("Media Width=" + mediaWidth + ",Height=" + mediaHeight, 1);
        
        obj = page;
        PDFObject cropBoxObj=null;
        double cropLlx=0,cropLly=0,cropUrx=0,cropUry=0;
        do {
            cropBoxObj = obj.get("/CropBox", true);
            obj = obj.get("/Parent", true);
        } while (obj != null && cropBoxObj==null);
        if (cropBoxObj != null) {
            //CropBox has been found
            cropLlx = ((PDFNumber)(((PDFArray)cropBoxObj).elemetAt(0, true))).getValue();
            cropLly = ((PDFNumber)(((PDFArray)cropBoxObj).elemetAt(1, true))).getValue();
            cropUrx = ((PDFNumber)(((PDFArray)cropBoxObj).elemetAt(2, true))).getValue();
            cropUry = ((PDFNumber)(((PDFArray)cropBoxObj).elemetAt(3, true))).getValue();
        } else {
            //CropBox was not found in the resource hierarchy, use mediaBox
            cropLlx = llx;
            cropLly = lly;
            cropUrx = urx;
            cropUry = ury;
        }
        int cropWidth = (new Double(cropUrx - cropLlx)).intValue();
        int cropHeight = (new Double(cropUry - cropLly)).intValue();
        Logger.log("Crop Width=" + cropWidth + ",Height=" + cropHeight, 1);

        //Scale the canvas according to the given conversion scale
        int imgWidth = 0;
        int imgHeight = 0;
        //Scale by DPI setting
        imgWidth = new Double(cropWidth * mConvScale).intValue();
        imgHeight = new Double(cropHeight * mConvScale).intValue();
        
        //limit the pixel count to mMaxPixels, keeping the aspect ratio and
        //adjusting the conversion scale accordingly
        long maxSize = mMaxPixels;
        // The product is taken as a long so that a large width times a large height cannot
        // overflow int before it is compared with the limit.
        if ((long)imgWidth * imgHeight > maxSize) {
            // Solving w*h = max with w/h = cropWidth/cropHeight gives w =
            // sqrt(max*cropWidth/cropHeight). For example, max 33485267 on a 612x792 crop gives a
            // width of about 5086 and a height of about 6582. cropWidth/cropHeight is long
            // division, so the ratio is truncated before the root is taken.
            imgWidth = (int)Math.sqrt(maxSize * cropWidth / cropHeight);
            imgHeight = (int)( imgWidth * ((double)cropHeight / (double)cropWidth));
            // mConvScale is a field, so the reduced scale stays in force for every later page
            // converted by this instance.
            mConvScale = (double)imgWidth / (double)cropWidth;
            Logger.log("Image size is exceeding the limit of " + maxSize + " pixels.  " +
                               "Adjusted output to " + imgWidth + " pixel * " + imgHeight + 
                               " pixel in " + (new Double(mConvScale * 72.0d)).doubleValue() + " dpi.", 
                       5);
        }

        //create a new empty RGB image
        Image img = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
        
        //get Graphics2D & setup for drawing
        Graphics2D g2d = (Graphics2D)img.getGraphics();
        // This scale has to come first, because the flip and offset added below are concatenated
        // onto it and must act in page units.
        g2d.scale(mConvScale, mConvScale);

        //obtain the current transform
        AffineTransform ctm = g2d.getTransform();

        //reset coordinate system to put 0,0 at UL corner
        //since java2D coordinate system (0,0)=UL while PDF coordinate system (0,0)=LL
        ctm.concatenate (new AffineTransform(1,0,0,-1,0,cropHeight));
        
        //If the crop box's llx, lly is in negative position, need an offset.
        ctm.concatenate(new AffineTransform(1,0,0,1,-cropLlx,-cropLly));

        //apply CTM to Graphics2D
        g2d.setTransform(ctm);

    
        //set the rendering hints
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        //set the page background with white
        g2d.setColor(Color.WHITE);
        // The fill runs from the origin to urx,ury in page units, after the transforms above are
        // applied.
        g2d.fillRect(0,0, (int)urx, (int)ury);
        
        //set the default clip region        
        g2d.setClip (new Rectangle2D.Double (cropLlx, cropLly, cropWidth, cropHeight));  //TO DO: Handle rotate

        GfxState gfxState = new GfxState();
        OperatorHandler oh = new OperatorHandler(g2d, gfxState);

        // One FontHandler is created lazily and reused for every page this instance converts.
        if (mFontHandler == null) {
            mFontHandler = new FontHandler(mProps.getProperties());
        }
        oh.setFontHandler(mFontHandler);

        //obtain and set resource dictionary for font resolution etc. 
        PDFObject resources = page.get("/Resources", true);        
        oh.setResources(resources);
        
        //obtain page content stream
        PDFObject contents = page.get("/Contents", true);
        if (contents != null) {
            // When /Contents is an array, all of its streams go to one parser and are read as a
            // single instruction sequence.
            if (contents.isArray()) {
                //There are more than one content streams
                PDFArray streams = (PDFArray)contents;
                PDFStream s;
                for (int i=0; i < streams.size() ; i++) {
                    s = (PDFStream)streams.elemetAt(i, true);
                    Logger.log("PDFStream:" + s.getObjectNo() + " " + s.getGenerationNo() + " obj", 1);
                }
                //Multiple streams are found. Create a single ContentStreamParser
                ContentStreamParser csp = new ContentStreamParser(streams);
                Vector inst;
                while ( (inst = csp.getNextInstruction()) != null) {    
                    oh.process(inst);	
                }
            } else {
                //only a single stream is found
                Logger.log("PDFStream:" + contents.getObjectNo() + " " + contents.getGenerationNo() + " obj", 1);
                ContentStreamParser csp = new ContentStreamParser(((PDFStream)contents).getDecodedData());
                Vector inst;
                while ( (inst = csp.getNextInstruction()) != null) {    
                    oh.process(inst);	
                }
            }
        }
        
        //Draw the annotations and fields here
        PDFArray annots = (PDFArray)page.get("/Annots", true);
        if (annots != null) {
            PDFDictionary annot;
            for (int i=0; i < annots.size() ; i++) {
                annot = (PDFDictionary)annots.elemetAt(i, true);
                PDFName Subtype = (PDFName) annot.get("/Subtype", true);
                // Only /Widget and /FreeText annotations are drawn. They share the page's graphics
                // state and operator handler.
                if (Subtype != null && (Subtype.toString().equals("/Widget")||Subtype.toString().equals("/FreeText"))){
                	FormConverter fc = new FormConverter (g2d, gfxState, oh);
                	fc.convert(annot);
                }
            }
        }       
        
        //Dispose Graphics2D
        g2d.dispose();

        //apply scale manipulation and apply rotation
        return scaleImage(img, rotate);

    }

    /**
     * Applies the given configuration properties.
     * @param props Properties that specify configurations.
     */
    public void setConfig(Properties props) {
        // Each entry is copied into mProps, and the derived fields below are then recomputed from
        // mProps as a whole.
        for (Enumeration e=props.keys(); e.hasMoreElements();) {
            String key = (String)e.nextElement();
            String val = (String)props.get(key);
            mProps.setProperty(key, val);
        }
        
        if (mProps.mPageRanges != null) {
            //Page ranges specified
            try {
                // A range that fails to parse keeps whatever range was set before and is only
                // logged.
                mPageRanges = new PageRanges(mProps.mPageRanges);
            } catch (Exception e) {
                Logger.log("Ignored invalid page range: " + mProps.mPageRanges, 5);
            }            
        }
        if (mProps.mPageWidth != null && mProps.mPageHeight != null) {
            //User desired size specified
            try {
                mUserPageSize = new PageSize(new Double(mProps.mPageWidth).doubleValue(), 
                                             new Double(mProps.mPageHeight).doubleValue());
            } catch (Exception e) {
                Logger.log("Ignored invalid page size: width=" + mProps.mPageWidth +
                                    ", height=" + mProps.mPageHeight, 5);
            }            
        }
        if (mProps.mOutputDPI != null) {
            try {
                Logger.log("Output resolution: " + mProps.mOutputDPI, 5);
                // mConvScale is recomputed here. A reduction made earlier by the pixel limit is
                // lost once the dpi is set again.
                mDPI = Double.parseDouble(mProps.mOutputDPI);
                mConvScale = mDPI / 72.0d; //recalc mConvScale with newly set DPI                
            } catch (Exception e) {
                Logger.log("Ignored invalid output resolution: " +
                                    "value=" + mProps.mOutputDPI, 5);
            }            
        }
        if (mProps.mOutputScale != null) {
            try {
                // The scale is an integer percent. For example, 150 gives 1.5.
                int percent = Integer.parseInt(mProps.mOutputScale);
                mScale = (double)percent/100;
            } catch (Exception e) {
                Logger.log("Ignored invalid output scale: " +
                                    "value=" + mProps.mOutputScale, 5);
            }            
        }

        //Set buffer size
        if (mProps.mMaxBufSize != null) {
            try {
                int bufsize = Integer.parseInt(mProps.mMaxBufSize);
                //buffer size specified with byte unit while mMaxPixels accepts pixels (3 bytes each)
                mMaxPixels = bufsize / 3;
            } catch (Exception e) {
                Logger.log("Ignored ivalid max buffer size: value =" + mProps.mMaxBufSize, 5);
            }
        }
    }

    /**
     * Print the usage
     */
    private static void printUsage() {
        System.out.println("Usage: oracle.xdo.pdf2x.pdf2image.PDF2Image (-p<open password> -r<page ranges> " +
        "-w<output image width in pixcel> -h<output image height in pixcel> -d<output dpi (default=300)> "+
        "-s<scale (in %, default=100)> ) <pdf_file> <output_directory> <output image format> <prefix>");
    }

    /**
     * Main method for direct (command line) invocation
     */
    public static void main (String[] args) throws IOException,
        GeneralSecurityException {    
        if (args.length < 1) {
            //at least 1 argument needed
            printUsage();
            return;
        }
        Properties props = new Properties();
        int i;
        // Options come first as -<letter><value>. The first argument that does not start with "-"
        // is taken as the input file.
        for (i=0; i < args.length; i++) {
            //search args for options
            if (args[i].startsWith("-") == false) {
                //no more options
                break;
            }        
            switch(args[i].charAt(1)) {
            case 'd':
                props.put("pdf2x-output-resolution", args[i].substring(2));
                break;
            case 'h':
                props.put("pdf2x-page-height", args[i].substring(2));
                break;
            case 'm':
                props.put("pdf2image-max-buffersize", args[i].substring(2));
                break;
            case 'p':
                props.put("pdf-open-password", args[i].substring(2));
                break;
            case 'r':
                props.put("pdf2x-page-ranges", args[i].substring(2));
                break;
            case 's':
                props.put("pdf2x-output-scale", args[i].substring(2));
                break;
            case 'w':
                props.put("pdf2x-page-width", args[i].substring(2));
                break;
            default:
                System.out.println("Ignored invalid option: " + args[i]);
            }
        }        

        // If every argument is an option, i equals args.length and this access throws.
        String pathIn = args[i];
        String pathOut; //output directory
        String outFormat = "jpg"; //default
        String prefix = null;
        // With only the input file given, pages are shown in dialogs instead of saved.
        if (args.length - i == 1) {
            pathOut = null; //indicates that output should be displayed in a dialog
        } else {
            //generate a default prefix
            prefix = new File(pathIn).getName();
            // The default prefix is the input file name up to its first dot.
            int dot = prefix.indexOf('.');
            if (dot >= 0) {
                prefix = prefix.substring(0, dot);
            }
            if (args.length - i == 2 && ! args[i+1].startsWith("-")) {
                //filename found at the command line
                pathOut = args[i+1];
            } else if (args.length - i == 3 && ! args[ i+1].startsWith("-") && 
                       ! args[ i+2].startsWith("-")) {
                pathOut = args[i+1];                
                outFormat = args[i+2];
            } else if (args.length - i == 4 && ! args[ i+1].startsWith("-") && 
                       ! args[ i+2].startsWith("-") && ! args[ i+3].startsWith("-")){
                pathOut = args[i+1];                
                outFormat = args[i+2];
                prefix = args[i+3];
            } else {
                System.out.println("Invalid arguments");
                //invalid number of arguments
                printUsage();
                return;
            }
        }
        
        
        //Create a pi instance and perform conversion
        PDF2Image pi = new PDF2Image(pathIn, props);
        pi.setConfig(props);    
        if (pathOut == null) {
            pi.convertAndDisplay();
        } else {
            pi.convertAndSave(outFormat, pathOut, prefix);
        }
    }    

    /**
     * Close the previously opened doc
     */
    public void close() {
        if (mPDFFile != null) {
            try {
                mPDFFile.close();
            } catch (IOException e) {
                Logger.log(e);
            }
            // Setting the field to null makes repeated close calls, including the one from
            // finalize, do nothing.
            mPDFFile = null;
        }
    }
    
    /**
     * Closes the document when this object is garbage-collected
     */
    protected void finalize() throws Throwable {
        close();
    }
}
