/*
 * Implements 'format_currency', which formats a number with a currency code and an optional symbol
 * flag through DefaultContext.formatCurrency. validate checks for 2 to 3 arguments, an expected
 * type that includes FPDT_STRING, and one type bit per argument. evaluate computes the arguments
 * and gives missing or null ones default values. It turns any formatting failure into
 * FPData.NULL_STRING.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;
import oracle.xdo.common.formula2.impl.DefaultContext;
import oracle.xdo.common.log.Logger;

/**
 * format_currency(value, currency_code, show_symbol)
 */
public class FuncFormatCurrency implements FPFunction {
    public String getName() {
        return "format_currency";
    }

    public int getAllValidReturnTypes(FPParameter[] args) {
        return FPData.FPDT_STRING;
    }

    public boolean validate(FPParameter[] args, int expectedReturnType, Vector errors) {
        String cname = "'" + getName() + "'";
        if ((args.length < 2) || (args.length > 3)) {
            errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, String.valueOf(args.length), "2 .. 3"));
            return false;
        }
        if ((expectedReturnType & FPData.FPDT_STRING) == 0) {
            errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname, FPData.convertTypeToString(expectedReturnType), "string"));
            return false;
        }
        // Each argument's declared types must include the bit that its error message reports: 1
        // for the value, 2 for the code and 4 for the flag.
        int t1 = args[0].getAllValidReturnTypes();
        if ((t1 & 1) == 0) {
            errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, "1", FPData.convertTypeToString(t1), "numeric"));
            return false;
        }
        int t2 = args[1].getAllValidReturnTypes();
        if ((t2 & 2) == 0) {
            errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, "2", FPData.convertTypeToString(t2), "string"));
            return false;
        }
        if (args.length >= 3) {
            int t3 = args[2].getAllValidReturnTypes();
            if ((t3 & 4) == 0) {
                errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, "3", FPData.convertTypeToString(t3), "boolean"));
                return false;
            }
        }
        return true;
    }

    public FPData evaluate(FPContext context, FPParameter[] args) {
        FPData rv = FPData.NULL_STRING;
        FPData d1 = args[0].computeValue(context);
        // A null currency code is passed through as null, and the symbol flag stays false unless a
        // non-null third argument is given.
        String currCode = null;
        boolean showSymbol = false;

        if (d1.isNull()) {
            return rv;
        }

        if (args.length >= 2) {
            FPData d2 = args[1].computeValue(context);
            if (!d2.isNull())
                currCode = d2.getValueAsString();
        }
        if (args.length >= 3) {
            FPData d3 = args[2].computeValue(context);
            if (!d3.isNull())
                showSymbol = d3.getValueAsBoolean();
        }
        try {
            // A value that does not convert to a Number leaves the NULL_STRING result without
            // calling formatCurrency.
            Number v = d1.getValueAsNumber();
            if (v != null) {
                // The DefaultContext cast is inside the try, so a context of another type is
                // logged like a formatting error instead of propagating.
                DefaultContext dc = (DefaultContext) context;
                String s = dc.formatCurrency(v, currCode, showSymbol);
                rv = FPData.create(s);
            }
        } catch (Exception ex) {
            Logger.log(ex.getMessage(), 4);
        }
        return rv;
    }
}
