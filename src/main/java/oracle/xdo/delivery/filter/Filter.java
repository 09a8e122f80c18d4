package oracle.xdo.delivery.filter;

/**
 * A Java document filter, named by class in the FILTER:String property of a request. The
 * request hands it the print settings it holds, then has it convert the buffered document
 * file into a new file before delivery.
 */
public interface Filter
{
  /**
   * Tells whether the filter can read a document of this content type before generate is run on
   * it.
   */
  public boolean isInputFormatSupported(String contentType);

  public void setCopies(int copies);

  public void setSides(String sides);

  public void setPageRanges(String pageRanges);

  public void setOrientations(int orientation);

  public void setMedia(String media);

  /** Reads the document from inFile and writes the filtered document to outFile. */
  public void generate(String inFile, String outFile) throws Exception;
}
