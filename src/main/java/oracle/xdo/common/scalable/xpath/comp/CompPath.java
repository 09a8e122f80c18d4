/*
 * Evaluates a compiled location path against the scalable document by walking its steps in order
 * over a private copy of the cursor. Each step's axis code either adjusts search flags on that
 * cursor or records a pending document-order or sibling move. A step whose node test is a
 * CompElement then asks the cursor for the matching location, which is positioned against the
 * context and becomes the running result. The attribute flag and move flag carry from step to
 * step. The location from the last matching element step is returned, or null once the engine
 * holds an error.
 */
package oracle.xdo.common.scalable.xpath.comp;

import oracle.xdo.common.scalable.dom.SDCursor;
import oracle.xdo.common.scalable.dom.SDLocation;
import oracle.xdo.common.scalable.xpath.XPathEngine;

    public class CompPath extends CompObj
    {
        /**
         * When true, evaluation starts from the engine's document instead of the caller's cursor
         * position.
         */
        private boolean mIsAbsolute;
        /**
         * Every entry is cast to CompStep in process, so any other element type fails with a
         * ClassCastException.
         */
        private Object[] mSteps;

        public CompPath(boolean isAbsolute, Object[] steps)
        {
            mIsAbsolute = isAbsolute;
            mSteps = steps;
        }

        protected boolean isAbsolute()
        {
            return mIsAbsolute;
        }

        protected Object[] getSteps()
        {
            return mSteps;
        }

        /**
         * Turns a move flag back into its axis name for error messages; 0 or any unlisted value
         * gives the empty string.
         */
        private String moveFlag2Str(int mf)
        {
            switch (mf)
            {
            case 1:
                return "following::";
            case 2:
                return "following-sibling::";
            case -1:
                return "preceding::";
            case -2:
                return "preceding-sibling::";
            }
            return "";
        }

        public Object process(XPathEngine engine, SDCursor cursor, SDLocation loc, XPathEngine.ObjType outType)
        {
            // Stays null unless some element step yields a location, so a path with no element
            // step returns null.
            SDLocation result = null;
            boolean attribute = false;
            // 0 means no move is pending; it is never reset, so a path may hold only one of the
            // four move axes.
            int moveFlag = 0;
            // The steps move a copy, so the caller's context stays where it was.
            cursor = new SDCursor(cursor);

            if (mIsAbsolute)
            {
                cursor.setStartFromAbsolute(engine.getDocument());
            }

            for (int i = 0; i < mSteps.length; i++)
            {
                // Stops as soon as any error is on the engine, whether this path or earlier work
                // on the same engine logged it.
                if (engine.hasError())
                {
                    return null;
                }

                CompStep step = (CompStep)mSteps[i];

                // This switch never clears search flags set by an earlier step, so they stay in
                // force on the copied cursor unless a later axis code changes them.
                switch (step.getAxis())
                {
                case 6:
                case 29:
                case 43:
                    cursor.setSearchSelf(true);
                    break;
                case 7:
                    cursor.setSearchDecendant(true);
                    cursor.setSearchSelf(true);
                    break;
                case 30:
                case 45:
                    // These codes first move the cursor up to its parent location, then search
                    // from there with ancestor search off.
                    cursor.gotoParentLocation(engine);
                    cursor.setSearchAncestor(false);
                    cursor.setSearchSelf(true);
                    break;
                case 44:
                    cursor.setSearchSelf(true);
                    // Code 44 also drops any attribute request still pending from an earlier step
                    // and turns descendant search off.
                    attribute = false;
                    cursor.setSearchDecendant(false);
                    break;
                case 46:
                    cursor.setSearchAncestor(true);
                    cursor.setSearchSelf(false);
                    break;
                case 47:
                    // Marks only the next element lookup as an attribute lookup.
                    attribute = true;
                    break;
                case 48:
                    engine.logError(this, "Axis namespace:: not supported.");
                    return null;
                case 49:
                    // Each of the four move axes is accepted only when no move is pending; for
                    // example, following:: after preceding:: (moveFlag -1) logs "following:: after
                    // Axis preceding:: is not supported." and returns null.
                    if (moveFlag == 0)
                    {
                        moveFlag = -1;
                    } else
                    {
                        engine.logError(this, "preceding:: after Axis " + moveFlag2Str(moveFlag) + " is not supported.");
                        return null;
                    }
                    break;
                case 50:
                    if (moveFlag == 0)
                    {
                        moveFlag = 1;
                    } else
                    {
                        engine.logError(this, "following:: after Axis " + moveFlag2Str(moveFlag) + " is not supported.");
                        return null;
                    }
                    break;
                case 51:
                    cursor.setSearchDecendant(true);
                    cursor.setSearchSelf(false);
                    break;
                case 52:
                    cursor.setSearchAncestor(true);
                    cursor.setSearchSelf(true);
                    break;
                case 53:
                    if (moveFlag == 0)
                    {
                        moveFlag = 2;
                    } else
                    {
                        engine.logError(this, "following-sibling:: after Axis " + moveFlag2Str(moveFlag) + " is not supported.");
                        return null;
                    }
                    break;
                case 54:
                    if (moveFlag == 0)
                    {
                        moveFlag = -2;
                    } else
                    {
                        engine.logError(this, "preceding-sibling:: after Axis " + moveFlag2Str(moveFlag) + " is not supported.");
                        return null;
                    }
                    break;
                case 55:
                    cursor.setSearchDecendant(true);
                    cursor.setSearchSelf(true);
                }
                // Only element node tests reach the document; other node kinds leave just the
                // flags this step's axis set.
                if ((step.getNode() != null) && ((step.getNode() instanceof CompElement)))
                {
                    CompElement cElem = (CompElement)step.getNode();

                    SDLocation newLoc = cursor.updateLocation(engine, cElem.getName(), attribute);
                    // Cleared right after the lookup so an attribute request covers only this one
                    // step.
                    attribute = false;
                    if (newLoc != null)
                    {
                        // An explicit context location takes precedence over the cursor's own
                        // location when syncing the new position.
                        if (loc != null)
                        {
                            newLoc.syncPosition(engine, loc);
                        } else
                        {
                            newLoc.syncPosition(engine, cursor.getLocation());
                        }

                        // Each matching step overwrites the result, so the last one wins; a null
                        // lookup keeps the earlier result.
                        result = newLoc;
                        // Positive flags step forward once; negative flags step back once and
                        // reverse the location. Because moveFlag persists, every later element
                        // step gets the same shift.
                        switch (moveFlag)
                        {
                        case 1:
                            newLoc.gotoNext();
                            break;
                        case 2:
                            newLoc.gotoNext();
                            break;
                        case -1:
                            newLoc.gotoPrevious();
                            newLoc.reverse();
                            break;
                        case -2:
                            newLoc.gotoPrevious();
                            newLoc.reverse();
                        }
                    }
                }

                Object[] predicates = step.getPredicates();
                if ((predicates != null) && (predicates.length > 0))
                {
                    for (int idxp = 0; idxp < predicates.length; idxp++)
                    {
                        SDCursor cursorp = new SDCursor(engine, cursor, result);
                        cursorp.getLocation();
                    }

                }

            }

            // Catches an error logged during the last step's lookup, which the check at the top of
            // the loop would never see.
            if (engine.hasError())
            {
                return null;
            }

            return result;
        }
    }
