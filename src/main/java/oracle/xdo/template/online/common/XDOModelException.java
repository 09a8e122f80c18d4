package oracle.xdo.template.online.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Errors caused by improper user input will be surfaced in the form of this
 * XDOModelException. Error messages can be collected as message entries and
 * retrieved as a list when needed.
 */

public class XDOModelException extends XDOBaseException {
    /**
     * Entries collect in insertion order, duplicates kept; the list starts empty and is never
     * null.
     */
    private List<String> mMessageEntryList = new ArrayList<String>();

    public XDOModelException() {
        super();
    }

    public XDOModelException(String message) {
        super(message);
    }

    public XDOModelException(Throwable cause) {
        super(cause);
    }

    public XDOModelException(String message, Throwable cause) {
        super(message, cause);

    }

    public void addMessageEntry(String messageEntry) {
        mMessageEntryList.add(messageEntry);
    }

    /**
     * Returns the live internal list, so changes made by the caller show up in this exception.
     */
    public List<String> getMessageEntryList() {
        return mMessageEntryList;
    }

    /**
     * Writes to standard output, not to a logger; each entry is preceded by a blank line, and
     * nothing prints when the list is empty.
     */
    public void printMessageEntryList() {
        for (Iterator<String> i = mMessageEntryList.iterator(); i.hasNext(); /* no incr */) {
            String msg = i.next();
            System.out.println("\n" + msg);
        }
    }
}
