/*
 * Checks ContainerNode's child bookkeeping: reparenting a node removes it from its former parent,
 * and adding a container to a LinearSystem reaches every node below it.
 */
package scene.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import solver.LinearSystem;

public class ContainerNodeTest {

    @Test
    public void movingAChildLeavesItUnderItsNewParentOnly() {
        ContainerNode first = new ContainerNode();
        ContainerNode second = new ContainerNode();
        Node child = new Node();
        first.addChild(child);
        first.addToSystem(new LinearSystem());

        // child is still under first here, so addChild must detach it from there rather than let
        // both parents share it.
        second.addChild(child);

        assertTrue(first.getChildren().isEmpty());
        assertEquals(1, second.getChildren().size());
        assertSame(second, child.getParent());
        assertNotNull(child.getVariable());
    }

    @Test
    public void addToSystemGivesTheWholeSubtreeItsVariables() {
        ContainerNode root = new ContainerNode();
        ContainerNode branch = new ContainerNode();
        Node leaf = new Node();
        root.addChild(branch);
        branch.addChild(leaf);

        root.addToSystem(new LinearSystem());

        assertNotNull(leaf.getVariable());
        // Each node in the subtree gets its own variable, not the container's.
        assertNotSame(branch.getVariable(), leaf.getVariable());
        root.dispose();
        assertTrue(root.getChildren().isEmpty());
    }
}
