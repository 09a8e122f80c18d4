package oracle.xdo.template.online.dms.service.render;

public abstract class GridRenderer
{
}
