/*
 * The outcome of one tree search: success with the node found, or error code 0 (every match was
 * returned already) or 1 (nothing matches).
 */
package kd.bos.utils;

import kd.bos.entity.tree.TreeNode;

public class SearchResult {

    private final boolean success;
    private final int errorCode;
    private final TreeNode data;

    public SearchResult(boolean success, int errorCode, TreeNode data) {
        this.success = success;
        this.errorCode = errorCode;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public TreeNode getData() {
        return data;
    }
}
