package oracle.apps.xdo.dataengine;

/**
 * Date patterns of the data engine: canonical date-time, plain date-time and canonical date.
 */
public interface Definition
{
    /**
     * The quoted T appears literally between date and time; XMLPGEN writes query dates in this
     * form.
     */
    String ConDateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss";
    String DateTimeFormat = "yyyy-MM-dd HH:mm:ss";
    String ConDateFormat = "yyyy-MM-dd";
}
