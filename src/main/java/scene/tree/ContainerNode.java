package scene.tree;

import java.util.ArrayList;

import solver.LinearSystem;

public class ContainerNode extends Node {
    public ArrayList<Node> children = new ArrayList<>();

    /**
     * The node leaves its old parent's list without being disposed, since it lives on here. That
     * runs after the node is added here and before setParent.
     */
    public void addChild(Node nodeRef) {
        children.add(nodeRef);
        // UnParent from old parent
        if (nodeRef.getParent() != null) {
            (((ContainerNode)nodeRef.getParent())).children.remove(nodeRef);
        }
        // Set parent
        nodeRef.setParent(this);
    }

    public void refreshChildren() {
        if (children == null) return;
        int size = children.size();
        for (int i = 0; i < size; i++) {
            if (children.get(i) instanceof ContainerNode) {
                ((ContainerNode)children.get(i)).refreshChildren();
            }
        }
    }

    /**
     * Children are dropped from the list but are not disposed themselves.
     */
    @Override
    public void dispose() {
        children.clear();
        super.dispose();
    }

    /**
     * Disposes childRef even when it was not in this list.
     */
    public void removeChild(Node childRef) {
        // Remove and free the child
        children.remove(childRef);
        childRef.dispose();
    }

    @Override
    public void addToSystem(LinearSystem system) {
        super.addToSystem(system);
        int size = children.size();
        for (int i = 0; i < size; i++) {
            children.get(i).addToSystem(system);
        }
    }

    public ArrayList<Node> getChildren() {
        return children;
    }

    public void clearChildren() {
        children.clear();
    }
}
