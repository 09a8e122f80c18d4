/*
 * Builds one bookmark entry: init resolves the internal and external destinations, the
 * named-destination flag and the starting state. doOutput sends an outline entry to the tree's
 * generator and then recurses into bookmark children. A parent is therefore always emitted before
 * its children, which refer to it through the generated ID. Title text, style and colour are
 * filled in by FOBookmarkTitle.
 */
package oracle.xdo.template.fo.elements;

import oracle.xdo.generator.Generator;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.Color;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.util.Uri;

/**
 *
 * Bookmark from <fo:bookmark>.
 *
 */
public class FOBookmark extends FOObject
{
  /**
   * Starting-state codes passed to Generator.newOutline; UNDEFINE stays when no starting-state
   * attribute is given.
   */
  public static final int STARTING_STATE_UNDEFINE = 0;
  public static final int STARTING_STATE_SHOW     = 1;
  public static final int STARTING_STATE_HIDE     = 2;

  private String  mExternalDest = "";

  protected String  mInternalDest = "";
  protected int     mStartingState = STARTING_STATE_UNDEFINE;

  protected String  mTitleText = "";
  protected Color   mTitleColor;
  protected int     mTitleStyle = 0;

  /**
   * Assigned from a static counter that is incremented per instance and never reset here, giving
   * "FOBMK1", "FOBMK2", and so on.
   */
  private String mID = genID(); // id of this bookmark.
  private boolean mUsePdfNamedDest = false;

  private static int mIdIndex = 0; 

  private static String genID() {
    mIdIndex++;

    return "FOBMK"+String.valueOf(mIdIndex);
  }
  protected void setTitleText(String title)
  {
    mTitleText = title;
  }

  public void init(FOObject parentObj, SimpleProperties prop)
  {
    super.init(parentObj, prop);

    mParent = parentObj;

    mInternalDest = mProperties.getProperty(AttrKey.FO_INTERNAL_DESTINATION, "");
    mExternalDest = mProperties.getProperty(AttrKey.FO_EXTERNAL_DESTINATION);
    // The external destination is resolved against the tree's variable properties; a null result
    // becomes "" so the generator always receives a string.
    mExternalDest = Uri.getURIString(mExternalDest, // Url
                                     mATree.mVariableProperties);
    if (mExternalDest == null) {
      mExternalDest = "";
    }

    String strUsePdfNamedDest = prop.getProperty( AttrKey.FO_XDOFO_PDF_NAMED_DEST );
    if( strUsePdfNamedDest == null ) mUsePdfNamedDest = false;
    else {
      // Only "true" (any case) enables named destinations; any other value disables them.
      mUsePdfNamedDest = "true".equalsIgnoreCase( strUsePdfNamedDest );
    }

    String startState = mProperties.getProperty(AttrKey.FO_STARTING_STATE);
    // Only the first character is checked: a value starting with 'h' or 'H' hides, any other
    // non-empty value shows, and an empty or absent value leaves UNDEFINE.
    if (startState != null && startState.length() > 0) {
      char ch = startState.charAt(0);
      if (ch=='h' || ch=='H') {
        mStartingState = STARTING_STATE_HIDE;
      } else {
        mStartingState = STARTING_STATE_SHOW;
      }
    }
  }

  private String getIDString()
  {
    return mID;
  }

  protected void doOutput()
  {
    Generator gen = mATree.mGenerator;

    //
    // generate: parentID, mTitleText, style/color, dest
    //
    String parentID = "";
    int    style = 0;
    // -1 tells newOutline that no title colour was given.
    int    color = -1;

    // Top-level bookmarks sit under the bookmark-tree, so their parent ID stays "".
    if( mParent != null && mParent instanceof FOBookmark ) {
      parentID = ((FOBookmark)mParent).getIDString();
    }

    style = mTitleStyle;

    if( mTitleColor != null )
      color = (mTitleColor.mR<<16) | (mTitleColor.mG<<8) | mTitleColor.mB;

    gen.newOutline( getIDString(), parentID,
                    mTitleText, style, color,
                    mInternalDest, mExternalDest, 
                    mStartingState, mUsePdfNamedDest?1:0 );

    // finally, process child bookmarks
    for(int i=0; i<mChildren.size(); i++ ) {
      // Children that are not bookmarks, such as the title element, are skipped.
      Object   obj = mChildren.elementAt(i);
      if( obj instanceof FOBookmark ) {
        FOBookmark child = (FOBookmark)obj;
        child.doOutput();
      }
    }
  }
}
