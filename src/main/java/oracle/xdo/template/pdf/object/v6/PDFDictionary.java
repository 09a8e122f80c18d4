package oracle.xdo.template.pdf.object.v6;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.template.pdf.scalable.PDFObjectUtil;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.PDFObjectTokenizer;

/**
 * PDFDictionary holds the key-value pairs of a PDF dictionary.
 *
 * Supported Dictionary Value Types:
 *  - Ref(Reference)
 *  - Number
 *  - Name
 *  - Boolean
 *  - String
 *  - Array
 *  - Dictionary
 *
 * Not Supported Value Types:
 *  - Indirect Object
 *  - Stream Object
 */
public abstract class PDFDictionary extends PDFBase
{

  public static final String RCS_ID =
    "$Header$";
  /**
   * Contains the PDF Dictionary
   */
  protected Hashtable mDictionary = null;

  public PDFDictionary()
  {
  }

  public PDFDictionary(byte[] pdfObject) throws InstantiationException
  {
    super(pdfObject);
    try
    {
      mDictionary = parseDictionary(pdfObject);
    }
    catch (Throwable t)
    {
      throw new InstantiationException("PDFDictionary is not initialized.");
    }
    // end try-catch
  }

  public PDFDictionary(String pdfString) throws InstantiationException
  {
    super(pdfString);
    try
    {
      mDictionary = parseDictionary(pdfString);
    }
    catch (Throwable t)
    {
      throw new InstantiationException("PDFDictionary is not initialized.");
    }
    // end try-catch
  }


  /**
   * Returns the index of the first "stream" keyword that directly follows ">>" (whitespace may sit
   * between them), or -1. A "stream" that appears inside a value, such as a name or string, is
   * skipped.
   */
  private int getIndex_stream(int stIdx, byte[] pdfObject)
  {
    int length = pdfObject.length;

    // Each miss moves the search start forward by 6, the length of "stream", so the next search
    // begins past that match.
    for (int i = stIdx; i < length; i = i + 6)
    {
      boolean isCorrect = false;
      int streamIdx = FPUtil.indexOf("stream", pdfObject, i);

      /*  If there is no "stream" keyword then it doesn't have any stream object  */

      if (streamIdx == -1)
      {
        return -1;
      }

      int j;

      // The "stream" keyword counts only if it directly follows the ">>" of the dictionary.
      for (j = streamIdx - 1; j > stIdx; j--)
      {
        char ch = (char)pdfObject[j];
        if (ch <= ' ')
        { // Identify White Space
          continue;
        }
        else
        {
          if (pdfObject[j] == (byte)'>')
          {
            // j - 1 is always at least stIdx here, because j > stIdx.
            if (pdfObject[j - 1] == (byte)'>')
            {
              isCorrect = true;            
            }
          }
          break;
        }
      }

      if (isCorrect)
      {
        return streamIdx;
      }
    }
    return -1;
  }


  /**
  * This method returns the Hashtable for the pdfObject.
  *
  * @param pdfObject the input PDF object
  * @return Hashtable
  */
  protected Hashtable parseDictionary(byte[] pdfObject) throws Throwable
  {
    // Returns null when no "<<" follows "obj" after whitespace, or when no pairs are found. Values
    // are kept as their raw ISO-8859-1 source text, including delimiters.
    try
    {
      // It is expected to have 10 key-value pairs
      Hashtable dictionary = new Hashtable(10);

      int length = pdfObject.length;
      int mDictionaryEndIdx = -1;
      int mDictionaryStartIdx = -1;
      // If "obj" is absent this yields 2, so the scan starts near the start of the data.
      int rightAfterObj = FPUtil.indexOf("obj", pdfObject) + 3;


      // Discard white space characters to reach at the beginning of the dictionary(<<).

      for (int i = rightAfterObj; i < length; i++)
      {
        byte b = pdfObject[i];
        if (b <= ' ')
        { // Identify White Space
          continue;
        }
        else if (b == (byte)'<' && pdfObject[i + 1] == (byte)'<')
        {
          mDictionaryStartIdx = i;
          break;
        }
        else
        {
          // Not proper dictionary start - Return null.
          return null;
        } // end if-else
      } // end for

      // Find the end of the dictionary index.
      // In order to ignore stream data, find the stream start index first.

      int estDictEndIdx = -1;
      // Searching for ">>" before the stream keyword keeps ">>" bytes inside stream data from
      // being taken as the dictionary end.
      int mStreamStartIdx = getIndex_stream(mDictionaryStartIdx, pdfObject);
      if (mStreamStartIdx != -1)
      {
        estDictEndIdx = mStreamStartIdx - 1;
      }
      else
      {
        estDictEndIdx = pdfObject.length - 1;
      } // end if-else

      // The smallest possible PDF dictionary is <<>>

      int startIdx = mDictionaryStartIdx + 2;
      // The search runs backward, so the last ">>" before the limit closes the outer dictionary,
      // not a nested one.
      for (int searchIdx = estDictEndIdx; searchIdx > startIdx; searchIdx--)
      {
        if (pdfObject[searchIdx] == (byte)'>')
        {
          if (pdfObject[searchIdx - 1] == (byte)'>')
          {
            mDictionaryEndIdx = searchIdx + 1;
            break;
          } // end if
        } // end if
      } // end for

      // endIdx is the index of the closing ">>". If none was found, mDictionaryEndIdx stays -1,
      // endIdx becomes -3, and the pair loop does not run.
      int endIdx = mDictionaryEndIdx - 2;

      StringBuffer keyBuffer = new StringBuffer();
      boolean isKeyObtained = false;
      boolean isValueObtained = false;

      // Retrieval of dictionary keys and values. Key and value are placed into the Hashtable.

      for (int pos = startIdx;pos < endIdx;pos++)        
      {
        char ch = (char)pdfObject[pos];
        if (!isKeyObtained)
        { // Key Name
          // Assemble a key
          if (ch > ' ')
          {
            keyBuffer.append(ch);
            isKeyObtained = true;
          } // end if
        }
        else
        { // A key is found.
          // Discover the value type of the key
          if (!PDFObjectTokenizer.isValueStarted(ch))
          {
            keyBuffer.append(ch);
          }
          else
          {            
            // Exclude white space characters.
            if (ch <= ' ')
            {
              // Skip white space.
              while ((ch = (char)pdfObject[++pos]) <= ' ');
            } // end if

            String value = null;
            int valueEndIdx = -1;
            
            // A value starting with any other character, such as null or a real number written
            // with a leading dot or plus sign, runs to the next whitespace or delimiter.
            switch (ch)
            {
              case '/':
                // Name Object
                valueEndIdx = PDFObjectTokenizer.getNameEndIdx(pos, endIdx, pdfObject);
                value = new String(pdfObject, pos, valueEndIdx - pos, "iso-8859-1");
                break;

              case '(':
                // String
                valueEndIdx = PDFObjectTokenizer.getStringEndIdx(pos, endIdx, pdfObject);
                value = new String(pdfObject, pos, valueEndIdx - pos, "iso-8859-1");
                break;

              case '<':
                // Could be Hexa String or Dictionary
                if (pdfObject[pos + 1] == (byte)'<')
                { // Dictionary
                  valueEndIdx = PDFObjectTokenizer.getDictionaryEndIdx(pos, endIdx, pdfObject);
                  value = new String(pdfObject, pos, valueEndIdx - pos, "iso-8859-1");
                }
                else
                { // Hexa String
                  valueEndIdx = PDFObjectTokenizer.getHexaStringEndIdx(pos, endIdx, pdfObject);
                  value = new String(pdfObject, pos, valueEndIdx - pos, "iso-8859-1");
                } // end if-else
                break;

              case '0':
              case '1':
              case '2':
              case '3':
              case '4':
              case '5':
              case '6':
              case '7':
              case '8':
              case '9':
              case '-':
                // Number or reference
                valueEndIdx = PDFObjectTokenizer.getRefOrNumberEndIdx(pos, endIdx, pdfObject);
                value = new String(pdfObject, pos, valueEndIdx - pos, "iso-8859-1");
                break;

              // Boolean Type
              case 't':
              case 'T':
              case 'f':
              case 'F':
                valueEndIdx = PDFObjectTokenizer.getBooleanEndIdx(pos, endIdx, pdfObject);
                value = new String(pdfObject, pos, valueEndIdx - pos, "iso-8859-1");
                break;

              case '[':
                // Array
                valueEndIdx = PDFObjectTokenizer.getArrayEndIdx(pos, endIdx, pdfObject);
                value = new String(pdfObject, pos, valueEndIdx - pos, "iso-8859-1");
                break;
              default:
                valueEndIdx = pos + 1;
                while (valueEndIdx < endIdx && pdfObject[valueEndIdx] > ' '
                       && "()<>[]{}/%".indexOf(pdfObject[valueEndIdx]) == -1)
                {
                  valueEndIdx++;
                }
                value = new String(pdfObject, pos, valueEndIdx - pos, "iso-8859-1");
                break;
            } // end switch

            // The loop's pos++ then lands on the first byte after the value.
            pos = valueEndIdx - 1;

            // The key is trimmed of surrounding whitespace; a duplicate key replaces the earlier
            // value.
            dictionary.put(keyBuffer.toString().trim(), value);

            isKeyObtained = false;
            isValueObtained = false;
            keyBuffer = new StringBuffer();
          } // end if-else
        } // end if-else
      } // end for

      // Callers get null, not an empty table, when no pairs were parsed.
      return dictionary.size() == 0 ? null : dictionary;
    }
    catch (NullPointerException npe)
    {
      // NullPointerException is rethrown without logging; other exceptions are logged first.
      throw npe;
    }
    catch (Exception exc)
    {
      Logger.log(exc);

      throw exc;
    }
    // end try-catch
  }

  public void setAttribute(String key, String value) throws NullPointerException
  {
    set(key, value);
  }

  public void set(String key, String value) throws NullPointerException
  {
    // The table is created on demand, because parsing can leave it null.
    if (mDictionary == null)
    {
      mDictionary = new Hashtable();
    }
    mDictionary.put(key, value);
  }

  protected Hashtable parseDictionary(String pdfString) throws Throwable
  {
    // ISO-8859-1 maps each char 0-255 to one byte, so byte offsets match the string's char
    // offsets.
    return parseDictionary(pdfString.getBytes("iso-8859-1"));
  }

  public Object getAttributeValue(String attributeName)
  {
    if (mDictionary != null)
    {
      return mDictionary.get(attributeName);
    }
    else
    {
      return null;
    } // end if-else
  }

  public Enumeration getAttributes()
  {
    if (mDictionary != null)
    {
      return mDictionary.keys();
    }
    else
    {
      return null;
    } // end if-else
  }

  public String toString()
  {
    return getDictionaryBody();
  }

  public String getDictionaryBody()
  {
    return PDFObjectUtil.makeDictionary(mDictionary);
  }
  
  
  
  protected void setDictionary(Hashtable attrTable)
  {
    mDictionary = attrTable;
  }

  public Hashtable getDictionary()
  {
    return mDictionary;
  }

  public boolean removeAttribute(String attributeName)
  {
    if (mDictionary == null)
    {
      return false;
    }
    Object object = mDictionary.remove(attributeName);

    return (object != null);
  }

  protected Hashtable getClonedDictionary()
  {
    if (mDictionary == null)
    {
      return null;
    }
    else
    {
      // Hashtable.clone is shallow, but the values here are Strings.
      return (Hashtable)mDictionary.clone();
    } // end if-else
  }

  private byte[] dictSt = {'<', '<'};

  private byte[] dictEd = {'>', '>'};

  /**
   * Writes the dictionary with every string value encrypted under this object's number and
   * revision. Key order follows Hashtable enumeration, not the source order. Any error is logged,
   * which can leave the output partly written.
   */
  private void encrypt(Hashtable dictionary,
                       PDFStandardSecurity pdfStandardSecurity,
                       OutputStream outStream)
  {
    try
    {
      int stIndex = -1;
      int edIndex = -1;
      String dataToBeEncrypted = null;
      outStream.write(dictSt);

      if (dictionary == null)
      {
        outStream.write(dictEd);
        return;
      }

      // Identify if this dictionary is for signature.
      boolean noEncrypt = false;
      // When /Type is /Sig, hex strings are written unencrypted; literal strings in the same
      // dictionary are still encrypted.
      String typeValue = (String)dictionary.get("/Type");
      if (typeValue != null)
      {
        if (typeValue.equals("/Sig"))
        {
          noEncrypt = true;
        }
      }
      Enumeration attributes = dictionary.keys();
      while (attributes.hasMoreElements())
      {
        String attribute = (String)attributes.nextElement();
        String value = (String)dictionary.get(attribute);

        outStream.write(attribute.getBytes("iso-8859-1"));
        outStream.write(' ');
        // Type codes come from PDFObjectTokenizer.getValueTypeVer2; only codes 0, 3, 4 and 6
        // change the value.
        switch (PDFObjectTokenizer.getValueTypeVer2(value))
        {
          case PDFObjectTokenizer.TYPE_ARRAY:
          {
            // Array Type: encrypt every string inside the array.
            int valueLength = value.length();
            for (int j = 0;j < valueLength;j++)
            {
              char ch = value.charAt(j);
              outStream.write(ch);
              if (ch == '(')
              {
                // Points at the closing ')' so that the substring covers only the string body; j
                // then skips to it so the bracket is not copied twice.
                int endIdxOfString =
                    PDFObjectTokenizer.getStringEndIdx(j, valueLength, value) - 1;
                // String Type
                dataToBeEncrypted =
                    PDFString.unescape(value.substring(j + 1, endIdxOfString));
                outStream.write(PDFString.escape(pdfStandardSecurity.encrypt(dataToBeEncrypted.getBytes("iso-8859-1"),
                                                                             getObjectNumber(),
                                                                             getRevisionNumber())));
                outStream.write(')');
                j = endIdxOfString;
                dataToBeEncrypted = null;
              }
            }
            break;
          }
          case PDFObjectTokenizer.TYPE_UNKNOWN:
          case PDFObjectTokenizer.TYPE_REFERENCE:
          case PDFObjectTokenizer.TYPE_NUMBER:
          case PDFObjectTokenizer.TYPE_NAME:
          case PDFObjectTokenizer.TYPE_BOOLEAN:
          {
            // Values without strings are written as they are.
            outStream.write(value.getBytes("iso-8859-1"));
            break;
          }
          case PDFObjectTokenizer.TYPE_DICTIONARY:
          {
            // Dictionary Type
            encrypt(PDFObjectUtil.parseDictionary(value), pdfStandardSecurity,
                    outStream);
            break;
          }
          case PDFObjectTokenizer.TYPE_STRING:
          {
            // String Type
            stIndex = value.indexOf('(');
            // The last ')' is used so that parentheses inside the string stay in the body.
            edIndex = value.lastIndexOf(')');
            dataToBeEncrypted =
                PDFString.unescape(value.substring(stIndex + 1, edIndex));
            outStream.write('(');
            outStream.write(PDFString.escape(pdfStandardSecurity.encrypt(dataToBeEncrypted.getBytes("iso-8859-1"),
                                                                         getObjectNumber(),
                                                                         getRevisionNumber())));
            outStream.write(')');
            dataToBeEncrypted = null;
            break;
          }
          case PDFObjectTokenizer.TYPE_HEXASTRING:
          {
            // HexaString
            if (noEncrypt)
            {
              outStream.write(value.getBytes("iso-8859-1"));
            }
            else
            {
              stIndex = value.indexOf('<');
              edIndex = value.indexOf('>');
              byte[] decodedData =
                FPUtil.convertToBytes(value.substring(stIndex + 1, edIndex));
              outStream.write('<');

              String encryptedHexaString =
                  FPUtil.toHexString(pdfStandardSecurity.encrypt(decodedData,
                                                                 getObjectNumber(),
                                                                 getRevisionNumber()));
              outStream.write(encryptedHexaString.getBytes("iso-8859-1"));
              outStream.write('>');

            }
            dataToBeEncrypted = null;
            break;
          }
        }
        outStream.write(' ');
        // Help GC.
        attribute = null;
        value = null;
      }
      outStream.write(dictEd);
    }
    catch (Throwable t)
    {
      Logger.log(t);
    }
  }


  /**
   * Encrypts the dictionary and writes it to the file.
   *
   * @param pdfStandardSecurity
   * @param raf
   * @return the number of bytes written
   */
  protected int encrypt(PDFStandardSecurity pdfStandardSecurity,
                        RandomAccessFile raf)
  {
    // Returns the byte count written, or 0 if anything fails. The buffer is filled first, so the
    // file sees nothing when the buffer write itself fails.
    int lengthFlushed = 0;
    try
    {
      // Create Out put stream      
      ByteArrayOutputStream baOutStream = new ByteArrayOutputStream();
      // Process encryption
      encrypt(mDictionary, pdfStandardSecurity, baOutStream);
      // Write to file.
      byte[] dataToBeFlushed = baOutStream.toByteArray();  
      raf.write(dataToBeFlushed);
      // Get size of dataToBeFlushed.
      lengthFlushed = dataToBeFlushed.length;
      // Close output stream.
      dataToBeFlushed = null;
      baOutStream.close();
      baOutStream = null;
    }
    catch (Throwable t)
    {
      Logger.log(t);
    }
    return lengthFlushed;
  }

  protected int encrypt(PDFStandardSecurity pdfStandardSecurity,
                        OutputStream fos)
  {
    // Same as the RandomAccessFile version, but the output goes to a stream.
    int lengthFlushed = 0;
    try
    {
      // Create Out put stream      
      ByteArrayOutputStream baOutStream = new ByteArrayOutputStream();
      // Process encryption
      encrypt(mDictionary, pdfStandardSecurity, baOutStream);
      // Write to the stream.
      byte[] dataToBeFlushed = baOutStream.toByteArray();  
      fos.write(dataToBeFlushed);
      // Get size of dataToBeFlushed.
      lengthFlushed = dataToBeFlushed.length;
      // Close output stream.
      dataToBeFlushed = null;
      baOutStream.close();
      baOutStream = null;
    }
    catch (Throwable t)
    {
      Logger.log(t);
    }
    return lengthFlushed;
  }
}
