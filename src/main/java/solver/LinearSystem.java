/*
 * Gives variables consecutive ids from 0 and keeps each at slot id of an array that doubles when
 * full.
 */
package solver;

import java.util.Arrays;

/**
 * Holds the variables of a system, indexed by id.
 */
public class LinearSystem {
    SolverVariable[] indexedVariables = new SolverVariable[32];
    private int variablesCount;

    public SolverVariable createVariable() {
        // Growth example: after 32 calls the array is full, so the 33rd copies it into 64 slots;
        // id always equals its slot.
        if (variablesCount == indexedVariables.length) {
            indexedVariables = Arrays.copyOf(indexedVariables, variablesCount * 2);
        }
        SolverVariable variable = new SolverVariable();
        variable.id = variablesCount++;
        indexedVariables[variable.id] = variable;
        return variable;
    }
}
