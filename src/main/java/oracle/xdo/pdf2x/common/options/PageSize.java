/*
 * Holds a page's width and height in points and reports them with orientation applied. A size
 * comes from one of three sources: a named paper size, whose inch dimensions are multiplied by 72;
 * an explicit width and height; or the absolute differences between two corner coordinates.
 * Orientation values are bit flags, with 2 marking landscape and 4 marking reverse, so getWidth
 * and getHeight swap the stored dimensions whenever the landscape bit is set.
 */
package oracle.xdo.pdf2x.common.options;

public class PageSize {
   private PageSize.PageSizeDefn[] mSizeDefns;
   public static int PAGE_ORIENTATION_PORTRAIT;
   public static int PAGE_ORIENTATION_LANDSCAPE;
   public static int PAGE_ORIENTATION_REVERSE_PORTRAIT;
   public static int PAGE_ORIENTATION_REVERSE_LANDSCAPE;
   public static int PAGE_ORIENTATION_REVERSE;
   private double mWidth;
   private double mHeight;
   private int mOrientation;

   public PageSize(String sizeName) {
      // Paper dimensions in inches, portrait, matched by exact case-sensitive name.
      this.mSizeDefns = new PageSize.PageSizeDefn[]{new PageSize.PageSizeDefn("a3", 11.7D, 16.5D), new PageSize.PageSizeDefn("a4", 8.3D, 11.7D), new PageSize.PageSizeDefn("letter", 8.5D, 11.0D), new PageSize.PageSizeDefn("legal", 8.5D, 14.0D)};
      this.mWidth = 0.0D;
      this.mHeight = 0.0D;
      this.mOrientation = PAGE_ORIENTATION_PORTRAIT;

      for(int i = 0; i < this.mSizeDefns.length; ++i) {
         if (this.mSizeDefns[i].equals(sizeName)) {
            // Converts inches to points, so letter becomes 612 by 792.
            this.mWidth = this.mSizeDefns[i].getWidth() * 72.0D;
            this.mHeight = this.mSizeDefns[i].getHeight() * 72.0D;
            return;
         }
      }

      // An unknown name raises IllegalArgumentException with the name as its message.
      throw new IllegalArgumentException(sizeName);
   }

   public PageSize(double x, double y) {
      this.mSizeDefns = new PageSize.PageSizeDefn[]{new PageSize.PageSizeDefn("a3", 11.7D, 16.5D), new PageSize.PageSizeDefn("a4", 8.3D, 11.7D), new PageSize.PageSizeDefn("letter", 8.5D, 11.0D), new PageSize.PageSizeDefn("legal", 8.5D, 14.0D)};
      this.mWidth = 0.0D;
      this.mHeight = 0.0D;
      this.mOrientation = PAGE_ORIENTATION_PORTRAIT;
      this.mWidth = x;
      this.mHeight = y;
   }

   public PageSize(double llx, double lly, double urx, double ury) {
      this.mSizeDefns = new PageSize.PageSizeDefn[]{new PageSize.PageSizeDefn("a3", 11.7D, 16.5D), new PageSize.PageSizeDefn("a4", 8.3D, 11.7D), new PageSize.PageSizeDefn("letter", 8.5D, 11.0D), new PageSize.PageSizeDefn("legal", 8.5D, 14.0D)};
      this.mWidth = 0.0D;
      this.mHeight = 0.0D;
      this.mOrientation = PAGE_ORIENTATION_PORTRAIT;
      this.mWidth = Math.abs(urx - llx);
      this.mHeight = Math.abs(ury - lly);
   }

   public void setOrientation(int orientation) {
      // Any other value, including the bare reverse flag 4, is ignored and the current orientation
      // is kept.
      if (orientation == PAGE_ORIENTATION_PORTRAIT || orientation == PAGE_ORIENTATION_LANDSCAPE || orientation == PAGE_ORIENTATION_REVERSE_PORTRAIT || orientation == PAGE_ORIENTATION_REVERSE_LANDSCAPE) {
         this.mOrientation = orientation;
      }

   }

   public double getWidth() {
      // With landscape set, letter reports a width of 792 and a height of 612.
      return this.isLandscape() ? this.mHeight : this.mWidth;
   }

   public double getHeight() {
      return this.isLandscape() ? this.mWidth : this.mHeight;
   }

   public boolean isLandscape() {
      // True for landscape (2) and reverse landscape (6).
      if ((this.mOrientation & PAGE_ORIENTATION_LANDSCAPE) > 0) {
         return true;
      }
      return false;
   }

   public boolean isReverse() {
      // True for reverse portrait (5) and reverse landscape (6).
      if ((this.mOrientation & PAGE_ORIENTATION_REVERSE) > 0) {
         return true;
      }
      return false;
   }

   static {
      PAGE_ORIENTATION_PORTRAIT = 1;
      PAGE_ORIENTATION_LANDSCAPE = 2;
      PAGE_ORIENTATION_REVERSE_PORTRAIT = 5;
      PAGE_ORIENTATION_REVERSE_LANDSCAPE = 6;
      PAGE_ORIENTATION_REVERSE = 4;
   }

   private class PageSizeDefn {
      private String mName;
      private double mWidth;
      private double mHeight;

      public PageSizeDefn(String name, double width, double height) {
         this.mName = name;
         this.mWidth = width;
         this.mHeight = height;
      }

      /**
       * Takes a String rather than overriding Object.equals, and a null name throws
       * NullPointerException.
       */
      public boolean equals(String name) {
         return name.equals(this.mName) ? true : false;
      }

      public double getWidth() {
         return this.mWidth;
      }

      public double getHeight() {
         return this.mHeight;
      }
   }
}
