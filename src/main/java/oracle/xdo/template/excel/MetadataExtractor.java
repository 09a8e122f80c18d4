/*
 * Reads one named text value from the metadata sheet of a spreadsheet workbook and, when run from
 * the command line, prints it. main checks the arguments, falls back to a default name and calls
 * getParamValue. getParamValue opens the workbook, finds the sheet named exactly XDO_METADATA and
 * scans its rows as name/value cell pairs until a name matches.
 */
package oracle.xdo.template.excel;

import java.io.IOException;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.excel.user.Cell;
import oracle.xdo.excel.user.Row;
import oracle.xdo.excel.user.Sheet;
import oracle.xdo.excel.user.Workbook;

public class MetadataExtractor 
{
  /**
   * Name looked up when the command line gives no -param option.
   */
  protected static final String DEF_PARAM = "ARU-dbdrv";
  public MetadataExtractor()
  {
  }

  public String getParamValue( final String pInputFile, final String param ) throws IOException
  {
    Properties props = new Properties();
    
    /* Use system temp dir */
    String tempDir = System.getProperty("java.io.tmpdir");
    props.put( "system-temp-dir", tempDir );
    
    final Workbook wb = new Workbook( pInputFile, props );
    final int numSheets = wb.getNumberOfSheets();
        
    for( int i=0; i < numSheets; i++ ) {
	
        final Sheet currentSheet = wb.getSheet( i );
	final String sheetName = currentSheet.getSheetName();

	if( sheetName != null && sheetName.equals("XDO_METADATA") )
	{
	int firstRow = currentSheet.getFirstRowNo();
	int lastRow = currentSheet.getLastRowNo();

	// An empty sheet, or below a row with no columns, ends the whole search with null, even if
	// later rows or sheets could match.
	if( firstRow == -1 || lastRow == -1 )
	  {
		return null;
	  }

	for( int j = firstRow; j <= lastRow; j++ )
	  {
	    final Row row = currentSheet.getRow( j );
	    if( row == null )
	    {
		continue;
	    }
	        
	    int firstCol = row.getFirstColumnNo();
	    int lastCol = row.getLastColumnNo();

	    if( firstCol == -1 || lastCol == -1 )
	    {
		return null;
	    }

	    /* Cells are read in name/value pairs */
	    for( int k = firstCol; k <= lastCol; k++ )
	    {
		// k advances twice per pass, so cells pair up as (first, first+1), (first+2, first+3) and
		// so on; e.g. columns 0 and 1 hold a name such as ARU-dbdrv and its value.
		final Cell cellName = row.getCell( k++ );
		final Cell cellValue = row.getCell( k );

		if( cellName != null && cellValue != null )
	        {

		final int cellNameType = cellName.getType();
		final int cellValueType = cellValue.getType();

		// Only pairs where both cells report type 1 are compared; the name match ignores case and
		// the first match wins.
		if( cellNameType == 1 && cellValueType == 1 )
		{
		    final String name = cellName.getStringValue();
		    final String value = cellValue.getStringValue();
			
		    if(name.equalsIgnoreCase(param))
			return value;
		 } /* end if */
                    
		} /* end if */
	    } /* end for */
	  } /* end for */
	} /* end if */
     }

   return null;
      
  }

  protected static final void usage()
  {
    Logger.log( "Usage: java oracle.xdo.template.excel.MetadataExtrator [-param <param_name>] input.xls", 5 );
  }

  public static final void main( String[] args ) throws XDOException, IOException
  {
    Logger.init();
    Logger.setLevel( 5 );
    
    int argsLen = args.length;
    // Accepts either just the input file, or -param, a name and the file in that order.
    if( (argsLen != 1) && (argsLen != 3) )
    {
        usage();
	System.exit( -1 );
    }

    int i = 0;
    String paramIndex = null;
    String paramName;
    
    if( argsLen == 3 )
    {
      paramIndex = args[ i++ ];
      paramName = args[ i++ ];

      if( !paramIndex.equalsIgnoreCase("-param") )
      {
        usage();
        System.exit( -1 );
      }
    }
    else
    {
        paramName = DEF_PARAM;
    }

    final String inputFile = args[i];
    
    MetadataExtractor extractor = new MetadataExtractor();
    // A name that is not found prints as null.
    System.out.println( extractor.getParamValue( inputFile, paramName ) );
  }
}
