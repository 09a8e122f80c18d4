/*
 * Marks where the document should be split. In paged output this inline area draws nothing; it
 * only sets the split flag on the area tree it was built in.
 */
package oracle.xdo.template.fo.area.xdofo;

import oracle.xdo.generator.Generator;
import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.InlineArea;
import oracle.xdo.template.fo.datatype.FOProperties;

public class DocumentSplitArea extends InlineArea
{
    private static final long serialVersionUID = 987339204153359727L;
    AreaTree  mATree ;

    public DocumentSplitArea
        (AreaTree aTree, AreaInfo aInfo, FOProperties prop)
    {
        super(aTree, aInfo, prop);
        mATree = aTree;
    }

    public void doOutput(Generator gen)
    {
        mATree.setDocumentToSplit(true);
    }
}
