/*
 * Tests the watermark settings form by sending ConsoleHost commands through Console.run and
 * checking the printed lines. ConsoleHost keeps a single static view, so each run after "open"
 * keeps working on the same form, and separate run calls within a test share state. The data shows
 * clouds c1 基础服务云 and c2 财务云, app a3 under c2 with forms gl_voucher and gl_report, and a saved
 * setting on c2. Tests that save a setting delete it again, so later tests and other test classes
 * still see the same store.
 */
package kd.bos.designer.watermark;

import static kd.bos.console.Console.lines;
import static kd.bos.console.Console.run;
import static kd.bos.console.Console.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class WaterMarkPluginTest {

    /**
     * The "user" and "lang" commands change the shared RequestContext. Resetting it to user 1 and
     * zh_CN keeps later tests from seeing another name or language.
     */
    @AfterEach
    void restoreContext() {
        RequestContext.get().setCurrUserId(1);
        RequestContext.get().setLang(Lang.zh_CN);
    }

    @Test
    void openShowsRootWithCloudsDefaultsLinkAndPreview() throws Exception {
        String out = run("open", "show");
        assertTrue(out.contains("tree node: rootNode 全部 > [c1 基础服务云, c2 财务云]"));
        assertTrue(out.contains("link hyperlinkap: https://help.example.com/docs?topic=watermark&lang=zh-CN"));
        assertTrue(out.contains("controls added to livepreviewpanel"));
        assertTrue(out.contains("preview livepreview.setWatermarkPreview"));
        // New data starts with font size 12px, text type 3, color #333, alpha 10 and no type.
        assertTrue(out.contains("type=null, text=null, fontsize=12px, texttype=3, color=#333, globalalpha=10"));
        // Delete stays hidden while the selected node has no saved record.
        assertTrue(shown(out, "hidden").contains("bar_delete"));
        assertTrue(shown(out, "visible").contains("pagelabel"));
        // Only Arabic prints a caption change for the type combo, so zh_CN prints none.
        assertFalse(out.contains("combo type"));
    }

    @Test
    void otherLanguagesGetTheEnglishLinkAndArabicRelabelsTypeFour() throws Exception {
        assertTrue(run("lang en_US", "open").contains("&lang=en-US"));
        assertTrue(run("lang ar_001", "open").contains("combo type captions: [4=右图左文]"));
    }

    @Test
    void browsingLoadsEachLevelOnceAndShowsTheNodeSetting() throws Exception {
        run("open");
        // Clicking c2 twice prints one child line holding the single app a3, so the second click
        // loads nothing more.
        String out = run("node c2", "node c2", "show");
        assertEquals(List.of("c2 财务云 > [a3 总账]"), lines(out, "tree node: "));
        assertTrue(out.contains("label watermarkrange: 财务云"));
        assertTrue(out.contains("text=财务机密"));
        // c2 has a saved record, so delete shows along with its text field.
        assertTrue(shown(out, "visible").containsAll(List.of("bar_delete", "allpagelabel", "text")));
        out = run("expand a3", "expand a3", "node gl_voucher", "show");
        assertEquals(2, lines(out, "tree nodes: [gl_voucher 凭证, gl_report 总账报表]").size());
        assertTrue(shown(out, "visible").contains("billpagelabel"));
        // gl_voucher has no record of its own, so delete is hidden even though its cloud has one.
        assertTrue(shown(out, "hidden").contains("bar_delete"));
    }

    @Test
    void searchGoesFromMatchToMatchThenStartsOver() throws Exception {
        run("open");
        // Only c1 and c2 contain 云. The first two searches return them in tree order. The third
        // finds every match returned already (error code 0) and prints the success message. The
        // fourth starts again at c1.
        String out = run("search 云", "search 云", "search 云", "search 云");
        assertEquals(List.of("tree focus: c1 基础服务云", "tree focus: c2 财务云", "success: 已经完成搜索。", "tree focus: c1 基础服务云"),
                out.lines().filter(line -> line.startsWith("tree focus") || line.startsWith("success")).toList());
        out = run("search 凭证");
        // A match under an unopened app still gets found, and the path to it (rootNode, c2, a3) is
        // expanded.
        assertEquals(List.of("rootNode", "c2", "a3"), lines(out, "tree expand: "));
        assertTrue(out.contains("label watermarkrange: 凭证"));
        // Both a text with no match and an empty search text give the "no result" tip.
        assertEquals(List.of("未搜索到相关结果。", "未搜索到相关结果。"), lines(run("search xyz", "search"), "tip: "));
    }

    @Test
    void fieldsShowByTypeAndTextType() throws Exception {
        String out = run("open", "set type 1", "set texttype 1", "show");
        assertTrue(shown(out, "visible").containsAll(List.of("text", "texttype", "fontsize", "color", "density", "globalalpha", "applyrange")));
        assertTrue(shown(out, "hidden").containsAll(List.of("picture", "plugin")));
        // Text types 2 and 3 build the text from the user, so text type 3 hides the text box.
        assertTrue(shown(run("set texttype 3", "show"), "hidden").contains("text"));
        out = run("set type 4", "show");
        assertTrue(shown(out, "visible").containsAll(List.of("picture", "texttype", "fontsize")));
        out = run("set type 2", "show");
        // Type 2 is a picture without text, so the text fields are hidden and the tips panel
        // shows.
        assertTrue(shown(out, "visible").containsAll(List.of("picture", "density", "globalalpha", "tipsflex")));
        assertTrue(shown(out, "hidden").containsAll(List.of("texttype", "fontsize", "color")));
        out = run("set type 5", "show");
        assertTrue(shown(out, "visible").contains("plugin"));
        assertTrue(shown(out, "hidden").contains("globalalpha"));
        out = run("set type 0", "show");
        // Type 0 hides even the range and alpha fields.
        assertTrue(shown(out, "hidden").containsAll(List.of("globalalpha", "tipsflex", "applyrange")));
    }

    @Test
    void fieldChangesPushAPreviewWithTheDynamicText() throws Exception {
        run("open", "set type 1");
        assertTrue(run("set texttype 2").contains("\"text\":\"张三\""));
        assertTrue(run("set texttype 3").contains("\"text\":\"张三 zhangsan\""));
        // After switching to user 2 (李四 lisi), a change to an unrelated field like color still
        // re-derives the text.
        assertTrue(run("user 2", "set color #000").contains("\"text\":\"李四 lisi\",\"fontSize\":\"12px\",\"textType\":\"3\",\"color\":\"#000\""));
    }

    @Test
    void pictureAndPluginSelectorsSetTheirFields() throws Exception {
        assertTrue(run("open", "click picture").contains("form shown: ide_pictureselector Modal"));
        // A second return with an empty value leaves the chosen picture in place.
        assertTrue(run("return {\"value\":\"/images/a.png\"}", "return {\"value\":\"\"}", "show").contains("picture=/images/a.png"));
        assertTrue(run("click plugin").contains("form shown: ide_plugins Modal {value=[], formId=bos_watermark}"));
        // Returning an empty plugin list also keeps the earlier choice, as the next show proves.
        run("return {\"value\":[{\"className\":\"a.B\"}]}", "return {\"value\":[]}");
        assertTrue(run("show").contains("plugin=[{\"className\":\"a.B\"}]"));
        // The plugin selector is opened with the current list as its value.
        assertTrue(run("click plugin").contains("{value=[{className=a.B}]"));
    }

    @Test
    void saveReplacesTheRecordAndDeleteAsksFirst() throws Exception {
        // Saving twice on c1 leaves one record holding the last text, not two.
        String out = run("open", "node c1", "set type 1", "set texttype 1", "set text 机密", "item bar_save", "set text 绝密", "item bar_save", "show");
        assertEquals(List.of("绝密"), records("c1"));
        assertTrue(out.contains("log: 保存: 保存成功 (app a1, form bos_watermark)"));
        assertTrue(out.contains("success: 保存成功。"));
        assertTrue(shown(out, "visible").contains("bar_delete"));
        // Leaving c1 and coming back reloads the saved setting.
        assertTrue(run("node rootNode", "node c1", "show").contains("type=1, text=绝密"));
        // Answering no to the confirm leaves the record in place.
        assertTrue(run("op donothing_delete", "answer no").contains("confirm: 删除该配置后，将无法恢复，确定要删除该配置？"));
        assertEquals(List.of("绝密"), records("c1"));
        out = run("op donothing_delete", "answer yes", "show");
        assertEquals(List.of(), records("c1"));
        assertTrue(out.contains("log: 删除: 删除成功 (app a1, form bos_watermark)"));
        assertTrue(out.contains("success: 删除成功。"));
        // After deleting, the form clears back to empty values.
        assertTrue(out.contains("type=null, text=null"));
        assertTrue(shown(out, "hidden").contains("bar_delete"));
    }

    @Test
    void closeAsksNothingAboutUnsavedChanges() throws Exception {
        run("open", "set type 1");
        // ConsoleHost prints the confirm line only when the model still reports changes after
        // beforeClosed. Here it reports none, despite the unsaved type.
        assertEquals(List.of("form closed"), run("close").lines().toList());
    }

    /**
     * Reads the store directly at cloud level, bypassing WaterMarkCache, so it shows exactly what
     * was saved.
     */
    private static List<String> records(String objectId) {
        return BusinessDataServiceHelper.loadFromCache("bos_watermark", "text", new QFilter[] { new QFilter("level", "=", "cloud"),
                new QFilter("objectid", "=", objectId) }).values().stream().map(object -> object.getString("text")).toList();
    }
}
