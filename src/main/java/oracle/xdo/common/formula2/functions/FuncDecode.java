/*
 * Implements 'decode', which maps a value to a result by matching it against keys, in a form
 * chosen from the declared types of the second and third arguments. In the pair form, the
 * arguments after the first alternate key and result, with an optional trailing default. In the
 * array form, the second argument is an array of keys. The function then returns the match index,
 * or, when the third argument is also an array, the value at that index. whichUsageMode and
 * calcValueType compute the form and the result type once and cache them in fields that validate
 * and evaluate reuse.
 */
package oracle.xdo.common.formula2.functions;

import java.util.Vector;

import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.formula2.FPFunction;
import oracle.xdo.common.formula2.FPParameter;

/**
 * Decode function.
 */
public class FuncDecode implements FPFunction {
    public FuncDecode() {
        mValueType = FPData.FPDT_UNKNOWN;
        mUsageMode = -1;
    }

    public String getName() {
        return "decode";
    }

    public int getAllValidReturnTypes(FPParameter[] args) {
        return calcValueType(args);
    }

    /**
     * Combines a fallback type vt with two type masks. If both masks are 0, vt is returned, and a
     * 0 mask copies the other one. The first of the bit tests 4, 8, 0xd and 2 that both masks pass
     * picks the result; otherwise vt is kept. For t1 = 0 and t2 = 4, t1 becomes 4 and the result
     * is 4.
     */
    private static int getValueType(int vt, int t1, int t2) {
        int tp = vt;
        if (t1 == t2 && t1 == 0)
            return tp;
        if (t1 == 0)
            t1 = t2;
        else if (t2 == 0)
            t2 = t1;
        if ((t1 & 4) != 0 && (t2 & 4) != 0)
            tp = 4;
        else if ((t1 & 8) != 0 && (t2 & 8) != 0)
            tp = 8;
        else if ((t1 & 0xd) != 0 && (t2 & 0xd) != 0)
            tp = 1;
        else if ((t1 & 2) != 0 && (t2 & 2) != 0)
            tp = 2;

        return tp;
    }

    private int calcValueType(FPParameter[] args) {
        // FPDT_UNKNOWN marks "not yet computed"; the type is cached in the instance after the first
        // call, so one instance must serve one argument list.
        if (mValueType == FPData.FPDT_UNKNOWN) {
            int wu = whichUsageMode(args);
            // A key array alone makes decode return the match index, so the type is numeric
            // whatever the other arguments are.
            if (wu == HAS_KEY_ARRAY)
                mValueType = FPData.FPDT_NUMERIC;
            else if (wu == HAS_BOTH_ARRAY) {
                // With both arrays, a fourth argument is the default value and decides the type;
                // without it the type stays open (FPDT_ALL).
                if (args.length == 4) {
                    int t2 = args[3].getAllValidReturnTypes();
                    mValueType = t2;
                } else
                    mValueType = FPData.FPDT_ALL;
            } else if (args.length >= 3) {
                // In the pair form an even argument count means a trailing default, whose type
                // becomes the result type. For example, decode(x, 'a', 1, 'b', 2, 0) has 6
                // arguments and takes its type from the final 0. An odd count has no default and
                // leaves the type open.
                int lng = args.length;
                if (lng % 2 == 0) {
                    int t2 = args[lng - 1].getAllValidReturnTypes();
                    mValueType = t2;
                } else
                    mValueType = FPData.FPDT_ALL;
            } else
                mValueType = FPData.FPDT_ALL;
        }
        return mValueType;
    }

    private int whichUsageMode(FPParameter[] args) {
        // mUsageMode starts at -1, and the first call computes it from declared types only, so the
        // form is fixed before any value is evaluated. Bit 0x10 on the second argument's types
        // selects HAS_KEY_ARRAY, and the same bit on the third adds HAS_VAL_ARRAY, so
        // HAS_VAL_ARRAY is never set on its own.
        if (mUsageMode < 0) {
            mUsageMode = 0;
            if ((args.length >= 2) && ((args[1].getAllValidReturnTypes() & 0x10) != 0)) {
                mUsageMode = HAS_KEY_ARRAY;
                if ((args.length >= 3) && ((args[2].getAllValidReturnTypes() & 0x10) != 0)) {
                    mUsageMode = mUsageMode | HAS_VAL_ARRAY;
                }
            }
        }
        return mUsageMode;
    }

    public boolean validate(FPParameter[] args, int expectedReturnType, Vector errors) {
        int rc = whichUsageMode(args);
        String cname = "'" + getName() + "'";
        // The allowed argument counts differ by form: both arrays need 3 or 4 (with an optional
        // default), a key array needs 2 or 3 (with an optional default), and pairs need at least
        // 3.
        if (rc == HAS_BOTH_ARRAY) {
            if ((args.length != 3) && (args.length != 4)) {
                errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, String.valueOf(args.length), "3 - 4"));
                return false;
            }
        } else if (rc == HAS_KEY_ARRAY) {
            if ((args.length != 2) && (args.length != 3)) {
                errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, String.valueOf(args.length), "2 - 3"));
                return false;
            }
        } else {
            if (args.length < 3) {
                errors.add(FPErrorMsgToken.ERR_FML_PARAMS.getMessage(cname, String.valueOf(args.length), ">= 3"));
                return false;
            }
        }
        // calcValueType fills mValueType before it is tested against the type the caller expects.
        calcValueType(args);
        if ((expectedReturnType & mValueType) == 0) {
            errors.add(FPErrorMsgToken.ERR_FML_RETTYPE.getMessage(cname, FPData.convertTypeToString(expectedReturnType), FPData.convertTypeToString(mValueType)));
            return false;
        }

        return true;
    }

    public FPData evaluate(FPContext context, FPParameter[] args) {
        int findex = -1;
        whichUsageMode(args);
        FPData data1 = args[0].computeValue(context);
        FPData result = FPData.NULL;
        // The default is evaluated before the input is checked, so it is also the answer when the
        // first argument is null or nothing matches. Without a default the answer is FPData.NULL.
        if (mUsageMode == HAS_BOTH_ARRAY) {
            if (args.length == 4)
                result = args[3].computeValue(context);
        } else if (mUsageMode == HAS_KEY_ARRAY) {
            if (args.length == 3)
                result = args[2].computeValue(context);
        } else {
            if ((args.length % 2 == 0) && (args.length >= 4))
                result = args[args.length - 1].computeValue(context);
        }
        if (data1.isNull())
            return result;
        Object val1 = data1.getValue();
        // The array forms scan the keys in order with Object.equals on the raw values and stop at
        // the first match, so duplicate keys resolve to the earliest index. No type conversion is
        // done before comparing.
        if ((mUsageMode & HAS_KEY_ARRAY) != 0) {
            FPData datak = args[1].computeValue(context);
            int kLng = datak.getArrayLength();
            for (int i = 0; i < kLng; i++) {
                Object kv = datak.getValue(i);
                if (val1.equals(kv)) {
                    findex = i;
                    break;
                }
            }
            if (mUsageMode == HAS_BOTH_ARRAY) {
                FPData data2 = args[2].computeValue(context);
                // A key index beyond the value array's length falls back to the default instead of
                // failing.
                if (findex >= 0 && findex < data2.getArrayLength())
                    result = data2.getValueAsFPData(findex);
                return result;
            }
            // The key-only form returns the zero-based index; for example, 'b' in keys ['a','b']
            // gives 1. No match returns the default.
            if (findex >= 0)
                result = FPData.create(new Long(findex));
            return result;
        }
        // Dropping one from an even count keeps the trailing default out of the key/result loop.
        // With 6 arguments the loop visits keys at 1 and 3 only and takes results from 2 and 4.
        int paramLng = args.length;
        if (paramLng % 2 == 0)
            paramLng--;
        for (int i = 1; i < paramLng; i += 2) {
            FPData datak = args[i].computeValue(context);
            // Null keys never match, and the result argument is computed only for the matching
            // pair.
            if (!datak.isNull()) {
                Object kv = datak.getValue();
                if (val1.equals(kv)) {
                    result = args[i + 1].computeValue(context);
                    break;
                }
            }
        }

        return result;
    }

    private static final int HAS_KEY_ARRAY = 1;

    private static final int HAS_VAL_ARRAY = 2;

    private static final int HAS_BOTH_ARRAY = 3;

    /**
     * Cached result type; it stays FPDT_UNKNOWN until calcValueType runs.
     */
    private int mValueType;

    /**
     * Cached form: -1 until whichUsageMode runs, then 0 for pairs or one of the HAS_* values.
     */
    private int mUsageMode;
}
