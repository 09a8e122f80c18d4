/*
 * Parses and stores page selections as sorted, non-overlapping inclusive [low, high] pairs, and
 * answers membership and text queries over them. The string constructor splits on commas, reads
 * each item as one number or two joined by "-" or ":", and passes each pair to accumlate, which
 * inserts and merges it in place. The other constructors keep their pairs as given.
 */
package oracle.xdo.pdf2x.common.options;

import java.util.StringTokenizer;
import java.util.Vector;

public class PageRanges {
   private int[][] mMembers;

   public PageRanges(String members) {
      Vector ranges = new Vector();

      for (StringTokenizer token = new StringTokenizer(members, ","); token.hasMoreElements(); ) {
         String range = (String)token.nextElement();
         int sepPos = 0;
         int lb = 0;
         int ub = 0;

         try {
            // A separator at position 0 does not split the item, so "-3" is parsed whole as a
            // number; an empty side such as "5-" fails to parse and becomes an
            // IllegalArgumentException carrying the item text.
            if ((sepPos = range.indexOf("-")) > 0 || (sepPos = range.indexOf(":")) > 0) {
               lb = Integer.parseInt(range.substring(0, sepPos).trim());
               ub = Integer.parseInt(range.substring(sepPos + 1).trim());
            } else {
               lb = ub = Integer.parseInt(range.trim());
            }
         } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException(range);
         }

         accumlate(ranges, lb, ub);
      }

      this.mMembers = new int[ranges.size()][];

      for(int i = 0; i < ranges.size(); ++i) {
         this.mMembers[i] = (int[])ranges.elementAt(i);
      }

   }

   private static void accumlate(Vector ranges, int lb, int ub) {
      // A pair whose lower bound exceeds its upper bound is dropped silently.
      if (lb <= ub) {
         ranges.addElement(new int[]{lb, ub});

         // Moves the new pair leftward, merging neighbours that overlap or are adjacent and
         // swapping pairs that are out of order. It stops after a pair with a lower or equal
         // start. Example: [[1,3],[8,9]] plus [4,5] swaps to [[1,3],[4,5],[8,9]], then 4-3=1
         // merges them into [[1,5],[8,9]].
         for(int j = ranges.size() - 2; j >= 0; --j) {
            int[] rangea = (int[])ranges.elementAt(j);
            int lba = rangea[0];
            int uba = rangea[1];
            int[] rangeb = (int[])ranges.elementAt(j + 1);
            int lbb = rangeb[0];
            int ubb = rangeb[1];
            if (Math.max(lba, lbb) - Math.min(uba, ubb) <= 1) {
               ranges.setElementAt(new int[]{Math.min(lba, lbb), Math.max(uba, ubb)}, j);
               ranges.removeElementAt(j + 1);
            } else {
               if (lba <= lbb) {
                  return;
               }

               ranges.setElementAt(rangeb, j);
               ranges.setElementAt(rangea, j + 1);
            }
         }

      }
   }

   public PageRanges(int[][] members) {
      this.mMembers = members;
   }

   public PageRanges(int member) {
      this.mMembers = new int[][]{{member, member}};
   }

   public PageRanges(int lower, int upper) {
      this.mMembers = new int[][]{{lower, upper}};
   }

   public boolean contains(int x) {
      for(int i = 0; i < this.mMembers.length; ++i) {
         // Stopping here relies on the pairs being in ascending order.
         if (x < this.mMembers[i][0]) {
            return false;
         }

         if (x <= this.mMembers[i][1]) {
            return true;
         }
      }

      return false;
   }

   public int[][] getMembers() {
      int[][] rtn = new int[this.mMembers.length][];

      for(int i = 0; i < this.mMembers.length; ++i) {
         // Builds new pair arrays so callers cannot change the stored ranges.
         rtn[i] = new int[]{this.mMembers[i][0], this.mMembers[i][1]};
      }

      return rtn;
   }

   /**
    * Writes single pages as "n" and other pairs as "a-b", comma separated, for example "1-5,8".
    */
   public String toString() {
      String rtn = "";

      for(int i = 0; i < this.mMembers.length; ++i) {
         String member;
         if (this.mMembers[i][0] == this.mMembers[i][1]) {
            member = Integer.toString(this.mMembers[i][0]);
         } else {
            member = Integer.toString(this.mMembers[i][0]) + "-" + Integer.toString(this.mMembers[i][1]);
         }

         if (rtn.length() > 0) {
            rtn = rtn + ",";
         }

         rtn = rtn + member;
      }

      return rtn;
   }
}
