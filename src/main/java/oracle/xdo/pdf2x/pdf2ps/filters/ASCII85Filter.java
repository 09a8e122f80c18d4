/*
 * Encodes bytes as ASCII85 text and decodes such text back to bytes, writing either result to an
 * OutputStream. encode walks the input in 4-byte groups and writes an all-zero group as 'z'; any
 * other group becomes five characters through the private encode. A trailing partial group writes
 * one more character than it has bytes. A CRLF follows every 65th character, and the output ends
 * with "~>" and a CRLF. decode skips a leading "<~" and whitespace, and it expands 'z'. It
 * rebuilds groups of five digits and flushes a partial group when it reaches '~'.
 */
package oracle.xdo.pdf2x.pdf2ps.filters;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.common.log.Logger;

public class ASCII85Filter
{

  public static final String RCS_ID =
    "$Header: /vob/tmp/xdo/src/oracle/xdo/pdf2x/pdf2ps/filters/ASCII85Filter.java,v 1.4 2007/08/08 21:45:57 devuser Exp $";
  
  /**
   * Encodes the bytes as ASCII85 and writes them followed by the "~>" end marker.
   * @param arr : Original Byte Array
   * @param out : OutputStream
   * @throws IOException
   */

  public static void encode(byte[] arr, OutputStream out) throws IOException
  {
    int written = 0;
    int i=0;
    for(i=0; i<arr.length/4; i++)
    {
      // An all-zero group is written as the single character 'z' instead of five characters.
      if( arr[i*4]==(byte)0 &&
          arr[i*4+1]==(byte)0 &&
          arr[i*4+2]==(byte)0 &&
          arr[i*4+3]==(byte)0 
        )
      {
        out.write((int)'z');
        
        written++;
        // Counts characters, not groups, so a line break can fall in the middle of a group.
        if(written % 65 == 0)
        {
          // For readable ASCII output
          out.write(13);
          out.write(10);
        }
      }
      else
      {
        byte[] tmp = encode(arr, i*4, 4);

        for(int j=0; j<5; j++)
        {
          out.write((int)tmp[j]);
          
          written++;
          if(written % 65 == 0)
          {
            // For readable ASCII output
            out.write(13);
            out.write(10);
          }
        }
      }
    }
    
    // After the loop, i equals arr.length/4, so i*4 is the start of the 1 to 3 leftover bytes.
    if(arr.length % 4 != 0)
    {
      byte[] tmp = encode(arr, i*4, arr.length%4);
      // n leftover bytes need only the first n+1 digits; for example, 2 bytes give 3 characters.
      for(int j=0; j<arr.length%4+1; j++)
      {
        out.write((int)tmp[j]);
        
        written++;
        if(written % 65 == 0)
        {
          // for readable ASCII output
          out.write(13);
          out.write(10);
        }
      }
    }
    
    // EOF 
    out.write((int)'~');
    out.write((int)'>'); 
    out.write(13);
    out.write(10);
  }
  
  /**
   * Reads up to four bytes big-endian and pads missing ones with zero. It returns five base-85
   * digits, each offset by 33 so they start at '!'.
   */
  private static byte[] encode(byte[] data, int start, int size)
  {
    byte[] result = new byte[]{0,0,0,0,0};
    long byte1th, byte2th, byte3th, byte4th;
    long sum = 0;
    
    switch(size)
    {
    case 0:
      Logger.log("encode() - size is 0", 5);
      byte1th = 0;
      byte2th = 0;
      byte3th = 0;
      byte4th = 0;
      break;
    case 1:
      // Masking with 0xff makes negative Java bytes unsigned.
      byte1th = ((long)data[start])&0xff;
      byte2th = 0;
      byte3th = 0;
      byte4th = 0;
      break;
    case 2:
      byte1th = ((long)data[start])&0xff;
      byte2th = ((long)data[start+1])&0xff;
      byte3th = 0;
      byte4th = 0;
      break;
    case 3:
      byte1th = ((long)data[start])&0xff;
      byte2th = ((long)data[start+1])&0xff;
      byte3th = ((long)data[start+2])&0xff;
      byte4th = 0;
      break;
    default:
      byte1th = ((long)data[start])&0xff;
      byte2th = ((long)data[start+1])&0xff;
      byte3th = ((long)data[start+2])&0xff;
      byte4th = ((long)data[start+3])&0xff;
      break;
    }
    
    // The sum can reach 2^32-1, which does not fit an int, so it is held in a long.
    sum = (byte1th<<24) + (byte2th<<16) + (byte3th<<8) + byte4th;

    // The least significant digit goes last, so result[0] carries the 85^4 place.
    result[4] = (byte) (sum%85 + 33);
    result[3] = (byte) (sum/85%85 + 33);
    result[2] = (byte) (sum/85/85%85 + 33);
    result[1] = (byte) (sum/85/85/85%85 + 33);
    result[0] = (byte) (sum/85/85/85/85%85 + 33);
    
    return result;
  }
  
  public static void decode(byte[] arr, OutputStream out) throws IOException
  {
    int i=0;
    byte readCount = 0;
    long sum= 0;
    // Place weights with the most significant first; index readCount picks the weight for the next
    // digit.
    long[] pow85 = new long[] {85l*85*85*85, 85l*85*85, 85l*85, 85l, 1l};
    
    // Skip ASCII85 BoF <~
    if(arr.length>1 && (int)arr[0] == (int)'<' && (int)arr[1] == (int)'~')
    {
      i = i+2;
    }
    
    for(; i<arr.length; i++)
    {
      // Skip whitespace
      switch(arr[i])
      {
        // NUL, tab, LF, FF, CR, space and DEL are ignored wherever they appear.
        case 0:
        case 9:
        case 10:
        case 12:
        case 13:
        case 32:
        case 127:
          continue;
        case 122: // 'z' -> 0
          out.write(new byte[]{0,0,0,0});
          continue;
        // Decoding stops at the first '~' whether or not '>' follows, and anything after it is
        // ignored.
        case 126:
          if(i+1 < arr.length && (int)arr[i+1] == (int)'>')
          {
            // hit EOD
          }
          else
          {
            Logger.log("Invalid ASCII85 EOF", 5);
          }
          // A partial group of n digits yields n-1 bytes. The code adds the weight at the last
          // digit's place, then writes bytes from bit 31 downward; for example, 3 digits give 2
          // bytes.
          if(readCount>0)
          {
            readCount--;
            sum += pow85[readCount];
          }
          int shiftN = 24;
          while(readCount>0)
          {
            byte bt = (byte)((sum>>shiftN) & 0xff);
            out.write(bt);
            shiftN = shiftN - 8;
            readCount--;
          }
          return;
        default:
          // Subtracting 33 turns the character into its digit value 0–84.
          sum += (arr[i]-33) * pow85[readCount];
          readCount++;
          
          if(readCount == 5)
          {
            // Five digits complete a group, which is written as four big-endian bytes.
            out.write((byte)(sum>>24) & 0xff);
            out.write((byte)(sum>>16) & 0xff);
            out.write((byte)(sum>>8) & 0xff);
            out.write((byte)(sum>>0) & 0xff);
            
            sum = 0;
            readCount=0;
          }
      }
    }
  }
}
