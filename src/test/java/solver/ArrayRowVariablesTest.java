/*
 * Exercises SolverRow.RowVariables, the sparse map from variables to coefficients that a SolverRow
 * owns, with a fresh LinearSystem and row for each test. Entries read back in the order the
 * variables were created, whatever the insertion order. remove and clear also take the row out of
 * each variable's rows and rowCount. add drops entries whose sum is about zero, the storage grows
 * past 20 entries and reuses freed slots, and addRow substitutes another row's pivot variable.
 */
package solver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ArrayRowVariablesTest {
    private final LinearSystem system = new LinearSystem();
    private final SolverRow row = new SolverRow(system);
    private final SolverRow.RowVariables entries = row.variables;

    @Test
    public void addPutRemoveAndDivideReadBackInIdOrder() {
        SolverVariable a = system.createVariable();
        SolverVariable b = system.createVariable();
        SolverVariable c = system.createVariable();
        entries.add(c, 3f, true);
        entries.add(a, 1f, true);
        entries.put(b, 2f);
        // A second put replaces the value, 2 becomes 4, rather than adding to it the way add does.
        entries.put(b, 4f);

        assertEquals(3, entries.size());
        assertSame(a, entries.variableAt(0));
        assertSame(b, entries.variableAt(1));
        assertSame(c, entries.variableAt(2));
        assertEquals(4f, entries.get(b), 0f);

        // remove returns the removed coefficient, 4, and with true also takes this row out of b's
        // rows and rowCount.
        assertEquals(4f, entries.remove(b, true), 0f);
        assertFalse(entries.contains(b));
        assertEquals(0, b.rowCount);
        assertFalse(b.rows.contains(row));

        // With b removed, a is 1 and c is 3; dividing by 2 gives 0.5 and 1.5, and negating turns c
        // into -1.5.
        entries.divide(2f);
        assertEquals(0.5f, entries.valueAt(0), 0f);
        assertEquals(1.5f, entries.valueAt(1), 0f);
        entries.negate();
        assertEquals(-1.5f, entries.get(c), 0f);
    }

    @Test
    public void addThatCancelsAnEntryDropsIt() {
        SolverVariable a = system.createVariable();
        entries.add(a, 0.5f, true);
        // 0.5 - 0.4995 leaves 0.0005, which counts as zero, so the entry and a's row reference are
        // both dropped; adding a lone 0.0001 is not stored either.
        entries.add(a, -0.4995f, true);

        assertEquals(0, entries.size());
        assertEquals(0, a.rowCount);
        entries.add(a, 0.0001f, true);
        assertEquals(0, entries.size());
    }

    @Test
    public void growsPastItsCapacityAndReusesFreedSlots() {
        SolverVariable[] variables = new SolverVariable[20];
        for (int i = 0; i < variables.length; i++) {
            variables[i] = system.createVariable();
            entries.put(variables[i], i + 1);
        }
        entries.remove(variables[3], true);
        entries.put(variables[3], 40f);

        // The freed slot is reused, yet reading by index still follows creation order, so
        // variables[3] comes back fourth with its new value 40.
        assertEquals(20, entries.size());
        for (int i = 0; i < variables.length; i++) {
            assertSame(variables[i], entries.variableAt(i));
        }
        assertEquals(40f, entries.get(variables[3]), 0f);
        assertEquals(20f, entries.get(variables[19]), 0f);
    }

    @Test
    public void addRowSubstitutesThePivotVariable() {
        SolverVariable x = system.createVariable();
        SolverVariable y = system.createVariable();
        SolverVariable z = system.createVariable();
        entries.put(x, 2f);
        entries.put(y, 1f);
        // The other row says x = 3y + z.
        SolverRow other = new SolverRow(system);
        other.variable = x;
        other.variables.put(y, 3f);
        other.variables.put(z, 1f);

        // This row is 2x + y; replacing x with 3y + z gives 2(3y + z) + y = 7y + 2z, and addRow
        // returns 2, the coefficient of x that was substituted.
        assertEquals(2f, entries.addRow(other, true), 0f);
        assertFalse(entries.contains(x));
        assertEquals(7f, entries.get(y), 0f);
        assertEquals(2f, entries.get(z), 0f);

        entries.clear();
        assertEquals(0, entries.size());
        // clear also removes this row from each variable's rows.
        assertFalse(y.rows.contains(row));
    }
}
