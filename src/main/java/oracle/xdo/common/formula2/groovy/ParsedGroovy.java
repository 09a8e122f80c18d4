/*
 * Evaluates a compiled Groovy script or class instance, held with its formula source, against an
 * FPContext. computeValue stores the context in a thread-local so that Groovy code can read it
 * through getContext. For a Script, it copies each variable's value into a script property. It
 * then calls either the configured reflective method, with arguments converted from the params, or
 * the script's run method, and finally reads those properties back into the variables. The setters
 * must be called before computeValue. Any exception is logged, and whatever result was reached so
 * far, or FPData.NULL, is returned.
 */
package oracle.xdo.common.formula2.groovy;

import groovy.lang.GroovyObject;
import groovy.lang.Script;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.formula2.FPContext;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParsedGroovy;
import oracle.xdo.common.formula2.FPVariable;
import oracle.xdo.common.log.Logger;

/**
 *
 *  Parsed form of Groovy class based and Groovy script level functions.
 */
public class ParsedGroovy implements FPParsedGroovy
{

    private String mSource;
    private GroovyObject mGroovy;

    private FPVariable[] mVariables = new FPVariable[0];
    private String mFuncName;
    private int mFuncParamCount;
    /**
     * getAllValidReturnTypes returns this value unchanged until setFuncReturnType replaces it.
     */
    private int mFuncReturnType = 32;
    private Method mFuncMethod;
    private FPVariable[] mParams = new FPVariable[0];

    /**
     * Each thread keeps its own context, so evaluations running on different threads do not see
     * each other's context. It is never cleared, so it keeps the last context set on that thread.
     */
    private static final ThreadLocal<FPContext> tContext = new ThreadLocal<FPContext>();

    public ParsedGroovy(String source, GroovyObject groovy)
    {
        this.mSource = source;
        mGroovy = groovy;
    }

    /**
     * Returns the context passed to the most recent computeValue call on the calling thread, or
     * null if that thread has never evaluated anything.
     */
    public static FPContext getContext()
    {
        return tContext.get();
    }

    void setVariables(FPVariable[] variables)
    {
        mVariables = variables;
    }

    void setParams(FPVariable[] params)
    {
        mParams = params;
    }

    @Override
    public FPVariable[] getParams()
    {
        // setParams accepts null, so the getter swaps it for an empty array and stores that array
        // for later calls.
        if (mParams == null)
            mParams = new FPVariable[0];
        return mParams;
    }

    public FPVariable[] getVariables()
    {
        if (mVariables == null)
            mVariables = new FPVariable[0];
        return mVariables;
    }

    public String getFormula()
    {
        return mSource;
    }

    /**
     * Builds a readable signature from the method's generic parameter types, separated by commas.
     * Because Class.toString prefixes reference types, foo(int, String) becomes "foo(int, class
     * java.lang.String)".
     */
    private String getMethodInfo(Method m)
    {
        String s = m.getName() + "(";

        Type[] t = m.getGenericParameterTypes();

        for (int i = 0; i < t.length; i++)
        {
            s += t[i].toString();

            if (i < t.length - 1)
            {
                s += ", ";
            }
        }

        s += ")";

        return s;
    }

    public FPData computeValue(FPContext context) throws XDORuntimeException
    {
        FPData result = FPData.NULL;

        // The context is set before the null check, so getContext reflects this call even when
        // there is nothing to run.
        tContext.set(context);

        if (mGroovy == null)
            return result;

        // prepare the script parameters
        try
        {
            // Only Script instances carry a property binding; for plain class instances this step
            // and the read-back below are skipped.
            if (mGroovy instanceof Script)
            {
                Script groovyScript = (Script) mGroovy;

                for (int i = 0; i < mVariables.length; i++)
                {
                    String vname = mVariables[i].getName();

                    // "${total}" is bound as property "total" (substring from 2 to length minus
                    // 1). Names such as "$x", which start with '$' but are not braced, are skipped
                    // entirely. Any other name, including a lone "$", is used as is. Values are
                    // always passed as strings.
                    if (vname.length() > 1 && vname.charAt(0) == '$')
                    {
                        if (vname.charAt(1) == '{' &&
                            vname.charAt(vname.length() - 1) == '}')
                        {
                            vname = vname.substring(2, vname.length() - 1);
                            groovyScript.setProperty(vname, mVariables[i].getValue().getValueAsString());
                        }
                    }
                    else
                    {
                        groovyScript.setProperty(vname,
                                                 mVariables[i].getValue().getValueAsString());
                    }
                }
            }


            // When a method is configured, it replaces the script's run entirely. Arguments are
            // matched to mParams by position, so mParams needs at least as many entries as the
            // method has parameters.
            if (mFuncMethod != null)
            {
                Class[] paramCls = mFuncMethod.getParameterTypes();
                Object[] args = new Object[paramCls.length];

                for (int i = 0; i < args.length; i++)
                {
                    args[i] = convertObject(paramCls[i], mParams[i]);
                }

                // A null return leaves result as FPData.NULL; any other object is wrapped by
                // FPData.createFromObject.
                Object resultObj = mFuncMethod.invoke(mGroovy, args);

                if (null != resultObj)
                    result = FPData.createFromObject(resultObj);
            }
            else
            {
                //for the script
                Object[] args = {};

                // Script path: run takes no arguments, and its result is wrapped in a one-element
                // array before being turned into FPData.
                Object resultObj = mGroovy.invokeMethod("run", args);

                if (null != resultObj)
                    result =
                        FPData.create(new Object[] { resultObj });
            }

            // Properties are read back after execution so that assignments the script makes to
            // bound names flow back into the caller's variables. The same name rules as the
            // binding step decide which variables are updated.
            if (mGroovy instanceof Script)
            {
                Script groovyScript = (Script) mGroovy;

                for (int i = 0; i < mVariables.length; i++)
                {
                    String vname = mVariables[i].getName();

                    if (vname.length() > 1 && vname.charAt(0) == '$')
                    {
                        if (vname.charAt(1) == '{' &&
                            vname.charAt(vname.length() - 1) == '}')
                        {
                            vname = vname.substring(2, vname.length() - 1);
                            Object val = groovyScript.getProperty(vname);
                            mVariables[i].setValue(FPData.createFromObject(val));
                        }
                    }
                    else
                    {
                        Object val = groovyScript.getProperty(vname);
                        mVariables[i].setValue(FPData.createFromObject(val));
                    }

                }
            }
        }
        catch (Exception ex)
        {
            // Log but let interpreter continue.
            Logger.log("GroovyParser: Encountered error instanciating  '" +
                       mSource + "'.", 5);
            // The broad catch also covers reflective invocation failures and bad argument
            // conversions, so evaluation errors never propagate to the caller.
            Logger.log(ex);
        }

        return result;
    }

    /**
     * Maps one parameter's FPData onto the Java type the method expects. Integral types go through
     * a long cast, so 70000 passed to a short becomes 4464. Float and double go through
     * BigDecimal. An unsupported type is logged and yields null.
     */
    private Object convertObject(Class cls, FPVariable param)
    {
        Object result = null;
        FPData data = param.getValue();

        if (cls.isPrimitive())
        {
            if (Boolean.TYPE == cls)
                result =
                        data.getValueAsBoolean() ? Boolean.TRUE : Boolean.FALSE;
            else if (Short.TYPE == cls)
                result = new Short((short) data.getValueAsLong());
            else if (Integer.TYPE == cls)
                result = new Integer((int) data.getValueAsLong());
            else if (Long.TYPE == cls)
                result = new Long(data.getValueAsLong());
            else if (Float.TYPE == cls)
                result = new Float(data.getValueAsBigDecimal().floatValue());
            else if (Double.TYPE == cls)
                result = new Double(data.getValueAsBigDecimal().doubleValue());
            else
                Logger.log("Unsupported type '" + cls.getName() +
                           "' for parameter " + param.getName() + ".",
                           5);
        }
        else
        {
            // An array parameter receives data.getValues() directly, with no per-element
            // conversion.
            if (cls.isArray())
            {
                result = data.getValues();
            }
            else if (java.util.Date.class.isAssignableFrom(cls))        // DATE
            {
                result = data.getValueAsDate();
            }
            else if (Boolean.class.isAssignableFrom(cls))
                result =
                        data.getValueAsBoolean() ? Boolean.TRUE : Boolean.FALSE;
            else if (Number.class.isAssignableFrom(cls))
            {

                // Only the five exact boxed classes are handled; other Number subclasses such as
                // BigDecimal are logged and get null.
                if (cls == Long.class)
                    result = new Long(data.getValueAsLong());
                else if (cls == Integer.class)
                    result = new Integer((int)data.getValueAsLong());
                else if (cls == Short.class)
                    result = new Short((short)data.getValueAsLong());
                else if (cls == Float.class)
                    result = new Float(data.getValueAsBigDecimal().floatValue());
                else if (cls == Double.class)
                    result = new Double(data.getValueAsBigDecimal().doubleValue());
                else
                    Logger.log("Unsupported type '" + cls.getName() +
                               "' for parameter " + param.getName() + ".",
                               5);
            }
            else  if (String.class.isAssignableFrom(cls) )
            {
                // String is final, so this branch matches only String parameters; a parameter
                // declared as Object falls through to the unsupported case.
                result =  data.getValueAsString() ;
            }
            else
            {
                Logger.log("Unsupported type '" + cls.getName() +
                           "' for parameter " + param.getName() + ".",
                           5);
            }
        }

        return result;
    }

    public boolean validate(FPContext context, int expectedReturnType,
                            Vector errors)
    {
        // Checks only that a Groovy object exists; the expected return type and the errors vector
        // are not consulted.
        return mGroovy != null;
    }

    public int getAllValidReturnTypes()
    {
        return mFuncReturnType;
    }

    protected void setFunctionName(String funcName)
    {
        this.mFuncName = funcName;
    }

    /**
     * @return Returns a String containing the function name.
     */
    public String getFunctionName()
    {
        return mFuncName;
    }

    /**
     * computeValue does not read this count; the number of arguments comes from the method's
     * parameter types.
     */
    protected void setFuncParamCount(int funcParamCount)
    {
        this.mFuncParamCount = funcParamCount;
    }

    /**
     * @return Returns an integer containing the number of parameters passed to this function.
     */
    public int getFuncParamCount()
    {
        return mFuncParamCount;
    }

    public void setFuncReturnType(int funcReturnType)
    {
        this.mFuncReturnType = funcReturnType;
    }

    /**
     * Setting a method switches computeValue from calling run to invoking this method reflectively
     * on the held Groovy object.
     */
    public void setFuncMethod(Method funcMethod)
    {
        this.mFuncMethod = funcMethod;
    }


}
