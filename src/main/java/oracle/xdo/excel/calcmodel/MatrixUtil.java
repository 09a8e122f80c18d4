/*
 * Matrix arithmetic on double[][] arrays for spreadsheet formulas. Cell arrays are turned into
 * doubles, worked on, and wrapped back into FormulaCell results. A cell array is either
 * two-dimensional, or one-dimensional with a shape taken from getRowCellIndexAndCount. Width is
 * read from row 0 throughout, so the operations expect rectangular input, and getValidMatrix pads
 * ragged rows to give it. Determinant, inverse and transpose go through the nested Matrix class,
 * whose elimination overwrites the array it holds and records the row-swap sign in mDF. Shape
 * mismatches give null, or NaN for a determinant.
 */
package oracle.xdo.excel.calcmodel;

import oracle.xdo.common.log.Logger;

public class MatrixUtil extends ValueUtil {
    /**
     * True only when both arrays have the same nonzero row count and the same nonzero width in row
     * 0; later rows are not compared.
     */
    private static final boolean isSameSize(double[][] m1, double[][] m2) {
        if ((m1.length != m2.length) || (m1.length == 0))
            return false;
        if ((m1[0].length == 0) || (m2[0].length == 0) ||
            (m1[0].length != m2[0].length))
            return false;
        return true;
    }

    /**
     * The column count of m1, read from its row 0, must equal the row count of m2; e.g. 2x3 by 3x4
     * passes, 3x2 by 3x4 fails.
     */
    public static final boolean canMultiply(double[][] m1, double[][] m2) {
        if ((m1.length == 0) || (m2.length == 0))
            return false;
        if (m1[0].length != m2.length)
            return false;
        return true;
    }

    /**
     * Builds a fresh array on every path, which matters because Matrix.determinant overwrites the
     * array it is given.
     */
    private static final double[][] convertFormulaCellArray(Object fc) {
        double result[][];
        if (fc instanceof FormulaCell[][]) {
            FormulaCell fc2[][] = (FormulaCell[][])fc;
            int r = fc2.length;
            // Every row is read with row 0's width.
            int c = fc2[0].length;

            result = new double[r][c];
            for (int i = 0; i < r; i++) {
                for (int j = 0; j < c; j++) {
                    result[i][j] = fc2[i][j].getNumericCellValue();
                }
            }
        } else if (fc instanceof FormulaCell[]) {
            FormulaCell fc1[] = (FormulaCell[])fc;
            // Entries 2 and 3 of the returned array give the row and column counts, and cells are
            // taken row by row; with 2 rows and 3 columns, fc1[4] lands in result[1][1].
            int[] values = getRowCellIndexAndCount(fc1);
            int rs = values[2], cs = values[3];
            result = new double[rs][cs];
            int k = 0;
            for (int i = 0; i < rs; i++) {
                for (int j = 0; j < cs; j++) {
                    result[i][j] = fc1[k++].getNumericCellValue();
                }
            }
        } else {
            // Any other object is logged at level 5 and gives a 1x1 zero matrix. Its determinant
            // is 0, its transpose is [[0]] and its inverse is null.
            Logger.log("Unsupported matrix formula cell object: "
                       + fc.getClass().getName(),
                       5);
            return new double[1][1];
        }

        return result;
    }

    public static final int getWidth(double[][] m) {
        return m[0].length;
    }

    public static final int getHeight(double[][] m) {
        return m.length;
    }

    /**
     * Returns m itself when every row matches row 0's width. Otherwise it returns a new array as
     * wide as the longest row, with shorter rows zero-padded; rows of length 2 and 3 give a 2x3
     * array whose row 0 ends in 0.
     */
    public static final double[][] getValidMatrix(double[][] m) {
        boolean needCreate;
        int maxw = m[0].length;
        needCreate = false;

        int i;
        for (i = 1; i < m.length; i++) {
            if (maxw != m[i].length) {
                needCreate = true;
                if (maxw < m[i].length) {
                    maxw = m[i].length;
                }
            }
        }

        if (needCreate) {
            double result[][] = new double[m.length][maxw];

            // copy each row and pad the shorter ones with zeros
            for (i = 0; i < m.length; i++) {
                // Copies only the row's own length; cells past it hold zero.
                System.arraycopy(m[i], 0, result[i], 0, m[i].length);
                for (int j = m[i].length; j < maxw; j++) {
                    result[i][j] = 0;
                }
            }
            return result;
        }

        return m;
    }

    /**
     * Element-wise sum into a new array; null when isSameSize rejects the pair, so callers must
     * check for null.
     */
    public static final double[][] plus(double[][] m1, double[][] m2) {
        if (!isSameSize(m1, m2))
            return null;

        double[][] result = new double[m1.length][m1[0].length];

        // performe add operation
        for (int i = 0; i < m1.length; i++)
            for (int j = 0; j < m1[0].length; j++)
                result[i][j] = m1[i][j] + m2[i][j];

        return result;
    }

    public static final double[][] minus(double[][] m1, double[][] m2) {
        if (!isSameSize(m1, m2))
            return null;

        double[][] result = new double[m1.length][m1[0].length];

        // performe subtract operation
        for (int i = 0; i < m1.length; i++)
            for (int j = 0; j < m1[0].length; j++)
                result[i][j] = m1[i][j] - m2[i][j];

        return result;
    }

    /**
     * Null when canMultiply fails; otherwise result[h][w] is the dot product of m1's row h with
     * m2's column w, so 2x3 by 3x4 gives 2x4.
     */
    public static final double[][] multiply(double[][] m1, double[][] m2) {
        if (!canMultiply(m1, m2))
            return null;

        double[][] result = new double[m1.length][m2[0].length];

        // performe multiply operation
        int width = getWidth(result);
        int height = getHeight(result);
        int w = 0;
        int h = 0;

        for (h = 0; h < height; h++) {
            for (w = 0; w < width; w++) {
                double total = 0;
                // Runs across m1's columns, which canMultiply matched to m2's rows; e.g. [[1,2]]
                // by [[3],[4]] gives 1*3 + 2*4 = 11.
                for (int i = 0; i < m1[0].length; i++) {
                    total += m1[h][i] * m2[i][w];
                }
                result[h][w] = total;
            }
        }

        return result;
    }

    /**
     * Null input or zero rows give null, and the width comes from row 0; a null from
     * Matrix.inverse passes straight through.
     */
    public static final FormulaCell[][] doubleToFormulaCell(double[][] darray) {
        if (darray == null)
            return null;
        int h = darray.length;
        if (h > 0) {
            int w = darray[0].length;
            FormulaCell[][] fcells = new FormulaCell[h][w];
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    fcells[i][j] = new FormulaCell(darray[i][j]);
                }
            }

            return fcells;
        }
        
        return null;
    }

    /**
     * get the determinant of a matrix.
     *
     * @param fc    matrix of formula cells
     * @return      the determinant of the matrix, NaN when it is not square
     */
    public static final double determinantFormulaCellArray(Object fc) {
        // The converted array is fresh, so the elimination inside determinant can overwrite it
        // without touching the caller's cells.
        Matrix mtx = new Matrix(convertFormulaCellArray(fc));
        if (mtx.mHeight != mtx.mWidth)
            return Double.NaN;
        return mtx.determinant();
    }

    /**
     * get the inverse matrix of a matrix.
     *
     * @param  fc   matrix of formula cells
     * @return      the inverse matrix [m^(-1)]
    */
    public static final FormulaCell[][] inverseFormulaCellArray(Object fc) {
        Matrix mtx = new Matrix(convertFormulaCellArray(fc));
        if (mtx.mHeight != mtx.mWidth)
            return null;
        // Matrix.inverse returns null for a zero determinant, and doubleToFormulaCell passes that
        // null on.
        return doubleToFormulaCell(mtx.inverse());
    }

    /**
     * get the transpose matrix of a matrix.
     *
     * @param  fc   matrix of formula cells
     * @return      the transpose matrix [m<sup>T</sup>]
    */
    public static final FormulaCell[][] transposeFormulaCellArray(Object fc) {
        Matrix mtx = new Matrix(convertFormulaCellArray(fc));
        // There is no shape check, so any converted array is flipped to width x height.
        return doubleToFormulaCell(mtx.transpose());
    }

    /**
     * Same product as multiply, but each sum goes straight into a new FormulaCell; null when the
     * converted shapes cannot be multiplied.
     */
    public static final FormulaCell[][] multiplyFormulaCellArray(Object fc1, Object fc2) {
        double[][] m1 = convertFormulaCellArray(fc1);
        double[][] m2 = convertFormulaCellArray(fc2);
        if (!canMultiply(m1, m2))
            return null;

        int total_i = getWidth(m2);
        int total_j = getHeight(m1);

        FormulaCell[][] result = new FormulaCell[total_j][total_i];

        // performe multiply operation

        int width = total_i;
        int height = total_j;
        int w = 0;
        int h = 0;

        for (h = 0; h < height; h++) {
            for (w = 0; w < width; w++) {
                double total = 0;
                for (int i = 0; i < m1[0].length; i++) {
                    total += m1[h][i] * m2[i][w];
                }

                result[h][w] = new FormulaCell(total);
            }
        }

        return result;
    }

    /**
     * A class to represent a matrix and to calculate various matrix
     * operations on it.
     *
     */
    static class Matrix {
        /**************************************************************************
         *  Variables
         **************************************************************************/

        /**
         *  Values of the matrix
         */
        protected double[][] mMatrixValues;

        /**
         *  Sign of the determinant
         */
        protected int mDF;

        /**
         *  Height of the matrix
         */
        protected int mHeight;

        /**
         *  Width of the matrix
         */
        protected int mWidth;

        /**************************************************************************
         *  Constructors
         **************************************************************************/
        /**
         * Construct matrix with given values.
         *
         * @param values   Matrix values of double
         *
         */
        public Matrix(double[][] values) {
            setValues(values);
        }

        /**************************************************************************
         *  Methods
         **************************************************************************/

        /**
         * Set matrix with given value.
         *
         * @param values   Matrix values of double
         */
        public void setValues(double[][] values) {
            // Stores the reference, not a copy, so upperTriangle and determinant rewrite the
            // caller's values.
            mMatrixValues = values;

            mHeight = mMatrixValues.length;

            // An array with no rows gets width 0 instead of reading row 0.
            if (mHeight > 0)
                mWidth = mMatrixValues[0].length;
            else
                mWidth = 0;
        }

        public double[][] getValues() {
            return mMatrixValues;
        }


        /**
         * Get U triangular matrix from matrix .
         *
         * @return  if can, it's upper triangular matrix, else it's the parameter matrix
         */
        protected double[][] upperTriangle() {
            double f1 = 0.0;
            double temp = 0.0;
            int v = 1;
            double m[][] = mMatrixValues;
            // mDF starts at 1, flips on each row swap, and becomes 0 when no lower row can be
            // swapped in for a zero pivot; determinant multiplies the diagonal by it.
            mDF = 1;

            // Here width is the pivot row and column index and height is the row being cleared
            // below it; all work happens in place.
            for (int width = 0; width < mHeight - 1; width++) {
                for (int height = width + 1; height < mHeight; height++) {
                    v = 1;

                    // On a zero pivot, rows width+1, width+2 and so on are swapped in. Example:
                    // [[0,1],[2,3]] swaps once to [[2,3],[0,1]] with mDF -1, so determinant gives
                    // 2*1*-1 = -2.
                    while (m[width][width] == 0.0) {
                        if (width + v >= mHeight) {
                            mDF = 0;
                            break;
                        }

                        // Swaps mHeight columns, so the matrix is taken to be square.
                        for (int c = 0; c < mHeight; c++) {
                            temp = m[width][c];
                            m[width][c] = m[width + v][c];
                            m[width + v][c] = temp;
                        }

                        v++;
                        mDF = -mDF;
                    }

                    if (m[width][width] != 0.0) {
                        try {
                            // Adding f1 times the pivot row zeroes m[height][width]. Starting at
                            // column width is enough because earlier columns are already zero in
                            // both rows.
                            f1 = -1.0 * m[height][width] / m[width][width];

                            for (int i = width; i < mHeight; i++) {
                                m[height][i] = f1 * m[width][i] + m[height][i];
                            }
                        } catch (Exception e) {
                            Logger.log(e, 5); // If we divide by zero.  No mDF
                        }
                    }
                }
            }

            return m;
        }

        /**
        * Transpose the matrix.
        *
        * @return  transpose matrix [m<sup>T</sup>]
        */
        public double[][] transpose() {
            double[][] m = new double[mWidth][mHeight];

            for (int i = 0; i < mHeight; i++) {
                for (int j = 0; j < mMatrixValues[i].length; j++) {
                    m[j][i] = mMatrixValues[i][j];
                }
            }

            return m;
        }

        /**
         * Transpose the given matrix.
         *
         * @param m    Matrix of double
         * @return  transpose matrix [m<sup>T</sup>]
         */
        public double[][] transpose(double[][] m) {
            // Points this object at m, then restores the saved array; setValues recomputes mHeight
            // and mWidth each time, so the object's own shape is unchanged.
            double[][] saved = mMatrixValues;

            setValues(m);

            double[][] result = transpose();

            setValues(saved);

            return result;
        }

        /**
         * get the inverse matrix of this matrix.
         *
         * @return      the inverse matrix [m^(-1)]
         */
        public double[][] inverse() {
            double m[][] = new double[mHeight][mHeight];
            // adjoint must run before determinant, because determinant triangularises
            // mMatrixValues in place and later cofactors would come from the altered matrix.
            double mm[][] = adjoint();
            double det = determinant();
            double dd = 0;

            if (det == 0) {
                return null;
            }

            // Example: [[4,7],[2,6]] has determinant 10 and adjoint [[6,-7],[-2,4]], giving
            // [[0.6,-0.7],[-0.2,0.4]]. A 1x1 [[5]] has adjoint [[1]] and gives [[0.2]].
            dd = 1 / det;

            for (int i = 0; i < mHeight; i++) {
                for (int j = 0; j < mHeight; j++) {
                    m[i][j] = dd * mm[i][j];
                }
            }

            return m;
        }

        /**
         * The adjoint matrix.
         */
        public double[][] adjoint() {
            double m[][] = new double[mHeight][mHeight];

            for (int i = 0; i < mHeight; i++) {
                for (int j = 0; j < mHeight; j++) {
                    int ja = 0;
                    int ia = 0;
                    // ap is the minor without row i and column j; for a 1x1 matrix it is 0x0,
                    // whose determinant is 1.
                    double ap[][] = new double[mHeight - 1][mHeight - 1];
                    double det = 0;
                    int jj;

                    for (int ii = 0; ii < mHeight; ii++) {
                        for (jj = 0; jj < mHeight; jj++) {
                            if ((ii != i) && (jj != j)) {
                                ap[ia][ja] = mMatrixValues[ii][jj];
                                ja++;
                            }
                        }

                        // After the inner loop jj equals mHeight, so this test reduces to ii != i
                        // and the minor's row index advances for every kept row.
                        if ((ii != i) && (jj != j)) {
                            ia++;
                        }

                        ja = 0;
                    }

                    // determinant(ap) borrows this object's fields and restores the array, but
                    // leaves mDF changed; upperTriangle resets mDF on the next determinant call.
                    det = determinant(ap);

                    // The sign alternates with i + j; for [[4,7],[2,6]] the cofactor at (0,1) is
                    // -2.
                    m[i][j] = Math.pow(-1.0, i + j) * det;
                }
            }

            m = transpose(m);

            return m;
        }

        /**
         * Get the determinant of the matrix.
         *
         * @param m   Value of the Matrix m of double
         *
         * @return     Determinantof the matrix
         */
        protected double determinant(double[][] m) {
            // Swaps in m, triangularises it in place, then restores the saved array and shape; m
            // is left in upper-triangular form.
            double[][] saved = mMatrixValues;
            setValues(m);

            double det = determinant();
            setValues(saved);

            return det;
        }

        protected double determinant() {
            double det = 1;
            // upperTriangle rewrites the matrix it measures and sets mDF. The diagonal product
            // times mDF is the determinant, and an empty matrix gives 1.
            upperTriangle();

            for (int i = 0; i < mHeight; i++) {
                det *= mMatrixValues[i][i];
            }

            det *= mDF;

            return det;
        }
    }
}
