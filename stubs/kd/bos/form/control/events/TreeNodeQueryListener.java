// Stands in for the host platform: a listener of tree node expands, which asks for the node's children.
package kd.bos.form.control.events;

public interface TreeNodeQueryListener {

    void queryTreeNodeChildren(TreeNodeEvent evt);
}
