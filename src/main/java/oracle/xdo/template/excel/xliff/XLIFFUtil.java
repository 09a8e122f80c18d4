/*
 * Builds translation units from the string cells of a workbook and writes them out as an XLIFF
 * document. createTransUnits fills a caller-owned map and an ordered id list, and tags each field
 * with its unit id; generateXLIFFOutput then reads both, in list order, to emit the units.
 */
package oracle.xdo.template.excel.xliff;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.xliff.CommonXLIFFProperty;
import oracle.xdo.common.xliff.CommonXLIFFUtil;
import oracle.xdo.common.xliff.TransUnit;
import oracle.xdo.template.excel.object.CellValue;
import oracle.xdo.template.excel.object.StaticField;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class XLIFFUtil extends CommonXLIFFUtil {
    public XLIFFUtil() {
        super();
    }

    public String getDefaultXliffFilename() {
        return "xliff.xml";
    }

    public void createTransUnits(Hashtable units, Vector unitsIndex,
				 Hashtable bookStaticFields,
				 Vector bookStaticFieldsIndex,
				 Properties props) {
	int size = bookStaticFieldsIndex.size();
	for(int i=0; i<size; i++) {
	    String key = (String)bookStaticFieldsIndex.elementAt(i);
	    // Sheets are walked in bookStaticFieldsIndex order; null sheet keys are skipped, and every
	    // other key must map to a Vector of StaticField.
	    if (key==null) continue;
	    // for each sheet
	    Vector v = (Vector)bookStaticFields.get((Object)key);
	    int vsize = v.size();
	    for(int j=0; j<vsize; j++) {
		StaticField field = (StaticField)v.elementAt(j);
		int type = field.getType();
		if(type == 1) {
		    // string type
		    CellValue val = field.getCellValue();
		    String strVal = val.mStr;
		    CommonXLIFFProperty xliffProps = new CommonXLIFFProperty();
		    xliffProps.loadProperties(props);
		    if (xliffProps.canTranslate(strVal)) {
			String id = hashValueHex(strVal);
			String id_ = id; // id save
			int idCnt = 1; // for dup
			// Ids are made unique: repeated identical text gets the base id with "_1", "_2"
			// appended, so "Total" seen three times yields h, h_1 and h_2; different text with the
			// same hash is prefixed with its own hash and "$", and that becomes the new base.
			while (units.containsKey(id)) {
			    TransUnit dupUnit = (TransUnit)units.get(id);
			    // check if really same
			    String dupStr = dupUnit.getSourceValue();
			    if (strVal.equals(dupStr)) {
				// probably same => append
				id = id_+"_"+(idCnt++);
			    } else {
				// different text with the same hash
				id_ = id = getHashValue(strVal) + "$" + id_;
			    }
			}
			// Ids of 4000 characters or more get no unit, and the field is then left without a
			// unit id.
			if (id.length()<4000) {
			    TransUnit transUnit = new TransUnit(id,
								strVal,
								"",
								-1, null);
			    units.put((Object)id, (Object)transUnit);
			    field.setTransUnitId(id);
			    // The index records the id of each unit, so repeated text is listed under its own
			    // suffixed unit.
			    unitsIndex.addElement(id);
			}
		    }
		}
	    }
	}
    }

    public void generateXLIFFOutput(OutputStream outStream,
				    Hashtable units,
				    Vector unitsIndex,
				    Properties props) throws IOException {
	PrintWriter out = new PrintWriter(new OutputStreamWriter(outStream));
	
	// Overwrites "datatype" in the caller's properties before the header is built from them.
	props.setProperty("datatype", "bipxls");
	XMLDocument xliffDoc = generateXLIFFHeader(props);
	XMLElement body = getXLIFFBody(xliffDoc);
	CommonXLIFFProperty xliffProps = new CommonXLIFFProperty();
	xliffProps.loadProperties(props);
	int size = unitsIndex.size();
	for(int i=0; i<size; i++) {
	    String key = (String)unitsIndex.elementAt(i);
	    TransUnit unit = (TransUnit)units.get((Object)key);

	    // Units are filtered again by canTranslate under these properties, in unitsIndex order.
	    if (xliffProps.canTranslate(unit.getSourceValue())) {
		body.appendChild(makeTransUnit(xliffDoc, unit, xliffProps));
	    }
	}
	xliffDoc.print(out);
	out.flush();
	// Closing the writer also closes outStream; the writer uses the platform default charset
	// because none is given.
	out.close();
    }

}
