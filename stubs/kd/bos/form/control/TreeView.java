// Stands in for the host platform: a tree control; prints the nodes it is sent, fires clicks and expands to its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;

public class TreeView extends Control {

    private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();
    private final List<TreeNodeQueryListener> queryListeners = new ArrayList<>();

    public TreeView(String key) {
        super(key);
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        clickListeners.add(listener);
    }

    public void addTreeNodeQueryListener(TreeNodeQueryListener listener) {
        queryListeners.add(listener);
    }

    public void treeNodeClick(String parentId, String nodeId) {
        clickListeners.forEach(listener -> listener.treeNodeClick(new TreeNodeEvent(this, nodeId)));
    }

    public void queryTreeNodeChildren(String nodeId) {
        queryListeners.forEach(listener -> listener.queryTreeNodeChildren(new TreeNodeEvent(this, nodeId)));
    }

    /**
     * The node and its children are only printed here, where the host platform sends them to the
     * tree on the client.
     */
    public void addNode(TreeNode node) {
        System.out.println("tree node: " + text(node) + " > " + texts(node.getChildren()));
    }

    public void addNodes(List<TreeNode> nodes) {
        System.out.println("tree nodes: " + texts(nodes));
    }

    public void updateNode(TreeNode node) {
        System.out.println("tree update: " + text(node) + " > " + texts(node.getChildren()));
    }

    public void focusNode(TreeNode node) {
        System.out.println("tree focus: " + text(node));
    }

    public void expand(String nodeId) {
        System.out.println("tree expand: " + nodeId);
    }

    private static String text(TreeNode node) {
        return node.getId() + " " + node.getText();
    }

    private static String texts(List<TreeNode> nodes) {
        return nodes.stream().map(TreeView::text).collect(Collectors.joining(", ", "[", "]"));
    }
}
