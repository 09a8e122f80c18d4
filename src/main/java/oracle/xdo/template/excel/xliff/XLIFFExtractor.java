/*
 * Command-line entry that turns an Excel template into an XLIFF file: it reads the leading
 * options, builds runtime properties from them and hands the last two arguments to an
 * Excel2XSLParser set to extract XLIFF.
 */
package oracle.xdo.template.excel.xliff;

import java.util.Properties;
import java.util.Vector;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.PropertyManager;
import oracle.xdo.template.excel.Excel2XSLParser;

public class XLIFFExtractor {
    /**
     * Option names without their dash; an option's index in this list picks its case in main's
     * switch (0 config, 1 product, 2 notokens).
     */
    protected static final Vector PARAMS = new Vector(10);
    static {
	PARAMS.addElement("config");
	PARAMS.addElement("product");
	PARAMS.addElement("notokens");
    }
    protected static final void usage() {
	Logger.log("Usage: java oracle.xdo.template.excel.XLIFFExtrator " +
		   "[-config <config.xml>] " +
		   "[-product <product_name>] " +
		   "[-notokens] " +
		   "input.xls "+
		   "output.xliff",
		   5);
    }
    public static final void main(String[] args) throws XDOException {
	Logger.init();
	Logger.setLevel(5);

	boolean notokens = false;
	String productName = "XDO";

	PropertyManager propMgr = new PropertyManager();
	Properties props = new Properties();

	int i=0;
	int argsLen = args.length;
	// At least the input and output paths are required, so fewer than two arguments print usage
	// and exit with -1.
	if (argsLen<2) {
	    usage();
	    System.exit(-1);
	}
	// Options are scanned only before the last two arguments, which always stay the input and
	// output paths; an unknown dash option prints usage and exits.
	for(; i>=0 && i<argsLen-2; i++) {
	    if (args[i].startsWith("-")) {
		String param = args[i].substring(1, args[i].length());
		switch(PARAMS.indexOf(param)) {
		case 0: i++;
                    propMgr.setConfig(args[i]);
                    props = propMgr.getRuntimeProperties();
		    break;
		case 1: i++; productName = args[i]; break;
		case 2: notokens = true; break;
		default: usage(); System.exit(-1); break;
		}
	    }
	}
	
	props.put("xliff-product-name", productName);
	if (notokens) {
	    props.put("xliff-extract-tokens", "FALSE");
	}
	
	try {
	    Excel2XSLParser parser = new Excel2XSLParser();
	    parser.setProperties(props);
	    parser.setTemplate(args[i]);
	    parser.setExtractXLIFF(true);
	    parser.setXLIFFOutput(args[i+1]);
	    parser.process();
	} catch (Exception e) {
	    // Any failure from the parser is rethrown as XDOException carrying only the original
	    // message.
	    throw new XDOException(e.getMessage());
	}
    }
}
