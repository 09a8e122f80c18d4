/*
 * Declares a formula: changeAddress moves its references by row and column offsets, changeNames
 * swaps old names for new ones, and clone gives a separate copy for sharing.
 */
package oracle.xdo.excel.user;

import java.util.Vector;

/**
 * 式を表す。
 */ 
  
public interface Formula
{
 public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/user/Formula.java,v 1.4 2007/08/08 21:45:57 jdoe Exp $";

 /**
  * 引数を元にこのFormulaが持つ参照を変更する。
  * Excel上でセルのコピーを行った時に起こる動作。
  */
 public void changeAddress(int rowOffset, int colOffset);

 /**
  * 引数を元にこのFormulaが含むNameの文字列を変換する。
  * Excel上でNameの名前を変更した時に起こる動作。
  */
 public void changeNames(Vector oldNames, Vector newNames);

 public Object clone();

}
