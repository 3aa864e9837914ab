/*
 * Searches the watermark tree by node text. Each search for a text returns the next matching node
 * that it has not returned yet; the state lives in bean properties so that it round-trips as JSON
 * through the page cache between requests.
 */
package kd.bos.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;

public class WaterMarkSearchUtil {

    private TreeNode root;
    private Map<String, List<String>> returnedIds = new HashMap<>();

    public TreeNode getRoot() {
        return root;
    }

    public void setRoot(TreeNode root) {
        this.root = root;
    }

    public Map<String, List<String>> getReturnedIds() {
        return returnedIds;
    }

    public void setReturnedIds(Map<String, List<String>> returnedIds) {
        this.returnedIds = returnedIds;
    }

    /**
     * Success with the next match; error code 0 when every match was returned, 1 when none matches.
     */
    public SearchResult search(String text) {
        loadAll(root);
        List<String> returned = returnedIds.computeIfAbsent(text, k -> new ArrayList<>());
        String needle = text.toLowerCase(Locale.ROOT);
        List<TreeNode> nodes = new ArrayList<>();
        collect(root, nodes);
        boolean matched = false;
        for (TreeNode node : nodes) {
            if (String.valueOf(node.getText()).toLowerCase(Locale.ROOT).contains(needle)) {
                if (!returned.contains(node.getId())) {
                    returned.add(node.getId());
                    return new SearchResult(true, 0, node);
                }
                matched = true;
            }
        }
        return new SearchResult(false, matched ? 0 : 1, null);
    }

    public void clear(String text) {
        returnedIds.remove(text);
    }

    private static void loadAll(TreeNode node) {
        if ("cloud".equals(node.getData()) && node.getChildren().isEmpty()) {
            WaterMarkLoadUtils.loadAppNodes(node);
        }
        if ("app".equals(node.getData()) && node.getChildren().isEmpty()) {
            WaterMarkLoadUtils.loadEntityNodes(node);
        }
        node.getChildren().forEach(WaterMarkSearchUtil::loadAll);
    }

    private static void collect(TreeNode node, List<TreeNode> nodes) {
        nodes.add(node);
        node.getChildren().forEach(child -> collect(child, nodes));
    }
}
