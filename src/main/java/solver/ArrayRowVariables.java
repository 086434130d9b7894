/*
 * Stores a solver row's sparse coefficients as parallel arrays of variable ids, values and
 * next-slot links, walked from head as a linked list. Slots handed out in order are tracked by
 * tail; once full is set, tail points at a slot freed by the last removal, and a slot with id -1
 * may also be reused. add, put and remove keep each SolverVariable's rowCount and row membership
 * in step with the list. Every lookup by position or variable walks the list from head, so each
 * access is linear in size, and addRow, which calls variableAt and get per entry, is quadratic.
 */
package solver;

import java.util.Arrays;

// Entries form a linked list through nextIndices, kept in ascending order of variable id.
public class ArrayRowVariables implements SolverRow.RowVariables {
    /**
     * add treats any sum within ±0.001 as zero and drops it; put and remove do not use it.
     */
    private static float EPSILON = 0.001f;

    int size = 0;
    /**
     * Starts at 8 and doubles when no slot is free, and is always the arrays' length.
     */
    private int capacity = 8;
    private SolverVariable candidate = null;
    /**
     * remove marks a freed slot with id -1; slots never used still hold 0, so they are reached
     * through tail and not through the -1 scan.
     */
    private int[] variableIds = new int[capacity];
    private int[] nextIndices = new int[capacity];
    private float[] values = new float[capacity];

    /**
     * -1 means the row is empty.
     */
    private int head = -1;
    private int tail = -1;
    private boolean full = false;
    private final SolverRow row;
    protected final LinearSystem system;

    ArrayRowVariables(SolverRow row, LinearSystem system) {
        this.row = row;
        this.system = system;
    }

    @Override
    public float valueAt(int index) {
        // Walks position by position in id order and returns 0 when index is past the end.
        int current = this.head;
        for (int i = current, count = 0;
             i != -1 && count < this.size; count++) {
            if (count == index) {
                return this.values[i];
            }

            i = this.nextIndices[i];
        }

        return 0;
    }

    @Override
    public void add(SolverVariable variable, float value, boolean removeFromVariable) {
        // Tiny increments are ignored entirely, so no entry is created for them.
        if (value > -EPSILON && value < EPSILON) return;

        // An empty list always restarts at slot 0, whatever tail and full held.
        if (head == -1) {
            head = 0;
            values[head] = value;
            variableIds[head] = variable.id;
            nextIndices[head] = -1;
            variable.rowCount++;
            variable.addToRow(row);
            size++;
            if (!full) {
                tail++;
                if (tail >= variableIds.length) {
                    full = true;
                    tail = variableIds.length - 1;
                }
            }
            return;
        }

        int current = head;
        int previous = -1;
        for (int i = current, count = 0;
             i != -1 && count < size; count++) {
            // An existing entry is summed in place: 2.0 plus -1.9995 gives 0.0005, which is inside
            // EPSILON, becomes 0 and is unlinked.
            if (variableIds[i] == variable.id) {
                values[i] += value;
                if (values[i] > -EPSILON && values[i] < EPSILON) {
                    values[i] = 0;
                }

                if (values[i] == 0) {
                    if (i == head) {
                        head = nextIndices[i];
                    } else {
                        nextIndices[previous] = nextIndices[i];
                    }
                    if (removeFromVariable) {
                        variable.removeFromRow(row);
                    }
                    // When full, the freed slot becomes tail so the next insertion can reuse it.
                    if (full) {
                        tail = i;
                    }
                    variable.rowCount--;
                    size--;
                }
                return;
            }
            // previous ends as the last node with a smaller id, so the new entry goes right after
            // it in order.
            if (variableIds[i] < variable.id) {
                previous = i;
            }

            i = nextIndices[i];
        }
        // Slot choice: the next sequential slot; when full, tail itself if its id is -1, otherwise
        // a value past the end that forces the scan or growth below.
        int insertIndex = tail + 1;
        if (full) {
            insertIndex = tail;
            if (variableIds[tail] != -1) {
                insertIndex = variableIds.length;
            }
        }

        // The scan finds a -1 slot only when size shows room remains.
        if (insertIndex >= variableIds.length && size < variableIds.length) {
            for (int i = 0;
                 i < variableIds.length; i++) {
                if (variableIds[i] == -1) {
                    insertIndex = i;
                    break;
                }
            }
        }

        // Growth doubles the arrays and uses the first new slot: length 8 becomes 16, insertIndex
        // 8, tail 7, and tail becomes 8 after the increment below.
        if (insertIndex >= variableIds.length) {
            insertIndex = variableIds.length;
            capacity *= 2;
            full = false;
            tail = insertIndex - 1;
            values = Arrays.copyOf(values, capacity);
            variableIds = Arrays.copyOf(variableIds, capacity);
            nextIndices = Arrays.copyOf(nextIndices, capacity);
        }

        variableIds[insertIndex] = variable.id;
        values[insertIndex] = value;
        // With no smaller id seen, the entry becomes the new head.
        if (previous != -1) {
            nextIndices[insertIndex] = nextIndices[previous];
            nextIndices[previous] = insertIndex;
        } else {
            nextIndices[insertIndex] = head;
            head = insertIndex;
        }
        variable.rowCount++;
        variable.addToRow(row);
        size++;
        if (!full) {
            tail++;
        }
        // tail is kept within the arrays, and reaching the end switches to the freed-slot mode.
        if (tail >= variableIds.length) {
            tail = variableIds.length - 1;
            full = true;
        }
    }

    @Override
    public final float get(SolverVariable v) {
        int current = this.head;
        for (int i = current, count = 0;
             i != -1 && count < this.size; count++) {
            if (this.variableIds[i] == v.id) {
                return this.values[i];
            }

            i = this.nextIndices[i];
        }

        return 0;
    }

    @Override
    public final void clear() {
        int current = this.head;
        for (int i = current, count = 0;
             i != -1 && count < this.size; count++) {
            SolverVariable variable = this.system.indexedVariables[this.variableIds[i]];
            if (variable != null) {
                variable.removeFromRow(this.row);
            }

            i = this.nextIndices[i];
        }
        head = -1;
        tail = -1;
        full = false;
        size = 0;
    }

    @Override
    public final void put(SolverVariable variable, float value) {
        if (value == 0) {
            remove(variable, true);
            return;
        }
        if (head == -1) {
            head = 0;
            values[head] = value;
            variableIds[head] = variable.id;
            nextIndices[head] = -1;
            variable.rowCount++;
            variable.addToRow(row);
            size++;
            if (!full) {
                tail++;
                if (tail >= variableIds.length) {
                    full = true;
                    tail = variableIds.length - 1;
                }
            }
            return;
        }

        int current = head;
        int previous = -1;
        for (int i = current, count = 0;
             i != -1 && count < this.size; count++) {
            if (this.variableIds[i] == variable.id) {
                this.values[i] = value;
                return;
            }
            if (variableIds[i] < variable.id) {
                previous = i;
            }

            i = this.nextIndices[i];
        }

        int insertIndex = tail + 1;
        if (full) {
            insertIndex = tail;
            if (variableIds[tail] != -1) {
                insertIndex = variableIds.length;
            }
        }

        if (insertIndex >= variableIds.length && size < variableIds.length) {
            for (int i = 0;
                 i < variableIds.length; i++) {
                if (variableIds[i] == -1) {
                    insertIndex = i;
                    break;
                }
            }
        }

        if (insertIndex >= variableIds.length) {
            insertIndex = variableIds.length;
            capacity *= 2;
            full = false;
            tail = insertIndex - 1;
            values = Arrays.copyOf(values, capacity);
            variableIds = Arrays.copyOf(variableIds, capacity);
            nextIndices = Arrays.copyOf(nextIndices, capacity);
        }

        variableIds[insertIndex] = variable.id;
        values[insertIndex] = value;
        if (previous != -1) {
            nextIndices[insertIndex] = nextIndices[previous];
            nextIndices[previous] = insertIndex;
        } else {
            nextIndices[insertIndex] = head;
            head = insertIndex;
        }
        variable.rowCount++;
        variable.addToRow(row);
        size++;
        if (!full) {
            tail++;
        }
        // Unlike add, put also sets full once size reaches the array length.
        if (size >= variableIds.length) {
            full = true;
        }
        if (tail >= variableIds.length) {
            tail = variableIds.length - 1;
            full = true;
        }
    }

    @Override
    public float addRow(SolverRow solverRow, boolean removeFromRow) {
        float value = get(solverRow.variable);
        remove(solverRow.variable, removeFromRow);
        SolverRow.RowVariables variables = solverRow.variables;
        int count = variables.size();
        for (int i = 0;
             i < count; i++) {
            SolverVariable variable = variables.variableAt(i);
            add(variable, variables.get(variable) * value, removeFromRow);
        }
        return value;
    }

    @Override
    public SolverVariable variableAt(int index) {
        int current = this.head;
        for (int i = current, count = 0;
             i != -1 && count < this.size; count++) {
            if (count == index) {
                return this.system.indexedVariables[this.variableIds[i]];
            }

            i = this.nextIndices[i];
        }

        return null;
    }

    @Override
    public final float remove(SolverVariable variable, boolean removeFromVariable) {
        if (candidate == variable) {
            candidate = null;
        }
        int current = head;

        if (head == -1) {
            return 0;
        }

        int count = 0;
        int previous = -1;

        for (int i = current;
             i != -1 && count < size; i = nextIndices[i]) {
            if (variableIds[i] == variable.id) {
                if (i == head) {
                    head = nextIndices[i];
                } else {
                    nextIndices[previous] = nextIndices[i];
                }
                if (removeFromVariable) {
                    variable.removeFromRow(row);
                }
                variable.rowCount--;
                size--;
                // Marking the id -1 lets the slot be reused; the value stays readable for the
                // return below.
                variableIds[i] = -1;
                if (full) {
                    tail = i;
                }
                return values[i];
            }
            count++;
            previous = i;
        }

        return 0;
    }

    @Override
    public boolean contains(SolverVariable variable) {
        int current = head;
        if (current == -1) {
            return false;
        }

        int count = 0;

        for (int i = current;
             i != -1 && count < size; i = nextIndices[i]) {
            if (variableIds[i] == variable.id) {
                return true;
            }
            count++;
        }

        return false;
    }

    @Override
    public void divide(float value) {
        int current = this.head;
        for (int i = current, count = 0;
             i != -1 && count < this.size; count++) {
            this.values[i] /= value;
            i = this.nextIndices[i];
        }
    }

    @Override
    public void negate() {
        int current = this.head;
        for (int i = current, count = 0;
             i != -1 && count < this.size; count++) {
            this.values[i] *= -1;
            i = this.nextIndices[i];
        }
    }

    @Override
    public String toString() {
        int current = head;
        String result = "";
        int count = 0;
        for (int i = current;
             i != -1 && count < size; i = nextIndices[i]) {
            result += " -> ";
            result += values[i] + " : ";
            result += system.indexedVariables[variableIds[i]];
            count++;
        }
        return result;
    }

    @Override
    public int size() {
        return this.size;
    }
}
