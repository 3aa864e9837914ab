/*
 * Resolves the watermark setting of a form: its own bos_watermark record of level entity, else its
 * app's, else the app's cloud's, else the root's. Each level's lookup is cached as JSON under tenant,
 * account, level and object id, a miss included, until deleteCache drops it after a save or delete.
 */
package kd.bos.form.watermark;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

public class WaterMarkCache {

    private static final String BOS_WATERMARK = "bos_watermark";
    /**
     * Must name every column that toWaterMark reads, because loadSingleFromCache loads only the
     * listed fields.
     */
    private static final String FIELDS = "texttype,text,picture,type,fontsize,color,globalalpha,plugin,addpreviewwatermark,adddownloadwatermark,addimagedownloadwatermark,density";
    /**
     * Holds JSON rather than WaterMark objects, so each load call builds a fresh object. This
     * matters because setWaterMarkText changes the object it is given, and must not alter the
     * cached entry. It is a ConcurrentHashMap because computeIfAbsent runs on concurrent request
     * threads, and its entries never expire.
     */
    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    public static WaterMark getWaterMark(String formNumber) {
        WaterMark waterMark = load("entity", formNumber);
        // The app id is looked up only when the form has no setting of its own. If the form has no
        // app, the app and cloud levels are both skipped and the search goes straight to the root.
        String appId = waterMark == null ? BizAppServiceHelp.getAppIdByFormNum(formNumber) : null;
        if (waterMark == null && appId != null) {
            waterMark = load("app", appId);
        }
        if (waterMark == null && appId != null) {
            // The app record is read again on each call, because only the watermark lookups are
            // cached. For example, gl_voucher has no setting, nor does its app a3, so the lookup
            // reaches a3's cloud c2 and returns c2's text "财务机密".
            DynamicObject app = BusinessDataServiceHelper.loadSingle(appId, "bos_app");
            waterMark = app == null ? null : load("cloud", app.getString("cloud"));
        }
        // Returns null when even the root has no setting.
        return waterMark == null ? load("root", "rootNode") : waterMark;
    }

    /**
     * The level and id must match what load used ("entity" with a form number, "app", "cloud", or
     * "root" with "rootNode"), or the stale entry stays. Only that one level's entry is removed.
     */
    public static void deleteCache(String tenantId, String accountId, String level, String objectId) {
        CACHE.remove(key(tenantId, accountId, level, objectId));
    }

    /**
     * Text type "2" shows the current user's name and "3" the name and number; "1" and any other
     * keep the typed text.
     */
    public static WaterMark setWaterMarkText(WaterMark waterMark) {
        String textType = waterMark.getTextType();
        if ("2".equals(textType) || "3".equals(textType)) {
            // Reads bos_user on every call. If no user is found, the text is left unchanged.
            DynamicObject user = BusinessDataServiceHelper.loadSingle(RequestContext.get().getCurrUserId(), "bos_user");
            if (user != null) {
                String name = user.getString("name");
                // For example, a user named 张三 with number zhangsan gives "张三" for type 2 and "张三
                // zhangsan" for type 3.
                waterMark.setText("2".equals(textType) ? name : name + " " + user.getString("number"));
            }
        }
        return waterMark;
    }

    private static String key(String tenantId, String accountId, String level, String objectId) {
        // Joins the parts with "|", for example "t|a|cloud|c2".
        return tenantId + "|" + accountId + "|" + level + "|" + objectId;
    }

    private static WaterMark load(String level, String objectId) {
        RequestContext context = RequestContext.get();
        // The query runs only when the key has no entry yet, so a level is read from the store
        // once until deleteCache drops it.
        String json = CACHE.computeIfAbsent(key(context.getTenantId(), context.getAccountId(), level, objectId), k -> {
            QFilter[] filters = new QFilter[] { new QFilter("level", "=", level), new QFilter("objectid", "=", objectId) };
            DynamicObject object = BusinessDataServiceHelper.loadSingleFromCache(BOS_WATERMARK, FIELDS, filters);
            // A record with a blank type is stored as "", the same as a missing record, so
            // getWaterMark moves on to the next level.
            return object == null || StringUtils.isBlank(object.get("type")) ? "" : SerializationUtils.toJsonString(toWaterMark(object));
        });
        // The empty string marks a cached miss and turns back into null here.
        return json.isEmpty() ? null : SerializationUtils.fromJsonString(json, WaterMark.class);
    }

    private static WaterMark toWaterMark(DynamicObject object) {
        WaterMark waterMark = new WaterMark();
        waterMark.setType(object.getString("type"));
        waterMark.setTextType(object.getString("texttype"));
        waterMark.setText(object.getString("text"));
        waterMark.setPicture(object.getString("picture"));
        waterMark.setFontSize(object.getString("fontsize"));
        waterMark.setColor(object.getString("color"));
        // A null column stays null instead of being passed to getInt.
        waterMark.setGlobalAlpha(object.get("globalalpha") == null ? null : object.getInt("globalalpha"));
        waterMark.setPlugin(object.getString("plugin"));
        waterMark.setDensity(object.getString("density"));
        waterMark.setAddPreviewWatermark((Boolean) object.get("addpreviewwatermark"));
        waterMark.setAddDownloadWatermark((Boolean) object.get("adddownloadwatermark"));
        waterMark.setAddImageDownloadWatermark((Boolean) object.get("addimagedownloadwatermark"));
        return waterMark;
    }
}
