// Stands in for the host platform: the console host that starts it all: it reads commands from standard input, one a line, fires them at the watermark settings form and at WaterMarkKit, and prints what the view shows.
package kd.bos.console;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.watermark.common.WaterMarkKit;
import kd.bos.lang.Lang;
import kd.bos.model.WaterMarkSource;

public class ConsoleHost {

    private static final Map<String, WaterMarkSource> SOURCES = Map.of("preview", WaterMarkSource.ATTACHMENT_PREVIEW,
            "download", WaterMarkSource.ATTACHMENT_DOWNLOAD, "image", WaterMarkSource.IMAGE_DOWNLOAD);
    private static IFormView view;

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                run(line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
    }

    public static void run(String line) throws Exception {
        String[] words = line.trim().split(" ", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        String[] args = rest.split(" +");
        switch (words[0]) {
        case "open":
            view = new IFormView("bos_watermark");
            plugins(plugin -> plugin.registerListener(new EventObject(view)));
            plugins(plugin -> plugin.afterCreateNewData(new EventObject(view)));
            plugins(plugin -> plugin.afterBindData(new EventObject(view)));
            break;
        case "node":
            ((TreeView) view.getControl("paratree")).treeNodeClick("", rest);
            break;
        case "expand":
            ((TreeView) view.getControl("paratree")).queryTreeNodeChildren(rest);
            break;
        case "search":
            ((Search) view.getControl("searchap")).enter(rest);
            break;
        case "set":
            view.getModel().setValue(args[0], args.length > 1 ? rest.substring(args[0].length()).trim() : null);
            break;
        case "click":
            view.getListeners("click", rest).forEach(plugin -> plugin.click(new EventObject(view.getControl(rest))));
            break;
        case "item":
            view.getListeners("item", view.getViewFile().getProperty("toolbar." + rest)).forEach(plugin -> plugin.itemClick(new ItemClickEvent(rest)));
            break;
        case "op":
            plugins(plugin -> plugin.afterDoOperation(new AfterDoOperationEventArgs(rest, new OperationResult(true))));
            break;
        case "return":
            CloseCallBack callBack = view.getShownForm().getCloseCallBack();
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), SerializationUtils.fromJsonString(rest, Map.class)));
            break;
        case "answer":
            ((AbstractFormPlugin) view.getConfirmListener().getPlugin()).confirmCallBack(new MessageBoxClosedEvent("yes".equals(rest) ? MessageBoxResult.Yes : MessageBoxResult.No));
            break;
        case "close":
            plugins(plugin -> plugin.beforeClosed(new BeforeClosedEvent()));
            System.out.println(view.getModel().isDataChanged() ? "confirm: unsaved changes will be lost, close anyway?" : "form closed");
            break;
        case "show":
            System.out.println("fields: " + view.getModel().getValues());
            System.out.println("visible: " + keys(true));
            System.out.println("hidden: " + keys(false));
            break;
        case "user":
            RequestContext.get().setCurrUserId(Long.parseLong(rest));
            break;
        case "lang":
            RequestContext.get().setLang(Lang.valueOf(rest));
            break;
        case "mark":
            System.out.println("mark: " + SerializationUtils.toJsonString(new TreeMap<>(WaterMarkKit.getWaterMarkMap(args[1], form(args[0]), SOURCES.get(args[2])))));
            break;
        case "preview":
            InputStream in = Files.newInputStream(Paths.get(args[1]));
            write(args, WaterMarkKit.addWaterMark(form(args[0]), name(args[1]), in, WaterMarkSource.ATTACHMENT_PREVIEW).readAllBytes());
            break;
        case "download":
            download(args);
            break;
        default:
            if (!words[0].isEmpty()) {
                System.out.println("error: unknown command " + words[0]);
            }
        }
    }

    /** The download action: watermarked through doWatermark when a watermark applies, else the file as it is. */
    private static void download(String[] args) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setParameter("fId", form(args[0]));
        MockHttpServletResponse response = new MockHttpServletResponse();
        boolean image = args.length > 3 && "image".equals(args[3]);
        if (image || WaterMarkKit.isAddDownloadWaterMark(name(args[1]), request)) {
            Map<String, Object> result = WaterMarkKit.doWatermark(form(args[0]), (path, out, userAgent) -> Files.copy(Paths.get(path), out),
                    args[1], "console", name(args[1]), image ? WaterMarkSource.IMAGE_DOWNLOAD : WaterMarkSource.ATTACHMENT_DOWNLOAD);
            WaterMarkKit.writeInputStreamToResponse((InputStream) result.get("inputStream"), response);
        } else {
            try (InputStream in = Files.newInputStream(Paths.get(args[1]))) {
                WaterMarkKit.writeInputStreamToResponse(in, response);
            }
        }
        write(args, response.getContentAsByteArray());
    }

    private static void write(String[] args, byte[] content) throws Exception {
        boolean same = Arrays.equals(Files.readAllBytes(Paths.get(args[1])), content);
        Files.write(Paths.get(args[2]), content);
        System.out.println("file written: " + args[2] + (same ? " (as it was)" : " (watermarked)"));
    }

    private static void plugins(Consumer<AbstractFormPlugin> event) {
        view.getPlugins().forEach(event);
    }

    private static String form(String arg) {
        return "-".equals(arg) ? "" : arg;
    }

    private static String name(String path) {
        return Paths.get(path).getFileName().toString();
    }

    private static String keys(boolean visible) {
        return view.getVisible().entrySet().stream().filter(entry -> entry.getValue() == visible).map(Map.Entry::getKey)
                .collect(Collectors.joining(", "));
    }
}
