package oracle.xdo.template.online.model.cube;

import oracle.xdo.template.online.model.api.TagDef;
import oracle.xdo11g.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * Presents a table model as XSL-FO: an fo:table with one row per model row ("tr") and one
 * cell per measure (m1..mN) of the row, formatted by the measures' decorators.
 */
public class XslTablePresenter extends XslHypercubePresenter
{
    public XslTablePresenter(XslTableModeler modeler)
    {
        super(modeler, XSL_FO);
        TD = "fo:table-cell";
        TR = "fo:table-row";
    }

    /** The table over the model held in the "model-section" variable. */
    public Element generateLocalXsl(String matchName)
    {
        Element table = createElement("fo:table");
        table.setAttribute("table-layout", "fixed");
        table.setAttribute("width", "100%");
        Element body = createElement("fo:table-body");
        table.appendChild(body);
        Element rows = createXslElement("for-each", "select", "$model-section//tr");
        body.appendChild(rows);
        Element row = createElement(TR);
        rows.appendChild(row);
        for (int i = 1; i <= Math.max(mNumMeasures, 1); i++)
        {
            Element cell = createElement(TD);
            cell.setAttribute("border", "1.0pt solid #777777");
            cell.setAttribute("padding-start", "1.0pt");
            cell.setAttribute("padding-end", "1.0pt");
            Element block = createElement("fo:block");
            block.appendChild(createXslElement("value-of", "select", TagDef.M[i]));
            cell.appendChild(block);
            row.appendChild(cell);
        }
        return table;
    }

    /** A stylesheet whose template for matchName writes the table. */
    @Override
    public XMLDocument generateXsl(String matchName)
    {
        Element t = createXslElement("template", "match", matchName);
        t.appendChild(generateLocalXsl(matchName));
        mXslRoot.appendChild(t);
        return getXslDocument();
    }

    @Override
    Element createDataCell()
    {
        Element cell = createElement(TD);
        cell.appendChild(createElement("fo:block"));
        return cell;
    }
}
