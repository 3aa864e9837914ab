// Stands in for the host platform: a node of a tree control; round-trips as JSON.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

    private String id;
    private String parentid;
    private String text;
    private Object data;
    private Boolean isOpened;
    private List<TreeNode> children = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(Boolean isOpened) {
        this.isOpened = isOpened;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children == null ? new ArrayList<>() : children;
    }

    /** The node with this id at most depth levels below this one, or null. */
    public TreeNode getTreeNode(String id, int depth) {
        List<TreeNode> path = getChildPathNodes(id);
        return path.isEmpty() || path.size() > depth + 1 ? null : path.get(path.size() - 1);
    }

    /** The nodes from this one down to the node with this id; empty when there is none. */
    public List<TreeNode> getChildPathNodes(String id) {
        List<TreeNode> path = new ArrayList<>();
        if (this.id != null && this.id.equals(id)) {
            path.add(this);
        }
        for (int i = 0; path.isEmpty() && i < children.size(); i++) {
            List<TreeNode> below = children.get(i).getChildPathNodes(id);
            if (!below.isEmpty()) {
                path.add(this);
                path.addAll(below);
            }
        }
        return path;
    }
}
