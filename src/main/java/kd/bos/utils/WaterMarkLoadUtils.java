/*
 * Loads one level of the watermark tree under a node, a child node a record in store order: clouds
 * under the root, apps under a cloud and forms (by form number) under an app.
 */
package kd.bos.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class WaterMarkLoadUtils {

    public static void loadCloudNodes(TreeNode root) {
        load(root, "bos_cloud", new QFilter[0], "id", "cloud");
    }

    public static void loadAppNodes(TreeNode cloudNode) {
        load(cloudNode, "bos_app", new QFilter[] { new QFilter("cloud", "=", cloudNode.getId()) }, "id", "app");
    }

    public static void loadEntityNodes(TreeNode appNode) {
        load(appNode, "bos_form", new QFilter[] { new QFilter("app", "=", appNode.getId()) }, "number", "entity");
    }

    private static void load(TreeNode parent, String entity, QFilter[] filters, String idField, String level) {
        for (DynamicObject object : BusinessDataServiceHelper.loadFromCache(entity, "id,number,name", filters).values()) {
            TreeNode node = new TreeNode();
            node.setId(object.getString(idField));
            node.setParentid(parent.getId());
            node.setText(object.getString("name"));
            node.setData(level);
            parent.getChildren().add(node);
        }
    }
}
