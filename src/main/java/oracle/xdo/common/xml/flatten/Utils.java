package oracle.xdo.common.xml.flatten;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.net.URLEncoder;

public final class Utils
{
  public static boolean isEmptyNullString(String s)
  {
    return (s == null) || (s.length() <= 0);
  }

  public static String getQualifiedName(String nsUri, String localName)
  {
    if (isEmptyNullString(nsUri))
    {
      return localName;
    }
    else
    {
      return nsUri + ":" + localName;
    }
  }

  public static String getSpaces(int level)
  {
    String s = "";

    for (int i = 0; i < level; i++)
    {
      s = s + "   ";
    }
    return s;
  }

  public static String getBasename(String fname, boolean rmDir)
  {
    // dotIdx > 0 keeps a leading-dot name whole: ".cfg" stays ".cfg", and "a/b.xml" becomes "a/b".
    int dotIdx = fname.lastIndexOf('.');
    String basename = fname;

    if ((dotIdx > 0) && (dotIdx > fname.lastIndexOf(File.separatorChar)))
    {
      basename = fname.substring(0, dotIdx);
    }

    if (rmDir)
    {
      int dirIdx = basename.lastIndexOf(File.separatorChar);

      // dirIdx > 0 leaves a path that starts with the separator as it is: "/x" stays "/x".
      if (dirIdx > 0)
      {
        basename = basename.substring(dirIdx + 1);
      }
    }

    return basename;
  }

  public static String cvsColumnValue(String val, char delimiter)
  {
    String result = val;

    if (val == null)
    {
      return "";
    }

    // A comma always forces quoting, even when the delimiter is something else. Inner quotes are
    // doubled: a"b becomes "a""b".
    if ((val.indexOf(delimiter) >= 0) || (val.indexOf('\"') >= 0) || (val.indexOf(',') >= 0))
    {
      StringBuilder sb = new StringBuilder(val.length() + 10);
      sb.append('\"');

      for (int i = 0; i < val.length(); i++)
      {
        char ch = val.charAt(i);

        if (ch == '\"')
        {
          sb.append("\"\"");
        }
        else
        {
          sb.append(ch);
        }
      }

      sb.append('\"');
      result = sb.toString();
    }

    return result;
  }

  public static String cvsColumnValue2(String data, char delimiter)
  {
    //If a field's value contains the delimiter, a whitespace or control
    //character, it needs to be surrounded by double-quotes.
    //
    //If a field's value contains a double-quote character it
    //needs to be surrounded by double-quotes, and the value's double-quote
    //characters need to be represented by a pair of consecutive double-quotes.
    if (data == null)
    {
      return "";
    }

    StringBuilder dataBuffer = new StringBuilder();

    int           length = data.length();
    boolean       needDoubleQuotes = false;

    // starting value of spreadsheet interprets as formula.
    if (length >= 1)
    {
      char ch = data.charAt(0);

      // A leading '=' or '@', or a '+' or '-' that is not a plain number, gets an apostrophe
      // prefix so a spreadsheet shows the text instead of running it as a formula.
      if ((ch == '=') || (ch == '@'))
      {
        dataBuffer.append('\'');
      }
      else if (((ch == '+') || (ch == '-')) && (FPData.checkIsNumber(data) == 0))
      {
        dataBuffer.append('\'');
      }
    }

    for (int i = 0; i < length; i++)
    {
      char ch = data.charAt(i);

      if (ch == '\"')
      {
        dataBuffer.append('\"');
        needDoubleQuotes = true;
      }
      else if ((ch <= ' ') || (ch == delimiter))
      {
        needDoubleQuotes = true;
      }

      dataBuffer.append(ch);
    }

    if (needDoubleQuotes)
    {
      StringBuilder resultBuffer = new StringBuilder();
      resultBuffer.append('\"');
      resultBuffer.append(dataBuffer);
      resultBuffer.append('\"');

      return resultBuffer.toString();
    }
    else
    {
      return dataBuffer.toString();
    }
  }

  /**
   *  Make URL from file name.
   *  If the file does not exist, the name is parsed as URL.
   *
   *
   *  @param name File name
   *
   *  @return URL object
   *
   */
  public static URL fileNameToURL(String name)
  {
    File f = new File(name);

    if (f.exists())
    {
      try
      {
        String fname = f.getCanonicalPath();
        // Backslashes become slashes before encoding, so Windows paths form a valid file URL.
        String newfName = URLEncoder.encode2(fname.replace('\\', '/'), "UTF-8");
        URL url = new java.net.URL("file:///" + newfName);

        return url;
      }
      catch (MalformedURLException ex)
      {
        ex.printStackTrace();
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }
    }

    try
    {
      URL url = new java.net.URL(name);
      return url;
    }
    catch (MalformedURLException ex)
    {
      ex.printStackTrace();
    }

    // Returns null when the name is neither an existing file nor a valid URL.
    return null;
  }

  /**
   * Escape xml predefined entities
   *
   * @param s String for escape
   *
   * @return escaped string
   *
   */
  public static String escapeXML(String s)
  {
    if (s == null)
    {
      return "";
    }

    StringBuffer sb = new StringBuffer();
    // The delimiters are returned as tokens of their own, so each special character arrives as a
    // one-character token and is replaced by its entity.
    StringTokenizer st = new StringTokenizer(s, "<>&\"\'", true);

    while (st.hasMoreTokens())
    {
      String token = st.nextToken();

      switch (token.charAt(0))
      {
      case '<': sb.append("&lt;"); break;
      case '>': sb.append("&gt;"); break;
      case '&': sb.append("&amp;"); break;
      case '"': sb.append("&quot;"); break;
      case '\'': sb.append("&apos;"); break;
      default: sb.append(token);
      }
    }

    return sb.toString();
  }

}
