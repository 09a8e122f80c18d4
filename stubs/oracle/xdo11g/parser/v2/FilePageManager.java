// Stand-in for the outside XML parser API over Xerces/JAXP: the page file for scalable DOMs; trees are kept in memory here, so it holds nothing.
package oracle.xdo11g.parser.v2;

public class FilePageManager {
  public FilePageManager(String file, String mode) {
  }

  public void close() {
  }
}
