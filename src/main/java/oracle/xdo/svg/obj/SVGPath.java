/*
 * Translates an SVG path data string into PDF path operators, one character at a time.
 * appendTranscodedString splits _d into number tokens and command letters. processCommand calls a
 * parse* handler each time the pending parameter list reaches the count the current command needs.
 * The handlers share three points: _lastMoveCord (current point), _lastRefCord (last control
 * point, reflected by S and T) and _firstPointCord (subpath start for Z). They write into
 * _pathCmd, the same buffer as _cmd. Quadratic, smooth and arc segments are all emitted as cubic
 * 'c' operators, and every emitted point also goes into _cords through getCordString.
 */
package oracle.xdo.svg.obj;

import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.svg.util.MathUtil;

public class SVGPath extends SVGDrawObject
{
  /**
   * Raw SVG path data; with the empty default the parser emits no path operators.
   */
  protected String _d="";
  protected StringBuffer _pathCmd;
  /**
   * Start of the current subpath, restored by parseHome for Z. processCommand stores a copy
   * because relative m and l shift _lastMoveCord in place, which would otherwise move this point
   * too.
   */
  protected Coordinate _firstPointCord;
  /**
   * Commands handled since the last Z; processCommand uses a count of 1 to record the subpath
   * start.
   */
  protected int _cmdCount=0;

  public SVGPath()
  {
    _pathCmd=_cmd;	// use _cmd as pathCmd will be appended into _cmd.
  }

  public void setD(String d)
  {
    _d = d;
  }

  /**
   * An absolute move builds a new point from the two parameters. A relative move first saves the
   * previous point in _lastRefCord and then shifts _lastMoveCord in place by the offsets. Either
   * way the point is emitted followed by 'm'.
   */
  protected void parseMove(Vector params, boolean absolute)
  {
    String x=(String)params.elementAt(0);
    String y=(String)params.elementAt(1);
    if(absolute)
    {
      _lastMoveCord = new Coordinate(x,y, _ratiox, _ratioy,0,0);
      _lastRefCord = new Coordinate(_lastMoveCord);
    }
    else
    {
      _lastRefCord = new Coordinate(_lastMoveCord);
      _lastMoveCord.offsetX(x);
      _lastMoveCord.offsetY(y);
    }
    _pathCmd.append(getCordString(_lastMoveCord)).append(" m");
  }

  /**
   * Updates the point the same way as parseMove but emits 'l'; for example 'l 5 -5' shifts the
   * current point by (5,-5).
   */
  protected void parseLine(Vector params, boolean absolute)
  {
    String x=(String)params.elementAt(0);
    String y=(String)params.elementAt(1);
    if(absolute)
    {
      _lastMoveCord = new Coordinate(x,y, _ratiox, _ratioy,0,0);
      _lastRefCord = new Coordinate(_lastMoveCord);
    }
    else
    {
      _lastRefCord = new Coordinate(_lastMoveCord);
      _lastMoveCord.offsetX(x);
      _lastMoveCord.offsetY(y);
    }
    _pathCmd.append(getCordString(_lastMoveCord)).append(" l");
  }

  /**
   * Changes only x, on a copy of the current point, so the previous Coordinate object is left
   * untouched (_firstPointCord may share it); y is carried over.
   */
  protected void parseHLine(Vector params, boolean absolute)
  {
    Coordinate oldCord = _lastMoveCord;
    _lastMoveCord = new Coordinate(oldCord);
    String v=(String)params.elementAt(0);
    if(absolute)
      _lastMoveCord.setX(v, 0);
    else
      _lastMoveCord.offsetX(v);

    _lastRefCord = new Coordinate(_lastMoveCord);
    _pathCmd.append(getCordString(_lastMoveCord)).append(" l");
  }

  /**
   * Vertical counterpart of parseHLine: only y changes and x is carried over.
   */
  protected void parseVLine(Vector params, boolean absolute)
  {
    Coordinate oldCord = _lastMoveCord;
    _lastMoveCord = new Coordinate(oldCord);
    String v=(String)params.elementAt(0);
    if(absolute)
      _lastMoveCord.setY(v, 0);
    else
      _lastMoveCord.offsetY(v);

    _lastRefCord = new Coordinate(_lastMoveCord);
    _pathCmd.append(getCordString(_lastMoveCord)).append(" l");
  }

  /**
   * For a relative command, both control points and the end are offset from the same start point,
   * which is read before any of them is built. The second control point becomes _lastRefCord so a
   * following S can reflect it.
   */
  protected void parseCCurve(Vector params, boolean absolute)
  {
    double x = _lastMoveCord.getX();
    double y = _lastMoveCord.getY();
    Coordinate cord1 = new Coordinate((String)params.elementAt(0),
        (String)params.elementAt(1), _ratiox, _ratioy,
        absolute ? 0 : x, absolute ? 0 : y);
    Coordinate cord2 = new Coordinate((String)params.elementAt(2),
        (String)params.elementAt(3), _ratiox, _ratioy,
        absolute ? 0 : x, absolute ? 0 : y);

    _lastRefCord = new Coordinate(cord2);

    _lastMoveCord = new Coordinate((String)params.elementAt(4),
        (String)params.elementAt(5), _ratiox, _ratioy,
        absolute ? 0 : x, absolute ? 0 : y);

    _pathCmd.append(getCordString(cord1)).append(' ')
            .append(getCordString(cord2)).append(' ')
            .append(getCordString(_lastMoveCord)).append(" c");
  }

  /**
   * Converts a quadratic curve to the cubic PDF form: cp1 = start + 2/3*(Q - start) and cp2 = Q +
   * 1/3*(end - Q). For start (0,0), Q (30,60) and end (60,0) this gives (20,40) and (40,40). Q is
   * kept as _lastRefCord for a following T.
   */
  protected void parseQCurve1(Vector params, boolean absolute)
  {
    double x = _lastMoveCord.getOriginalX();
    double y = _lastMoveCord.getOriginalY();
    Coordinate cord0 = new Coordinate((String)params.elementAt(0),
        (String)params.elementAt(1), _ratiox, _ratioy,
        absolute ? 0 : x, absolute ? 0 : y);
    double x0, y0, xl, yl;
    x0 = cord0.getOriginalX();
    y0 = cord0.getOriginalY();
    _lastMoveCord = new Coordinate((String)params.elementAt(2),
        (String)params.elementAt(3), _ratiox, _ratioy,
        absolute ? 0 : x, absolute ? 0 : y);
    xl = _lastMoveCord.getOriginalX();
    yl = _lastMoveCord.getOriginalY();
    Coordinate cord1 = new Coordinate(x + (x0-x)*2.0/3.0,
        y + (y0-y)*2.0/3.0, _ratiox, _ratioy,
        absolute ? 0 : x, absolute ? 0 : y);
    Coordinate cord2 = new Coordinate(x0 + (xl-x0)/3.0,
        y0 + (yl-y0)/3.0, _ratiox, _ratioy,
        absolute ? 0 : x, absolute ? 0 : y);
    _pathCmd.append(getCordString(cord1)).append(' ')
            .append(getCordString(cord2)).append(' ')
            .append(getCordString(_lastMoveCord)).append(" c");

    _lastRefCord = cord0;
  }

  /**
   * Smooth quadratic (T): the control point is _lastRefCord reflected about the current point.
   * With no reference yet, it falls back to the current point. For example, current (60,0) with
   * previous control (30,60) gives (90,-60). The reflected point becomes the new reference, so a
   * chain of T keeps reflecting.
   */
  protected void parseQCurve2(Vector params, boolean absolute)
  {
    double x = _lastMoveCord.getOriginalX();
    double y = _lastMoveCord.getOriginalY();
    if(_lastRefCord==null)
      _lastRefCord = new Coordinate(_lastMoveCord);
    double x0, y0, xl, yl;
    // Reflects whatever the previous command left; after an absolute line that is the current
    // point itself, so the control point equals the current point.
    x0 = x + (x - _lastRefCord.getOriginalX());
    y0 = y + (y - _lastRefCord.getOriginalY());
    _lastRefCord = new Coordinate(x0, y0, _ratiox, _ratioy,
        absolute ? 0 : x, absolute ? 0 : y);
    _lastMoveCord = new Coordinate((String)params.elementAt(0),
        (String)params.elementAt(1), _ratiox, _ratioy,
        absolute ? 0 : x, absolute ? 0 : y);
    xl = _lastMoveCord.getOriginalX();
    yl = _lastMoveCord.getOriginalY();
    Coordinate cord1 = new Coordinate(x + (x0-x)*2.0/3.0,
        y + (y0-y)*2.0/3.0, _ratiox, _ratioy,
        absolute ? 0 : x, absolute ? 0 : y);
    Coordinate cord2 = new Coordinate(x0 + (xl-x0)/3.0,
        y0 + (yl-y0)/3.0, _ratiox, _ratioy,
        absolute ? 0 : x, absolute ? 0 : y);
    _pathCmd.append(getCordString(cord1)).append(' ')
            .append(getCordString(cord2)).append(' ')
            .append(getCordString(_lastMoveCord)).append(" c");
  }

  /**
   * Smooth cubic (S): the first control point mirrors _lastRefCord through the current point; a
   * null reference gives a zero-length handle. The second control point from the parameters
   * becomes the new reference.
   */
  protected void parseSCurve(Vector params, boolean absolute)
  {
    double x = _lastMoveCord.getOriginalX();
    double y = _lastMoveCord.getOriginalY();
    if(_lastRefCord==null)
      _lastRefCord = new Coordinate(_lastMoveCord);
    double x0 = _lastRefCord.getOriginalX(), y0 = _lastRefCord.getOriginalY();
    Coordinate cord1 = new Coordinate(x + (x-x0),
        y + (y-y0), _ratiox, _ratioy,
        absolute ? 0 : x, absolute ? 0 : y);
    Coordinate cord2 = new Coordinate((String)params.elementAt(0),
        (String)params.elementAt(1), _ratiox, _ratioy,
        absolute ? 0 : x, absolute ? 0 : y);
    _lastRefCord = cord2;
    _lastMoveCord = new Coordinate((String)params.elementAt(2),
        (String)params.elementAt(3), _ratiox, _ratioy,
        absolute ? 0 : x, absolute ? 0 : y);
    _pathCmd.append(getCordString(cord1)).append(' ')
            .append(getCordString(cord2)).append(' ')
            .append(getCordString(_lastMoveCord)).append(" c");
  }

  /**
   * Parameters are rx, ry, x-axis rotation, large-arc flag, sweep flag and end point. The start
   * point is the scaled current point divided by its own ratios before being passed to
   * MathUtil.computeArc.
   */
  protected void parseArc(Vector params, boolean absolute)
  {
    double rx=parseDouble((String)params.elementAt(0)),
        ry=parseDouble((String)params.elementAt(1)),
        rt=parseDouble((String)params.elementAt(2)),
        lf=Integer.parseInt((String)params.elementAt(3)),
        sf=Integer.parseInt((String)params.elementAt(4)),
        sx=_lastMoveCord.getX()/_lastMoveCord.getRatioX(),
        sy=_lastMoveCord.getY()/_lastMoveCord.getRatioY(),
        dx=parseDouble((String)params.elementAt(5)),
        dy=parseDouble((String)params.elementAt(6));

    if(!absolute)
    {
      dx += sx;
      dy += sy;
    }

    boolean bLarge = lf>0.0, bSweep = sf>0.0;

    // params is reused as the output list; processCommand clears it again after this handler
    // returns.
    params.removeAllElements();
    MathUtil.computeArc(params, sx, sy, rx, ry, rt, bLarge, bSweep, dx, dy);

    // The code expects a Boolean direction flag first, followed by SVGCoordinates read three per
    // cubic segment.
    boolean reverse = ((Boolean)params.elementAt(0)).booleanValue();
    params.removeElementAt(0);

    int count=0, s=params.size();
    // For a reversed result, the last point is dropped and the destination is inserted at index 0.
    // The loop then reads from the end backwards, so when s is a multiple of three the path
    // finishes exactly on (dx,dy).
    if(reverse)
    {
      params.removeElementAt(params.size()-1);
      params.insertElementAt(new SVGCoordinate(dx,dy), 0);
    }
    // Emits one cubic per full triple of points. With s=6 the loop runs for count 0 and 3; with
    // s=7 one point is left unread.
    while(count+2 < s)
    {
      double x = _lastMoveCord.getX(), y = _lastMoveCord.getY();

      Coordinate cord1, cord2;
      if(reverse)
      {
        cord1 = new Coordinate((SVGCoordinate)params.elementAt(s-1-count),
            _ratiox, _ratioy, 0, 0);
        cord2 = new Coordinate((SVGCoordinate)params.elementAt(s-2-count),
            _ratiox, _ratioy, 0, 0);
        _lastMoveCord = new Coordinate((SVGCoordinate)params.elementAt(s-3-count),
            _ratiox, _ratioy, 0, 0);
      }
      else
      {
        cord1 = new Coordinate((SVGCoordinate)params.elementAt(count),
            _ratiox, _ratioy, 0, 0);
        cord2 = new Coordinate((SVGCoordinate)params.elementAt(count+1),
            _ratiox, _ratioy, 0, 0);
        _lastMoveCord = new Coordinate((SVGCoordinate)params.elementAt(count+2),
            _ratiox, _ratioy, 0, 0);
      }
      // Segments after the first are separated by a space; count is 3 or more from the second pass
      // on.
      if(count>2)
        _pathCmd.append(' ');
      _pathCmd.append(getCordString(cord1)).append(' ')
              .append(getCordString(cord2)).append(' ')
              .append(getCordString(_lastMoveCord)).append(" c");

      count += 3;
    }
    // The end point becomes the reference, so a following S or T gets a control point equal to the
    // current point.
    _lastRefCord=new Coordinate(_lastMoveCord);
  }

  /**
   * Closing resets _cmdCount, so the closed point stays the start of a subpath drawn on without a
   * moveto; a moveto records a new subpath start.
   */
  protected void parseHome(Vector params)
  {
    _lastMoveCord = _firstPointCord;
    _pathCmd.append("h");
    _cmdCount=0;
  }

  /**
   * Runs a handler only when exactly t parameters are pending. Because it is called after every
   * character, it fires the moment the t-th number completes, and more numbers after the same
   * letter repeat that command. The initial '#' with t=-1 can never fire. Parameters are cleared
   * after a fire even when cmd is unknown.
   */
  protected boolean processCommand(char cmd, Vector params, boolean absolute,
      int t)
  {
    boolean parsed=false;
    if(params.size()==t)
    {
      parsed=true;
      switch(cmd)
      {
        case 'm':
          parseMove(params, absolute);
          break;
        case 'l':
          parseLine(params, absolute);
          break;
        case 'v':
          parseQCurve1(params, absolute);
          break;
        case 'y':
          parseQCurve2(params, absolute);
          break;
        case 's':
          parseSCurve(params, absolute);
          break;
        case 'c':
          parseCCurve(params, absolute);
          break;
        case '-':
          parseHLine(params, absolute);
          break;
        case '|':
          parseVLine(params, absolute);
          break;
        case 'a':
          parseArc(params, absolute);
          break;
        case 'h':
          parseHome(params);
          break;
        default:
          parsed=false;
          break;
      }
      if(parsed)
      {
        _cmdCount++;
        // The point after a moveto, or after the first command of a subpath, is what Z returns to.
        if(_cmdCount==1 || cmd=='m')
          _firstPointCord=new Coordinate(_lastMoveCord);
      }
      params.removeAllElements();
      addSpace();
    }
    return parsed;
  }

  protected void appendTranscodedString()
  {
    appendTranscodedString(true);
  }

  /**
   * Parses _d into path operators in _cmd. Only when full is true does it add the superclass
   * output in front, then stroke/fill and pushStatus.
   */
  protected void appendTranscodedString(boolean full)
  {
    if (Logger.isDebugMode())
    {
      Logger.log("SVGPath:"+_d,1);
    }
    // Until a command runs, Z returns to whatever current point the object starts with.
    _firstPointCord=_lastMoveCord;

    Vector params=new Vector<Object>(10);
    char cmd='#';
    int t=-1,n=0;
    StringBuffer num = new StringBuffer(10);
    String sig="";
    boolean absolute=true;

    // path parser
    for(int i=0;i<_d.length();i++)
    {
      char c = _d.charAt(i);
      // Digits and '.' always continue a number, and '-' does so only as the first character of a
      // token. A '-' after digits ends that number and starts the next, so 'M10-5' yields 10 and
      // -5.
      if((c>='0' && c<='9') || c=='.'
          || (c=='-' && num.length()==0))
      {
        num.append(c);
        continue;
      }
      if(num.length()>0)
      {
        params.addElement(num.toString());
        num.setLength(0);
        if(c=='-')
        {
          // The minus begins the next number, and the character is then treated as a plain
          // separator.
          num.append('-');
          c=' ';
        }
      }
      // Runs before the new letter changes cmd and absolute, so pending numbers use the previous
      // command's mode. In 'm10 10L5 5' the move completes as relative when 'L' is seen, before
      // absolute turns true.
      processCommand(cmd, params, absolute, t);
      switch(c)
      {
        case ',':
        case ' ':
        case '\r':
        case '\n':
        case '\t':
          break;
        case 'm':
        case 'M':
          cmd='m';
          t=2;
          break;
        case 'l':
        case 'L':
          cmd='l';
          t=2;
          break;
        case 'q':
        case 'Q':
          t=4;
          cmd='v';
          break;
        case 't':
        case 'T':
          t=2;
          cmd='y';
          break;
        case 's':
        case 'S':
          t=4;
          cmd='s';
          break;
        case 'c':
        case 'C':
          t=6;
          cmd='c';
          break;
        case 'h':
        case 'H':
          cmd='-';
          t=1;
          break;
        case 'v':
        case 'V':
          cmd='|';
          t=1;
          break;
        case 'a':
        case 'A':
          cmd='a';
          t=7;
          break;
        case 'z':
        case 'Z':
          // Z needs no parameters, so it fires at the next character processed.
          t=0;
          cmd='h';
          break;
        // Any other character, including the 'e' of exponent notation, logs and abandons the rest
        // of the path, and the wrap-up under full is skipped as well.
        default:
          Logger.log("Unsupported SVG Path Command: "+c+" "
              +"@"+i+" in path '"+_d+"'.", 5);
          return;
      }
      if((c>='A' && c<='Z') || (c>='a' && c<='z'))
        absolute = (c>='A' && c<='Z');
    }
    // Flushes a number that ends the string and gives the last command its final chance to fire.
    if(num.length()>0)
    {
      params.addElement(num.toString());
      num.setLength(0);
    }
    processCommand(cmd, params, absolute, t);

    if(full)
    {
      // Sets the path operators aside so the superclass output goes first and the path follows it
      // in _cmd.
      String pathCmd=_cmd.toString();
      // SVGDrawObject will set _cmd.
      _cmd.setLength(0);
      super.appendTranscodedString();
      _cmd.append(pathCmd);
      addStrokeFill();
      pushStatus();
    }
  }

  /**
   * Records each emitted point in _cords with its original values before the superclass formats
   * it, so control points and arc points are collected too.
   */
  public String getCordString(Coordinate cord)
  {
    _cords.addElement(
        new SVGCoordinate(cord.getOriginalX(), cord.getOriginalY()));
    return super.getCordString(cord);
  }
}
