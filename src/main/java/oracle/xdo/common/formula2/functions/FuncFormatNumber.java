/*
 * Implements 'format_number', which renders a number as text through DefaultContext.formatNumber
 * with an optional mask, third argument and mask style. It follows the same structure as
 * format_date. validate checks for 1 to 4 arguments, an expected type that includes FPDT_STRING,
 * bit 1 on the value and bit 2 on each later argument. evaluate gives missing or null arguments
 * default values and turns failures into FPData.NULL_STRING.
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
 * format_number(value [,mask [,timeZone [,maskStyle-char]]])
 */
public class FuncFormatNumber implements FPFunction {
    public String getName() {
        return "format_number";
    }

    public int getAllValidReturnTypes(FPParameter[] args) {
        return FPData.FPDT_STRING;
    }

    public boolean validate(FPParameter[] args, int expectedReturnType, Vector errors) {
        String cname = "'" + getName() + "'";
        if ((args.length < 1) || (args.length > 4)) {
            errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, String.valueOf(args.length), "1 .. 4"));
            return false;
        }
        if ((expectedReturnType & FPData.FPDT_STRING) == 0) {
            errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname, FPData.convertTypeToString(expectedReturnType), "string"));
            return false;
        }
        // The value must declare bit 1, which the message reports as numeric; the mask and the
        // third and fourth arguments each need bit 2.
        int t1 = args[0].getAllValidReturnTypes();
        if ((t1 & 1) == 0) {
            errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, "1", FPData.convertTypeToString(t1), "numeric"));
            return false;
        }
        if (args.length >= 2) {
            int t2 = args[1].getAllValidReturnTypes();
            if ((t2 & 2) == 0) {
                errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, "2", FPData.convertTypeToString(t2), "string"));
                return false;
            }
        }
        if (args.length >= 3) {
            int t3 = args[2].getAllValidReturnTypes();
            if ((t3 & 2) == 0) {
                errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, "3", FPData.convertTypeToString(t3), "string"));
                return false;
            }
        }
        if (args.length >= 4) {
            int t4 = args[3].getAllValidReturnTypes();
            if ((t4 & 2) == 0) {
                errors.add(FPErrorMsgToken.ERR_FML_PARAM_WT2.getMessage(cname, "4", FPData.convertTypeToString(t4), "string"));
                return false;
            }
        }

        return true;
    }

    public FPData evaluate(FPContext context, FPParameter[] args) {
        FPData rv = FPData.NULL_STRING;
        FPData d1 = args[0].computeValue(context);
        String mask = null;
        // The third argument is held as timezone and passed as the third parameter of
        // formatNumber. Like the mask, it is null when omitted or null.
        String timezone = null;
        // 'O' is the default mask style, kept when the fourth argument is absent, null or empty;
        // otherwise the first character of that argument is used.
        char maskStyle = 'O';

        if (d1.isNull()) {
            return rv;
        }

        if (args.length >= 2) {
            FPData d2 = args[1].computeValue(context);
            if (!d2.isNull())
                mask = d2.getValueAsString();
        }
        if (args.length >= 3) {
            FPData d3 = args[2].computeValue(context);
            if (!d3.isNull())
                timezone = d3.getValueAsString();
        }
        if (args.length >= 4) {
            FPData d4 = args[3].computeValue(context);
            if (!d4.isNull()) {
                String d4Str = d4.getValueAsString();
                if (d4Str != null && d4Str.length() > 0)
                    maskStyle = d4Str.charAt(0);
            }
        }

        try {
            // A value that does not convert to a Number leaves the NULL_STRING result without
            // calling formatNumber.
            Number v = d1.getValueAsNumber();
            if (v != null) {
                // The cast sits inside the try, so a context that is not a DefaultContext is
                // logged and the function returns NULL_STRING.
                DefaultContext dc = (DefaultContext) context;
                String s = dc.formatNumber(v, mask, timezone, maskStyle);
                rv = FPData.create(s);
            }
        } catch (Exception ex) {
            Logger.log(ex.getMessage(), 4);
        }
        return rv;
    }
}
