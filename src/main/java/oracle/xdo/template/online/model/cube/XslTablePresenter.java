package oracle.xdo.template.online.model.cube;

import oracle.xdo.template.online.model.api.TagDef;
import oracle.xdo11g.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * Presents a table model as XSL-FO: an fo:table with a header of the column labels and one row
 * per model row ("tr"): the values of its groups, then its measures.
 */
public class XslTablePresenter extends XslHypercubePresenter
{
    public XslTablePresenter(XslTableModeler modeler)
    {
        // The base cell and row names are replaced with the XSL-FO names used by cell() and
        // createDataCell().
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
        Element header = createElement("fo:table-header");
        table.appendChild(header);
        Element hrow = createElement(TR);
        header.appendChild(hrow);
        Element labels = createXslElement("for-each", "select",
                                          "$model-section/tree-decoration/table-header/label-decorator");
        hrow.appendChild(labels);
        labels.appendChild(cell("label"));
        Element body = createElement("fo:table-body");
        table.appendChild(body);
        Element rows = createXslElement("for-each", "select", "$model-section//tr");
        body.appendChild(rows);
        Element row = createElement(TR);
        rows.appendChild(row);
        // Row levels count from 1, matching the dN names of the model. Each cell reads the value
        // of the nearest enclosing level.
        for (int i = 1; i <= mNumRowLevels; i++)
            row.appendChild(cell("ancestor::" + TagDef.D[i] + "[1]/v"));
        // At least one measure cell is written, even when the model has no measures.
        for (int i = 1; i <= Math.max(mNumMeasures, 1); i++)
            row.appendChild(cell(TagDef.M[i] + "[" + i + "]"));
        return table;
    }

    /** A bordered cell showing the select. */
    private Element cell(String select)
    {
        Element cell = createElement(TD);
        cell.setAttribute("border", "1.0pt solid #777777");
        cell.setAttribute("padding-start", "1.0pt");
        cell.setAttribute("padding-end", "1.0pt");
        Element block = createElement("fo:block");
        block.appendChild(createXslElement("value-of", "select", select));
        cell.appendChild(block);
        return cell;
    }

    /** A stylesheet whose template for matchName writes the table. */
    @Override
    public XMLDocument generateXsl(String matchName)
    {
        // Each call adds another template to the stylesheet root.
        Element t = createXslElement("template", "match", matchName);
        t.appendChild(generateLocalXsl(matchName));
        mXslRoot.appendChild(t);
        return getXslDocument();
    }

    @Override
    Element createDataCell()
    {
        // XSL-FO requires block content in a table cell, so an empty block is added.
        Element cell = createElement(TD);
        cell.appendChild(createElement("fo:block"));
        return cell;
    }
}
