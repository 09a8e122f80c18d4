/*
 * Reads the child elements named Property of an XML element into a new mutable key-to-value map,
 * using each child's key and value attributes. A null element or no matching children gives an
 * empty map.
 */
package oracle.xdo.template.online.model.cube;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.NodeList;

public class PropertyCollectionHelper {

    protected static Logger sLog = XDOLoggerManager.getLogger("oracle.xdo.template.online.model.util");

    public static Map<String, String > getProperties(XMLElement node) {

        Map<String, String> retMap = new HashMap<String, String>();

        if(node != null) {
            NodeList li = node.getChildrenByTagName("Property");
            if(li != null){
                int len = li.getLength();
                for(int i=0; i<len; i++){
                    XMLElement elem = (XMLElement)li.item(i);
                    String k = elem.getAttribute("key");
                    String v = elem.getAttribute("value");

                    // A later Property with the same key replaces the earlier value, and a missing
                    // attribute arrives as an empty string, as DOM getAttribute returns.
                    retMap.put(k, v);
                }
            }
        }

        return retMap;
    }
}
