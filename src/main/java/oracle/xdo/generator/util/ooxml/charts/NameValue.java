/*
 * Pairs a label with a number so both sort together.
 */
package oracle.xdo.generator.util.ooxml.charts;

/**
 *  Name-Value tuple
 */
public class NameValue
{
    public String mName;
    public double mValue;
    
    public NameValue()
    {
    }
}
