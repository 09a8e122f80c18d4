/*
 * Collects distinct inline style strings, gives each a class id, and writes them out as CSS rules.
 * getClassId returns the same id for a repeated style and a new "c" + n id for a new one,
 * recording the style both in a lookup table and in a first-seen list. When externalize is set,
 * the constructor creates a temporary .css file and its URI from the properties, and
 * outputToTmpFile later writes the rules there. outputTo writes the same rules to a caller's
 * stream instead. Both writers rebuild each id from its list index.
 */
package oracle.xdo.flowgenerator.html;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.tmp.TmpFile;

/**
 * Holds unique CSS styles of the document.
 *
 */
public class CSS
{
	public final static String RCS_ID = "$Header: xdo/src/oracle/xdo/flowgenerator/html/CSS.java /main/7 2013/02/25 16:40:02 jdoe Exp $";

	/**
	 * When mReducePadding is set, this rule is written before the class rules.
	 */
	private final static String ZeroPadding = "th, td { padding: 0; }";
	/**
	 * Maps each style string to its id. mStylesSorted holds the same styles in insertion order, so
	 * list index n always matches id "c" + n.
	 */
	private Hashtable mStyles;
	private Vector mStylesSorted;
	private String mCSSURI;
	private File mCSSFile;
	private boolean mExternalize;
	/**
	 * Used only by outputTo. outputToTmpFile ends its lines with println instead.
	 */
	private static String EOL = "\r\n";
	private HTMLGenProps mProps;

	public CSS(HTMLGenProps props, boolean externalize)
	{
		mProps = props;
		mExternalize = externalize;
		mStyles = new Hashtable();
		mStylesSorted = new Vector();
		if (externalize)
		{
			setupTmpFile(props);
		}
	}

	private void setupTmpFile(HTMLGenProps props)
	{
		// Without a CSS directory, the file and URI both stay null, so outputToTmpFile writes
		// nothing.
		if (props.mCSSDir == null)
		{
			mCSSFile = null;
			mCSSURI = null;
			Logger
					.log(
							"Could not create a css file. Set html-css-dir and html-css-base-uri correctly.",
							5);
			return;
		}
		String baseURI;
		try
		{
			mCSSFile = TmpFile.createTmpFile("xdo", ".css", props.mCSSDir);
			baseURI = props.mCSSBaseUri;
			// A non-empty base without a trailing slash or backslash gets a "/" added, so base
			// "styles" gives "styles/" plus the file name. An empty base gives the bare file name.
			if (!baseURI.equals("") && !baseURI.endsWith("/")
					&& !baseURI.endsWith("\\"))
			{
				baseURI += "/";
			}
			mCSSURI = baseURI + mCSSFile.getName();
		} catch (IOException e)
		{
			// On failure mCSSURI is not set, so outputToTmpFile later returns without writing.
			Logger.log(e);
		}
	}

	public String getCSSURI()
	{
		return mCSSURI;
	}

	/**
	 * Returns style class id associated for <code>style</code>. If no class id
	 * exists, creates a new class id and associate the id with the given style.
	 * 
	 * @param style
	 *            HTML style
	 * @return a style id string
	 */
	public String getClassId(String style)
	{
		// The first distinct style gets "c0" and the next one "c1". Asking again for the first
		// style returns "c0", because the id comes from the map size before insertion.
		String id = (String) mStyles.get(style);
		if (id == null)
		{
			id = "c" + mStyles.size();
			mStyles.put(style, id);
			mStylesSorted.addElement(style);
		}
		return id;
	}

	public void outputToTmpFile()
	{
		// Skips writing when the temporary file setup did not finish.
		if (mCSSFile == null || mCSSURI == null)
		{
			return;
		}
		PrintWriter out = null;
		try
		{
			out = new PrintWriter(new OutputStreamWriter(
					new FileOutputStream(mCSSFile), mProps.mOutputJavaCharset));
			if (mProps.mReducePadding)
			{
				out.println(ZeroPadding);
			}
			for (int i = 0; i < mStylesSorted.size(); i++)
			{
				String style = (String) mStylesSorted.elementAt(i);
				String id = "c" + i;
				out.println("." + id + " {" + style + "}");
			}
		} catch (IOException e)
		{
			Logger.log(e);
		} finally
		{
			if (out != null)
			{
				out.close();
			}
		}
	}

	/**
	 * Writes the rules to the caller's stream and leaves it open. An IOException is logged, and
	 * rules already written stay in the stream.
	 */
	public void outputTo(OutputStream out)
	{
		try
		{
			if (mProps.mReducePadding)
			{
				out.write((ZeroPadding + EOL).getBytes(mProps.mOutputJavaCharset));
			}
			for (int i = 0; i < mStylesSorted.size(); i++)
			{
				String style = (String) mStylesSorted.elementAt(i);
				String id = "c" + i;
				String c = "." + id + " {" + style + "}" + EOL;
				out.write(c.getBytes(mProps.mOutputJavaCharset));
			}
		} catch (IOException e)
		{
			Logger.log(e);
		}

	}

}
