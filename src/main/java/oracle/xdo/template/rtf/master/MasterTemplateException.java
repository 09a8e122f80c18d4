package oracle.xdo.template.rtf.master;

import oracle.xdo.XDOException;

/**
 * General exception for using Master Template
 *
 *
 */
public class MasterTemplateException extends XDOException
{
    /**
     * Constructor with specified message
     * 
     * @param msg
     */
    public MasterTemplateException(String msg)
    {
        super(msg);
    }

    /**
     * Constructor with specified Throwable object
     * 
     * @param e
     */ 
    public MasterTemplateException(Throwable e)
    {
        super(e);
    }
}
