/*
 * Sends text to either a ZIP stream or a PrintWriter, chosen once by which constructor is used;
 * print and println forward each string to that one target.
 */
package oracle.xdo.excel.xlsx;

import java.io.IOException;
import java.io.PrintWriter;

import oracle.xdo.generator.util.ZIPWriter;

/**
 * Simple wrapper of ZIPWriter and PrintWriter(to TEMP).
 */
public class ZipOrTmpWriter
{
    /**
     * Set only by the constructors, and the other writer field stays null, so this flag alone
     * decides which target is used.
     */
    private boolean mIsZip;
    private ZIPWriter mZip = null;
    private PrintWriter mFile = null;

    public ZipOrTmpWriter(ZIPWriter out)
    {
        mZip = out;
        mIsZip = true;
    }

    public ZipOrTmpWriter(PrintWriter out)
    {
        mFile = out;
        mIsZip = false;
    }

    public void print(String s) throws IOException
    {
        if (mIsZip) {
            mZip.print(s);
        } else {
            mFile.print(s);
        }
    }
    public void println(String s) throws IOException
    {
        if (mIsZip) {
            mZip.println(s);
        } else {
            mFile.println(s);
        }
    }
}
