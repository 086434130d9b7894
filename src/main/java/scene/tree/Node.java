/*
 * Tree node holding a parent link and a solver variable, which addToSystem creates and dispose
 * clears; until then the variable is null.
 */
package scene.tree;

import solver.LinearSystem;
import solver.SolverVariable;

/**
 * A node of a scene tree. Added to a linear system, it gets a variable there.
 */
public class Node {
    private Node parent;
    private SolverVariable variable;

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public SolverVariable getVariable() {
        return variable;
    }

    /**
     * Detaches the node from its parent and its system.
     */
    public void dispose() {
        parent = null;
        variable = null;
    }

    public void addToSystem(LinearSystem system) {
        // Calling this again replaces the reference, and any earlier variable stays in its
        // system's array.
        variable = system.createVariable();
    }
}
