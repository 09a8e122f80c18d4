package oracle.xdo.common.formula2;

import oracle.xdo.common.lang.MessageTranslator;

/**
 * The error messages of formula validation. {0}, {1}... stand for the arguments of getMessage.
 */
public enum FPErrorMsgToken
{
  ERR_FML_PARAMS("{0}: {1} argument(s) given, {2} expected."),
  ERR_FML_PARAM_WT("{0}: argument {1} must be a {2}."),
  ERR_FML_PARAM_WT2("{0}: argument {1} is of type {2}, {3} expected."),
  /**
   * {1} is the expected type and {2} the type the function returns.
   */
  ERR_FML_RETTYPE("{0} returns {2}, but {1} is expected."),
  ERR_FML_VALID1("Variable {0} can not give type {1}."),
  ERR_FML_VALID2("An array can not give type {0}."),
  ERR_FML_VALID3("Function {0} is not found."),
  ERR_FML_VALID8("Data file {0} is not found."),
  ERR_FML_VALID9("Data file {0} can not be parsed."),
  ERR_FML_VALID10("Template file {0} is not found."),
  ERR_FML_VALID11("Template file {0} can not be processed.");

  /**
   * Shared by all tokens; a later call replaces it.
   */
  private static MessageTranslator sTranslator;

  private final String mText;

  FPErrorMsgToken(String text)
  {
    mText = text;
  }

  /** Messages are looked up by the token's name in the translator, if one is set. */
  public static void setTranslatedMessage(MessageTranslator mt)
  {
    sTranslator = mt;
  }

  public String getMessage(String... args)
  {
    // Read once, so the null test and the lookup see the same translator.
    MessageTranslator mt = sTranslator;
    String s = mt == null ? mText : mt.translate(name(), mText);
    for (int i = 0; i < args.length; i++)
      s = s.replace("{" + i + "}", String.valueOf(args[i]));
    return s;
  }
}
