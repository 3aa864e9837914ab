// Stands in for the host platform: the watermark service of the file service: draws a text and picture watermark, tiled, on PDF pages (PDFBox) and images (ImageIO).
package kd.bos.fileservice.impl;

import java.awt.AlphaComposite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;

import kd.bos.fileservice.watermark.WatermarkParameter;

public class WatermarkService {

    private static final List<String> IMAGE_FORMATS = List.of("png", "jpg", "jpeg", "bmp", "gif");

    /** Type 1 needs text, 2 a picture, 3, 4 and 5 both. */
    public boolean checkValid(InputStream image, String text, int type) {
        boolean hasText = text != null && !text.isEmpty();
        if (type == 1) {
            return hasText;
        }
        if (type == 2) {
            return image != null;
        }
        return type >= 3 && type <= 5 && hasText && image != null;
    }

    /**
     * Puts the watermarked file under "result"; files that are neither PDF nor a drawn image, or
     * that can't be read as such, stay as they are.
     */
    public void addWatermark(Map<String, Object> result, String fileName, WatermarkParameter parameter) {
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (!"pdf".equals(ext) && !IMAGE_FORMATS.contains(ext)) {
            return;
        }
        byte[] bytes;
        try {
            bytes = ((InputStream) result.get("result")).readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        result.put("result", new ByteArrayInputStream(bytes));
        try {
            BufferedImage mark = drawMark(parameter);
            byte[] marked = "pdf".equals(ext) ? markPdf(bytes, mark, parameter) : markImage(bytes, ext, mark, parameter);
            if (marked != null) {
                result.put("result", new ByteArrayInputStream(marked));
            }
        } catch (IOException e) {
            // a file that can't be read as its type stays as it is
        }
    }

    /**
     * The watermark itself, rotated: text lines (type 1), a picture (2), picture above (3), left
     * of (4) or right of (5) the text.
     */
    private static BufferedImage drawMark(WatermarkParameter parameter) throws IOException {
        int type = parameter.getType();
        BufferedImage picture = type == 1 || parameter.getImage() == null ? null : ImageIO.read(parameter.getImage());
        String[] lines = type == 2 || parameter.getText() == null ? new String[0] : parameter.getText().split("\n");
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, parameter.getSize());
        FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);
        int textWidth = 0;
        for (String line : lines) {
            textWidth = Math.max(textWidth, metrics.stringWidth(line));
        }
        int textHeight = lines.length * metrics.getHeight();
        int pictureWidth = picture == null ? 0 : picture.getWidth();
        int pictureHeight = picture == null ? 0 : picture.getHeight();
        boolean beside = type == 4 || type == 5;
        int width = beside ? pictureWidth + textWidth : Math.max(pictureWidth, textWidth);
        int height = beside ? Math.max(pictureHeight, textHeight) : pictureHeight + textHeight;
        int side = Math.max(1, (int) Math.ceil(Math.hypot(width, height)));
        BufferedImage mark = new BufferedImage(side, side, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = mark.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.rotate(-Math.toRadians(parameter.getRotation()), side / 2.0, side / 2.0);
        g.translate((side - width) / 2, (side - height) / 2);
        if (picture != null) {
            g.drawImage(picture, type == 5 ? textWidth : beside ? 0 : (width - pictureWidth) / 2,
                    beside ? (height - pictureHeight) / 2 : 0, null);
        }
        int textX = type == 4 ? pictureWidth : 0;
        int textY = beside ? (height - textHeight) / 2 : pictureHeight;
        g.setFont(font);
        g.setColor(parameter.getColor());
        for (int i = 0; i < lines.length; i++) {
            int indent = parameter.getLang() == WatermarkParameter.Lang.Arabic ? textWidth - metrics.stringWidth(lines[i]) : 0;
            g.drawString(lines[i], textX + indent, textY + i * metrics.getHeight() + metrics.getAscent());
        }
        g.dispose();
        return mark;
    }

    /** The centres of the watermark's copies: two in each frame over the whole area. */
    private static List<Point> centres(float width, float height, WatermarkParameter.Style style) {
        List<Point> centres = new ArrayList<>();
        for (int y = 0; y < height; y += style.getFrameHeight()) {
            for (int x = 0; x < width; x += style.getFrameWidth()) {
                centres.add(new Point(x + style.getX1(), y + style.getY1()));
                centres.add(new Point(x + style.getX2(), y + style.getY2()));
            }
        }
        return centres;
    }

    private static byte[] markImage(byte[] bytes, String ext, BufferedImage mark, WatermarkParameter parameter) throws IOException {
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(bytes));
        if (source == null) {
            return null;
        }
        BufferedImage target = new BufferedImage(source.getWidth(), source.getHeight(),
                "png".equals(ext) ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = target.createGraphics();
        g.drawImage(source, 0, 0, null);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, parameter.getAlpha()));
        for (Point centre : centres(target.getWidth(), target.getHeight(), parameter.getStyle())) {
            g.drawImage(mark, centre.x - mark.getWidth() / 2, centre.y - mark.getHeight() / 2, null);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        return ImageIO.write(target, ext, out) ? out.toByteArray() : null;
    }

    private static byte[] markPdf(byte[] bytes, BufferedImage mark, WatermarkParameter parameter) throws IOException {
        try (PDDocument document = PDDocument.load(bytes)) {
            PDImageXObject image = LosslessFactory.createFromImage(document, mark);
            PDExtendedGraphicsState state = new PDExtendedGraphicsState();
            state.setNonStrokingAlphaConstant(parameter.getAlpha());
            for (PDPage page : document.getPages()) {
                PDRectangle box = page.getMediaBox();
                try (PDPageContentStream content = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
                    content.setGraphicsStateParameters(state);
                    for (Point centre : centres(box.getWidth(), box.getHeight(), parameter.getStyle())) {
                        content.drawImage(image, box.getLowerLeftX() + centre.x - mark.getWidth() / 2f,
                                box.getUpperRightY() - centre.y - mark.getHeight() / 2f);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }
}
