/*
 * Translates in both directions between the positional names PARAMETER1 to PARAMETER10 and the
 * property names each delivery channel uses. getPropertyName and getParameterName hold the same
 * pairs, so for every pair covered each returns the other's input, and anything else yields null.
 * WEBDAV reuses the FTP property names, and FILE has no mapping at all.
 */
package oracle.xdo.batch.bursting;

public class PropertyMapping
{

  /**
   * These column names, up to SERVER, take no part in the two mapping methods below.
   */
  public final static String KEY = "KEY";
  
  public final static String TEMPLATE = "TEMPLATE";
  public final static String TEMPLATE_FORMAT = "TEMPLATE_FORMAT";
  public final static String LOCALE = "LOCALE";
  public final static String OUTPUT_FORMAT = "OUTPUT_FORMAT";
  public final static String DEL_CHANNEL = "DEL_CHANNEL";
  public final static String SERVER = "SERVER";
  /**
   * The mappings use at most PARAMETER1 to PARAMETER6, and only for EMAIL, so PARAMETER7 to
   * PARAMETER10 always map to null.
   */
  public final static String PARAMETER1 = "PARAMETER1";
  public final static String PARAMETER2 = "PARAMETER2";
  public final static String PARAMETER3 = "PARAMETER3";
  public final static String PARAMETER4 = "PARAMETER4";
  public final static String PARAMETER5 = "PARAMETER5";
  public final static String PARAMETER6 = "PARAMETER6";
  public final static String PARAMETER7 = "PARAMETER7";
  public final static String PARAMETER8 = "PARAMETER8";
  public final static String PARAMETER9 = "PARAMETER9";
  public final static String PARAMETER10 = "PARAMETER10";
 
  /**
   * Channel names are compared with equals, so they must match in case; "email" maps nothing.
   */
  public final static String CHANNEL_EMAIL = "EMAIL";
  public final static String CHANNEL_PRINT = "PRINT";
  public final static String CHANNEL_FAX = "FAX";
  public final static String CHANNEL_FTP = "FTP";
  public final static String CHANNEL_FILE = "FILE";
  public final static String CHANNEL_WEBDAV = "WEBDAV";

  
  /**
   * EMAIL_SERVER has no parameter slot, so getParameterName returns null for it and
   * getPropertyName never yields it.
   */
  public final static String EMAIL_TO = "to";
  public final static String EMAIL_CC = "cc";
  public final static String EMAIL_REPLY_TO = "reply-to";
  public final static String EMAIL_ATTACHMENT = "attachment";
  public final static String EMAIL_SUBJECT = "subject";
  public final static String EMAIL_BODY = "body";
  public final static String EMAIL_SERVER = "server";

  public final static String PRINT_PRINTER = "printer";
  public final static String PRINT_COPIES = "copies";
  public final static String PRINT_SIDES = "sides";
  /**
   * The tray setting is carried under the name "media", which is what PARAMETER4 of PRINT maps to.
   */
  public final static String PRINT_TRAY = "media";


  public final static String FAX_NUMBER = "number";

  /**
   * Shared by the FTP and WEBDAV branches of both methods.
   */
  public final static String FTP_DIR = "directory";
  public final static String FTP_FILE = "file";
  public final static String FTP_USERID = "userid";
  public final static String FTP_PASSWORD = "password";


  /**
   * Returns the property name a positional parameter stands for on the given channel; for example,
   * ("EMAIL", "PARAMETER4") gives "subject" and ("FAX", "PARAMETER2") gives null. The channel must
   * be non-null, and so must the parameter whenever the channel is one of the five known ones,
   * since equals is called on them.
   */
  static public String getPropertyName(String channel, String parameter)
  {
    // Email slots run from PARAMETER1 to PARAMETER6 in the order to, cc, reply-to, subject, body,
    // attachment.
    if (channel.equals(CHANNEL_EMAIL))
    {
      if (parameter.equals(PARAMETER1))
        return EMAIL_TO;
      else if (parameter.equals(PARAMETER2))
        return EMAIL_CC;
      else if (parameter.equals(PARAMETER3))
        return EMAIL_REPLY_TO;
      else if (parameter.equals(PARAMETER4))
        return EMAIL_SUBJECT;
      else if (parameter.equals(PARAMETER5))
        return EMAIL_BODY;
      else if (parameter.equals(PARAMETER6))
        return EMAIL_ATTACHMENT;
      else
        return null;
    }
    else if  (channel.equals(CHANNEL_FAX))
    {
      if (parameter.equals(PARAMETER1))
        return FAX_NUMBER;
      else
        return null;
    }
    else if  (channel.equals(CHANNEL_PRINT))
    {
      if (parameter.equals(PARAMETER1))
        return PRINT_PRINTER;
      else if (parameter.equals(PARAMETER2))
        return PRINT_COPIES;
      else if (parameter.equals(PARAMETER3))
        return PRINT_SIDES;
      else if (parameter.equals(PARAMETER4))
        return PRINT_TRAY;
      else
        return null;
    }
    else if  (channel.equals(CHANNEL_FTP))
    {
      if (parameter.equals(PARAMETER1))
        return FTP_DIR;
      else if (parameter.equals(PARAMETER2))
        return FTP_FILE;
      else if (parameter.equals(PARAMETER3))
        return FTP_USERID;
      else if (parameter.equals(PARAMETER4))
        return FTP_PASSWORD;
      else
        return null;
    }
    else if  (channel.equals(CHANNEL_WEBDAV))
    {
      // WEBDAV maps exactly like FTP, so a WebDAV directory arrives as "directory".
      if (parameter.equals(PARAMETER1))
        return FTP_DIR;
      else if (parameter.equals(PARAMETER2))
        return FTP_FILE;
      else if (parameter.equals(PARAMETER3))
        return FTP_USERID;
      else if (parameter.equals(PARAMETER4))
        return FTP_PASSWORD;
      else
        return null;
    }
    else
      return null;
  }


  /**
   * Inverse of getPropertyName: ("PRINT", "copies") gives "PARAMETER2". Unknown channels or names
   * give null, and the same non-null rules apply to the arguments.
   */
  static public String getParameterName(String channel, String propertyName)
  {
    if (channel.equals(CHANNEL_EMAIL))
    {
      if (propertyName.equals(EMAIL_TO))
        return PARAMETER1;
      else if (propertyName.equals(EMAIL_CC))
        return PARAMETER2;
      else if (propertyName.equals(EMAIL_REPLY_TO))
        return PARAMETER3;
      else if (propertyName.equals(EMAIL_SUBJECT))
        return PARAMETER4;
      else if (propertyName.equals(EMAIL_BODY))
        return PARAMETER5;
      else if (propertyName.equals(EMAIL_ATTACHMENT))
        return PARAMETER6;
      else
        return null;
    }
    else if  (channel.equals(CHANNEL_FAX))
    {
      if (propertyName.equals(FAX_NUMBER))
        return PARAMETER1;
      else
        return null;
    }
    else if  (channel.equals(CHANNEL_PRINT))
    {
      if (propertyName.equals(PRINT_PRINTER))
        return PARAMETER1;
      else if (propertyName.equals(PRINT_COPIES))
        return PARAMETER2;
      else if (propertyName.equals(PRINT_SIDES))
        return PARAMETER3;
      else if (propertyName.equals(PRINT_TRAY))
        return PARAMETER4;
      else
        return null;
    }
    else if  (channel.equals(CHANNEL_FTP))
    {
      if (propertyName.equals(FTP_DIR))
        return PARAMETER1;
      else if (propertyName.equals(FTP_FILE))
        return PARAMETER2;
      else if (propertyName.equals(FTP_USERID))
        return PARAMETER3;
      else if (propertyName.equals(FTP_PASSWORD))
        return PARAMETER4;
      else
        return null;
    }
    else if  (channel.equals(CHANNEL_WEBDAV))
    {
      if (propertyName.equals(FTP_DIR))
        return PARAMETER1;
      else if (propertyName.equals(FTP_FILE))
        return PARAMETER2;
      else if (propertyName.equals(FTP_USERID))
        return PARAMETER3;
      else if (propertyName.equals(FTP_PASSWORD))
        return PARAMETER4;
      else
        return null;
    }

    else
      return null;
  }


}
