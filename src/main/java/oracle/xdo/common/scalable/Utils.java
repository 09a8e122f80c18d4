/*
 * Static helpers for file names, temporary directories, memory reports and random test data. The
 * gen* methods build on genInt and genLong, which round Math.random scaled by the bound, so each
 * upper bound is inclusive. printMemory keeps the time of its previous call in a static field, and
 * dbl2Str and dbl2StrPlain share two static DecimalFormat instances.
 */
package oracle.xdo.common.scalable;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.FormatUtil;

public class Utils {

        /**
         * Drops the text after the last dot, then with rmDir everything up to the last platform
         * separator; "/tmp/a.txt" gives "/tmp/a" and then "a". A dot at index 0 is kept, so
         * ".profile" stays whole.
         */
        public static String getBasename(String fname, boolean rmDir)
        {
          int dotIdx = fname.lastIndexOf('.');
          String basename = fname;
          if(dotIdx > 0) {
             basename = fname.substring(0, dotIdx);
          }
          if(rmDir) {
            int dirIdx = basename.lastIndexOf(File.separatorChar);
            if(dirIdx > 0) {
              basename = basename.substring(dirIdx+1);
            }
          }
          return basename;
        }


	/**
	 * Create a unique directory.
	 * @return created directory; if failed to create, null. 
	 */
	public static File createTmpDirectory(File tmpDir) {
		// Each attempt creates an empty .lock file whose name File.createTempFile makes new, then
		// makes a directory at that path minus the five-character ".lock" suffix, so
		// ".../xdoScaleTmpDir123.lock" becomes ".../xdoScaleTmpDir123". The lock file is deleted
		// whether or not mkdir succeeds; five failed attempts or any logged exception yield null.
		File result = null;
		File tmpLockFile = null;

		int tryCount = 0;

		try {
			while (result == null && tryCount < 5) {
				tryCount++;
				// A null or missing tmpDir falls back to the default temporary directory.
				if (tmpDir != null && tmpDir.exists()) {
					tmpLockFile = File.createTempFile("xdoScaleTmpDir", ".lock", tmpDir);
				} else {
					tmpLockFile = File.createTempFile("xdoScaleTmpDir", ".lock");
				}

				if (tmpLockFile != null) {
					String fname = tmpLockFile.getCanonicalPath();
					File tmpResult = new File(fname.substring(0, fname.length() - 5));
					if (tmpResult.mkdir()) {
						result = tmpResult;
					}
					tmpLockFile.delete();
				}
			}

		} catch (Exception e) {
			Logger.log(e);
		}

		return result;
	}

    public static String getBaseClassName(Object obj)
    {
      String clsName = null;
      Class cls = null;
      // Accepts a Class or any instance; only the package prefix is removed, so a nested class
      // keeps its "Outer$Inner" form.
      if(obj instanceof Class) 
        cls = (Class)obj;
      else
        cls = obj.getClass();
      clsName = cls.getName();
      int dotIdx = clsName.lastIndexOf('.');

      String basename = clsName;
      if(dotIdx > 0) {
         basename = clsName.substring(dotIdx+1);
      }

      return basename;
    }

  
  static long sLastTime = -1;
  
  public static final void printMemory(String msg)
  {
    Runtime rt = Runtime.getRuntime();
    
    // Seconds since the previous call; the first call reports 0 because sLastTime starts at -1.
    double tDiff = (sLastTime > 0)? (System.currentTimeMillis() - sLastTime)/1000.0: 0.0;

    // Repeated gc and yield give the collector a chance to run before memory is read; the figures
    // are whole megabytes from integer division.
    rt.gc();
    Thread.yield();
    rt.gc();
    Thread.yield();
    rt.gc();
    Thread.yield();
    
    
    System.out.println(msg + " Memory: mx=" + rt.maxMemory()/(1024*1024) + 
    		"MB, tt=" + rt.totalMemory()/(1024*1024) + 
    		"MB, fr=" + rt.freeMemory()/(1024*1024) + 
    		"MB, used=" + (rt.totalMemory()-rt.freeMemory())/(1024*1024) + 
    		"MB, diffTime=" + tDiff +
    		"sec.");
    
    sLastTime = System.currentTimeMillis();
  } 
  
  public static int genInt(final int n)
  {
	  // Rounding maps [0, n) onto 0..n inclusive, with 0 and n drawn about half as often as other
	  // values; the clamp keeps the result at most n.
	  int v = (int)Math.round(Math.random() * n);
	  if(v > n) v = n;
	  return v;
  }
  
  public static long genLong(final long n)
  {
	  long v = Math.round(Math.random() * n);
	  if(v > n) v = n;
	  return v;
  }
  
  public static double genDouble(final double maxv)
  {
	  return Math.random() * maxv;
  }
  
  //
  //  Random string of lng/2 to lng characters from [a-z0-9 ];
  //  a leading letter is upper case
  //
  public static String genString(final int lng)
  {
	  // n falls between lng/2 and lng; lng 10 gives 5 to 10 characters before trimming.
	  int n = (lng + genInt(lng))/2;
	  
	  StringBuffer sb = new StringBuffer(n+4);
	  
	  for(int i=0; i < n; ++i) {
		  // genInt(7) yields 0..7: 3 becomes a space, 4 a digit, and the other six values a
		  // letter, upper case only at position 0.
		  int ch = genInt(7);
		  int newCh = 0;
		  
		  switch(ch) {
		  case 3:
			  newCh = 32; // ' ';
			  break;
		  case 4:
			  newCh = 48 + genInt(9);
			  break;
			  
		  default:
			  if(i == 0) 
				  newCh = 65 + genInt(25);
			  else
				  newCh = 97 + genInt(25);
		  	break;
		  }
		  
		  sb.append( (char)newCh);
	  }
	  
	  // trim can drop leading or trailing spaces, so the result may be shorter than n and may then
	  // start in lower case.
	  return sb.toString().trim();
  }
  
  //
  //  Random country state code: [A-Z][A-Z]
  //
  public static String genState()
  {
	  int n = 2;
	  
	  StringBuffer sb = new StringBuffer(n+2);
	  
	  for(int i=0; i < n; ++i) {
			  // 65 plus 0..25 covers 'A' to 'Z'.
			  int newCh = 65 + genInt(25);
		  sb.append( (char)newCh);
	  }
	  
	  return sb.toString().trim();
  }
  
  // [0-9][0-9][0-9][0-9][0-9]
  public static String genZipcode()
  {
	  int n = 5;
	  
	  StringBuffer sb = new StringBuffer(n+2);
	  
	  for(int i=0; i < n; ++i) {
		  // 48 plus 0..9 covers '0' to '9'.
		  int newCh = 48 + genInt(9);
		  sb.append( (char)newCh);
	  }
	  
	  return sb.toString().trim();
  }

  public static String genDate(ScalableContext context, long s1, long lng, boolean onlyDay)
  {
	  // v is a millisecond time between s1 and s1 + lng inclusive.
	  long v = s1 + genLong(lng);

	  if(onlyDay) {
		  // Truncation gives midnight UTC for non-negative times; the calendar below renders it in
		  // the context time zone, where the clock time need not be midnight.
		  v = v - v%(1000*60*60*24); // set time to 0 in GMT time
	  }

	  Date dt = new Date(v);
	  Calendar cal = Calendar.getInstance(context.getTimeZone(), context.getLocale());
	  cal.setTime(dt);
	  return FormatUtil.calendarToXSDString(cal);
  }

  public static String frontPaddedStr(String s, int lng)
  {
	// A null s counts as length 0, and a string already lng long or longer gets no padding; "42"
	// with lng 5 gives "00042".
	int plen = lng - (s==null?0:s.length());
	if(plen < 0) plen = 0;

	StringBuilder sb = new StringBuilder(lng);
	for(int i= 0; i < plen; ++i) {
		sb.append('0');
	}

	sb.append(s);
	return sb.toString();
  }

  public static String getRandomText(final String [] data)
  {
	// The bound length-1 keeps the index inside the array, since genInt includes its bound.
	int i= genInt(data.length - 1);
	return data[i];
  }

  public static final void printBatchFile(Class cls) 
  {
    // Prints Windows command lines that rerun cls with the current class path and a 512 MB heap.
    String cp = System.getProperty("java.class.path");
    
    System.out.println("set classpath=" + cp);
    System.out.println("%JAVA_HOME%\\bin\\java.exe -Xmx512m " + cls.getName());
  }
  
  /**
   * With English locale symbols, sDF formats 1234.5 as "1,234.50" and sDFPlain as "1234.50".
   */
  static DecimalFormat sDF = new DecimalFormat("#,##0.00");
  static DecimalFormat sDFPlain = new DecimalFormat("#####0.00");
  
  public static String  dbl2Str(double v) 
  {
    return sDF.format(v);
  }
  public static String  dbl2StrPlain(double v) 
  {
    return sDFPlain.format(v);
  }
}
