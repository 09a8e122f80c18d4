package oracle.xdo.template.fo.datatype;

import java.util.StringTokenizer;

import oracle.xdo.template.fo.util.Convert;

/**
 * The "clip" property of an image: rect(top, right, bottom, left) offsets in image pixels
 * (a length counts one pixel per point; a percentage is of the image width or height).
 */
public class ClipRect
{
  public int mTop;
  public int mRight;
  public int mBottom;
  public int mLeft;

  public ClipRect(String clip, int width, int height)
  {
    // A null clip leaves all four offsets at 0.
    if(clip == null) return;
    String s = clip.trim();
    if(s.startsWith("rect(")) s = s.substring(5);
    if(s.endsWith(")")) s = s.substring(0, s.length() - 1);
    StringTokenizer st = new StringTokenizer(s, ", ");
    int[] v = new int[4];
    for(int i = 0; i < 4 && st.hasMoreTokens(); i++)
    {
      String t = st.nextToken();
      // auto keeps that offset at 0.
      if("auto".equals(t)) continue;
      // Top and bottom (even indexes) take a percentage of the height, right and left of the
      // width. A length in millipoints divided by 1000 gives points, one pixel each; for example
      // 12pt gives 12000, so 12.
      v[i] = t.endsWith("%") ? Convert.convertLength(t, (i % 2 == 0) ? height : width)
                             : Convert.convertLength(t) / 1000;
    }
    mTop = v[0]; mRight = v[1]; mBottom = v[2]; mLeft = v[3];
  }

  public boolean isZeros()
  {
    return mTop == 0 && mRight == 0 && mBottom == 0 && mLeft == 0;
  }
}
