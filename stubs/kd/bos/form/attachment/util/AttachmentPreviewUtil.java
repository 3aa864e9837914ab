// Stands in for the host platform: the attachment preview helper: a download counts as an online-office preview when the request says so.
package kd.bos.form.attachment.util;

import javax.servlet.http.HttpServletRequest;

public class AttachmentPreviewUtil {

    public static boolean fromOnlyOfficeDownLoad(HttpServletRequest request) {
        return Boolean.parseBoolean(request.getParameter("fromOnlyOffice"));
    }
}
