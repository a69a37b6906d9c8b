/*
 * Keeps an ordered list of child nodes and draws the node itself first, then each child in list
 * order. Subclasses supply layout.
 */
package unnamed;

import java.util.ArrayList;

public abstract class ContainerNode extends TreeNode {
    public ArrayList children = new ArrayList();

    public abstract void layout();

    public void addChild(TreeNode treeNode) {
        // The node is appended before it leaves its old parent, which must be a ContainerNode or
        // the cast throws. Re-adding a node already listed here removes its first entry, so it
        // ends up last.
        this.children.add(treeNode);
        // A node has only one parent, so detach it from the old one first.
        if (treeNode.getParent() != null) {
            ((ContainerNode) treeNode.getParent()).children.remove(treeNode);
        }
        treeNode.setParent(this);
    }

    public ArrayList getChildren() {
        return this.children;
    }

    @Override
    public void release() {
        this.children.clear();
        super.release();
    }

    /**
     * Unlike clearChildren, the removed child is also released.
     */
    public void removeChild(TreeNode treeNode) {
        this.children.remove(treeNode);
        treeNode.release();
    }

    public void clearChildren() {
        this.children.clear();
    }

    @Override
    public void draw(DrawContext2 drawContext) {
        int size;
        super.draw(drawContext);
        size = this.children.size();
        for (int i = 0; i < size; i++) {
            ((TreeNode) this.children.get(i)).draw(drawContext);
        }
    }
}
