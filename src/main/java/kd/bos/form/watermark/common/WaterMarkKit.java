/*
 * Applies watermarks to attachment files that are served for preview or download. getWaterMarkMap
 * fetches the form's watermark settings from a BOS service, or builds a fixed text setup for .txt
 * files, and adds an isAddWaterMark flag chosen by the WaterMarkSource. dealWaterMark then fetches
 * an optional picture, validates the settings, builds a WatermarkParameter and hands the map-held
 * stream to WatermarkService, which supplies the watermarked stream under "result". doWatermark
 * and addWaterMark wrap this for callers holding a file path or a stream, and fall back to the
 * original stream on failure. writeInputStreamToResponse copies the outcome to the HTTP response.
 */
package kd.bos.form.watermark.common;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.attachment.util.FileSecurityUtil;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.impl.WatermarkService;
import kd.bos.fileservice.utils.FileTimeoutUtil;
import kd.bos.fileservice.watermark.IWatermarkHandler;
import kd.bos.fileservice.watermark.WatermarkParameter;
import kd.bos.form.attachment.util.AttachmentPreviewUtil;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.model.WaterMarkSource;
import kd.bos.url.UrlService;
import kd.bos.util.FileUtils;
import kd.bos.web.DispatchServiceHelper;

public class WaterMarkKit {

    private static Log log = LogFactory.getLog(WaterMarkKit.class);
    /**
     * Comma-joined list of extensions, each matched whole by isAddDownloadWaterMark together with
     * PDF_EXT.
     */
    public final static String IMG_EXT = "bmp,gif,jpg,png,jpeg,dib,emf,jfif,jpe,rle,wmf,tif,pcx,tga,exif,fpx,svg,psd,cdr,pcd,dxf,ufo,eps,ai,raw,webp,avif";
    private final static String PDF_EXT = "pdf";

    /**
     * Downloads the stored file into a temp file, reopens it and watermarks it. Returns a map with
     * "inputStream" and "fileSize", or an empty map if any step throws, because errors are only
     * logged, so callers must check for the keys.
     */
    public static Map<String, Object> doWatermark(String formId, FileService fileService, String path, String userAgent, String fileName, WaterMarkSource waterMarkSource){
        Map<String, Object> result = new HashMap<>();
        InputStream inputStream ;
        InputStream waterMarkInput;
        FileOutputStream fos = null;
        try {
            // A dash-free random UUID gives each call its own temp file name, and the path goes
            // through FileUtils.checkFileUrl before it is opened.
            String tempFilePath = FileUtils.checkFileUrl(IWatermarkHandler.TEMP_DIR + "/tempFile" + UUID.randomUUID().toString().replace("-", ""));
            // The temp path is handed to FileTimeoutUtil with a 120000 ms (2 × 60 × 1000) timeout
            // before anything is written to it.
            FileTimeoutUtil.removeFile(tempFilePath, null, 1000 * 60 * 2);
            fos = new FileOutputStream(tempFilePath);
            // The download writes through fos; the finally block closes only fos, never the
            // returned read stream.
            fileService.download(path, fos, userAgent);
            inputStream = new FileInputStream(tempFilePath);
            waterMarkInput = addWaterMark(formId, fileName, inputStream, waterMarkSource);
            result.put("inputStream", waterMarkInput);
            // fileSize is the watermarked stream's available() count, stored as a String.
            result.put("fileSize", String.valueOf(waterMarkInput.available()));
        } catch (Exception e) {
            log.error(e);
        }finally {
            FileSecurityUtil.safeClose(fos);
        }
        return result;
    }

    /**
     * Copies the stream to the response in 8 KB chunks until read returns -1. Only the response
     * stream is closed here, so the caller still owns inputStream. Errors are logged rather than
     * thrown, so a partial body may already have been sent.
     */
    public static void writeInputStreamToResponse(InputStream inputStream, HttpServletResponse response){
        ServletOutputStream stream = null;
        try {
            stream = response.getOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                stream.write(buffer, 0, len);
            }
            stream.flush();
        } catch (Exception e) {
            log.error(e);
        } finally {
            FileSecurityUtil.safeClose(stream);
        }
    }
    /**
     * 添加水印
     */
    @Deprecated
    public static InputStream addWaterMark(HttpServletRequest request, String name, InputStream in) {
        // OnlyOffice downloads count as previews and all others as downloads; the form id comes
        // from the "fId" request parameter.
        boolean fromOnlyOffice = AttachmentPreviewUtil.fromOnlyOfficeDownLoad(request);
        WaterMarkSource waterMarkSource = fromOnlyOffice ? WaterMarkSource.ATTACHMENT_PREVIEW : WaterMarkSource.ATTACHMENT_DOWNLOAD;
        return addWaterMark(request.getParameter("fId"), name, in, waterMarkSource);
    }
    /**
     * 添加水印
     */
    public static InputStream addWaterMark(String formId, String name, InputStream in, WaterMarkSource waterMarkSource) {
        // dealWaterMark works on a map: "result" holds the stream going in and the watermarked
        // stream coming out, and "status" tags the kind of call.
        try {
            Map<String, Object> result = new HashMap<>();
            result.put("result", in);
            result.put("status", "doDownloadAllWaterMark");
            dealWaterMark(formId, name, result, waterMarkSource);
            // If no watermark was applied, or "result" no longer holds an InputStream, the
            // untouched input stream is returned.
            if (!(result.get("result") instanceof InputStream)) {
                return in;
            }
            return (InputStream) result.get("result");
        } catch (Exception e) {
            //如果程序出错，直接返回原输入流
            log.error("kd.bos.web.actions.AttachmentAction.addWaterMark -- ", e);
            return in;
        }
    }

    public static boolean isAddDownloadWaterMark(String fileName, HttpServletRequest request) {
        return isAddDownloadWaterMark(fileName, request, false);
    }

    public static boolean isAddDownloadWaterMark(String fileName, HttpServletRequest request, boolean isFromOnlyOffice) {
        // Takes the text after the last dot, lowercased; a name with no dot is used whole.
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        WaterMarkSource waterMarkSource = isFromOnlyOffice ? WaterMarkSource.ATTACHMENT_PREVIEW : WaterMarkSource.ATTACHMENT_DOWNLOAD;
        // The watermark settings are looked up only when the extension passes the PDF or image
        // check.
        return (PDF_EXT.equals(ext) || Arrays.asList(IMG_EXT.split(",")).contains(ext)) &&
                (boolean) getWaterMarkMap(fileName, request.getParameter("fId"), waterMarkSource).get("isAddWaterMark");
    }

    @Deprecated
    public static Boolean dealWaterMark(HttpServletRequest request, String fileName, Map<String, Object> result, boolean isPreview) throws IOException {
        String fId = request.getParameter("fId");
        return dealWaterMark(fId, fileName, result, isPreview);
    }

    @Deprecated
    public static Boolean dealWaterMark(String fId, String fileName, Map<String, Object> result, boolean isPreview) {
        return dealWaterMark(fId, fileName, result, isPreview ? WaterMarkSource.ATTACHMENT_PREVIEW : WaterMarkSource.ATTACHMENT_DOWNLOAD);
    }

    /**
     * 添加一批水印
     *
     * @param fId      表单ID
     * @param fileName 文件名称
     * @param result   文件流
     */
    public static Boolean dealWaterMark(String fId, String fileName, Map<String, Object> result, WaterMarkSource waterMarkSource) {
        //获取水印策略
        Map<String, Object> watermarkMap = getWaterMarkMap(fileName, fId, waterMarkSource);
        // The flag is unboxed by the if below, so the map from getWaterMarkMap must carry it.
        Boolean isAddWaterMark = (Boolean)watermarkMap.get("isAddWaterMark");
        String type = (String) watermarkMap.get("type");
        //添加水印
        if (isAddWaterMark) {
            log.debug("AttachmentAction.preview.watermarkMap : " + SerializationUtils.toJsonString(watermarkMap));
            String text = (String) watermarkMap.get("text");
            String picture = (String) watermarkMap.get("picture");
            InputStream imageInputStream = null;
            try {
                // 文本水印 === 不需要获取水印图片。 添加图片水印，判断水印图片是否存在，获取不到则使用文本水印
                if (!("1".equals(type)) && StringUtils.isNotBlank(picture)) {
                    String domainContextUrl = UrlService.getDomainContextUrl();
                    if (domainContextUrl.endsWith("/")) {
                        picture = domainContextUrl.substring(0, domainContextUrl.lastIndexOf('/')) + picture;
                    } else {
                        picture = domainContextUrl + picture;
                    }
                    try {
                        URL url = new URL(picture);
                        imageInputStream = url.openConnection().getInputStream();
                    } catch (Exception ee) {
                        // If the picture cannot be fetched, the type is downgraded to "1" so the
                        // watermark is still applied as text.
                        imageInputStream = null;
                        type = "1";
                        log.debug("AttachmentAction.preview." + "获取文件流失败,url : " + picture);
                    }
                }
                WatermarkService watermarkService = new WatermarkService();
                // type is non-blank here, because getWaterMarkMap sets isAddWaterMark to true only
                // after checking it. If checkValid fails, the method returns false without
                // touching "result", so addWaterMark falls back to the original stream.
                if (!watermarkService.checkValid(imageInputStream, text, Integer.parseInt(type))) {
                    log.debug("watermarkService" + ".checkValid.param : " + "text" + " = " + text
                            + "&" + "type" + "=" + type
                            + "&" + "fileName" + "=" + fileName
                            + "&" + "imageInputStream" + "=" + (imageInputStream == null));
                    return false;
                }
                log.debug("watermarkService" + ".addWaterPreview.param : " + "text" + " = " + text
                        + "&" + "type" + "=" + type
                        + "&" + "fileName" + "=" + fileName
                        + "&" + "imageInputStream" + "=" + (imageInputStream == null));

                //生成水印参数
                WatermarkParameter parameter = getWatermarkParameter(watermarkMap, type, text, imageInputStream);
                //添加水印:包括文本以及图片
                watermarkService.addWatermark(result, fileName, parameter);
            } finally {
                //关闭文件输入流
                FileSecurityUtil.safeClose(imageInputStream);
            }
            // Reached only when isAddWaterMark is true, so this returns true after the service has
            // run.
            return isAddWaterMark;
        } else {
            return isAddWaterMark;
        }
    }

    /**
     * 构建水印参数
     */
    private static WatermarkParameter getWatermarkParameter(Map<String, Object> watermarkMap, String type, String text, InputStream imageInputStream) {
        log.debug(watermarkMap.toString());
        // Builds the WatermarkParameter from the settings map and the current request language.
        WatermarkParameter.Builder builder = new WatermarkParameter.Builder(Integer.parseInt(type), text, imageInputStream);
        // 字体样式
        String fontSize = (String) watermarkMap.get("fontSize");
        // A fontSize such as "16px" gives 16; a blank value or one without the "px" suffix falls
        // back to 12.
        String sizeText = "12";
        if (StringUtils.isNotBlank(fontSize) && fontSize.endsWith("px")) {
            sizeText = fontSize.substring(0, fontSize.length() - 2);
        }
        int size = Integer.parseInt(sizeText);
        // globalAlpha is a percentage: the default 10 becomes 0.1f, and 55 would become 0.55f.
        Integer globalAlpha = (Integer) watermarkMap.get("globalAlpha");
        if (globalAlpha == null) {
             globalAlpha = 10;
        }
        float alpha = ((float)globalAlpha) / 100 ;
        Color color = Color.BLACK;
        String colorString = (String) watermarkMap.get("color");
        if (StringUtils.isNotBlank(colorString)) {
            // Color.decode reads a number such as "#FF0000" (red); with no color setting the
            // watermark is black.
            color = Color.decode(colorString);
        }
        WatermarkParameter.Style style = new WatermarkParameter.Style();
        Object densityObj = watermarkMap.get("density");
        // Density "1", and any non-String value, leaves the Style defaults unchanged; "0" selects
        // a sparse frame and "2" a dense one.
        String density = "1";
        if (densityObj instanceof String) {
            density = densityObj.toString();
        }
        // The sparse frame is 720×200 and the dense frame is 240×60, one third of the sparse size
        // in each dimension.
        if (StringUtils.equals(density, "0")) {
            //稀疏
            style.setFrameHeight(200);
            style.setFrameWidth(720);

            style.setX1(0);
            style.setY1(50);
            style.setX2(360);
            style.setY2(150);
        }
        if (StringUtils.equals(density, "2")) {
            //密
            style.setFrameHeight(60);
            style.setFrameWidth(240);

            style.setX1(0);
            style.setY1(15);
            style.setX2(120);
            style.setY2(45);
        }
        Lang lang = RequestContext.get().getLang();
        // Only the Arabic locale changes the builder's language and possibly its type; every other
        // language uses the builder defaults.
        if (Lang.ar_001 == lang) {
            builder.setLang(WatermarkParameter.Lang.Arabic);
            if (StringUtils.equalsIgnoreCase("4", type)) {
                //阿语环境下将水印类型4转为5
                builder.setType(5);
            }
        }
        // Position "" and rotation 10 are fixed for every watermark; the picture stream is set
        // again on top of the one given to the constructor.
        WatermarkParameter parameter = builder
                .setPosition("")
                .setRotation(10)
                .setSize(size)
                //图片透明度
                .setAlpha(alpha)
                .setStyle(style)
                .setColor(color)
                .setImage(imageInputStream)
                .build();
        return parameter;
    }

    @Deprecated
    public static Map<String, Object> getWaterMarkMap(String fileName, String fid, boolean isPreview) {
        return getWaterMarkMap(fileName, fid, isPreview ? WaterMarkSource.ATTACHMENT_PREVIEW : WaterMarkSource.ATTACHMENT_DOWNLOAD);
    }

    /**
     * 获取水印配置
     */
    public static Map<String, Object> getWaterMarkMap(String fileName, String fid, WaterMarkSource waterMarkSource) {
        // Settings come from getWatermark and are checked before any flag is added.
        Object watermark = getWatermark(fileName, fid);
        if (watermark instanceof Map && ((Map) watermark).size() > 0) {
            Map<String, Object> watermarkMap = (Map<String, Object>) watermark;
            String type = (String) watermarkMap.get("type");
            // A watermark exists only if it is visible and its type is neither blank nor "0";
            // otherwise the map is returned with isAddWaterMark false.
            boolean hasWaterMark = ((boolean) watermarkMap.get("visible")) && StringUtils.isNotBlank(type) && !"0".equals(type);
            if (!hasWaterMark) {
                watermarkMap.put("isAddWaterMark", false);
                return watermarkMap;
            }
            if (WaterMarkSource.ATTACHMENT_PREVIEW == waterMarkSource) {
                // Appending "" lets both a Boolean true and the string "true" count, while a
                // missing key becomes "null" and therefore false.
                boolean addPreviewWatermark = Boolean.parseBoolean(watermarkMap.get("addpreviewwatermark") + "");
                watermarkMap.put("isAddWaterMark", addPreviewWatermark);
            }
            if (WaterMarkSource.ATTACHMENT_DOWNLOAD == waterMarkSource) {
                boolean addDownloadWatermark = Boolean.parseBoolean(watermarkMap.get("adddownloadwatermark") + "");
                watermarkMap.put("isAddWaterMark", addDownloadWatermark);
            }
            if (WaterMarkSource.IMAGE_DOWNLOAD == waterMarkSource) {
                boolean addImageDownloadWatermark = Boolean.parseBoolean(watermarkMap.get("addimagedownloadwatermark") + "");
                watermarkMap.put("isAddWaterMark", addImageDownloadWatermark);
            }
            return watermarkMap;

        } else {
            // A missing, non-map or empty configuration always yields a one-entry map saying no
            // watermark.
            Map<String, Object> map = new HashMap<>();
            map.put("isAddWaterMark", false);
            return map;
        }
    }

    /**
     * With a blank form number, only names ending in lowercase ".txt" get the text setup, and
     * every other file gets an empty map. Otherwise the BOS attachment service is asked for the
     * form's settings, and the .txt setup (matched case-insensitively) is the fallback when it
     * returns an empty map or a non-map.
     */
    private static Object getWatermark(String fileName, String formNumber) {
        Object watermark = null;
        if (StringUtils.isBlank(formNumber)) {
            //直接获取最简单的水印对象
            if (fileName != null && fileName.endsWith(".txt")) {
                watermark = getTxtMobileWaterMark(fileName);
            } else {
                //走到这里默认不显示水印
                Map<String, Object> watermarkMap = new HashMap<>();
                return watermarkMap;
            }
        } else {
            watermark = DispatchServiceHelper.invokeBOSService(
                    "IAttachmentService",
                    "getAttachmentWaterMark",
                    new Object[]{formNumber});
            if (!(watermark instanceof Map) || ((Map) watermark).size() <= 0) {
                watermark = getTxtMobileWaterMark(fileName);
            }
        }
        return watermark;
    }

    /**
     * txt水印配置
     */
    private static Map<String, Object> getTxtMobileWaterMark(String fileName) {
        // .txt files get a text watermark (type "1") whose text is a single space, enabled for
        // preview but not for download; any other name gets an empty map, so no watermark.
        Map<String, Object> watermarkMap = new HashMap<>();
        if (fileName != null && fileName.toLowerCase(Locale.ENGLISH).endsWith(".txt")) {
            watermarkMap.put("type", "1");
            watermarkMap.put("visible", Boolean.TRUE);
            watermarkMap.put("text", " ");
            watermarkMap.put("addpreviewwatermark", true);
            watermarkMap.put("adddownloadwatermark", false);
        }
        return watermarkMap;
    }
}
