package oracle.xdo.template.online.model.cube;

public class XslTablePresenter extends XslHypercubePresenter
{
    public XslTablePresenter(XslTableModeler modeler)
    {
        super(modeler, HTML);
    }
}
