package oracle.xdo.template.online.engine.impl;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.xdo.common.xml.flatten.Utils;
import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo.template.online.engine.util.XDOAbstractNodeVisitor;
import oracle.xdo.template.online.model.api.IModelStateManager;
import oracle.xdo.template.online.model.chart.XDOChart;
import oracle.xdo.template.online.model.chart.XDOGraph;
import oracle.xdo.template.online.model.chart.XDOImageSize;
import oracle.xdo.template.online.model.chart.XDOLocalGridData;
import oracle.xdo.template.online.model.dom.XDOCell;
import oracle.xdo.template.online.model.shared.XDOColLabels;
import oracle.xdo.template.online.model.shared.XDODataCell;
import oracle.xdo.template.online.model.shared.XDODataLabel;
import oracle.xdo.template.online.model.shared.XDODataValues;
import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.shared.XDORowData;
import oracle.xdo.template.online.model.shared.XDORowLabels;
import oracle.xdo.template.online.model.util.XDOModelStateManager;
import oracle.xdo.template.online.model.util.XDONodeInterface;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLText;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * <p>
 * Visitor that writes the result tree out through the model's xslfo file writer.
 * </p>
 */
public class XDOXslfoVisitor
		extends XDOAbstractNodeVisitor
		implements XDODocument.Visitor,
		XDOElement.Visitor,
		XDOChart.Visitor,
        XDOGraph.Visitor,
		XDOLocalGridData.Visitor,
        XDOColLabels.Visitor,
        XDORowLabels.Visitor,
        XDODataValues.Visitor,
        XDORowData.Visitor,
		XDOImageSize.Visitor,
        XDODataLabel.Visitor,
        XDODataCell.Visitor
{
	/**
	 * Echoing to the console is separate from this logger and is driven by sLogLevel.
	 */
	static public Logger vsLog = XDOLoggerManager.getLogger("oracle.xdo.template.online.engine");
	/**
	 * Text is echoed only while sLogLevel's value exceeds the print level. FINER (400) is not
	 * above FINE (500), so nothing is echoed by default. After setDebugLog, INFO (800) is above
	 * it, so everything is echoed.
	 */
	static public Level sLogLevel = Level.FINER;

	public static void setDebugLog()
	{
		sLogLevel = Level.INFO;
	}

	public static Level getLogLevel()
	{
		return sLogLevel;
	}

	public XDOXslfoVisitor()
	{
		super();
	}

	public XDOXslfoVisitor(IModelStateManager model)
	{
		super(model);
		mModelMgr = (XDOModelStateManager) model;
		mFileWriter = mModelMgr.getXslfoFileWriter();

		// Indentation unit used by indentation() for each nesting level.
		mIndent = 2;
	}

	/**
	 * Copies written text to System.out when the current level allows it, as described at
	 * sLogLevel.
	 */
	private void consoleLogging(String text, Level printLevel)
	{
		if (XDOXslfoVisitor.getLogLevel().intValue() > printLevel.intValue())
			System.out.print(text);
	}

	/**
	 * <p>
	 * getAttributes.
	 * </p>
	 * 
	 * @param elem
	 *            a
	 *            {@link oracle.xdo.template.online.model.shared.XDOElement}
	 *            object.
	 * @return a {@link java.lang.String} object.
	 */
	@Override
	protected String getAttributes(XDOElement elem)
	{
		// The result starts and ends with a space. For example, a="1" b="2" gives ' a="1" b="2" ',
		// which goes right before '>'.
		String attrs = " ";
		Attr at;
		NamedNodeMap nl = elem.getAttributes();
		int len = nl.getLength();
		
		if(elem.getNodeName().equals("fo:simple-page-master"))
		{
			int iii =0;
		}

		for (int j = 0; j < len; j++)
		{
			at = (Attr) nl.item(j);

			if (at != null)
				attrs += at.getName() + "=\"" + Utils.escapeXML(at.getValue()) + "\" ";
		}

		return(attrs);
	}

	/**
	 * 
	 * Generic explore method that processes all child nodes of an element.
	 * 
	 * @param node
	 */
	@Override
	public void explore(Node node)
	{
		if (node.hasChildNodes())
		{
			NodeList list = node.getChildNodes();

			for (int j = 0; j < list.getLength(); j++)
			{
				Node n = list.item(j);

				if (n.getNodeType() == Node.ELEMENT_NODE)
				{
					try
					{
						((XDOElement) n).accept(this);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				else if (n.getNodeType() == Node.TEXT_NODE)
				{
					// Text nodes are assumed to be XMLText from the parser in use here.
					String text = Utils.escapeXML(((XMLText) n).getText());

					try
					{
						mFileWriter.write(text);
						// Each write is flushed, so partial output is on disk if a later step
						// fails.
						mFileWriter.flush();
						consoleLogging(text, Level.FINE);
					} catch (IOException e)
					{
						System.out.println(e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Writes the XML prolog before any element. It must come first, so it runs before explore.
	 */
	protected void preVisitDoc() 
	{
		String tag = "<?xml version = '1.0' encoding = 'utf-8'?>";

		if (XDOXslfoVisitor.getLogLevel().intValue() > Level.FINE.intValue())
			System.out.print("\n");

		consoleLogging(tag, Level.FINE);

		if (XDOXslfoVisitor.getLogLevel().intValue() > Level.FINE.intValue())
			System.out.print("\n");

		try
		{
			mFileWriter.write(tag + "\n");
			mFileWriter.flush();
		} catch (IOException e)
		{
			System.out.println(e.getMessage());
		}
	}

	protected void postVisitDoc()
	{
		try
		{
			// The writer is closed once the document is done. This visitor cannot write another
			// document afterwards.
			mFileWriter.close();
		} catch (IOException e)
		{
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Tells whether the node is a Label element without any xsl:value-of
	 * children.
	 * 
	 * @param node
	 * @return true for a simple label
	 */
	private boolean isSimpleLabel(Node node)
	{
		boolean bSimpleLabel = false;

		if (node.getNodeName().equals("Label"))
		{
			NodeList li = ((XMLElement) node).
					getChildrenByTagName("xsl:value-of");

			if (li == null || li.getLength() == 0)
				bSimpleLabel = true;
		}

		return bSimpleLabel;
	}
	
	
	/**
	 * Elements that wrap inline content get no newline after their start tag and no indentation
	 * before their end tag, so no whitespace is added inside them.
	 */
	private boolean needNewLine(Node node)
	{
		return !(
				node.getNodeName().equals("xsl:param") ||
				node.getNodeName().equals("fo:inline") ||
				node.getNodeName().equals("fo:title") ||
				isSimpleLabel(node)
				);
	}

	/**
	 * 
	 * @param node
	 */
	@Override
	protected void preVisitProcess(Node node)
	{
		String tag = node.getNodeName();
		String suffix = ">";

		// A document node has no XDOElement attributes to print, so only element nodes are cast.
		if (node.getNodeType() != Node.DOCUMENT_NODE)
		{
			if(bShowAttributes)
				suffix = getAttributes((XDOElement) node) + suffix;
		}

		tag = "<" + tag + suffix;
		// Indentation uses the depth before the increment, so the start tag sits at its parent's
		// depth plus one unit. Its children are indented one level further.
		tag = indentation(tag);
		mLevel++;

		try
		{
			if (needNewLine(node))
				tag += "\n";

			mFileWriter.write(tag);
			consoleLogging(tag, Level.FINE);
			mFileWriter.flush();
		} catch (IOException e)
		{
			System.out.println(e.getMessage());
		}
	}

	/**
	 * <p>
	 * postVisitProcess.
	 * </p>
	 * 
	 * @param node
	 *            a {@link org.w3c.dom.Node} object.
	 */
	@Override
	protected void postVisitProcess(Node node)
	{
		// Decrementing before indentation puts the end tag at the same depth as its start tag.
		mLevel--;

		String tag = node.getNodeName();
		tag = "</" + tag + ">";
		
		// Inline elements close right after their content, with no leading indentation.
		if (needNewLine(node))
			tag = indentation(tag);

		try
		{
			mFileWriter.write(tag + "\n");
			consoleLogging(tag + "\n", Level.FINE);
			mFileWriter.flush();
		} catch (IOException e)
		{
			System.out.println(e.getMessage());
		}
	}

	/**
	 * <p>
	 * visit.
	 * </p>
	 * 
	 * @param node
	 *            a {@link org.w3c.dom.Document} object.
	 */
	public void visit(Document node)
	{}

	/**
	 * <p>
	 * visit.
	 * </p>
	 * 
	 * @param node
	 *            a
	 *            {@link oracle.xdo.template.online.model.shared.XDODocument}
	 *            object.
	 */
	public void visit(XDODocument node)
	{
		preVisitDoc();

		explore(node);

		postVisitDoc();
	}

	/**
	 * <p>
	 * visit.
	 * </p>
	 * 
	 * @param inode
	 *            a {@link oracle.xdo.template.online.model.util.XDONodeInterface}
	 *            object.
	 */
	public void visit(XDONodeInterface inode)
	{}

	/**
	 * The start tag, the children and the end tag must run in this order so the written markup
	 * stays nested.
	 */
	public void processResultTreeNode(XDOElement node)
	{
		preVisitProcess(node);

		explore(node);

		postVisitProcess(node);
	}

	/**
	 * <p>
	 * visit.
	 * </p>
	 * 
	 * @param node
	 *            a {@link oracle.xdo.template.online.model.shared.XDOElement}
	 *            object.
	 */
	public void visit(XDOElement node)
	{
		processResultTreeNode(node);
	}

	/**
	 * <p>
	 * visit.
	 * </p>
	 * 
	 * @param node
	 *            a {@link oracle.xdo.template.online.model.chart.XDOChart}
	 *            object.
	 */
	public void visit(XDOChart node)
	{
		processResultTreeNode(node);
	}

    /**
	 * <p>
	 * visit.
	 * </p>
	 *
	 * @param node
     *            a {@link oracle.xdo.template.online.model.chart.XDOGraph}
     *            object.
	 */
    public void visit(XDOGraph node)
    {
        processResultTreeNode(node);
    }

    /**
	 * <p>
	 * visit.
	 * </p>
	 * 
	 * @param node
	 *            a
	 *            {@link oracle.xdo.template.online.model.chart.XDOLocalGridData}
	 *            object.
	 */
	public void visit(XDOLocalGridData node)
	{
		processResultTreeNode(node);
	}

	/**
	 * <p>
	 * visit.
	 * </p>
	 * 
	 * @param node
	 *            a
	 *            {@link oracle.xdo.template.online.model.shared.XDOColLabels}
	 *            object.
	 */
	public void visit(XDOColLabels node)
	{
		processResultTreeNode(node);
	}

	/**
	 * <p>
	 * visit.
	 * </p>
	 * 
	 * @param node
	 *            a
	 *            {@link oracle.xdo.template.online.model.shared.XDORowLabels}
	 *            object.
	 */
	public void visit(XDORowLabels node)
	{
		processResultTreeNode(node);
	}

	/**
	 * <p>
	 * visit.
	 * </p>
	 * 
	 * @param node
	 *            a
	 *            {@link oracle.xdo.template.online.model.shared.XDODataValues}
	 *            object.
	 */
	public void visit(XDODataValues node)
	{
		processResultTreeNode(node);
	}

	/**
	 * <p>
	 * visit.
	 * </p>
	 * 
	 * @param node
	 *            a
	 *            {@link oracle.xdo.template.online.model.chart.XDOImageSize}
	 *            object.
	 */
	public void visit(XDOImageSize node)
	{
		processResultTreeNode(node);
	}

	/**
	 * <p>
	 * visit.
	 * </p>
	 * 
	 * @param node
	 *            a
	 *            {@link oracle.xdo.template.online.model.shared.XDORowData}
	 *            object.
	 */
	public void visit(XDORowData node)
	{
		processResultTreeNode(node);
	}

	/**
	 * <p>
	 * visit.
	 * </p>
	 * 
	 * @param node
	 *            a
	 *            {@link oracle.xdo.template.online.model.shared.XDODataCell}
	 *            object.
	 */
	public void visit(XDODataCell node)
	{
		processResultTreeNode(node);
	}

	/**
	 * <p>
	 * visit.
	 * </p>
	 * 
	 * @param node
	 *            a {@link oracle.xdo.template.online.model.dom.XDOCell}
	 *            object.
	 */
	public void visit(XDOCell node)
	{
		processResultTreeNode(node);
	}

	/**
	 * <p>
	 * visit.
	 * </p>
	 * 
	 * @param node
	 *            a
	 *            {@link oracle.xdo.template.online.model.shared.XDODataLabel}
	 *            object.
	 */
	public void visit(XDODataLabel node)
	{
		processResultTreeNode(node);
	}

	/**
	 * <p>
	 * visit.
	 * </p>
	 * 
	 * @param node
	 *            a {@link org.w3c.dom.Text} object.
	 */
	public void visit(Text node)
	{}

	/**
	 * <p>
	 * visit.
	 * </p>
	 * 
	 * @param node
	 *            a {@link org.w3c.dom.Attr} object.
	 */
	public void visit(Attr node)
	{}

	/**
	 * <p>
	 * visit.
	 * </p>
	 * 
	 * @param node
	 *            a {@link org.w3c.dom.Comment} object.
	 */
	public void visit(Comment node)
	{}

	/**
	 * <p>
	 * visit.
	 * </p>
	 * 
	 * @param node
	 *            a {@link org.w3c.dom.CharacterData} object.
	 */
	public void visit(CharacterData node)
	{}

	/**
	 * <p>
	 * visit.
	 * </p>
	 * 
	 * @param node
	 *            a {@link org.w3c.dom.CDATASection} object.
	 */
	public void visit(CDATASection node)
	{}

	/**
	 * <p>
	 * visit.
	 * </p>
	 * 
	 * @param node
	 *            a {@link org.w3c.dom.ProcessingInstruction} object.
	 */
	public void visit(ProcessingInstruction node)
	{}
}
