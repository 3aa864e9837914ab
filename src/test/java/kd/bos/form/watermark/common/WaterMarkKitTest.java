/*
 * Tests WaterMarkKit through ConsoleHost. "mark" prints the map of the setting that applies, while
 * "preview" and "download" write an output file and print "(watermarked)" or "(as it was)",
 * depending on whether its bytes differ from the input. The input files are made once in a shared
 * temp folder: a 400x300 PNG and JPEG, a one-page PDF, a text file and a file named .pdf that
 * holds plain text. A drawn watermark is detected by looking for a red pixel, and tests that save
 * a root setting delete it again.
 */
package kd.bos.form.watermark.common;

import static kd.bos.console.Console.lines;
import static kd.bos.console.Console.mark;
import static kd.bos.console.Console.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WaterMarkKitTest {

    /**
     * Static, because the BeforeAll method writes the inputs once for all tests.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void makeFiles() throws Exception {
        BufferedImage white = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        white.getGraphics().fillRect(0, 0, 400, 300);
        ImageIO.write(white, "png", file("a.png"));
        ImageIO.write(white, "jpg", file("a.jpg"));
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.save(file("a.pdf"));
        }
        Files.writeString(dir.resolve("a.txt"), "text");
        // Has a .pdf name but no PDF content, so drawing on it fails.
        Files.writeString(dir.resolve("bad.pdf"), "not a pdf");
    }

    @Test
    void settingsFallBackFromFormToAppToCloud() throws Exception {
        // gl_report has a setting of its own, of type 3.
        assertEquals("3", mark("mark gl_report a.pdf preview").get("type"));
        assertEquals("财务机密", mark("mark gl_voucher a.pdf preview").get("text"));
        // A type 0 setting gives a visible map but no watermark.
        assertEquals(Map.of("type", "0", "visible", true, "isAddWaterMark", false), mark("mark bos_user a.pdf preview"));
        // No level has a setting for bos_watermark until a test saves one at the root.
        assertEquals(Map.of("isAddWaterMark", false), mark("mark bos_watermark a.pdf preview"));
    }

    @Test
    void theFlagOfTheSourceDecides() throws Exception {
        assertEquals(true, mark("mark gl_voucher a.pdf preview").get("isAddWaterMark"));
        assertEquals(true, mark("mark gl_voucher a.pdf download").get("isAddWaterMark"));
        // For gl_voucher the preview and download flags are on, but the image download flag is
        // off.
        assertEquals(false, mark("mark gl_voucher a.pdf image").get("isAddWaterMark"));
    }

    @Test
    void txtFilesGetTheTextSetupAndOtherFilesWithNoFormGetNone() throws Exception {
        // "-" stands for an empty form id. A text file still gets a type 1 text setup for preview,
        // but not for download.
        Map<String, Object> txt = mark("mark - a.txt preview");
        assertEquals(List.of("1", " ", true), List.of(txt.get("type"), txt.get("text"), txt.get("isAddWaterMark")));
        assertEquals(false, mark("mark - a.txt download").get("isAddWaterMark"));
        assertEquals(true, mark("mark bos_watermark a.txt preview").get("isAddWaterMark"));
        assertEquals(Map.of("isAddWaterMark", false), mark("mark - a.pdf preview"));
    }

    @Test
    void previewDrawsOnPngJpegAndPdf() throws Exception {
        String out = run(preview("gl_voucher", "a.png", "o.png"), preview("gl_voucher", "a.jpg", "o.jpg"), preview("gl_voucher", "a.pdf", "o.pdf"));
        assertEquals(3, lines(out, "file written: ").stream().filter(line -> line.endsWith("(watermarked)")).count());
        assertTrue(hasRedPixel(ImageIO.read(file("o.png"))));
        assertTrue(hasRedPixel(ImageIO.read(file("o.jpg"))));
        try (PDDocument document = PDDocument.load(file("o.pdf"))) {
            // The watermark shows up as an XObject in the page's resources.
            assertTrue(document.getPage(0).getResources().getXObjectNames().iterator().hasNext());
        }
    }

    @Test
    void aPictureThatCannotBeFetchedFallsBackToText() throws Exception {
        // Points the context URL at a folder that does not exist, so the picture cannot be
        // fetched. The finally block clears the property for the other tests.
        System.setProperty("bos.domainContextUrl", dir.toUri() + "missing/");
        try {
            assertTrue(run(preview("gl_report", "a.png", "p.png")).contains("(watermarked)"));
        } finally {
            System.clearProperty("bos.domainContextUrl");
        }
    }

    @Test
    void filesWithoutAWatermarkOrThatCannotBeDrawnOnStayAsTheyAre() throws Exception {
        // bos_user has no watermark, text files cannot be drawn on, and the broken PDF is copied
        // byte for byte.
        String out = run(preview("bos_user", "a.png", "n1.png"), preview("gl_voucher", "a.txt", "n2.txt"), preview("gl_voucher", "bad.pdf", "n3.pdf"));
        assertEquals(3, lines(out, "file written: ").stream().filter(line -> line.endsWith("(as it was)")).count());
        assertEquals("not a pdf", Files.readString(dir.resolve("n3.pdf")));
    }

    @Test
    void downloadWatermarksOnlyWhenItsFlagIsOn() throws Exception {
        String out = run(download("gl_voucher", "a.pdf", "d1.pdf", ""), download("gl_voucher", "a.png", "d2.png", " image"),
                download("gl_report", "a.png", "d3.png", " image"), download("gl_voucher", "a.txt", "d4.txt", ""),
                download("bos_user", "a.pdf", "d5.pdf", ""));
        // d1 has its download flag on; d2 is an image download, whose flag is off; d3 uses
        // gl_report's setting; d4 is text; d5 has no watermark.
        assertEquals(List.of("watermarked)", "as it was)", "watermarked)", "as it was)", "as it was)"),
                lines(out, "file written: ").stream().map(line -> line.substring(line.indexOf('(') + 1)).toList());
    }

    @Test
    void aSettingSavedOrDeletedInTheFormIsWhatTheNextMarkUses() throws Exception {
        assertEquals(false, mark("mark bos_watermark a.pdf preview").get("isAddWaterMark"));
        // Opening selects the root, so this saves a root-level setting, and the very next mark
        // already sees it.
        run("open", "set type 1", "set texttype 1", "set text 全局", "item bar_save");
        assertEquals("全局", mark("mark bos_watermark a.pdf preview").get("text"));
        assertTrue(run(preview("bos_watermark", "a.png", "r.png")).contains("(watermarked)"));
        run("op donothing_delete", "answer yes");
        assertEquals(false, mark("mark bos_watermark a.pdf preview").get("isAddWaterMark"));
    }

    @Test
    void sparseAndDenseDensityDrawACopyAtBothPointsOfAFrame() throws Exception {
        for (String density : List.of("0", "2")) {
            // Each pass saves a root setting with the given density, previews it and deletes it
            // again, so the next pass starts from no setting.
            run("open", "set type 1", "set texttype 1", "set text WWWW", "set color #ff0000", "set density " + density,
                    "item bar_save", preview("bos_watermark", "a.png", "s" + density + ".png"), "op donothing_delete", "answer yes");
            // Checks only the leftmost strip, 15 pixels wide, so a copy must be drawn right at the
            // edge for both densities.
            assertTrue(hasRedPixel(ImageIO.read(file("s" + density + ".png")).getSubimage(0, 0, 15, 300)), density);
        }
    }

    private static File file(String name) {
        return dir.resolve(name).toFile();
    }

    private static String preview(String form, String in, String out) {
        return "preview " + form + " " + dir.resolve(in) + " " + dir.resolve(out);
    }

    private static String download(String form, String in, String out, String image) {
        return "download " + form + " " + dir.resolve(in) + " " + dir.resolve(out) + image;
    }

    private static boolean hasRedPixel(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                // Red minus blue is 255 for pure red, but 0 for white or grey such as #333, so
                // only a reddish pixel passes the 15 margin.
                if (((rgb >> 16) & 0xff) - (rgb & 0xff) > 15) {
                    return true;
                }
            }
        }
        return false;
    }
}
