package oracle.xdo.common.xml.flatten;

import java.io.IOException;
import java.io.RandomAccessFile;

import oracle.xdo.common.log.Logger;

/**
 * Struct for storing values 
 * 
 * Mode is switch based on the following
 * MODE
 * -2 -- empty value
 * -1 -- null value
 * >=0 -- the lng of string to follow
 *
 */
class ValueStruct implements Cloneable {
	
	/** total length of data to keep this 
	 * fixed length
	 */
	int mLength;
	
	/** -2 in mode **/
	boolean mIsEmpty = true;
	
	/** value -1 or >=0 in mode **/
	String mValue;
	
	/** Copy the value from another struct of the same length **/
	public void copyFrom(ValueStruct src) {
		assert this.mLength == src.mLength;
		this.mIsEmpty = src.mIsEmpty;
		this.mValue = src.mValue;
	}
    
    public String toString() {
        return " (" + this.getMode() + ", "
         + (this.mValue==null? "null": "'"+this.mValue+"'")+")";
    }
    
	public ValueStruct(ElementModel model) {
		super();
		this.mLength = model.getMaxValueLng();
	}
	
	public ValueStruct makeCopy() {
		ValueStruct copy = null;
		try {
			copy = (ValueStruct)this.clone();
		} catch (CloneNotSupportedException e) {
			Logger.log(this, e);
		}
		return copy;
	}
	
	public void reset() {
		this.mIsEmpty = true;
		this.mValue = null;
	}
	
	public void putValue(final String value) {
		this.mIsEmpty = false;
		this.mValue = value; 
	}
	
	public String getValue() {
		// Both the empty and the null modes read back as an empty string.
		if(mIsEmpty || this.mValue == null) {
			return "";
		} else {
			return this.mValue;
		}
	}

	public void read(RandomAccessFile file) throws IOException {
		// read mode
		short mode = file.readShort();
		int slng = 0;
		int i = 0;
		// check mode
		switch(mode) {
		case-2:
			slng = 0;
			mIsEmpty = true;
			// read nothing;
			break;
		// Mode -1 reads nothing and clears mValue, so no value from a previous read is kept.
		case -1:
			slng = 0;
			mIsEmpty = false;
			mValue = null;
			break;
		default:
			// read the actual chars
			// read the lng
			slng = mode;
			mIsEmpty = false;
			mValue = RAFReadCharsHelper.readChars(slng, file);
			break;
		}

		// Each record takes a fixed mLength chars after the mode, so the unused chars are skipped
		// to leave the file positioned at the next record.
		for (i = slng; i < this.mLength; i++) {
			file.readChar(); // skip
		}
	}
	
	private short getMode() {
		short mode;
		if(mIsEmpty) {
			mode = -2;
		} else if(mValue == null){
			mode = -1;
		} else {
			// The mode is a short, so it stays a length only for values up to 32767 chars.
			mode = (short) mValue.length();
		}
		return mode;
	}

	public void write(RandomAccessFile file) throws IOException {
		short mode = this.getMode();
		file.writeShort(mode);
		int wlng = 0;
		if(mValue != null) {
			wlng = mValue.length();
			for (int i = 0; i < wlng;i++) {
				file.writeChar(mValue.charAt(i));
			}
		}
		// Padding with zero chars keeps every record at getByteSize() bytes whatever the value
		// length.
		for (int i = wlng; i < mLength;i++) {
			
			file.writeChar(0);
		}
	}

	/** Size of data **/
	public int getByteSize() {
		// One short for the mode plus two bytes per char, e.g. mLength 10 gives 22 bytes per
		// record.
		return 2 + this.mLength*2;
	}
	
	public void fetchColumns(String columns[]) {
		
	}
	
	
	

}
