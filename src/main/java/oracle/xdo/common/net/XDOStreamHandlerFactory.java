package oracle.xdo.common.net;

/**
 * Makes the JDK open the URL protocols of this package (data:) for every URL.
 */
public class XDOStreamHandlerFactory
{
  private static final String PKGS = "java.protocol.handler.pkgs";
  private static final String PKG = "oracle.xdo.common.net.protocol";

  public static synchronized void registerNewProtocols()
  {
    String pkgs = System.getProperty(PKGS);
    if (pkgs == null || pkgs.length() == 0)
      System.setProperty(PKGS, PKG);
    else if (!("|" + pkgs + "|").contains("|" + PKG + "|"))
      System.setProperty(PKGS, pkgs + "|" + PKG);
  }
}
