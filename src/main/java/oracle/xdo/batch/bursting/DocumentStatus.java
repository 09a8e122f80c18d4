package oracle.xdo.batch.bursting;

import java.util.Vector;

/** The outcome of one bursting document: its key, status ("success" or "fail"), log and outputs. */
public class DocumentStatus
{
  public String key;
  /**
   * The status starts as "", not null, so it is neither "success" nor "fail" until processing sets
   * it.
   */
  public String status = "";
  public String log;
  public String outputFile;
  public String outputType;
  public String deliveryType;
  /**
   * The outputs are the files the document produced, in the order they were made.
   */
  public Vector outputs = new Vector(1);

  public String getKey()
  {
    return key;
  }

  public String getStatus()
  {
    return status;
  }

  public Vector getOutputs()
  {
    return outputs;
  }
}
