/*
 * Empty class with no fields or methods for template data handling.
 */
package oracle.xdo.templateManager;

public class TemplateDataHandler {

}
