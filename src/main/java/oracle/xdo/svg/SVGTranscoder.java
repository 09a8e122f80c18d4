package oracle.xdo.svg;

import java.io.FileInputStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.XDOVector;
import oracle.xdo.svg.obj.Coordinate;
import oracle.xdo.svg.obj.SVGA;
import oracle.xdo.svg.obj.SVGContext;
import oracle.xdo.svg.obj.SVGG;
import oracle.xdo.svg.obj.SVGGraphStatus;
import oracle.xdo.svg.obj.SVGObject;
import oracle.xdo.svg.obj.SVGObjectWrapper;
import oracle.xdo.svg.obj.SVGPDFInfo;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.Attributes;
import org.xml.sax.DocumentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * This class handles the transcoding process, from SAX events to
 * PDF.
 *
 */
public class SVGTranscoder implements DocumentHandler, SVGConstants
{

	protected SVGObject _curObj         = null;
	protected SVGObject _curPattern		= null;

	protected Vector _allCommands       = new Vector(50);
	protected Vector _allShadings       = new Vector(50); // gradients

	protected Hashtable _defs           = new Hashtable(10);
	protected Vector _currentDef        = null;

	protected SVGContext _ctx           = new SVGContext();
	protected SVGContext _pctx          = new SVGContext();

	protected SVGPDFInfo _info          = null;
	protected Stack _statusStack        = new Stack();

	protected int _inDefs               = 0;   //0 = not in def, 1 = in DEF, 2 = in clipPath, 3 = in font, 4 = in symbol element
	protected boolean _inStyle			= false;
	protected boolean _inPattern   		= false;

	protected boolean _merge			= false;

	// XML Transcoder workaround start
	private boolean mInScript = false;
	// XML Transcoder workaround end
	protected int _level				= 0;
	protected int _delayLevel			= 0;


    public static final int INDEF_NONE          = 0;
    public static final int INDEF_DEF           = 1;
    public static final int INDEF_CLIPPATH      = 2;
    public static final int INDEF_FONT          = 3;
	public static final int INDEF_SYMBOL        = 4;

    /**
     * The list of known elements and their corresponding SVGObject
     * classes.
     */
    private static final Hashtable _objs = new Hashtable(10);

    private static final XDOVector _IGNORE_ELEMENTS = new XDOVector(10);

    // in SVG, these commands are always inside a parent element
    // e.g. <linearGradient><stop offset="0" stop-color="white" /></linearGradient>
    // there is the need to prevent them from being
    // added directly to the document

    private XDOVector _SUB_ELEMENTS = new XDOVector(10);



    /**
	 * initialize the material
	 */
	static
	{
		try
		{
            _objs.put("path", Class.forName("oracle.xdo.svg.obj.SVGPath"));
            _objs.put("g", Class.forName("oracle.xdo.svg.obj.SVGG"));
			_objs.put("a", Class.forName("oracle.xdo.svg.obj.SVGA"));
            _objs.put("rect", Class.forName("oracle.xdo.svg.obj.SVGRect"));
            _objs.put("ellipse", Class.forName("oracle.xdo.svg.obj.SVGEllipse"));
            _objs.put("circle", Class.forName("oracle.xdo.svg.obj.SVGCircle"));
            _objs.put("line", Class.forName("oracle.xdo.svg.obj.SVGLine"));
            _objs.put("polygon", Class.forName("oracle.xdo.svg.obj.SVGPolygon"));
            _objs.put("polyline", Class.forName("oracle.xdo.svg.obj.SVGPolyline"));
            _objs.put("text", Class.forName("oracle.xdo.svg.obj.SVGText"));
			_objs.put("image", Class.forName("oracle.xdo.svg.obj.SVGImage"));
			_objs.put("svg", Class.forName("oracle.xdo.svg.obj.SVGSvg"));
			_objs.put("font", Class.forName("oracle.xdo.svg.obj.SVGFont"));
			_objs.put("style", Class.forName("oracle.xdo.svg.obj.SVGStyle"));

			_objs.put("pattern", Class.forName("oracle.xdo.svg.obj.SVGPattern"));
			_objs.put("lineargradient", Class.forName("oracle.xdo.svg.obj.SVGLinearGradient"));
			_objs.put("radialgradient", Class.forName("oracle.xdo.svg.obj.SVGRadialGradient"));
            _IGNORE_ELEMENTS.addElement("title");
		}
		catch (Exception e)
		{
		}
	}

    /**
     * Create new instance
     */
    public SVGTranscoder(SVGPDFInfo info)
	{
		_info = info;

		_SUB_ELEMENTS.addElement("stop");
		_SUB_ELEMENTS.addElement("textPath");
		_SUB_ELEMENTS.addElement("font-face");
		_SUB_ELEMENTS.addElement("missing-glyph");
		_SUB_ELEMENTS.addElement("glyph");
	}

	/**
	 * Starts the command for the element in the default context,
	 * saving the graphics status first.
	 */
	private void startCommand(String en, AttributeList attrs)
	{
		startCommand(en, attrs, _ctx, true);
	}


	private void pushGraphicsStatus()
	{
		if (_merge)
		{//q cm W n q => cm W n q
			// With _merge set, the last command is the "q" pushed before the clip path was
			// replayed, so the clip (cm W n) and this element's state share one save: "q cm W n q"
			// becomes "q cm W n". Clearing the flag makes the merge apply to one element only.
			_allCommands.removeElementAt(_allCommands.size() - 1);
			_merge = false;
		}
		else
		{
			_allCommands.addElement("q");
		}
	}

	private void popGraphicsStatus()
	{
		_allCommands.addElement("Q");
	}

	private void startCommand(String en, AttributeList attrs, SVGContext ctx, boolean processGS)
	{
		// for metainfo
        if (_IGNORE_ELEMENTS.contains(en))
        {
			return;
        }
        /**
         * if it's a subcommand, we should not process
         * its tag
         */
        if (_SUB_ELEMENTS.contains(en))
        {
            if (_curObj != null) _curObj.parseElement(en, attrs);
            return;
        }


		// The new element inherits a copy of the enclosing graphics status; the copy is pushed so
		// changes made by this element do not leak to its siblings. Relies on startDocument having
		// pushed the root status; an empty stack throws here.
		SVGGraphStatus gs = (SVGGraphStatus)((SVGGraphStatus)_statusStack.peek()).clone();

		//for format widget
		//Decide whether need insert delay commands
		if("top".equals(attrs.getValue("xdofo:disposition")))
		{
			// Elements with xdofo:disposition "top" are wrapped in a delay marker carrying their
			// z-order; _delayLevel records the nesting depth so endCommand can close the marker
			// once the element is left.
			_allCommands.addElement("#ds" + " z:"+attrs.getValue("xdofo:z-order"));
			_delayLevel=_level;
		}

		if (processGS)
		{
			pushGraphicsStatus();
		}
		_statusStack.push(gs);


		/**
		 * Context Usage in XML and SVG
		 *
		 * context[1]		scaleX, length, double or String
		 * context[2]		scaleY, length, double or String
		 * context[3]		graph status
		 * context[4]		default fill style
		 * context[5]		used id, for clipPath, and other purpose
		 * context[6]		in clip
		 *
		 * context[7]		all definitions
		 * context[8]		font name/id registry
		 * context[9]		previous element
		 * context[10]		Info
		 *
		 * context[11]		width, double, for percentage
		 * context[12]		height, double, for percentage
		 *
		 */
	    ctx.setContext(SVGContext.CONTEXT_GRAPH_STATUS, gs);

		_curObj = findSVGObjByName(en);
		if (_curObj != null)
		{//unknown elements give no object

			_curObj.setContext(ctx);
			_curObj.parseAttributeList(attrs);
			// Groups and anchors emit their opening commands now so that children, which are added
			// as they end, land after them.
			if (_curObj instanceof SVGG || _curObj instanceof SVGA) _allCommands.addElement(_curObj.getTranscodedObject());
		}


	}


	private void endCommand(String eName)
	{
		endCommand(eName, false, true);
	}

	private void endCommand(String eName, boolean addInFront, boolean processGS)
	{
        if (_IGNORE_ELEMENTS.contains(eName))
        {
            return;
        }
        /**
         * if it's a subcommand, we should not process
         * its tag
         */
        if (_SUB_ELEMENTS.contains(eName))
        {
            return;
        }

		if (_curObj != null)
		{
			Object o = _curObj.getTranscodedObject();
			if (o != null)
			{
				// Font definitions are inserted at the head of the command list so they precede
				// any drawing that uses them; a Vector result keeps its own order at positions 0,
				// 1, 2...
				if (addInFront)
				{
					if (o instanceof Vector)
					{
						Vector v = (Vector)o;
						for (int i = 0; i < v.size(); i++)
						{
							_allCommands.insertElementAt(v.elementAt(i), i);
						}
					}
					else
					{
						_allCommands.insertElementAt(o, 0);
					}
				}
				else
				{
					if (o instanceof Vector)
					{
						Vector v = (Vector)o;
						for (int i = 0; i < v.size(); i++)
						{
							_allCommands.addElement(v.elementAt(i));
						}
					}
					else
					{
						_allCommands.addElement(o);
					}
				}
			}
		}
		// Pops only when startCommand pushed, keeping the status stack and the q/Q pairs balanced;
		// callers must pass the same processGS to both.
		if (processGS)
		{
			_statusStack.pop();
			popGraphicsStatus();
		}
		_curObj = null;

		//for format widget
		//Decide whether need insert a de command
		if(_delayLevel>0)
		{
			if(_delayLevel>_level)
			{
				_allCommands.addElement("#de");
				_delayLevel=0;
			}
		}
	}

    /**
	 * implementation of SAX interface
	 */
    public void setDocumentLocator(Locator locator)
    {
	}

	public void startDocument() throws SAXException
	{
		_ctx.setContext(SVGContext.CONTEXT_RATIO_X, new Double(1)); // 100%
        _ctx.setContext(SVGContext.CONTEXT_RATIO_Y, new Double(1)); // 100%

		_ctx.setContext(SVGContext.CONTEXT_PDF_INFO, _info);

		_ctx.setContext(SVGContext.CONTEXT_SUB_SHADINGS, new Hashtable(10));
		_ctx.setContext(SVGContext.CONTEXT_DEFS, _defs);
		_ctx.setContext(SVGContext.CONTEXT_SHADE_BOUNDINGS, new Hashtable(10));

		SVGGraphStatus gs = new SVGGraphStatus();
		gs.setStrokeLinejoin("round");
		gs.setLastMove(new Coordinate("0", "0"));

		_statusStack.push(gs);

		/**
		 * Context Usage in XML and SVG
		 *
		 * context[1]		scaleX, length, double or String
		 * context[2]		scaleY, length, double or String
		 * context[3]		graph status
		 * context[4]		default fill style
		 * context[5]		used id, for clip-path, or other purpose
		 * context[6]		in clip mode?
		 *
		 * context[7]		defs
		 * context[8]		font name/id registry
		 * context[9]		previous element
		 *
		 * context[10]		SVGPDFInfo
		 * context[11]		width, double, for percentage
		 * context[12]		height, double, for percentage
		 */
    }

	public void endDocument() throws SAXException
	{
    }

	/**
	 * This method handles the nested def events correspondingly.
	 */
	protected void handleNestedDefEvents(String id, AttributeList overriddings) throws SAXException
	{
		// Definitions are keyed by the id exactly as written in the id attribute, while the
		// reference is trimmed, so ids with surrounding spaces are never found. An unknown id
		// replays nothing.
		Vector v = (Vector)_defs.get(id.trim());
		if (v != null )
		{
			// Attributes of the use element override the stored first start-element entry, so the
			// replay draws with them. The stored entry is changed in place, so the override
			// remains for later references to the same id.
			if (overriddings != null)
			{
				((SEEntry)v.elementAt(0)).mergeAttributeList(overriddings);
			}

			for (int i = 0; i < v.size(); i++)
			{
				SAXEntry e = (SAXEntry)v.elementAt(i);
				// Replays the recorded events through this handler, so they are processed as if
				// they appeared at the point of reference.
				e.sendEvent(this);
			}
		}
	}

	protected void createNewDef(String qName, AttributeList attrs)
    {
		String id = attrs.getValue("id");
		if (id != null && id.length() > 0)
		{

			// A repeated id replaces the earlier definition. Without a non-empty id no Vector is
			// created and _currentDef keeps its previous value, so later events are recorded into
			// the previous definition.
			_currentDef = new Vector(10);
			_defs.put(id, _currentDef);

			if (qName != null) _currentDef.addElement(new SEEntry(qName, attrs));
		}
	}

    /**
	 * @param qName The element qualified name.
	 * @param attrs The attributes.
	 */
    public void startElement(String qName, AttributeList attrs)
		throws SAXException
    {
		_level++;


		// XML Transcoder workaround start
		if (mInScript) return;
        if ("defs".equals(qName))
		{
			_inDefs = INDEF_DEF;
		}
		else if ("clipPath".equals(qName))
		{
			_inDefs = INDEF_CLIPPATH;
			// A clip path stores only its children: qName is null, so no start entry is recorded
			// for the clipPath element itself.
			createNewDef(null, attrs);
		}
	    else if ("use".equals(qName))
		{
			String id = attrs.getValue("xlink:href");
			if (id != null && id.startsWith("#"))
			{
				handleNestedDefEvents(id.substring(1, id.length()), attrs);
			}
		}
        else if (qName.equals("script"))
		{
			mInScript = true;
		}
		else if (_inDefs > INDEF_NONE)
		{
			if (qName.equals("style"))
			{
				_inStyle = true;
				_curObj = findSVGObjByName(qName);
			}
			else if (qName.endsWith("symbol"))
			{
				_inDefs = INDEF_SYMBOL;
				_currentDef = new Vector(10);
				createNewDef(qName, attrs);
				// The symbol element's own start entry is discarded, so replaying it emits only
				// its children.
				_currentDef.clear();
			}
			else if (_inDefs == INDEF_SYMBOL)
			{
				_currentDef.addElement(new SEEntry(qName, attrs));
			}
		    else if (qName.equals("font"))
			{
				_inDefs = INDEF_FONT;
				_curObj = findSVGObjByName(qName);

				// Inside a font, path elements are glyph outlines and are passed to the font
				// object rather than drawn; the entry is removed again at the end of the font.
				_SUB_ELEMENTS.addElement("path");
				startCommand(qName, attrs, _ctx, false);
			}
		    else if (_inDefs == INDEF_FONT)
			{
				startCommand(qName, attrs, _ctx, false);
			}
			else if (qName.equals("pattern"))
			{
				_inPattern = true;

				//important, since pattern element already has x,y attributimes
			    _pctx = (SVGContext)_ctx.clone();
				_pctx.setContextDouble(SVGContext.CONTEXT_RATIO_X, 1.);
				_pctx.setContextDouble(SVGContext.CONTEXT_RATIO_Y, 1.);

				startCommand(qName, attrs, _pctx, false);

				if (_curObj != null)
				{
					_allCommands.addElement(((SVGObjectWrapper)_curObj).getStartCommand());
					_curPattern = _curObj;  //for end element

					SVGObjectWrapper o = (SVGObjectWrapper)_curObj;
					// Content inside the pattern is laid out against a page sized to the pattern's
					// width and height.
					_pctx.setContext(SVGContext.CONTEXT_PDF_INFO, new SVGPDFInfo(_info.getGenerator(), o.getW(), o.getH(), o.getX(), o.getY(), o.getW(), o.getH(), true, _info.getLocale(), _info.getColorSpace(), _info.getProperties()));

				}
			}
			else if (qName.endsWith("radient"))
			{
				_inPattern = true;

				_pctx = (SVGContext)_ctx.clone();
				startCommand(qName, attrs, _pctx, false);
			}
			else if (_inPattern)
			{
				startCommand(qName, attrs, _pctx, true);
			}
		    else if (_inDefs == INDEF_DEF)
			{
				// a new def should be specified, unless this is a child without an id of the current def
				String id = attrs.getValue("id");
				if ((id == null || id.length() == 0) && _currentDef != null) _currentDef.addElement(new SEEntry(qName, attrs));
				else createNewDef(qName, attrs);
			}
			else if (_inDefs == INDEF_CLIPPATH)
			{
				_currentDef.addElement(new SEEntry(qName, attrs));
			}
		}
		else
		{
		    // before normal processing, check the clip-path
		    // attribute for the clip
		    String cp = attrs.getValue("clip-path");
			if (cp != null)
			{
				// The id starts five characters after "url(#"; for "url(#c1)" si is 0, ei is 7 and
				// the id is substring(5, 7), "c1". If "url(#" is absent si is -1 and the id is
				// taken from index 4.
				int si = cp.indexOf("url(#"); // 5
				int ei = cp.indexOf(")");
				if (ei > si)
				{
					// Context slot 6 marks clip mode while the stored clipPath events are
					// replayed, so the replayed shapes are emitted as clip commands, and it is
					// reset before the element itself is started.
					int before = _allCommands.size();
					_ctx.setContextBoolean(SVGContext.CONTEXT_IS_CLIPPATH, true);
					handleNestedDefEvents(cp.substring(si+5, ei), null);
					_ctx.setContextBoolean(SVGContext.CONTEXT_IS_CLIPPATH, false);
					// Tells the next pushGraphicsStatus to drop the "q" that precedes the replayed
					// clip instead of adding another one.
					_merge = _allCommands.size() > before;
				}
			}

			startCommand(qName, attrs);
		}
    }

    /**
	 * @param n The element qualified name.
	 */
    public void endElement(String n)
		throws SAXException
    {
		_level--;

		// XML Transcoder workaround start
        if ("script".equals(n))
		{
			mInScript = false;
			return;
		}
		if (mInScript) return;
        if ("defs".equals(n))
		{
			_inDefs = INDEF_NONE;
		}
		else if ("clipPath".equals(n))
		{
			_inDefs = INDEF_NONE;
		}
		else if ("use".equals(n))
		{
		}
		else if (_inDefs > INDEF_NONE)
		{
		    if ("symbol".equals(n))
			{
				_inDefs = INDEF_DEF;
				_currentDef = null;
			}
			else if (_inPattern)
			{
				if (n.equals("pattern"))
				{
					_inPattern = false;

					if (_curPattern != null)
					{
						_allCommands.addElement(((SVGObjectWrapper)_curPattern).getEndCommand());
						_curPattern = null;
					}
				}
				else if (n.endsWith("radient"))
				{
					_curPattern = null;
					_inPattern = false;
					// The gradient's commands are collected at the end in getTranscodedObjects,
					// after all drawing commands, rather than added here.
					Vector v = (Vector)_curObj.getTranscodedObject();
                    _allShadings.addElement(_curObj);
				}
				else
				{
					endCommand(n);
				}
			}
			else if (_inStyle)
			{
				if (n.equals("style"))
				{
					_inStyle = false;
					// The parsed style sheet becomes the default fill style (context slot 4) for
					// elements that follow.
					_ctx.setContext(SVGContext.CONTEXT_STYLES, _curObj.getTranscodedObject());
				}
			}
			else if ("font".equals(n))
			{
				_inDefs = INDEF_DEF;
				_SUB_ELEMENTS.removeElement("path");

				endCommand(n, true, false);
			}
		    else if (_currentDef != null)
			{
				// Inside a definition every end tag is recorded so replaying gives balanced
				// start/end events.
				_currentDef.addElement(new EEEntry(n));
			}
		}
        else
		{
			endCommand(n);
		}
    }

   /**
	 * Receives character data; inside definitions it goes to the
	 * style or is recorded into the current definition, and it is
	 * passed to the current object as text.
	 */
	public void characters(char[] cbuf, int start, int len)
		throws SAXException
	{
		if (_inDefs > INDEF_NONE)
		{
			if (_inStyle)
			{
				// Style text is passed to the style object here and, because _curObj is also set,
				// once more below.
				_curObj.parseText(new String(cbuf, start, len));
			}
			else if (_currentDef != null)
			{
				_currentDef.addElement(new CHEntry(cbuf, start, len));
			}
		}
		if (_curObj != null)
		{
			_curObj.parseText(new String(cbuf, start, len));
		}
    }

	/**
	 * Receives ignorable whitespace, which is dropped.
	 */
	public void ignorableWhitespace(char[] cbuf, int start, int len)
		throws SAXException
	{
	}




   /**
	 * Records a processing instruction inside definitions into
	 * the current definition.
	 */
	public void processingInstruction(String target, String data)
		throws SAXException
	{
		if (_inDefs > INDEF_NONE)
		{
			// Assumes a definition is open; with _currentDef null this throws a
			// NullPointerException.
			_currentDef.addElement(new PIEntry(target, data));
		}
	}

    /**
     * Try to create a SVGObject object according the name of the command.
     * If no mapping sub-class found, return null
     */
    protected SVGObject findSVGObjByName(String name)
    {
        try
        {
			StringBuffer sb = new StringBuffer(50);
            // Names are matched case-insensitively, which is why the gradient keys are all lower
            // case.
            Class clzz = (Class)_objs.get(name.toLowerCase());
            if (clzz != null)
			{
                return (SVGObject)clzz.newInstance();
            }
			else
			{
				Logger.log(this, "SVG command '" + name + "' is not implemented.", 4);
            }
        }
        catch (Exception e) {Logger.log(e, 4);}
        return null;
    }


	/**
	 * This method returns all transcoded objects(commands)
	 */
	public Vector getTranscodedObjects()
	{
        // Shadings go after every drawing command. Calling this again appends them a second time.
        for (int j = 0; j < _allShadings.size(); j++)
		{
			SVGObject sobj = (SVGObject)_allShadings.elementAt(j);

			Vector v = (Vector)sobj.getTranscodedObject();
			for (int i = 0; i < v.size(); i++)
			{
				_allCommands.addElement(v.elementAt(i));
			}
		}
		return _allCommands;
	}

	public static final Vector transcode(Reader reader, SVGPDFInfo info)
	{
		try
		{
            SAXParser parser = new SAXParser();
            SVGTranscoder handler = new SVGTranscoder(info);
			parser.setDocumentHandler(handler);
			// The dummy doctype avoids fetching an external DTD named in the document.
			parser.setDoctype(FPUtil.getDummyDTD());
			parser.parse(reader);

			return handler.getTranscodedObjects();
		}
		catch (Exception e)
		{
			Logger.log(e, 4);
		}
		return null;
	}

	/**
	 * Abstract class for SAX events entry point
	 */
	abstract static class SAXEntry
	{
		/**
			* SAX Entry type: unknown
			*/
		public static final int TYPE_UNKNOWN = 0;
		/**
			* SAX Entry type: startElement
			*/
		public static final int TYPE_START_ELEMENT = 1;
		/**
			* SAX Entry type: endElement
			*/
		public static final int TYPE_END_ELEMENT = 2;
		/**
			* SAX Entry type: ignorableWhiteSpace
			*/
		public static final int TYPE_IGNORE_WS = 3;
		/**
			* SAX Entry type: characters
			*/
		public static final int TYPE_CHARACTERS = 4;
		/**
			* SAX Entry type: processingInstruction
			*/
		public static final int TYPE_PI = 5;

		protected int _type = TYPE_UNKNOWN;

		public SAXEntry(int type)
		{
			_type = type;
		}

		public int getType()
		{
			return _type;
		}

		public abstract void sendEvent(DocumentHandler handler)
			throws SAXException;

		public String toString()
		{
			return "SAXEntry:" + _type;
		}
	}

	public static class SEEntry extends SAXEntry
	{
		protected String _ename;
		protected XDOAttrList _alist;

		/**
			* Original values of the attributes
			*/
		protected String[] _savedValues = null;

        protected int _originalLength;

		public SEEntry(String en, AttributeList al)
		{
			super(TYPE_START_ELEMENT);
			_ename = en;
			_alist = new XDOAttrList(al.getLength());
			SVGTranscoder.mergeAttributeList(_alist, al, false);


		}

		public String getElementName()
		{
			return _ename;
		}

		public AttributeList getAttributeList()
		{
			return _alist;
		}

		/**
			* Send the startElement event to the handler
			*/
		public void sendEvent(DocumentHandler handler)
			throws SAXException
		{
			handler.startElement(_ename, _alist);
		}

		public void mergeAttributeList(AttributeList al)
		{
			SVGTranscoder.mergeAttributeList(_alist, al, true);
		}

		public String toString()
		{
			StringBuffer sb = new StringBuffer(100);
			sb.append(super.toString());
			sb.append('<').append(_ename).append('>');
			return sb.toString();
		}
	}

	static class EEEntry extends SAXEntry
	{
		protected String _ename;

		public EEEntry(String en)
		{
			super(TYPE_END_ELEMENT);
			_ename = en;
		}


		public void sendEvent(DocumentHandler handler)
			throws SAXException
		{
			handler.endElement(_ename);
		}

		public String toString()
		{
			StringBuffer sb = new StringBuffer(100);
			sb.append(super.toString());
			sb.append("</").append(_ename).append('>');
			return sb.toString();
		}
	}

	static class IWEntry extends SAXEntry
	{
		protected int _start;
		protected int _length;
		protected String _text;

		public IWEntry(char[] a, int s, int l)
		{
			super(TYPE_IGNORE_WS);
			_text = new String(a, s, l);
		}

		public void sendEvent(DocumentHandler handler)
			throws SAXException
		{
			handler.ignorableWhitespace(_text.toCharArray(), 0, _text.length());
		}
	}
	static class CHEntry extends SAXEntry
	{
		protected String _text;

		public CHEntry(char[] a, int s, int l)
		{
			super(TYPE_CHARACTERS);
			_text = new String(a, s, l);
		}

		public void sendEvent(DocumentHandler handler)
			throws SAXException
		{
			handler.characters(_text.toCharArray(), 0, _text.length());
		}

		public String toString()
		{
			StringBuffer sb = new StringBuffer(100);
			sb.append(super.toString()).append('"').append(_text).append('"');
			return sb.toString();
		}
	}
	static class PIEntry extends SAXEntry
	{
		protected String _name;
		protected String _value;

		public PIEntry(String name, String value)
		{
			super(TYPE_PI);
			_name = name;
			_value = value;
		}

		public void sendEvent(DocumentHandler handler)
			throws SAXException
		{
			handler.processingInstruction(_name, _value);
		}
	}

	/**
	 * merge the attribute list: copies the attributes of src into dest
	 * (skipping xlink:href when inUse) and returns the replaced
	 * name/value pairs of dest, or null if none
	 */
	public static final String[] mergeAttributeList(AttributeList dest, AttributeList src, boolean inUse)
	{
		int count = 0;
		int dl = dest.getLength();
		int sl = src.getLength();
		if (sl == 0) return null;
		// Holds one name/value pair per copied source attribute; the value is null when dest had
		// none.
		String[] saved = new String[sl * 2];
		try
		{
			// The methods are looked up by reflection, so src must provide getQualifiedName and
			// getNamespace and dest the seven-argument addAttr; otherwise the exception is logged
			// and only the pairs copied so far are returned.
			Method m1 = src.getClass().getMethod("getQualifiedName", new Class[]{int.class});
			Method m2 = src.getClass().getMethod("getNamespace", new Class[]{int.class});

			Object[] args1 = new Object[1];
			Method m = dest.getClass().getMethod("addAttr", new Class[]{Class.forName("java.lang.String"), Class.forName("java.lang.String"), Class.forName("java.lang.String"), Class.forName("java.lang.String"), boolean.class, int.class, Class.forName("java.lang.String")});

			Object[] args = new Object[7];
			args[4] = Boolean.TRUE; //specified
			args[5] = new Integer(0); //type
			for (int i = 0; i < sl; i++)
			{
				args1[0] = new Integer(i);
				String qname = (String)m1.invoke(src, args1);
				String namespace = (String)m2.invoke(src, args1);

				// In a use element xlink:href names the referenced definition, so it is not copied
				// onto the replayed element.
				if (!qname.equals("xlink:href") || !inUse)
				{
					String prefix;
					String name;
					int j = qname.indexOf(":");
					if (j > 0)
					{
						prefix = qname.substring(0, j);
						name = qname.substring(j+1, qname.length());
					}
					else
					{
						prefix = "";
						name = qname;
					}
					saved[count++] = qname;
					saved[count++] = dest.getValue(qname);

					args[0] = prefix;
					args[1] = name;
					args[2] = qname;
					args[3] = src.getValue(i);
					args[6] = namespace;

					m.invoke(dest, args);
				}
			}
		}
		catch (Exception e)
		{
			Logger.log(e, 5);
		}
		return count > 0?saved:null;
	}



	/**
	 * An implementation of <code>AttributeList</code> interface
	 * The difference between <code>XDOAttrList</code>
	 * and <code>AttributeList</code> is that,
	 * _XDOAttrList_ defines _size_ and _addAttr()_ method
	 */
	static class XDOAttrList implements AttributeList, Attributes
	{
		/**
		 * Attribute type
		 */
		static final String[] attrDeclTypes = {
							   "CDATA",
							   "ID",
							   "IDREF",
							   "IDREFS",
							   "ENTITY",
							   "ENTITIES",
							   "NMTOKEN",
							   "NMTOKENS",
							   "NOTATION",
							   ""					
							  };

		String[] prefix;
		String[] name;
		String[] qname;
		String[] namespace;
		int[] attrType;
		boolean[] specified;
		String[] values;
		int size;
		int count;

		/**
		 * Constructor
		 */
		public XDOAttrList(int l)
		{
			attrType = new int[l];
			specified = new boolean[l];
			values = new String[l];
			prefix = new String[l];
			name = new String[l];
			qname = new String[l];
			namespace = new String[l];
			size = l;
			count = 0;
		}

		public void reset()
		{
			count = 0;
		}

		public void replaceAttr(String name, String value)
		{
			int i = getIndex(name);
			if (i >= 0)
			{
				values[i] = value;
			}
		}

		public void addAttr(String prefix, String name,
							String qname, String location,
							boolean specified, int type)
		{
			addAttr(prefix, name, qname, location, specified, type, "");
		}

		/**
		 * Add the <code>Attribute</code>
		 */
		public void addAttr(
			String prefix,
			String name,
			String qname,
			String location,
			boolean specified,
			int type,
			String namespace)
		{
			// Attributes are matched by qualified name, so adding an existing one overwrites it in
			// place and count stays the same.
			int idx = getIndex(name);
			if (idx < 0)
			{
				idx = count;
			}

			// idx equals count here, so doubling is enough; a list built with length 0 would stay
			// at size 0 and fail on the next write.
			if (idx >= size)
			{
				// Run out of allocated space, must always resize
				// by doubling the allocation size
				String oldPrefix[] = this.prefix;
				String oldName[] = this.name;
				String oldQname[] = this.qname;
				String oldNamespace[] = this.namespace;
				String oldLocation[] = values;
				int oldType[] = attrType;
				boolean oldSpecified[] = this.specified;

				size *= 2;
				this.prefix = new String[size];
				this.name = new String[size];
				this.qname = new String[size];
				this.namespace = new String[size];
				values = new String[size];
				attrType = new int[size];
				this.specified = new boolean[size];

				System.arraycopy(oldPrefix, 0, this.prefix, 0, count);
				System.arraycopy(oldName, 0, this.name, 0, count);
				System.arraycopy(oldQname, 0, this.qname, 0, count);
				System.arraycopy(oldNamespace, 0, this.namespace, 0, count);
				System.arraycopy(oldLocation, 0, values, 0, count);
				System.arraycopy(oldType, 0, attrType, 0, count);
				System.arraycopy(oldSpecified, 0, this.specified, 0, count);
			}


			this.prefix[idx] = prefix;
			this.name[idx] = name;
			this.qname[idx] = qname;
			values[idx] = location;
			attrType[idx] = type;
			this.specified[idx] = specified;
			this.namespace[idx] = namespace;
			if (idx == count)
				count++;
		}

		/**
		 * Get the index of an attribute with the given qualified name.
		 * @return the corresponding attribute index, or -1 if the
		 * given qualified name does not match any attribute.
		 */
		int indexOf(String qualifiedName)
		{
			for (int i = 0; i < count; i++)
			{
				if (qualifiedName.equals(qname[i]))
				{
					return i;
				}
			}
			return -1;
		}

		/**
		 * Return the number of Attributes in the list
		 */
		public int getLength()
		{
			return count;
		}

		/**
		 * Return the name of the specified attribute.
		 * @param i An integer representing the position of the desired
		 * Attribute in the list.
		 * @return A string representing the specified Attribute's name.
		 */
		public String getName(int i)
		{
			if (i >= 0 && i < count)
				return qname[i];
			return "";
		}

		public String getPrefix(int i)
		{
			if (i >= 0 && i < count)
				return prefix[i];
			return "";
		}

		public String getQualifiedName(int i)
		{
			if (i >= 0 && i < count)
				return qname[i];
			return "";
		}

		public String getNamespace(int i)
		{
			if (i >= 0 && i < count)
				return namespace[i];
			return "";
		}

		public String getExpandedName(int i)
		{
			if (i >= 0 && i < count)
			{
				String expandedName;
				if (namespace[i] == null || namespace[i].equals(""))
					expandedName = name[i];
				else
					expandedName = namespace[i] + ":" + name[i];
				return expandedName;
			}
			return "";
		}

		/**
		 * Look up an attribute's Namespace URI by index.
		 *
		 * @param index The attribute index (zero-based).
		 * @return The Namespace URI, or the empty string if the
		 *         index position is out of range.
		 */
		public String getURI(int index)
		{
			if (index >= 0 && index < count)
			{
				return namespace[index];
			}
			return "";
		}

		/**
		 * Look up an attribute's local name by index.
		 *
		 * @param index The attribute index (zero-based).
		 * @return The local name, or the empty string if the
		 *         index position is out of range.
		 */
		public String getLocalName(int index)
		{
			if (index >= 0 && index < count)
			{
				return name[index];
			}
			return "";
		}

		/**
		 * Return the name of the specified attribute.
		 * @param i An integer representing the position of the desired
		 * Attribute in the list.
		 * @return A string representing the specified Attribute's name.
		 */
		public String getQName(int i)
		{
			if (i >= 0 && i < count)
				return (qname[i]);
			return "";
		}

		/**
		 * Return the type of the specified attribute.
		 * @param i An integer representing the position of the desired
		 * Attribute in the list.
		 * @return A string representing the specified Attribute's type
		 * ("CDATA", "ID", "NMTOKEN", etc).
		 */
		public String getType(int i)
		{
			if (i >= 0 && i < count)
				return (attrDeclTypes[attrType[i]]);
			return "";
		}

		/**
		 * Determines whether this attribute was actually
		 * specified in the start-tag of its element, or was
		 * defaulted from the DTD.
		 *
		 * @param index The attribute index (zero-based).
		 * @return true if the attribute was specified in the
		 *    start-tag of its element, false if it was defaulted.
		 */
		public boolean isSpecified(int index)
		{
			if (index >= 0 && index < count)
			{
				return (specified[index]);
			}
			return false;
		}

		/**
		 * Return the value of the specified attribute.
		 * @param i An integer representing the position of the desired
		 * Attribute in the list.
		 * @return A string representing the specified Attribute's value.
		 */
		public String getValue(int i)
		{
			if (i >= 0 && i < count)
				return values[i];
			return null;
		}

		public int getIndex(String uri, String localName)
		{
			// Interning does not change the result; matching uses equals, and a null name or
			// namespace in the list throws.
			localName = localName.intern();
			uri = uri.intern();

			int index = -1;
			for (int i = 0; i < count; i++)
			{
				if (name[i].equals(localName)
					&& namespace[i].equals(uri))
				{
					index = i;
					break;
				}
			}
			return index;
		}

		public int getIndex(String qname)
		{
			qname = qname.intern();

			int index = -1;
			for (int i = 0; i < count; i++)
			{
				if (this.qname[i].equals(qname))
				{
					index = i;
					break;
				}
			}
			return index;
		}

		public String getType(String uri, String localName)
		{
			int index = this.getIndex(uri, localName);
			return this.getType(index);
		}

		public String getType(String qname)
		{
			int index = this.getIndex(qname);
			return this.getType(index);
		}

		public String getValue(String uri, String localName)
		{
			int index = this.getIndex(uri, localName);
			return this.getValue(index);
		}

		public String getValue(String qname)
		{
			int index = this.getIndex(qname);
			return this.getValue(index);
		}

		/**
		 * Changes only the visible count; entries beyond it stay in the arrays and reappear if
		 * count grows again.
		 */
		public void setLength(int length)
		{
			count = length;
		}

	}

	public static final void main(String[] argv) throws Exception
	{
		FileInputStream fis = null;
		try
		{
			SAXParser p = new SAXParser();
			p.setValidationMode(false);
			p.setDoctype(null);
			// A null info works here only while no pattern is read, since the pattern branch reads
			// the generator from _info.
			SVGTranscoder st = new SVGTranscoder(null);
			p.setDocumentHandler(st);
			fis = new FileInputStream("bars2.svg");
			p.parse(fis);
			fis.close();
			fis = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
            if (fis != null)
			{
                try
				{
					fis.close();
				}
                catch (Exception ex){}
            }
		}
	}

}
