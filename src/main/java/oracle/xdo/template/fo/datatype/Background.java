/*
 * Turns the background properties of an FO object into a Background, loads its image through the
 * generator on first use and places that image inside a rectangle. getBackground comes first, and
 * getBgImage must run before the position methods, because they take the image size from the
 * loaded image and count it as zero until then.
 */
package oracle.xdo.template.fo.datatype;

import java.io.Serializable;

import oracle.xdo.generator.Generator;
import oracle.xdo.generator.Image;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.util.Convert;

/**
 * Background color, image and image position of an area.
 */
public class Background implements Serializable
{
  public Color  mCol;
  public String mImgURL;
  public String mHPos;
  public String mVPos;

  /**
   * Transient, so these are not serialized: after deserialization the image is fetched again on
   * the next getBgImage call.
   */
  private transient Image mImage;
  private transient boolean mImageLoaded;

  /**
   * Returns the background of the given properties, or null when there is none.
   */
  public static Background getBackground(AreaTree aTree, FOProperties prop)
  {
    String col = prop.getProperty(AttrKey.FO_BACKGROUND_COLOR);
    String img = prop.getProperty(AttrKey.FO_BACKGROUND_IMAGE);
    if(col != null && (col.length() == 0 || "transparent".equals(col))) col = null;
    if(img != null && (img.length() == 0 || "none".equals(img))) img = null;
    if(col == null && img == null)
      return null;
    Background bg = new Background();
    if(col != null)
      bg.mCol = aTree.mColorPool.getColor(col);
    if(img != null)
    {
      img = img.trim();
      // Unwraps url(...) and then quotes: a leading quote drops the first and last characters, so
      // url('a.png') becomes a.png.
      if(img.startsWith("url(") && img.endsWith(")"))
        img = img.substring(4, img.length() - 1).trim();
      if(img.length() > 1 && (img.charAt(0) == '\'' || img.charAt(0) == '"'))
        img = img.substring(1, img.length() - 1);
      bg.mImgURL = img;
    }
    bg.mHPos = prop.getProperty(AttrKey.FO_BACKGROUND_POSITION_HORIZONTAL);
    bg.mVPos = prop.getProperty(AttrKey.FO_BACKGROUND_POSITION_VERTICAL);
    return bg;
  }

  public Image getBgImage(Generator gen)
  {
    if(!mImageLoaded && mImgURL != null)
    {
      mImage = gen.getImage(mImgURL);
      // Set whatever the generator returns, so it is asked only once for the image.
      mImageLoaded = true;
    }
    return mImage;
  }

  /** Horizontal position of the image inside the rectangle, in millipoints. */
  public int getBgPosH(int x, int y, int width, int height)
  {
    int img = mImage == null ? 0 : mImage.getWidth() * 1000;
    return x + position(mHPos, width - img, "left", "right");
  }

  /** Vertical position of the image inside the rectangle, in millipoints. */
  public int getBgPosV(int x, int y, int width, int height)
  {
    int img = mImage == null ? 0 : mImage.getHeight() * 1000;
    return y + position(mVPos, height - img, "top", "bottom");
  }

  /**
   * Offset within the free room, which is the rectangle size minus the image size: absent or the
   * start keyword gives 0, the end keyword the whole room and center half of it; any other value
   * goes to Convert.convertLength with the room as its base. Example: width 100000 and image width
   * 40 give room 60000, so center gives 30000.
   */
  private static int position(String pos, int room, String start, String end)
  {
    if(pos == null || start.equals(pos)) return 0;
    if(end.equals(pos)) return room;
    if("center".equals(pos)) return room / 2;
    return Convert.convertLength(pos, room);
  }
}
