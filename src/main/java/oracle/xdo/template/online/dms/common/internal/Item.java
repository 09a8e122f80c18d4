package oracle.xdo.template.online.dms.common.internal;

import java.util.Map;

/**
 * An item of a template with its attributes, split into CSS and other attributes.
 */
public interface Item
{
    public String getAttribute(String attrName);

    public void setAttribute(String attrName, String attrValue);

    public Map<String, String> getAttributes();

    /**
     * Together with getNonCSSAttributes, this splits the attributes returned by getAttributes.
     */
    public Map<String, String> getCSSAttributes();

    public Map<String, String> getNonCSSAttributes();
}
