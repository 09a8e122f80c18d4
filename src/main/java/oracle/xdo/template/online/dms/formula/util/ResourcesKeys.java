/*
 * Shared constants: the bundle base name, the keys under which each message bundle stores its
 * patterns, and literal words and marks passed as arguments when messages are built.
 */
package oracle.xdo.template.online.dms.formula.util;

public interface ResourcesKeys {

    /**
     * MessageUtil passes the same name as its own literal, so renaming the bundle means changing
     * both places.
     */
    static final String BUNDLE_NAME = "oracle.xdo.template.online.dms.formula.util.resources.MessageResources";

    /**
     * Message Keys
     */
    static final String PARSE_ERROR = "PARSE_ERROR";                   
    /**
     * Each key must appear in the first column of every bundle's contents, or the lookup in
     * MessageUtil.format throws.
     */
    static final String INVALID_OPERAND = "INVALID_OPERAND";    
    static final String INVALID_ARG = "INVALID_ARG";
    static final String ILLEGAL_ARG = "ILLEGAL_ARG";
    static final String INVALID_VAR = "INVALID_VAR";                    
    static final String UNMATCHED_PAIR = "UNMATCHED_PAIR";
    static final String ILLEGAL_INDEX = "ILLEGAL_INDEX";    
    static final String EVAL_ERROR = "EVAL_ERROR";
    static final String VALIDATION_ERROR = "VALIDATION_ERROR";    
    
    // Categories for string matching
    static final String NUMBER = "NUMBER";
    /**
     * These category words are passed as arguments, as in the resource demo, where TEXT and NUMBER
     * fill type placeholders.
     */
    static final String TEXT = "TEXT";
    static final String DATE = "DATE";
    static final String BOOLEAN = "BOOLEAN";

    // Keywords. 
    static final String CASE = "CASE";
    /**
     * CASE and END fill {0} and {2} of UNMATCHED_PAIR, giving for example "Expected 'END' to match
     * 'CASE'".
     */
    static final String END = "END";

    /**
     * Group marks are used the same way as the keywords, for example an unclosed "(" reported
     * against ")".
     */
    static final String OPEN_GROUP = "(";
    static final String CLOSE_GROUP = ")";

    /**
     * Unlike the keys above, this is a literal phrase with no matching bundle entry.
     */
    static final String MISSING = "is missing to join two operands";
}
