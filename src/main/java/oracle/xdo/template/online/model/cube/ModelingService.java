package oracle.xdo.template.online.model.cube;

public class ModelingService
{
}
