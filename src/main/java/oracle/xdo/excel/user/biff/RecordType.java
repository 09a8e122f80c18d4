/*
 * Maps BIFF record names to their 16-bit record type numbers, grouped as workbook globals,
 * worksheet records, formula records, stream-position records and continuations. Writers place the
 * value as the first little-endian UInt16 of a record, ahead of the body length, as RK, ROW and
 * RefBlock do. Every member is a static final constant, so nothing here changes at run time.
 */
package oracle.xdo.excel.user.biff;

/**
 * A utility class that provides symbolic constants for BIFF record types.
 */
public class RecordType
{
  public static final String RCS_ID =
    "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/biff/RecordType.java,v 1.4 2007/08/08 21:45:56 bokim Exp $";
  
  //Workbook globals records
  
  public static final int BOF             = 0x0809;
  public static final int EOF             = 0x000A;
  public static final int FONT            = 0x0031;
  public static final int FORMAT          = 0x041E;
  public static final int PALETTE         = 0x0092;
  public static final int XF              = 0x00E0;
  public static final int STYLE           = 0x0293;
  public static final int BOUNDSHEET      = 0x0085;
  public static final int SUPBOOK         = 0x01AE;
  /**
   * RefBlock writes a single record of this type after all SUPBOOK records, whose positions its
   * entries refer to.
   */
  public static final int EXTERNSHEET     = 0x0017;
  public static final int UNKNOWN_1C1     = 0x01C1;
  public static final int NAME            = 0x0018;
  public static final int SST             = 0x00FC;
  public static final int EXTSST          = 0x00FF;
  
  //Worksheet records
  
  public static final int UNCALCED        = 0x005E;
  public static final int INDEX           = 0x020B;
  public static final int DEFAULTROWHEIGHT= 0x0225;
  
  public static final int PROTECT         = 0x0012;
  public static final int SCENPROTECT     = 0x00DD;
  public static final int OBJECTPROTECT   = 0x0063;
  public static final int PASSWORD        = 0x0013;
  
  public static final int DEFCOLWIDTH     = 0x0055;
  public static final int COLINFO         = 0x007D;
  public static final int SORT            = 0x0090;                          
                                          
  public static final int DIMENSIONS      = 0x0200;
  /**
   * ROW.writeTo puts this type at offset 0 of its 20-byte record.
   */
  public static final int ROW             = 0x0208;
  
  public static final int WINDOW2         = 0x023E;
  public static final int SCL             = 0x00A0;
  public static final int PANE            = 0x0041;
 
  public static final int SELECTION       = 0x001D;
  public static final int STANDARDWIDTH   = 0x0099;
  public static final int MERGEDCELLS     = 0x00E5;
  public static final int LABELRANGES     = 0x015F;
  public static final int PHONETIC        = 0x00EF;

  public static final int CONDFMT         = 0x01B0;
  public static final int CF              = 0x01B1;
  public static final int HLINK           = 0x01B8;
  public static final int QUICKTIP        = 0x0800;
  
  public static final int DVAL            = 0x01B2;
  public static final int DV              = 0x01BE; 
	
  public static final int SHEETLAYOUT     = 0x0862;
  public static final int SHEETPROTECTION = 0x0867;
  public static final int RANGEPROTECTION = 0x0868;
	
  public static final int BLANK           = 0x0201;
  public static final int BOOLERR         = 0x0205;
  public static final int LABELSST        = 0x00FD;
  public static final int MULBLANK        = 0x00BE;
  /**
   * RK.writeTo emits this type whenever it holds any count of values other than one.
   */
  public static final int MULRK           = 0x00BD;
  public static final int NUMBER          = 0x0203;
  /**
   * RK.writeTo uses this type when exactly one value was added; the body is then a fixed 10 bytes.
   */
  public static final int RK              = 0x027E;
  
  //Worksheet formula related records

  public static final int FORMULA         = 0x0006;
  public static final int ARRAY           = 0x0221;
  public static final int SHRFMLA         = 0x04BC;
  public static final int TABLEOP         = 0x0236;
  public static final int STRING          = 0x0207;
  
  //Worksheet stream position records

  public static final int DBCELL          = 0x00D7;
  
  //Continue refs
  
  public static final int CONTINUE        = 0x003C;

}
