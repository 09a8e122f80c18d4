package oracle.xdo.delivery.file;

/**
 * Properties of the file delivery type.
 */
public interface FilePropertyDefinitions
{
  /** Required: the file the document is copied to. The value can include date formats. */
  public static final String FILE_DESTINATION = "file_destination:String";
}
