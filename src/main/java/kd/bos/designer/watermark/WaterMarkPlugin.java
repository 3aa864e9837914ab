/*
 * Backs a designer form for configuring watermarks, with one setting per tree node across three
 * levels: cloud, app and entity. The tree is kept as JSON in the page cache and rebuilt on each
 * event. It loads its child levels lazily on click or expand and is also searched through a search
 * helper whose state lives in the page cache too. Selecting a node copies its stored bos_watermark
 * record, or defaults, into the model. Field changes then redraw a live preview control. Saving
 * replaces the record for the node's level and id, deleting asks for confirmation first, and both
 * clear the watermark cache and write an operation log.
 */
package kd.bos.designer.watermark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Hyperlink;
import kd.bos.form.control.Label;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItemUpdateDto;
import kd.bos.form.watermark.WaterMark;
import kd.bos.form.watermark.WaterMarkCache;
import kd.bos.inte.api.IInteService;
import kd.bos.lang.Lang;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.svc.util.PropertiesUtil;
import kd.bos.utils.SearchResult;
import kd.bos.utils.WaterMarkLoadUtils;
import kd.bos.utils.WaterMarkSearchUtil;

public class WaterMarkPlugin extends AbstractBillPlugIn implements TreeNodeClickListener, SearchEnterListener, TreeNodeQueryListener {

	/**
	 * Field keys shared by the form model and the bos_watermark entity, so one key reads the model
	 * and sets the persisted record.
	 */
	private static final String WM_TEXT_TYPE = "texttype";
	private static final String WM_TEXT = "text";
	private static final String WM_PICTURE = "picture";
	private static final String WM_TYPE = "type";
	private static final String WM_LEVEL = "level";
	private static final String WM_OBJECT = "object";
	private static final String WM_OBJECTID = "objectid";
	private static final String WM_FONTSIZE = "fontsize";
	private static final String WM_COLOR = "color";
	private static final String WM_GLOBALALPHA = "globalalpha";

	private static final String APPLY_RANGE = "applyrange";
	private static final String WATERMARK_RANGE = "watermarkrange";
	private static final String ADD_PREVIEW_WATERMARK = "addpreviewwatermark";
	private static final String ADD_DOWNLOAD_WATERMARK = "adddownloadwatermark";
	private static final String ADD_IMAGE_DOWNLOAD_WATERMARK = "addimagedownloadwatermark";
	private static final String DENSITY = "density";
	private static final String TOOLBARAP = "toolbarap";
	private static final String BAR_SAVE = "bar_save";
	private static final String BAR_DELETE = "bar_delete";
	// 页面辅助
	private static final String PICFORM_ID = "ide_pictureselector";
	private static final String KEY_VALUE = "value";
	private static final String KEY_TREE = "paratree";

	private static final String KEY_SEARCH = "searchap";

	// 节点等级及说明
	private static final String CLOUD = "cloud";
	private static final String APP = "app";
	private static final String ROOT = "root";

	private static final String BOS_WATERMARK = "bos_watermark";
	// language key
	private static final String BOS_WATERMARK_LANGUAGE = "bos-watermark";
	/**
	 * Page-cache key for the whole tree serialized as JSON; every handler deserializes it, changes
	 * it and writes it back, because the plugin keeps no tree in fields between requests.
	 */
	private static final String TREE_CACHE = "treenodecache";
    private static final String BOS_WATERMARK_PROJECT = "bos-watermark";
	// 插件相关
	private static final String WM_PLUGIN = "plugin";
	// 标签
	private static final String PAGE_LABEL = "pagelabel";
	private static final String ALL_PAGE_LABEL = "allpagelabel";
	private static final String BILL_PAGE_LABEL = "billpagelabel";

	/**
	 * Operation-log service shared by all instances; createAppLog sends save and delete entries
	 * through it.
	 */
	private static final ILogService logService = ServiceFactory.getService(ILogService.class);

	@Override
	public void registerListener(EventObject e) {
		// The keys match the CloseCallBack action ids used by showPicture and showPlugin, so click
		// and closedCallBack route on the same strings.
		this.addClickListeners(new String[] { WM_PICTURE, WM_PLUGIN });
		TreeView tree = this.getView().getControl(KEY_TREE);
		tree.addTreeNodeClickListener(this);
		this.addItemClickListeners(new String[] { TOOLBARAP });
		tree.addTreeNodeQueryListener(this);
		Search search = this.getView().getControl(KEY_SEARCH);
		search.addEnterListener(this);
	}

	/**
	 * The root must be cached before treeNodeClick and initValue run, since both read the tree
	 * back from the page cache.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		// 多语言控制
		setTips();
		// 初始化水印配置树
		TreeNode root = buildRootNode();
		// Stored before the tree is shown so the click fired below can find the root by id.
		this.getPageCache().put(TREE_CACHE, SerializationUtils.toJsonString(root));
		TreeView tree = this.getView().getControl(KEY_TREE);
		tree.addNode(root);
		tree.focusNode(root);
		tree.treeNodeClick("", root.getId());
		//实时预览区插入实时预览组件
		Container flexPanel = this.getControl("livepreviewpanel");
		List<Map<String, Object>> items = new ArrayList<>();
		Map<String, Object> livepreview = new HashMap<>();
		livepreview.put("key", "livepreview");
		livepreview.put("id", "livepreview");
		livepreview.put("type", "livepreview");
		items.add(livepreview);
		flexPanel.addControls(items);
		// 初始化右侧菜单项
		initValue(root);
		initHyperlink();
	}

	private void initHyperlink() {
		// The base link comes from a properties file; the language suffix is appended to it, so
		// the stored value must already carry a query string for "&lang=" to be valid.
		String link = PropertiesUtil.getProperty("resources/hard-code-url", "WATERMARKPLUGIN_URL");
		Lang lang = RequestContext.get().getLang();
		// Both Chinese locales map to zh-CN and every other language to en-US.
		if (Lang.zh_CN == lang || Lang.zh_TW == lang) {
			link = link + "&lang=zh-CN";
		}else {
			link = link + "&lang=en-US";
		}
		Hyperlink hyperlink = this.getControl("hyperlinkap");
		hyperlink.setUrl(link);
	}

	@Override
	public void afterBindData(EventObject e) {
		//更新水印预览区
		updateWaterMarkPreview();
		updateTypeName();
	}

	// 从右向左书写的语言环境下替换类别名称。
	private void updateTypeName() {
		// Reads the text direction for the current language; only "rtl" (any case) goes on to
		// relabel combo item "4", so left-to-right sessions keep the caption defined in the form.
		IInteService service = ServiceFactory.getService(IInteService.class);
		String direction = service.queryDirectionByLang(RequestContext.get().getLang()
				.toString());
		if (!StringUtils.equalsIgnoreCase("rtl", direction)) {
			return;
		}
		ComboEdit comboEdit = this.getControl(WM_TYPE);
		ComboItemUpdateDto updateDto = new ComboItemUpdateDto("4");
		updateDto.setCaption( ResManager.getLocaleString("右图左文","WaterMarkPlugin_11",BOS_WATERMARK_PROJECT));
		comboEdit.updateComboItems(Collections.singletonList(updateDto));
	}

	@Override
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		switch (key) {
		case WM_PICTURE:
			showPicture();
			break;
		case WM_PLUGIN:
			showPlugin(key);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the plugin list editor with the current plugin field parsed from JSON; the result
	 * comes back through closedCallBack under the action id equal to this key.
	 */
	private void showPlugin(String key) {

		Object value = this.getModel().getValue(key);
		String formId = this.getView().getFormShowParameter().getFormId();
		List<?> plugins = this.getPluginsArray(value);
		FormShowParameter formShowParameter = this.buildShowParams(formId, plugins, new CloseCallBack(this, key));
		this.getView().showForm(formShowParameter);
	}

	private void showPicture() {
		FormShowParameter parameter = new FormShowParameter();
		// 图片选择界面
		parameter.setFormId(PICFORM_ID);
		// 弹出窗口设置
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		CloseCallBack closeCallBack = new CloseCallBack(this, WM_PICTURE);
		parameter.setCloseCallBack(closeCallBack);
		this.getView().showForm(parameter);
	}

	/**
	 * Null or empty field values yield an empty list, so the editor always gets a list and never a
	 * null.
	 */
	private List<?> getPluginsArray(Object val) {
		List<?> plugins = new ArrayList<Map<String, Object>>();
		if (val != null && StringUtils.isNotEmpty(val.toString())) {
			plugins = SerializationUtils.fromJsonStringToList(val.toString(), Map.class);
		}
		return plugins;
	}

	private FormShowParameter buildShowParams(String formId, List<?> plugins, CloseCallBack callback) {
		FormShowParameter showParam = new FormShowParameter();
		showParam.setFormId("ide_plugins");
		showParam.getOpenStyle().setShowType(ShowType.Modal);
		showParam.setCustomParam(KEY_VALUE, plugins);
		showParam.setCustomParam("formId", formId);
		showParam.setCloseCallBack(callback);
		return showParam;
	}

	/**
	 * The delete toolbar operation does nothing by itself; only after it succeeds is the
	 * confirmation shown, and the actual delete happens in confirmCallBack when the user picks
	 * Yes.
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		super.afterDoOperation(evt);
		String operateKey = evt.getOperateKey();
		// A missing or failed operation result stops here, so no confirmation appears.
		if (evt.getOperationResult() == null || !evt.getOperationResult().isSuccess()) {
			return;
		}
		if ("donothing_delete".equals(operateKey)) {
			String msg = ResManager.loadKDString("删除该配置后，将无法恢复，确定要删除该配置？","WaterMarkPlugin_2",BOS_WATERMARK_PROJECT);
			MessageBoxOptions options = MessageBoxOptions.OKCancel;
			ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("continue_delete", this);
			this.getView().showConfirm(msg, options, ConfirmTypes.Save, confirmCallBacks);
		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		// Only the save item is handled here; delete goes through the operation and confirmation
		// path instead.
		if (BAR_SAVE.equals(evt.getItemKey())) {
			saveSetting();
			return;
		}
	}

	/**
	 * Loads children one level at a time: a cloud node with no children gets its app nodes, and an
	 * app node with no children gets its entity nodes. Each load is pushed to the client and saved
	 * back to the page cache before the node's setting is shown.
	 */
	@Override
	public void treeNodeClick(TreeNodeEvent evt) {
		String nodeId = (String) evt.getNodeId();
		TreeNode root = SerializationUtils.fromJsonString(this.getPageCache().get(TREE_CACHE), TreeNode.class);
		// Returns early when the id is not in the cached tree, for example when a stale click
		// arrives, so no model values change.
		TreeNode node = root.getTreeNode(nodeId, 5);
		if (node == null) {
			return;
		}

		if (CLOUD.equals(node.getData()) && node.getChildren().isEmpty()) {
			WaterMarkLoadUtils.loadAppNodes(node);
			TreeView tree = this.getView().getControl(KEY_TREE);
			tree.addNode(node);
			// The whole root is re-serialized because the loaded children hang off a node inside
			// it; skipping this would make the next request reload the same level.
			this.getPageCache().put(TREE_CACHE, SerializationUtils.toJsonString(root));
		}

		if (APP.equals(node.getData()) && node.getChildren().isEmpty()) {
			WaterMarkLoadUtils.loadEntityNodes(node);
			TreeView tree = this.getView().getControl(KEY_TREE);
			tree.addNode(node);
			this.getPageCache().put(TREE_CACHE, SerializationUtils.toJsonString(root));
		}
		initValue(node);
	}

	/**
	 * A blank query shows the no-results tip without touching the search state. Otherwise the
	 * WaterMarkSearchUtil is restored from the page cache, seeded with the cached tree only the
	 * first time, and saved back after each search together with its tree.
	 */
	@Override
	public void search(SearchEnterEvent evt) {
		String searchText = evt.getText();
		if (StringUtils.isBlank(searchText)) {
			this.getView().showTipNotification(ResManager.loadKDString("未搜索到相关结果。","WaterMarkPlugin_4",BOS_WATERMARK_PROJECT));
			return;
		}
		TreeView tree = this.getView().getControl(KEY_TREE);
		WaterMarkSearchUtil waterMarkSearchUtil = new WaterMarkSearchUtil();

		String searchUtilJson = this.getPageCache().get("searchUtil");
		if (searchUtilJson != null) {
			waterMarkSearchUtil = SerializationUtils.fromJsonString(searchUtilJson, WaterMarkSearchUtil.class);
		} else {
			TreeNode root = SerializationUtils.fromJsonString(this.getPageCache().get(TREE_CACHE), TreeNode.class);
			waterMarkSearchUtil.setRoot(root);
		}
		SearchResult searchResult = waterMarkSearchUtil.search(searchText);
		// The search helper may have loaded nodes into its root, so the tree cache is overwritten
		// with that root.
		this.getPageCache().put(TREE_CACHE, SerializationUtils.toJsonString(waterMarkSearchUtil.getRoot()));
		this.getPageCache().put("searchUtil", SerializationUtils.toJsonString(waterMarkSearchUtil));
		// 根据搜索结果更新界面
		if (searchResult.isSuccess()) {
			// On a hit the client tree is refreshed from the search root, then the matching node
			// is focused and clicked as if by the user.
			tree.updateNode(waterMarkSearchUtil.getRoot());
			this.clickNode(tree, waterMarkSearchUtil.getRoot(), searchResult.getData());
		} else if (searchResult.getErrorCode() == 1) {
			this.getView().showTipNotification(ResManager.loadKDString("未搜索到相关结果。","WaterMarkPlugin_4",BOS_WATERMARK_PROJECT));
		} else if (searchResult.getErrorCode() == 0) {
			this.getView().showSuccessNotification(ResManager.loadKDString("已经完成搜索。","WaterMarkPlugin_3",BOS_WATERMARK_PROJECT));
			waterMarkSearchUtil.clear(searchText);
			this.getPageCache().put("searchUtil", SerializationUtils.toJsonString(waterMarkSearchUtil));
		}
	}

	// 模拟点击节点，用于右侧实体的信息更新
	private void clickNode(TreeView tree, TreeNode root, TreeNode node) {
		tree.focusNode(node);
		tree.treeNodeClick(node.getParentid(), node.getId());

		String id = node.getParentid();
		List<TreeNode> childPathNodes = root.getChildPathNodes(id);
		for (TreeNode pathNode : childPathNodes) {
			tree.expand(pathNode.getId());
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		super.closedCallBack(evt);
		String actionId = evt.getActionId();
		Object returnData = evt.getReturnData();
		if (StringUtils.isEmpty(actionId) || null == returnData) {
			return;
		}
		Map<String, Object> value = (Map<String, Object>) returnData;
		switch (actionId) {
		case WM_PICTURE:
			callBackPicture(value);
			break;
		case WM_PLUGIN:
			callBackPlugin(actionId, value);
			break;
		default:
			break;
		}
	}

	/**
	 * An empty or missing list leaves the plugin field as it was; otherwise the list is stored
	 * back as a JSON string, the same format getPluginsArray parses.
	 */
	private void callBackPlugin(String actionId, Map<String, Object> dataMap) {
		List<Map<String, Object>> plugins = (List<Map<String, Object>>) dataMap.get(KEY_VALUE);
		if (CollectionUtils.isEmpty(plugins)) {
			return;
		}
		this.getModel().setValue(actionId, SerializationUtils.toJsonString(plugins));

	}

	/**
	 * Only a non-empty URL replaces the picture, so cancelling the picture selector keeps the
	 * previous one.
	 */
	private void callBackPicture(Map<String, Object> value) {
		String picurl = (String) value.get(KEY_VALUE);
		if (StringUtils.isNotEmpty(picurl)) {
			this.getModel().setValue(WM_PICTURE, picurl);
		}
	}

	/**
	 * Runs for the "continue_delete" confirmation; only a Yes result deletes.
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent evt) {
		if (evt.getResult() == MessageBoxResult.Yes) {
			deleteSetting();
		}

	}

	/**
	 * Type and text type decide which fields are visible. Any change except to object, object id
	 * or level redraws the preview, since those three describe the selected node rather than the
	 * watermark.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String proName = e.getProperty().getName();
		if (WM_TYPE.equals(proName)) {
			setVisible();
		}
		if (WM_TEXT_TYPE.equals(proName)) {
			setVisible();
		}
		if (!WM_OBJECT.equals(proName) && !WM_OBJECTID.equals(proName) && !WM_LEVEL.equals(proName)) {
			updateWaterMarkPreview();
		}
	}

	/**
	 * Resets the watermark fields to the form defaults used when a node has no stored setting: no
	 * type, 12px font, text type "3", color #333, alpha 10, density "1", and only preview
	 * watermarking on.
	 */
	private void clearPreMsg() {
		IDataModel model = this.getModel();
		model.setValue(WM_TYPE, null);
		model.setValue(WM_TEXT, null);
		model.setValue(WM_FONTSIZE, "12px");
		model.setValue(WM_TEXT_TYPE, "3");
		model.setValue(WM_COLOR, "#333");
		model.setValue(WM_GLOBALALPHA, 10);
		model.setValue(WM_PICTURE, null);
		model.setValue(WM_PLUGIN, null);
		model.setValue(ADD_PREVIEW_WATERMARK, true);
		model.setValue(ADD_DOWNLOAD_WATERMARK, false);
		model.setValue(ADD_IMAGE_DOWNLOAD_WATERMARK, false);
		model.setValue(DENSITY, "1");
	}

	/**
	 * Clears the changed flag before closing, so unsaved edits do not hold up the close.
	 */
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		getModel().setDataChanged(false);
	}

	/**
	 * Keeps at most one bos_watermark record per level and object id by deleting any existing ones
	 * before saving a new record built from the current model values.
	 */
	private void saveSetting() {

		String type = (String) this.getModel().getValue(WM_TYPE);
		String level = (String) this.getModel().getValue(WM_LEVEL);
		String objectId = (String) this.getModel().getValue(WM_OBJECTID);
		String textType = (String) this.getModel().getValue(WM_TEXT_TYPE);
		String text = (String) this.getModel().getValue(WM_TEXT);
		String picture = (String) this.getModel().getValue(WM_PICTURE);
		String fontsize = (String) this.getModel().getValue(WM_FONTSIZE);
		String color = (String) this.getModel().getValue(WM_COLOR);
		String plugin = (String) this.getModel().getValue(WM_PLUGIN);
		int globalalpha = (int) this.getModel().getValue(WM_GLOBALALPHA);

		boolean addPreviewWatermark = (boolean) this.getModel().getValue(ADD_PREVIEW_WATERMARK);
		boolean addDownloadWatermark = (boolean) this.getModel().getValue(ADD_DOWNLOAD_WATERMARK);
		boolean addImageDownloadWatermark = (boolean) this.getModel().getValue(ADD_IMAGE_DOWNLOAD_WATERMARK);
		String density = (String) this.getModel().getValue(DENSITY);

		// Level and object id together identify the node's setting; the same pair of filters is
		// used in deleteSetting and initValue.
		QFilter[] filters = new QFilter[] { new QFilter(WM_LEVEL, "=", level),
				new QFilter(WM_OBJECTID, "=", objectId) };
		Map<Object, DynamicObject> oldObjects = BusinessDataServiceHelper
				.loadFromCache(BOS_WATERMARK, "id", filters);
		MainEntityType entityType = EntityMetadataCache
				.getDataEntityType(BOS_WATERMARK);
		// 删除已经存在的配置，再保存新配置
		if (oldObjects != null && oldObjects.size() > 0) {
			Object[] oldIds = oldObjects.keySet().toArray();
			BusinessDataWriter.delete(entityType, oldIds);
		}
		DynamicObject newObject = new DynamicObject(entityType);
		// 设置水印类型信息
		newObject.set(WM_LEVEL, level);
		newObject.set(WM_OBJECTID, objectId);
		newObject.set(WM_TEXT_TYPE, textType);
		newObject.set(WM_TEXT, text);
		newObject.set(WM_PICTURE, picture);
		newObject.set(WM_TYPE, type);
		newObject.set(WM_FONTSIZE, fontsize);
		newObject.set(WM_COLOR, color);
		newObject.set(WM_GLOBALALPHA, globalalpha);
		newObject.set(WM_PLUGIN, plugin);
		newObject.set(ADD_PREVIEW_WATERMARK, addPreviewWatermark);
		newObject.set(ADD_DOWNLOAD_WATERMARK, addDownloadWatermark);
		newObject.set(ADD_IMAGE_DOWNLOAD_WATERMARK, addImageDownloadWatermark);
		newObject.set(DENSITY, density);

		// After the save, the runtime watermark cache for this tenant, account, level and object
		// is cleared so pages pick up the new setting.
		BusinessDataWriter.save(entityType, new Object[] { newObject });

		//清除缓存
		String tenantId = RequestContext.get().getTenantId();
		String accountId = RequestContext.get().getAccountId();
		WaterMarkCache.deleteCache(tenantId,accountId,level,objectId);
		TreeNode root = SerializationUtils.fromJsonString(this.getPageCache().get(TREE_CACHE), TreeNode.class);
		// Reloads the saved values through initValue so the form shows what was stored, including
		// defaults applied on load.
		TreeNode node = root.getTreeNode(objectId, 5);
		this.initValue(node);
		this.getView().setVisible(true, BAR_DELETE);
		createAppLog(new MultiLangEnumBridge("保存", "WaterMarkPlugin_7", BOS_WATERMARK_PROJECT), new MultiLangEnumBridge("保存成功", "WaterMarkPlugin_8", BOS_WATERMARK_PROJECT));
		this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。","WaterMarkPlugin_0",BOS_WATERMARK_PROJECT),1000);
	}

	private void createAppLog(MultiLangEnumBridge opNameBridge,MultiLangEnumBridge opDescBridge) {
		//记录日志
		OpLogAppInfo appLogInfo = buildAppInfo(opNameBridge,opDescBridge);
		// 调用接口记录日志
		logService.addLog(appLogInfo);
	}

	private OpLogAppInfo buildAppInfo(MultiLangEnumBridge opNameBridge,MultiLangEnumBridge opDescBridge) {
		String formId = getView().getFormShowParameter().getFormId();
		OpLogAppInfo appLogInfo = new OpLogAppInfo();
		appLogInfo.setBizAppID(getBizAppId(getView(), getView().getEntityId()));
		appLogInfo.setBizObjID(formId);
		appLogInfo.setOpName("watermarkOp",opNameBridge);
		appLogInfo.setOpDesc(opDescBridge);
		return appLogInfo;
	}

	/**
	 * Resolves the app id in order: app number blank means a lookup by form number; otherwise the
	 * app metadata cache is tried first, then the entity metadata's app id when the cache gives
	 * nothing.
	 */
	private static String getBizAppId(IFormView view, String entityNumber) {
		String appId = null;
		String appNumber = view.getFormShowParameter().getAppId();
		if (StringUtils.isBlank(appNumber)) {
			return BizAppServiceHelp.getAppIdByFormNum(entityNumber);
		}
		// 本站点
		AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
		if (null != appInfo) {
			appId = appInfo.getId();
		}
		if (StringUtils.isEmpty(appId)) { // 其他站点
			String entityId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity);
			AbstractMetadata abstractMetadata = MetadataDao.readMeta(entityId, MetaCategory.Entity);
			appId = abstractMetadata.getBizappId();
		}
		return appId;
	}

	/**
	 * Deletes every record matching the selected level and object id and clears the same cache
	 * entry as saveSetting. It then reloads the node so the form falls back to defaults and the
	 * delete button is hidden.
	 */
	private void deleteSetting() {

		String level = (String) this.getModel().getValue(WM_LEVEL);
		String objectId = (String) this.getModel().getValue(WM_OBJECTID);

		QFilter[] filters = new QFilter[] { new QFilter(WM_LEVEL, "=", level),
				new QFilter(WM_OBJECTID, "=", objectId) };
		Map<Object, DynamicObject> oldObjects = BusinessDataServiceHelper
				.loadFromCache(BOS_WATERMARK, "id", filters);
		MainEntityType entityType = EntityMetadataCache
				.getDataEntityType(BOS_WATERMARK);
		// 删除已经存在的配置
		if (oldObjects != null && oldObjects.size() > 0) {
			Object[] oldIds = oldObjects.keySet().toArray();
			BusinessDataWriter.delete(entityType, oldIds);
		}
		//清除缓存
		String tenantId = RequestContext.get().getTenantId();
		String accountId = RequestContext.get().getAccountId();
		WaterMarkCache.deleteCache(tenantId,accountId,level,objectId);

		// 重新加载水印配置
		TreeNode root = SerializationUtils.fromJsonString(this.getPageCache().get(TREE_CACHE), TreeNode.class);
		TreeNode node = root.getTreeNode(objectId, 5);
		this.initValue(node);
		createAppLog(new MultiLangEnumBridge("删除", "WaterMarkPlugin_10", BOS_WATERMARK_PROJECT), new MultiLangEnumBridge("删除成功", "WaterMarkPlugin_9", BOS_WATERMARK_PROJECT));
		this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。","WaterMarkPlugin_5",BOS_WATERMARK_PROJECT),1000);
	}

	/**
	 * Sets initValueEnd to "false" so each setValue below, which fires propertyChanged, skips the
	 * preview redraw. The flag is restored at the end and a single redraw follows.
	 */
	private void initValue(TreeNode node) {
		// 初始化期间暂停刷新预览
		this.getPageCache().put("initValueEnd", "false");

		// The node's data holds its level (root, cloud, app or an entity level) and its id is the
		// object id the setting is stored under.
		getModel().setValue(WM_LEVEL, node.getData());
		getModel().setValue(WM_OBJECT, node.getText());
		getModel().setValue(WM_OBJECTID, node.getId());
		generateRangeTips(node);
		QFilter[] filters = new QFilter[] { new QFilter(WM_LEVEL, "=", node.getData()),
				new QFilter(WM_OBJECTID, "=", node.getId()) };
		DynamicObject object = BusinessDataServiceHelper.loadSingleFromCache(BOS_WATERMARK,
                "texttype,text,picture,type,fontsize,color,globalalpha,plugin,addpreviewwatermark,adddownloadwatermark,addimagedownloadwatermark,density",
				filters);
		// A record counts only when its type is not blank; otherwise clearPreMsg applies defaults
		// and the delete button is hidden because there is nothing to delete.
		if (object != null && StringUtils.isNotBlank(object.get(WM_TYPE))) {
			getModel().setValue(WM_TYPE, object.getString(WM_TYPE));
			getModel().setValue(WM_TEXT_TYPE, object.getString(WM_TEXT_TYPE));
			getModel().setValue(WM_TEXT, object.getString(WM_TEXT));
			getModel().setValue(WM_PICTURE, object.getString(WM_PICTURE));
			// Blank font size, plugin or color and a non-positive alpha keep whatever the model
			// already holds instead of writing empty values.
			if (StringUtils.isNotBlank(object.getString(WM_FONTSIZE))) {
				getModel().setValue(WM_FONTSIZE, object.getString(WM_FONTSIZE));
			}
			if (StringUtils.isNotBlank(object.getString(WM_PLUGIN))) {
				getModel().setValue(WM_PLUGIN, object.getString(WM_PLUGIN));
			}
			if (StringUtils.isNotBlank(object.getString(WM_COLOR))) {
				getModel().setValue(WM_COLOR, object.getString(WM_COLOR));
			}
			if (object.getInt(WM_GLOBALALPHA) > 0) {
				getModel().setValue(WM_GLOBALALPHA, object.getInt(WM_GLOBALALPHA));
			}
			getModel().setValue(ADD_PREVIEW_WATERMARK, object.getBoolean(ADD_PREVIEW_WATERMARK));
			getModel().setValue(ADD_DOWNLOAD_WATERMARK, object.getBoolean(ADD_DOWNLOAD_WATERMARK));
			getModel().setValue(ADD_IMAGE_DOWNLOAD_WATERMARK,
					object.getBoolean(ADD_IMAGE_DOWNLOAD_WATERMARK));
			getModel().setValue(DENSITY, object.getString(DENSITY));
			getView().setVisible(true, BAR_DELETE);
		} else {
			clearPreMsg();
			getView().setVisible(false, BAR_DELETE);
		}
		setVisible();
		// 初始化结束，恢复刷新预览
		this.getPageCache().put("initValueEnd", "true");
		updateWaterMarkPreview();
	}

	// 根据节点级别显示对应的水印范围说明
	private void generateRangeTips(TreeNode node) {
		if (CLOUD.equals(node.getData()) || APP.equals(node.getData())) {
			this.getView().setVisible(true, ALL_PAGE_LABEL);
			this.getView().setVisible(false, BILL_PAGE_LABEL);
			this.getView().setVisible(false, PAGE_LABEL);
		} else if (ROOT.equals(node.getData())) {
			this.getView().setVisible(true, PAGE_LABEL);
			this.getView().setVisible(false, ALL_PAGE_LABEL);
			this.getView().setVisible(false, BILL_PAGE_LABEL);
		} else {
			this.getView().setVisible(true, BILL_PAGE_LABEL);
			this.getView().setVisible(false, ALL_PAGE_LABEL);
			this.getView().setVisible(false, PAGE_LABEL);
		}
		((Label) this.getView().getControl(WATERMARK_RANGE)).setText(String.valueOf(node.getText()));
	}

	/**
	 * Missing or unrecognised values fall back to type "0" and text type "3". Everything is hidden
	 * first, then shown by type: for example type "2" reveals only picture, density, alpha, apply
	 * range and the tips panel.
	 */
	private void setVisible() {
		String type = (String) this.getModel().getValue(WM_TYPE);
		type = StringUtils.isNotEmpty(type) && "012345".contains(type) ? type : "0";
		String textType = (String) this.getModel().getValue(WM_TEXT_TYPE);
		textType = StringUtils.isNotEmpty(textType) && "123".contains(textType) ? textType : "3";
		this.getView().setVisible(false, WM_TEXT_TYPE);
		this.getView().setVisible(false, WM_TEXT);
		this.getView().setVisible(false, WM_PICTURE);
		this.getView().setVisible(false, WM_FONTSIZE);
		this.getView().setVisible(false, WM_COLOR);
		this.getView().setVisible(false, WM_PLUGIN);
		this.getView().setVisible(true, WM_GLOBALALPHA);
		this.getView().setVisible(false, APPLY_RANGE);
		this.getView().setVisible(false, DENSITY);
		// With no watermark the alpha field and tips panel are hidden as well, leaving only the
		// type selector.
		if ("0".equals(type)) { // 无水印
			this.getView().setVisible(false, WM_GLOBALALPHA);
			this.getView().setVisible(false, "tipsflex");
		} else { // 有水印
			this.getView().setVisible(true, APPLY_RANGE);
			this.getView().setVisible(true, "tipsflex");
		}

		if ("1".equals(type)) { // 文字水印
			this.getView().setVisible(true, WM_TEXT_TYPE);
			this.getView().setVisible(true, WM_FONTSIZE);
			this.getView().setVisible(true, WM_COLOR);
			this.getView().setVisible(true, DENSITY);
			// The free-text field appears only for text type "1"; other text types show the font
			// options without it.
			if ("1".equals(textType)) { // 文字
				this.getView().setVisible(true, WM_TEXT);
			}
		} else if ("2".equals(type)) { // 图片水印
			this.getView().setVisible(true, WM_PICTURE);
			this.getView().setVisible(true, DENSITY);
		} else if ("34".contains(type)) { // 文字 图片水印
			this.getView().setVisible(true, WM_PICTURE);
			this.getView().setVisible(true, WM_TEXT_TYPE);
			this.getView().setVisible(true, WM_FONTSIZE);
			this.getView().setVisible(true, WM_COLOR);
			this.getView().setVisible(true, DENSITY);
			if ("1".equals(textType)) { // 文字
				this.getView().setVisible(true, WM_TEXT);
			}
		} else if ("5".equals(type)) { // 插件水印
			this.getView().setVisible(true, WM_PLUGIN);
			// Plugin watermarks take their appearance from the plugin, so alpha is hidden again
			// after being shown above.
			this.getView().setVisible(false, WM_GLOBALALPHA);
		}
	}

	/**
	 * The root is marked opened and has its cloud nodes loaded at once, so the first level shows
	 * without an expand event.
	 */
	private TreeNode buildRootNode() {
		TreeNode root = new TreeNode();
		root.setId("rootNode");
		root.setText(ResManager.loadKDString("全部", "WaterMarkPlugin_1", BOS_WATERMARK_PROJECT));
		root.setData(ROOT);
		root.setParentid("");
		root.setIsOpened(true);
		WaterMarkLoadUtils.loadCloudNodes(root);
		return root;
	}

	/**
	 * Does nothing while initValue is filling the model. With no type selected an empty WaterMark
	 * is sent, which leaves the preview blank.
	 */
	private void updateWaterMarkPreview(){
		boolean initializing = "false".equals(this.getPageCache().get("initValueEnd"));
		if (initializing) {
			return;
		}
		WaterMark waterMark = new WaterMark();
		if(this.getModel().getValue(WM_TYPE)!=null){
			//获取参数
			waterMark.setType((String) this.getModel().getValue(WM_TYPE));
			waterMark.setText((String) this.getModel().getValue(WM_TEXT));
			waterMark.setFontSize((String) this.getModel().getValue(WM_FONTSIZE));
			waterMark.setGlobalAlpha((Integer) this.getModel().getValue(WM_GLOBALALPHA));
			waterMark.setColor((String) this.getModel().getValue(WM_COLOR));
			waterMark.setPicture((String) this.getModel().getValue(WM_PICTURE));
			waterMark.setTextType((String) this.getModel().getValue(WM_TEXT_TYPE));
			// The plugin is passed only for type "5", so plugin text stored on other types does
			// not reach the preview.
			if ("5".equals(waterMark.getType())) {
				waterMark.setPlugin((String) this.getModel().getValue(WM_PLUGIN));
			}
			waterMark.setAddPreviewWatermark((Boolean) this.getModel().getValue(ADD_PREVIEW_WATERMARK));
			waterMark.setAddDownloadWatermark((Boolean) this.getModel().getValue(ADD_DOWNLOAD_WATERMARK));
			waterMark.setAddImageDownloadWatermark((Boolean) this.getModel().getValue(ADD_IMAGE_DOWNLOAD_WATERMARK));
			waterMark.setDensity((String) this.getModel().getValue(DENSITY));
			// Dynamic text is resolved by WaterMarkCache before sending, so the preview shows the
			// substituted text.
			waterMark = WaterMarkCache.setWaterMarkText(waterMark);//动态文本转换
		}
		// The preview is pushed to the client control added in afterCreateNewData; that control
		// must exist when this runs.
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod("livepreview", "setWatermarkPreview", waterMark);
	}

	@Override
	public void queryTreeNodeChildren(TreeNodeEvent treeNodeEvent) {
		TreeView tree = (TreeView) treeNodeEvent.getSource();
		String nodeId = (String) treeNodeEvent.getNodeId();
		TreeNode root = SerializationUtils.fromJsonString(this.getPageCache().get(TREE_CACHE), TreeNode.class);
		TreeNode node = root.getTreeNode(nodeId,5);
		if (node == null) {
			return;
		}
		Object data = node.getData();
		if (CLOUD.equals(data) && node.getChildren().isEmpty()) {
			WaterMarkLoadUtils.loadAppNodes(node);
			this.getPageCache().put(TREE_CACHE, SerializationUtils.toJsonString(root));
		}
		if (APP.equals(data) && node.getChildren().isEmpty()) {
			WaterMarkLoadUtils.loadEntityNodes(node);
			this.getPageCache().put(TREE_CACHE, SerializationUtils.toJsonString(root));
		}
		// Children are sent even when they were loaded earlier, so a node can be collapsed and
		// expanded again.
		tree.addNodes(node.getChildren());
	}

	/**
	 * Chooses which tips panel to show from the resource language.
	 */
	private void setTips(){
		if(ResManager.getLanguage().equals("zh-CN")){
			this.getView().setVisible(true,"tipsflex");
			this.getView().setVisible(false,"tipsforen");
		}else{
			this.getView().setVisible(false,"tipsforen");
			this.getView().setVisible(true,"tipsflex");
		}
	}

}
