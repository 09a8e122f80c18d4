/*
 * Drives the Swing SFTP client window against an in-process SshTestServer. The test starts the GUI
 * through its main method, finds the SFTPClientFrame among open frames, fills its text fields and
 * clicks Put and then Submit on the event thread. It then polls the server's root until the
 * uploaded file reaches the local file's size and compares the contents. It is skipped when the
 * JVM is headless.
 */
package oracle.xdo.delivery.ssh2;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SFTPGUIClientTest {
  /**
   * Depth-first walk of the component tree that adds each component of the given type in
   * getComponents order, so the text fields come back in layout order, which the values array
   * relies on.
   */
  static <T> List<T> find(Container c, Class<T> type, List<T> found) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child))
        found.add(type.cast(child));
      if (child instanceof Container)
        find((Container) child, type, found);
    }
    return found;
  }

  // run under a display, e.g. xvfb-run
  @Test void putButtonUploadsFile(@TempDir Path tmp) throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
    try (SshTestServer server = new SshTestServer()) {
      Path local = Files.writeString(tmp.resolve("up.txt"), "sent from the window");
      SFTPGUIClient.main(new String[0]);
      Frame frame = null;
      // If several SFTPClientFrame instances are open, the last one in getFrames order is used.
      for (Frame f : Frame.getFrames())
        if (f instanceof SFTPClientFrame)
          frame = f;
      assertTrue(frame.isShowing());
      Container window = frame;
      String[] values = {"127.0.0.1", "" + server.port(), "alice", "secret", "/gui.txt", local.toString()};
      // Swing components must be changed on the event dispatch thread; invokeAndWait blocks until
      // the fields are filled and both clicks have fired.
      SwingUtilities.invokeAndWait(() -> {
        // host, port, user, password, remote file, local file
        List<JTextField> fields = find(window, JTextField.class, new ArrayList<>());
        // values[i] goes into the i-th text field found; extra fields are left alone.
        for (int i = 0; i < values.length; i++)
          fields.get(i).setText(values[i]);
        for (AbstractButton b : find(window, AbstractButton.class, new ArrayList<>()))
          if (b.getText().equals("Put"))
            b.doClick();
        for (AbstractButton b : find(window, AbstractButton.class, new ArrayList<>()))
          if (b.getText().equals("Submit"))
            b.doClick();
      });
      Path remote = server.root.resolve("gui.txt");
      // The upload may finish after the click returns, so the test waits up to 150 × 100 ms = 15 s
      // until the remote file exists with the local file's size before reading it.
      for (int i = 0; i < 150 && !(Files.exists(remote) && Files.size(remote) == Files.size(local)); i++)
        Thread.sleep(100);
      assertEquals("sent from the window", Files.readString(remote));
      frame.dispose();
    }
  }
}
