/*
 * Tests XMLPGEN end to end against a real PostgreSQL server. startServer creates a throwaway
 * cluster in a temp directory, starts it on loopback and fills dept and emp. Each test runs a data
 * template over the shared connection and checks the XML it writes. stopServer stops the server
 * and deletes the directory. The assumption in startServer skips the tests when no server binaries
 * are found under /usr/lib/postgresql.
 */
package oracle.apps.xdo.dataengine;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Hashtable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs a data template on a PostgreSQL cluster that the test makes in a temp dir and starts on loopback. */
class XMLPGENTest {
  /**
   * Cluster directory, server bin directory and the connection that all tests share, all set in
   * startServer.
   */
  static Path dir;
  static File bin;
  static Connection conn;

  /**
   * Runs a command with stderr merged into pg.out, which each call overwrites. A non-zero exit
   * fails the test, with the command line as the message.
   */
  static void run(String... cmd) throws Exception {
    String[] c = cmd;
    if ("root".equals(System.getProperty("user.name"))) { // the server refuses to run as root
      c = new String[cmd.length + 4];
      // Under root, the command is run as runuser -u postgres -- followed by the original
      // arguments.
      c[0] = "runuser"; c[1] = "-u"; c[2] = "postgres"; c[3] = "--";
      System.arraycopy(cmd, 0, c, 4, cmd.length);
    }
    Process p = new ProcessBuilder(c).redirectErrorStream(true).redirectOutput(dir.resolve("pg.out").toFile()).start();
    assertEquals(0, p.waitFor(), () -> String.join(" ", cmd));
  }

  @BeforeAll
  static void startServer() throws Exception {
    // The first version directory listed is used. listFiles has no defined order, so with several
    // versions installed any one may be picked.
    File[] versions = new File("/usr/lib/postgresql").listFiles();
    Assumptions.assumeTrue(versions != null && versions.length > 0, "needs Debian's postgresql package");
    bin = new File(versions[0], "bin");
    dir = Files.createTempDirectory("pg");
    // The postgres user must own the temp directory so that commands run through runuser can
    // create the cluster in it.
    if ("root".equals(System.getProperty("user.name")))
      new ProcessBuilder("chown", "postgres", dir.toString()).start().waitFor();
    int port;
    // Binding port 0 gets a free port, and the socket is closed so the server can take that port.
    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
    // trust authentication and the superuser scott let the connection log in with an empty
    // password.
    run(bin + "/initdb", "-D", dir + "/data", "-A", "trust", "-U", "scott");
    // -w waits until the server accepts connections, -k puts the Unix socket in the temp
    // directory, and listen_addresses limits TCP to loopback.
    run(bin + "/pg_ctl", "-D", dir + "/data", "-w", "-l", dir + "/log",
        "-o", "-p " + port + " -k " + dir + " -c listen_addresses=127.0.0.1", "start");
    // stringtype=unspecified makes the driver send string parameters untyped, so the server infers
    // their type, as for "2000" against numeric sal.
    conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:" + port + "/postgres?stringtype=unspecified", "scott", "");
    // The dname R&D must come out escaped as R&amp;D.
    conn.createStatement().execute("create table dept(deptno int, dname varchar(20));"
        + "create table emp(ename varchar(20), sal numeric(8,2), deptno int);"
        + "insert into dept values (10,'ACCOUNTING'),(20,'R&D');"
        + "insert into emp values ('KING',5000,10),('CLARK',2450,10),('MILLER',1300,10),('FORD',3000,20)");
  }

  @AfterAll
  static void stopServer() throws Exception {
    if (conn != null) conn.close();
    // The server is stopped only if postmaster.pid exists. Immediate mode skips a clean shutdown
    // because the directory is removed next.
    if (dir != null && new File(dir + "/data/postmaster.pid").exists())
      run(bin + "/pg_ctl", "-D", dir + "/data", "-m", "immediate", "stop");
    if (dir != null)
      new ProcessBuilder("rm", "-rf", dir.toString()).start().waitFor();
  }

  @Test
  void dataTemplateRunsQueriesIntoXml() throws Exception {
    // Q_EMP runs once per dept row, with :DEPTNO bound from that row. P_MIN_SAL defaults to 1000
    // and is set to 2000 below.
    String template = "<dataTemplate name='EMPLOYEES'><parameters>"
        + "<parameter name='P_MIN_SAL' dataType='number' defaultValue='1000'/></parameters><dataQuery>"
        + "<sqlStatement name='Q_DEPT'>select deptno, dname from dept order by deptno</sqlStatement>"
        + "<sqlStatement name='Q_EMP'><![CDATA[select ename, sal from emp where deptno = :DEPTNO"
        + " and sal >= :P_MIN_SAL order by ename]]></sqlStatement></dataQuery><dataStructure>"
        + "<group name='G_DEPT' source='Q_DEPT'><element name='DNAME' value='DNAME'/>"
        + "<element name='TOTAL' value='G_EMP.SAL' function='SUM'/>"
        + "<group name='G_EMP' source='Q_EMP'><element name='ENAME' value='ENAME'/><element name='SAL' value='SAL'/></group></group>"
        + "</dataStructure></dataTemplate>";
    XMLPGEN gen = new XMLPGEN(conn);
    gen.setDataTemplate(new ByteArrayInputStream(template.getBytes("UTF-8")));
    Hashtable params = new Hashtable();
    params.put("P_MIN_SAL", "2000");
    gen.setParameters(params);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    gen.setOutput(out);
    gen.processXML();
    // With sal >= 2000, MILLER (1300) drops out, so ACCOUNTING keeps CLARK 2450 and KING 5000 in
    // ename order. Its TOTAL is 2450 + 5000 = 7450, and R&D has FORD 3000. SAL keeps the two
    // decimals of numeric(8,2), TOTAL has none and follows the rows, and endsWith skips whatever
    // comes before the root.
    assertTrue(out.toString("UTF-8").endsWith("<EMPLOYEES><P_MIN_SAL>2000</P_MIN_SAL>"
        + "<G_DEPT><DNAME>ACCOUNTING</DNAME><G_EMP><ENAME>CLARK</ENAME><SAL>2450.00</SAL></G_EMP>"
        + "<G_EMP><ENAME>KING</ENAME><SAL>5000.00</SAL></G_EMP>"
        + "<TOTAL>7450</TOTAL></G_DEPT><G_DEPT><DNAME>R&amp;D</DNAME><G_EMP><ENAME>FORD</ENAME><SAL>3000.00</SAL></G_EMP>"
        + "<TOTAL>3000</TOTAL></G_DEPT></EMPLOYEES>"), out.toString("UTF-8"));
  }

  @Test
  void summaryIsTheDecimalOfItsAmounts() throws Exception {
    String template = "<dataTemplate name='T'><dataQuery><sqlStatement name='Q'>select 1 as k</sqlStatement>"
        + "<sqlStatement name='Q_A'>select 1.10 as amt union all select 2.20</sqlStatement></dataQuery>"
        + "<dataStructure><group name='G' source='Q'><element name='TOTAL' value='G_A.AMT' function='SUM'/>"
        + "<group name='G_A' source='Q_A'><element name='AMT' value='AMT'/></group></group></dataStructure></dataTemplate>";
    XMLPGEN gen = new XMLPGEN(conn);
    gen.setDataTemplate(new ByteArrayInputStream(template.getBytes("UTF-8")));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    gen.setOutput(out);
    gen.processXML();
    // 1.10 + 2.20 must print as 3.3, the exact decimal sum, not a binary double such as
    // 3.3000000000000003.
    assertTrue(out.toString("UTF-8").contains("<TOTAL>3.3</TOTAL>"), out.toString("UTF-8"));
  }

  @Test
  void maxOfNegativeAmountsAndTrailingLexical() throws Exception {
    // &P_ORDER, written &amp; inside XML, is a lexical parameter at the very end of the SQL. It is
    // replaced by its default, amt, before the query runs.
    String template = "<dataTemplate name='T'><parameters><parameter name='P_ORDER' defaultValue='amt'/></parameters>"
        + "<dataQuery><sqlStatement name='Q'>select 1 as k</sqlStatement>"
        + "<sqlStatement name='Q_A'>select * from (values (-5.0), (-2.0)) v(amt) order by &amp;P_ORDER</sqlStatement></dataQuery>"
        + "<dataStructure><group name='G' source='Q'><element name='TOP' value='G_A.AMT' function='MAX'/>"
        + "<group name='G_A' source='Q_A'><element name='AMT' value='AMT'/></group></group></dataStructure></dataTemplate>";
    XMLPGEN gen = new XMLPGEN(conn);
    gen.setDataTemplate(new ByteArrayInputStream(template.getBytes("UTF-8")));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    gen.setOutput(out);
    gen.processXML();
    // The MAX of -5.0 and -2.0 is -2, printed without decimals. Because both values are negative,
    // a result of 0 would fail.
    assertTrue(out.toString("UTF-8").contains("<TOP>-2</TOP>"), out.toString("UTF-8"));
  }
}
