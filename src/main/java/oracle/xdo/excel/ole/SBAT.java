/*
 * Reads the small-block tables of an OLE file when the file is opened, and then answers index
 * queries against them. init first walks the BAT chain from the root entry's start block,
 * recording each big block that holds small blocks. It then walks the SBAT chain from the header
 * and stores 128 little-endian int entries per block. getNextSBlockIndex follows small-block
 * chains through those entries, and indexToOffset finds where a small block lies in the file.
 */
package oracle.xdo.excel.ole;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Vector;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.log.Logger;

public class SBAT
{

  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/ole/SBAT.java,v 1.4 2007/08/08 21:45:58 jdoe Exp $";

  // Root Entryに含まれる全ブロックへのインデクスのリスト
  private Vector mRootElementBlocks = null;

  // サイズの大きいブロック1個が8個のサイズの小さいブロックに分割され、これがそのSBATを表す
  private Vector mSBAT = null;

  /**
   * コンストラクタ。OLEファイルを読み込む際に使用する。
   */
  public SBAT(RandomAccessFile raf, BAT bat, HeaderInfo info, Element rootElement)  throws java.io.IOException{
    init(raf, bat, info, rootElement);
  }

  /**
   * Both chains are walked with a HashSet of visited indexes, so a looping chain logs a warning
   * and stops; blocks gathered before the repeat are kept.
   */
  private void init(RandomAccessFile raf, BAT bat, HeaderInfo info, Element rootElement)  throws java.io.IOException{
    // With no SBAT blocks, both lists stay null and later lookups return -2 or -1.
    if(info.mSBATCount == 0){
      // small block領域にデータがない
      return;
    }
    if(rootElement.getSize() == 0){
      Logger.log("File might be corrupted. SBAT is wrong.", 5);
      return;
    }
    int blockNo;

    // The start block is recorded and marked before the loop because the loop checks only indexes
    // reached through getNextBlockIndex.
    blockNo = rootElement.getStartIndex();
    mRootElementBlocks = new Vector();
    mRootElementBlocks.addElement(new Integer(blockNo));

    HashSet visited = new HashSet();
    visited.add(new Integer(blockNo));
    while(blockNo >= 0){
      blockNo = bat.getNextBlockIndex(blockNo);
      if(blockNo >= 0 && !visited.add(new Integer(blockNo))){
        Logger.log("File might be corrupted. Root Entry block chain is wrong.", 5);
        break;
      }
      mRootElementBlocks.addElement(new Integer(blockNo));
    }

    mSBAT = new Vector();

    blockNo = info.mSBATStart;
    visited = new HashSet();
    // Here the start block itself is checked inside the loop, since nothing was marked beforehand.
    while(blockNo >= 0){
      if(!visited.add(new Integer(blockNo))){
        Logger.log("File might be corrupted. SBAT block chain is wrong.", 5);
        break;
      }
      addSBAT(raf, blockNo);
      blockNo = bat.getNextBlockIndex(blockNo);
    }

  }

  private byte[] readBlock(RandomAccessFile raf, int index)
    throws java.io.IOException{
    byte[] block = new byte[512];
    long offset = Block.indexToOffset(index);
    raf.seek(offset);
    raf.readFully(block);
    return block;
  }

  private void addSBAT(RandomAccessFile raf, int sbatBlockIndex) throws java.io.IOException{
    byte[] block = readBlock(raf, sbatBlockIndex);
    addSBAT(block);
    return;
  }

  private void addSBAT(byte[] sbatBlock){
    int index;
    // 128 entries of 4 bytes fill one 512-byte block; entries are appended in chain order, so list
    // position equals small-block index.
    for(int i = 0; i < 128; i++){
      index = LE.readInt32(sbatBlock, i*4);
      mSBAT.addElement(new Integer(index));
    }

  }

  // SBAT内での次のブロックへのインデクスを返す
  public int getNextSBlockIndex(int curIndex){
    if(mSBAT == null || curIndex < 0 || curIndex >= mSBAT.size()){
      return -2;
    }
    Integer index = (Integer)mSBAT.elementAt(curIndex);
    return index.intValue();
  }

  // SBATのインデクスからファイル上の位置を求める
  public long indexToOffset(int smallBlockIndex){
    if(mSBAT == null  || mRootElementBlocks == null  || smallBlockIndex < 0
       || smallBlockIndex/8 >= mRootElementBlocks.size()){
      return -1;
    }
    int bigBlockIndex = ((Integer)(mRootElementBlocks.elementAt(smallBlockIndex/8))).intValue();
    // Each big block holds eight 64-byte small blocks, so small index 19 uses recorded big block
    // 19/8 = 2, at 19%8*64 = 192 bytes in.
    long offset = Block.indexToOffset(bigBlockIndex) +  (smallBlockIndex % 8) * 64;
    return offset;
  }

}
