/*
 * Numeric codes for LPD requests, grouped as command kinds, data file types and request status
 * stages. Values repeat across groups, so a code means something only within its own group.
 */
package oracle.xdo.delivery.lpd;

public interface LPDConstants
{
  int COMMAND_PRINT_ANY_WAITING_JOBS = 1;
  int COMMAND_RECEIVE_A_PRINTER_JOB = 2;
  int COMMAND_SEND_QUEUE_STATE_SHORT = 3;
  int COMMAND_SEND_QUEUE_STATE_LONG = 4;
  int COMMAND_REMOVE_JOBS = 5;

  int FILE_TYPE_POSTSCRIPT = 1;
  int FILE_TYPE_FORMATTED_FILE = 2;
  int FILE_TYPE_RASTER = 3;

  int STATUS_NOT_STARTED = 0;
  int STATUS_SENDING_REQUEST = 1;
  int STATUS_REQUEST_ACCEPTED = 2;
  int STATUS_REQUEST_SUCCESS = 3;
  int STATUS_REQUEST_FAILED = 4;
}
