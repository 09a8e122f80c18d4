/*
 * Wraps an integer id for one of nine control markers and renders it as short bracketed text. The
 * markers are a separator plus start and end pairs for attribute, location, string and expression
 * sections. The id can be changed after construction through setId, so one instance can stand for
 * another marker.
 */
package oracle.xdo.template.rtf.xpath;

public class XPathControlToken {

    public static final int ID_SEPARATOR = 1;
    public static final int ID_ATTR_START = 2;
    public static final int ID_ATTR_END = 3;
    public static final int ID_LOC_START = 4;
    public static final int ID_LOC_END = 5;
    public static final int ID_STR_START = 6;
    public static final int ID_STR_END = 7;
    public static final int ID_EXP_START = 8;
    public static final int ID_EXP_END = 9;

    /**
     * Not range-checked; any int is accepted here and by setId.
     */
    protected int _id;

    public XPathControlToken(int id) {
        _id = id;
    }

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    @Override
    public String toString() {
        String rts = null;

        switch (_id) {
        case ID_SEPARATOR :
            rts = "||";
            break;
        case ID_ATTR_START :
            rts = "{A";
            break;
        case ID_ATTR_END :
            rts = "A}";
            break;
        case ID_LOC_START :
            rts = "{L";
            break;
        case ID_LOC_END :
            rts = "L}";
            break;
        case ID_STR_START :
            rts = "{S";
            break;
        case ID_STR_END :
            rts = "S}";
            break;
        case ID_EXP_START :
            rts = "{E";
            break;
        case ID_EXP_END :
            rts = "E}";
            break;
        // Ids outside 1 to 9 print as the number in braces, so id 12 gives "{12}".
        default :
            rts = "{" + _id + "}";
        }

        return rts;
    }

}
