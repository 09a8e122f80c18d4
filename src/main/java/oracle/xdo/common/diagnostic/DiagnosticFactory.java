/*
 * createDiagnosticObject is a static factory that returns null for any type it is given.
 */
package oracle.xdo.common.diagnostic;

public class DiagnosticFactory {
    public static DiagnosticObject createDiagnosticObject(DiagnosticObject.Type type) {
        return null;
    }
}
