package oracle.xdo.template.online.dms.service.render;

public class HtmlCrosstabRenderer
{
}
