/*
 * Checks custom watermark plugins through the console "mark" command, which prints as JSON the map
 * that WaterMarkKit.getWaterMarkMap returns. Forms bos_demo_plugin and bos_demo_sjk each lead to a
 * plugin. The last test saves a plugin setting for app a3 through the settings form, then deletes
 * it.
 */
package kd.bos.form.testplugin;

import static kd.bos.console.Console.mark;
import static kd.bos.console.Console.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CustomWaterMarkPluginsTest {

    @Test
    void testPluginSetsTheUserTextAndDownloadFlags() throws Exception {
        // User 1 is 张三. The plugin joins its text parts with line breaks.
        Map<String, Object> map = mark("user 1", "mark bos_demo_plugin a.pdf download");
        assertEquals("张三\n1234\nwatermark test txt", map.get("text"));
        assertEquals(List.of("12px", 50, true, true), List.of(map.get("fontSize"), map.get("globalAlpha"),
                map.get("adddownloadwatermark"), map.get("addimagedownloadwatermark")));
        // The type is not fixed, so only its range is checked; a watermark is added exactly when
        // the type is not "0".
        assertTrue(List.of("0", "1", "2", "3", "4").contains(map.get("type")));
        assertEquals(!"0".equals(map.get("type")), map.get("isAddWaterMark"));
        assertEquals(false, mark("mark bos_demo_plugin a.pdf preview").get("isAddWaterMark"));
        // User 0 gets a map with no setting in it.
        assertEquals(Map.of("visible", true, "isAddWaterMark", false), mark("user 0", "mark bos_demo_plugin a.pdf download"));
        // This class has no AfterEach, so the user is put back by hand.
        run("user 1");
    }

    @Test
    void sjkPluginSetsNameNumberAndTimeWithoutPreviewOrDownload() throws Exception {
        Map<String, Object> map = mark("mark bos_demo_sjk a.pdf preview");
        // The time part changes with each run, so only its pattern is matched.
        assertTrue(map.get("text").toString().matches("张三 zhangsan \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(List.of("1", "#333", 60, false), List.of(map.get("type"), map.get("color"), map.get("globalAlpha"), map.get("isAddWaterMark")));
        assertEquals(false, mark("mark bos_demo_sjk a.pdf download").get("isAddWaterMark"));
    }

    @Test
    void aPluginChosenInTheFormRunsOnTheNextMark() throws Exception {
        run("open", "node c2", "node a3", "click plugin",
                "return {\"value\":[{\"className\":\"kd.bos.form.testplugin.WaterMarkerCustomPluginTestsjk\"}]}", "set type 5", "item bar_save");
        // gl_voucher has no setting of its own, so the plugin saved on app a3 applies. Deleting it
        // lets the lookup fall back to c2's text.
        assertTrue(mark("mark gl_voucher a.pdf preview").get("text").toString().startsWith("张三 zhangsan "));
        run("op donothing_delete", "answer yes");
        assertEquals("财务机密", mark("mark gl_voucher a.pdf preview").get("text"));
    }
}
