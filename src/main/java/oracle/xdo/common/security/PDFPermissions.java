/*
 * Builds 32-bit PDF permission flags for the 40-bit and 128-bit security handlers, numbering bits
 * from 1. Each builder starts from a mask with the reserved high bits set and the permission bits
 * clear, then turns on each allowed bit through bitSet.
 */
package oracle.xdo.common.security;

import oracle.xdo.common.log.Logger;

public class PDFPermissions {
   public static final String RCS_ID =
   "$Header: /vob/tmp/xdo/src/oracle/xdo/common/security/PDFPermissions.java,v 1.4 2007/08/08 21:46:05 userone Exp $";

   public static int  bitSet(int val, int bit) {
     // Bit numbers are 1-based, so bit 3 gives mask 1 << 2 = 4.
     int mask = 1 << (bit - 1);
     return val | mask;
   }
   
   public static int get40BitPermissions(boolean noPrinting,
                                   boolean noChanging,
                                   boolean noCopying,
                                   boolean noFormFields) {

     // The low six bits start clear and only bits 3 to 6 can be set, so allowing everything gives
     // 0xFFFFFFC0 | 0x3C = 0xFFFFFFFC.
     int perm = 0xFFFFFFC0;  // Bit 1 is reserved.
     
     if (!noPrinting) perm = bitSet(perm, 3);
     if (!noChanging) perm = bitSet(perm, 4);
     if (!noCopying) perm = bitSet(perm, 5);
     if (!noFormFields) perm = bitSet(perm, 6);

     return perm;
   }

   public static int get128BitPermissions(int printingAllowed,
                         int changesAllowed,
                         boolean enableCopying,
                         boolean screenReader) {
                         
     // Bit 1-2 reserved, 7-8 reserved,
     // 13-32 reserved, 13-32 have to be turned on
     int perm = 0xFFFFF0C0; 

     // Values other than 1 and 2 leave printing off; 2 adds bit 12 to bit 3.
     switch (printingAllowed) {
       case 1:
         perm = bitSet(perm, 3);
         break;
       case 2:
         perm = bitSet(perm, 3);
         perm = bitSet(perm, 12);
         break;
     }
     
     // Level 1 sets only bit 11, levels 2 to 4 all set bit 9, level 3 adds bit 6, level 4 adds
     // bits 4 and 6, and other values set none.
     switch (changesAllowed) {
       case 1:
         perm = bitSet(perm, 11);
         break;
       case 2:
         perm = bitSet(perm, 9);
         break;
       case 3:
         perm = bitSet(perm, 6);
         perm = bitSet(perm, 9);
         break;
       case 4:
         perm = bitSet(perm, 4);
         perm = bitSet(perm, 6);
         perm = bitSet(perm, 9);
         break;
     }
     
     if (enableCopying) perm = bitSet(perm, 5);
     if (screenReader) perm = bitSet(perm, 10);
     // For (2, 4, true, true), bits 3, 4, 5, 6, 9, 10 and 12 add 0xB3C, giving 0xFFFFFBFC.
     return perm;
   }

   private static void printBin(int val) {
     Logger.log("" + val, 1);
     String bin = Integer.toBinaryString(val);
     Logger.log("                    11          " , 1);
     Logger.log("                    210987654321" , 1);
     Logger.log(bin, 1);
     Logger.log("                   (    11    00)" , 1);
   }
   
   public static void main(String[] args) {
     Logger.setLevel(1);
     int perm = 0xFFFFFFFF;

     perm = get128BitPermissions(2,4, true, true);
     printBin(perm);
     
     perm = get128BitPermissions(0,0, false, true);
     printBin(perm);
     
     perm = get128BitPermissions(2,0, false, true);
     printBin(perm);
     
     perm = get40BitPermissions(false, false, false, false);
     printBin(perm);

     perm = get40BitPermissions(true, true, true, true);
     printBin(perm);
   }
}
