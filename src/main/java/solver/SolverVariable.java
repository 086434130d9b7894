/*
 * Tracks one variable of a linear system: its table id, a row count, and the list of rows it is
 * registered in, which addToRow keeps free of duplicates.
 */
package solver;

import java.util.ArrayList;
import java.util.List;

/**
 * A variable of a linear system, known by its id in the system's table, with the rows it stands
 * in.
 */
public class SolverVariable {
    public int id = -1;
    /**
     * How many rows hold an entry for this variable.
     */
    public int rowCount;
    final List<SolverRow> rows = new ArrayList<>();

    void addToRow(SolverRow row) {
        if (!rows.contains(row)) {
            rows.add(row);
        }
    }

    void removeFromRow(SolverRow row) {
        rows.remove(row);
    }

    @Override
    public String toString() {
        // Prints as v followed by the id, so an unassigned variable reads v-1.
        return "v" + id;
    }
}
