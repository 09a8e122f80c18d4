/*
 * Models a repeating group of the sheet template: a rectangle from a defined name whose child
 * nodes are held in RowObjects sorted by row number. The tree is built by addDescendant and
 * selectChildGroupFromDescendant, which keep only the outermost descendants as child groups, and
 * by insertLeaf, which sinks each field into the innermost child group covering it. generateXSLT
 * then writes the rectangle row by row inside an xsl:for-each. generate_XDOXML writes indented
 * start and end tags around the rows' own output.
 */
package oracle.xdo.template.excel.object;

import java.io.PrintWriter;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.excel.user.Name;
import oracle.xdo.template.excel.util.ExcelUtil;

public class Group implements ITreeNode
{
    private BookManager mBookManager;
    private SheetObject mSheet;
    /**
     * Rectangle as first row, first column, last row, last column; row offsets in mRowsIndextable
     * are relative to mPosition[0].
     */
    private int[] mPosition;
    private int mLevel = 1;
    private Name mDefineName;
    private String mTagName;

    private Vector mOrderedRowVector = null;

    /**
     * One flag per row of the rectangle, true when a RowObject exists for that row; generateXSLT
     * uses it to choose between rendering a row and writing an empty Row.
     */
    private boolean[] mRowsIndextable;

    private Vector mDescendantVector = null;

    private Vector mChildGroupVector = null;

    private boolean m_selectChild = false;

    private Group mParentGroup = null;

    private String[] mXpathPair = null;

    private boolean mContainGroup = false;
    /**
     * Nesting depth below this group: zero with no child groups, otherwise the most recently added
     * child group's depth plus one.
     */
    private int mGrpLevel = 0;

    private ExcelUtil mExcelUtil = null;

    public Group(Name nameObject, SheetObject sheetObj, BookManager bookMgr, boolean bRegroup)
    {
	mExcelUtil = new ExcelUtil();
	
	mBookManager = bookMgr;
	mSheet = sheetObj;
	mDefineName = nameObject;

	mPosition = new int[4];
	mPosition[0] = mDefineName.getFirstRowNo();
	mPosition[1] = mDefineName.getFirstColNo();
	mPosition[2] = mDefineName.getLastRowNo();
	mPosition[3] = mDefineName.getLastColNo();

	// A regrouped name takes its tag from the groupID that ExcelUtil returns for the name.
	if(!bRegroup)
	  mTagName = mExcelUtil.getXMLElementName(mDefineName.getName());
	else
	{
	  ExcelUtil.RegroupElements grpElems = mExcelUtil.getRegroupElements(mDefineName.getName());
	  mTagName = grpElems.groupID;
	}
	// For a name spanning rows 4 to 9 the table gets 9 - 4 + 1 = 6 entries.
	int RowsIndexSize = mPosition[2] - mPosition[0] + 1;
	mRowsIndextable = new boolean[RowsIndexSize];
	for(int i = 0; i < RowsIndexSize; i++)
        {
	  mRowsIndextable[i] = false;
        }

	mOrderedRowVector = new Vector();
	mChildGroupVector = new Vector();
    }

    public int[] getPosition()
    {
	return mPosition;
    }
    public void setLevel(int level)
    {
	mLevel = level;
    }

    public int getGroupLevel() 
    { 
	return mGrpLevel; 
    }

    /**
     * mLevel defaults to 1, so a group counts as root only after setLevel(0).
     */
    public boolean isRoot()
    {
	return mLevel == 0; // ITreeNode.NODE_LEVEL_ROOT;
    }
    public String getName()
    {
	return mTagName;
    }
    public void setParentGroup(Group parent)
    {
	mParentGroup = parent;
    }
    public Group getParentGroup()
    {
	return mParentGroup;
    }
    public boolean getContainGroup()
    {
	return mContainGroup;
    }
    public SheetObject getSheetObject()
    {
	return mSheet;
    }
    public void addChild(ITreeNode child)
    {
	int size;
	int i;
	if(child == null)
          return;

	child.setParentGroup(this); //set Parent Group

        size = mOrderedRowVector.size();
	if(child instanceof Group)
        {
	  mContainGroup = true;
	  // Each child group raises this group's depth and reports it to the sheet; generate_XDOXML
	  // later indents by the sheet's highest group level.
	  mGrpLevel = ((Group)child).getGroupLevel() + 1;
	  mSheet.setHighestLevel(mGrpLevel);
	  mChildGroupVector.addElement(child);
        }
	if(size == 0)
        {
	   int[] newPos = child.getPosition();
	   addToNewRowObject(newPos[0], child, 0);
        }
        else
        {
          // Keeps mOrderedRowVector sorted by row: a child on an existing row joins that
          // RowObject, a smaller row goes before the first larger one, and a larger row is
          // appended. With rows [3, 7], a child at row 5 passes 3, stops at 7 and is inserted at
          // index 1, giving [3, 5, 7].
          for(i = 0; i < size; i++)
          {
	    int[] newPos = child.getPosition();
	    RowObject curRow = ((RowObject)mOrderedRowVector.elementAt(i));
	    int curRowIndex = curRow.getRowIndex();
	    /* 
                    Verify child rowIndex exactly match with rowindex passed.
             */
            if (newPos[0] == curRowIndex) {
	      curRow.addChild(child);
              break;
            } else if (newPos[0] < curRowIndex) {
              addToNewRowObject(newPos[0], child, i);
              break;
            } else {
              if (i == size-1) {
                addToNewRowObject(newPos[0], child, size);
                break;
              }
            }
          }
       }
    }

    /**
     * The row must lie within this group's first and last row, since it indexes mRowsIndextable as
     * rowIndex - mPosition[0].
     */
    private void addToNewRowObject(int rowIndex, ITreeNode child, int collectionIndex)
    {
	RowObject newRow = new RowObject(rowIndex, mSheet);
	newRow.addChild(child);
	mOrderedRowVector.insertElementAt(newRow, collectionIndex);
	mRowsIndextable[rowIndex - mPosition[0]] = true;
    }
    /**
     * Depth-first search by exact tag name: this group first, then each row's nested groups in row
     * order; null when nothing matches.
     */
    public Group getGroup(final String groupName)
    {
        Group result = null;
	int size;

	if(!mTagName.equals(groupName))
          {
	    size = mOrderedRowVector.size();
	    for(int i = 0; i < size; i++)
	    {
		final RowObject curRow = (RowObject)mOrderedRowVector.elementAt(i);
		result = curRow.getGroup(groupName);
		if(result != null)
		    return result;
	    }
	    return result;
          }
	  else
          {
	    result = this;
	  }
	return result;
    }

    public void addDescendant(Group group)
    {
	if(mDescendantVector == null)
		mDescendantVector = new Vector();
	mDescendantVector.addElement(group);
    }
    /**
     * Runs once, turning the collected descendants into direct child groups and then dropping the
     * list. A single descendant is added directly. Otherwise each descendant resolves its own
     * children first, so that getGroup can see what it nests, and a descendant is added only if no
     * other descendant contains a group of its name. With descendants A, B and C where B sits
     * inside A, A and C become children and B stays under A.
     */
    public void selectChildGroupFromDescendant()
    {
	int sizeOfDescendant;
	int i, j;
	if(!m_selectChild)
	{
	    if(mDescendantVector != null)
	    {
		sizeOfDescendant = mDescendantVector.size();
		if(sizeOfDescendant == 1)
		{
		    addChild((Group)mDescendantVector.elementAt(0));
		}
		else
		{
		    for(i = 0; i < sizeOfDescendant; i++)
		    {
		      final Group descGroup = (Group)mDescendantVector.elementAt(i);
			descGroup.selectChildGroupFromDescendant();
		    }//for
		    for(i = 0; i < sizeOfDescendant; i++)
		    {
		       final Group descGroup = (Group)mDescendantVector.elementAt(i);
		       final String groupName = descGroup.getName();
		       for(j = 0; j < sizeOfDescendant; j++)
		       {
			   if(i != j)
			   {
				final Group targetGroup = (Group)mDescendantVector.elementAt(j);
				if(targetGroup.getGroup(groupName) != null)
				   break;
			   }
			   // Reached only when the inner loop found no container, including the final pass
			   // where j equals i.
			   if(j == sizeOfDescendant - 1)
			   {//addChild
			       addChild(descGroup);
			   }
		       }
		    }
	       }
		mDescendantVector = null;
	    }
	    m_selectChild = true;
	}
    }

    /**
     * Containment is tested on the field's top-left cell only; the first child group whose
     * rectangle holds it takes the field recursively.
     */
    public void insertLeaf(ITreeNode field)
    {
      final int[] fieldPos = field.getPosition();
      final int childGroupNum = mChildGroupVector.size();
      for(int i = 0; i < childGroupNum; i++)
      {
	final Group childGrp = (Group)mChildGroupVector.elementAt(i);
	final int[] childGrpArea = childGrp.getPosition();
	if(fieldPos[0] >= childGrpArea[0] && fieldPos[1] >= childGrpArea[1] &&
           fieldPos[0] <= childGrpArea[2] && fieldPos[1] <= childGrpArea[3])
        {
	  childGrp.insertLeaf(field);
	  return;
        }
      }//for(int i = 0; i < childGroupNum; i++)
      //here means: (a)Not in any descendants or (b)In one descendant who is not a child
      addChild(field);
    }



    /**
     * Stores a copy of either a two-part pair or a single part; any other shape keeps the previous
     * value. Only the two-part form changes output, replacing the for-each opening and closing
     * text in generateXSLT.
     */
    public void setXpathMetaData(String xpathPair[])
    {
       if(xpathPair.length == 2 && xpathPair[0] != null && xpathPair[1] != null)
       {
	  mXpathPair = new String[2];
          mXpathPair[0] = xpathPair[0];
          mXpathPair[1] = xpathPair[1];
       }
       else if(xpathPair.length == 1 && xpathPair[0] != null)
       {
	  mXpathPair = new String[1];
          mXpathPair[0] = xpathPair[0];
       }
    }
    /**
     * Non-root groups are wrapped in a Cell at the first column and number each iteration through
     * an xsl variable named i plus the sheet's next counter, e.g. i3, which feeds the seq
     * attribute.
     */
    public void generateXSLT(PrintWriter out, int rowMark)
    {
        int size, i;
        int varCount = 0;

        StringBuffer buffer = new StringBuffer();
	if(!isRoot())
        {
	    buffer.append("<Cell Index=\""); // need optimization
	    buffer.append(mPosition[1]);
	    buffer.append("\">");

	    // here to get variable count
	    varCount = mSheet.getNextVarCount();

	    buffer.append("<xsl:variable name=\"");
	    buffer.append("i");
	    buffer.append(varCount);
	    buffer.append("\" select=\"position()\"></xsl:variable>");
        }


	buffer.append("<Group name=\"");
	buffer.append(mTagName);
	buffer.append("\" level=\"");
	buffer.append(mGrpLevel);
	buffer.append("\" endCell=\"");
	buffer.append(mPosition[3]);


	if(!isRoot())
        {
	    buffer.append("\" seq=\"{$i");
	    buffer.append(varCount);
	    buffer.append("}");
        }
	buffer.append("\">");

	// note: if rowMark == 0 means we are not in root and do not need rowMark
	//   since rowMark is only needed by delivery of rowset metadata and
	//   rowset metadata always outside outmost tag
	//   Also in post method, rowset metadata can only be added to outside
	//   the root so only root level group can have rowMark
	if(!isRoot() && (rowMark > 0) && mParentGroup.getName().compareToIgnoreCase("XDOROOT") == 0)
	{
		buffer.append("<xsl:if test=\"$i");
	        buffer.append(varCount);
	        buffer.append(" = 1\">");
                buffer.append("<xsl:attribute name=\"rowMark\">");
	        buffer.append(rowMark);
	        buffer.append("</xsl:attribute>");
	        buffer.append("</xsl:if>");
	}
	out.println(buffer);
	buffer.setLength(0);

	if(!isRoot())
	{
	  //need add regroup case
	  if(mXpathPair != null && mXpathPair.length == 2)
	  {
		buffer.append(mXpathPair[0]);
	  }
	  else
	  {
	    // Without a two-part XPath pair, iterates every descendant element named after the group,
	    // prefixed with the book's namespace when one is set.
	    String grpTagName = mTagName;
	    String namespaceName = mBookManager.getNamespace();
	    if(namespaceName != null)
	      grpTagName = namespaceName + ":" + mTagName;
          
            buffer.append("<xsl:for-each select=\".//");
            buffer.append(grpTagName);
            buffer.append("\">");
	  }
	  out.println(buffer);
	  buffer.setLength(0);
	}
	// i walks row offsets from 0 to lastRow - firstRow; a marked row is rendered from the
	// RowObject whose index matches.
	for(i = 0; i <= mPosition[2] - mPosition[0]; i++)
        {
	    if(mRowsIndextable[i] == true)
            {
		size = mOrderedRowVector.size();
		for(int j = 0; j < size; j++)
                {
                   final RowObject curRow = (RowObject)mOrderedRowVector.elementAt(j);
                   final int curRowIndex = curRow.getRowIndex();
                   int[] subGroupPos = null;
		   if(curRow.hasSubGroup() || curRow.hasSubCrosstab())
                   {  
                      subGroupPos = curRow.getSubComponentPosition();
                   }

		   final int searchedRowIndex = (mPosition[0] + i);
		   if(curRowIndex == searchedRowIndex)
                   {
			curRow.generateXSLT(out);
			// skip the rows covered by the sub component
			if(subGroupPos != null)
                        {
			  // Skips the rows a sub component covers: in a group starting at row 10, a subgroup
			  // spanning rows 12 to 15 moves i from 2 to 5, and the loop's increment resumes at
			  // row 16.
			  i = i + subGroupPos[2] - subGroupPos[0];
                        }
			break;
		   }
		}//for(int j = 0; j < size; j++)
            }//if(mRowsIndextable[i] == true)
            else
            {
             buffer.append("<Row>");
             buffer.append("</Row>");

	     out.println(buffer);
             buffer.setLength(0);
            }
          }//for(i = 0; i <= mPosition[2] - mPosition[0]; i++)

          if(!isRoot())
          {
	    if(mXpathPair != null && mXpathPair.length == 2)
	    {
		buffer.append(mXpathPair[1]);
	    }
	    else
	    {
	      buffer.append("</xsl:for-each>");
	    }
          }

	buffer.append("</Group>");
	if(!isRoot())
		buffer.append("</Cell>");

	out.println(buffer);
	buffer.setLength(0);
    }

    public void generate_XDOXML(PrintWriter out, Properties props)
    {
	final StringBuffer buffer = new StringBuffer();
	final String origTagName = mExcelUtil.getOrignalTagName(mTagName);

	// Indent grows as depth shrinks: with a highest group level of 3 and this level 1, tags are
	// padded by 2 * (3 - 1) = 4.
	final int padSpaceLevel = 2 * (mSheet.getHighestGroupLevel() - mGrpLevel);

	// The root writes no tags of its own, only its rows.
	if(!isRoot())
        {
	  mExcelUtil.padLeadingSpace(buffer, padSpaceLevel, mExcelUtil.getStartXMLTag(origTagName));
	  out.println(buffer);
	  buffer.setLength(0);
        }
	final int size = mOrderedRowVector.size();
	for(int i = 0; i < size; i++)
        {
	  final RowObject curRow = (RowObject)mOrderedRowVector.elementAt(i);
	  curRow.generate_XDOXML(out, props);
        }

	if(!isRoot())
        {
	  mExcelUtil.padLeadingSpace(buffer, padSpaceLevel, mExcelUtil.getEndXMLTag(origTagName));
	  out.println(buffer);
	  buffer.setLength(0);
        }
    }
}
