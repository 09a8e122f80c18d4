package oracle.xdo.template.eftin;

/**
 * Names shared by the inbound eText code: the keywords of an inbound template's setup table.
 */
public interface EFTINTextTokenTypes
{
}
