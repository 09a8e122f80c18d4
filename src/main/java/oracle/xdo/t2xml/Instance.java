package oracle.xdo.t2xml;

import java.io.OutputStream;

/**
 * Instance defines contract for all instance abstractions.
 * generateInstance method is responsible for xml event sequence invocation to a stream
 * serializer during document creation.
 *
 */
public interface Instance {
    /**
     * stamps out the source file version id using which this class file was built.
     */
    public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/t2xml/Instance.java,v 1.4 2007/08/08 21:46:03 bokim Exp $";
    /**
     * This is a fixed upper limit used in place of an unbounded occurrence count.
     */
    int MAX_UNBOUND_OCCURANCE = 99;

    public void generateInstance(OutputStream aStream)
            throws Exception;

}
