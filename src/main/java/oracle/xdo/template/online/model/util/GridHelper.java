package oracle.xdo.template.online.model.util;

public class GridHelper
{
}
