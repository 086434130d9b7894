/*
 * Pairs a pivot variable with a RowVariables store; the constructor always uses ArrayRowVariables,
 * handing it this row and the system. Callers reach the entries through the public variables
 * field.
 */
package solver;

/**
 * A row of a linear system: a pivot variable and the (variable, coefficient) entries beside it.
 */
public class SolverRow {
    /**
     * Package-private and never set in this class, so it stays null until code in the solver
     * package assigns it.
     */
    SolverVariable variable;
    /**
     * Final, so the store is never replaced; only its contents change through the interface
     * methods.
     */
    public final RowVariables variables;

    public SolverRow(LinearSystem system) {
        this.variables = new ArrayRowVariables(this, system);
    }

    /**
     * The entries of a row, as a sparse set of (variable, coefficient) pairs.
     */
    public interface RowVariables {
        int size();

        SolverVariable variableAt(int index);

        float valueAt(int index);

        boolean contains(SolverVariable variable);

        float get(SolverVariable variable);

        void put(SolverVariable variable, float value);

        void add(SolverVariable variable, float value, boolean removeFromVariable);

        float remove(SolverVariable variable, boolean removeFromVariable);

        /**
         * Replaces the row's pivot variable in this row by the rest of that row, scaled by its
         * coefficient here; returns that coefficient.
         */
        float addRow(SolverRow row, boolean removeFromRow);

        void clear();

        void divide(float value);

        void negate();
    }
}
