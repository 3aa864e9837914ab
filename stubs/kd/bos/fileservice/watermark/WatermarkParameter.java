// Stands in for the host platform: the parameters of a watermark: type, text, picture and how they are drawn.
package kd.bos.fileservice.watermark;

import java.awt.Color;
import java.io.InputStream;

public class WatermarkParameter {

    public enum Lang {
        Arabic
    }

    private int type;
    private String text;
    private InputStream image;
    private Lang lang;
    private int rotation;
    private int size = 12;
    private float alpha = 0.1f;
    private Style style = new Style();
    private Color color = Color.BLACK;

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public InputStream getImage() {
        return image;
    }

    public Lang getLang() {
        return lang;
    }

    public int getRotation() {
        return rotation;
    }

    public int getSize() {
        return size;
    }

    public float getAlpha() {
        return alpha;
    }

    public Style getStyle() {
        return style;
    }

    public Color getColor() {
        return color;
    }

    /** One tile of the watermark: its frame size and the two points in it where copies of the watermark are centred. */
    public static class Style {

        private int frameWidth = 480;
        private int frameHeight = 130;
        private int x1 = 0;
        private int y1 = 33;
        private int x2 = 240;
        private int y2 = 98;

        public int getFrameWidth() {
            return frameWidth;
        }

        public void setFrameWidth(int frameWidth) {
            this.frameWidth = frameWidth;
        }

        public int getFrameHeight() {
            return frameHeight;
        }

        public void setFrameHeight(int frameHeight) {
            this.frameHeight = frameHeight;
        }

        public int getX1() {
            return x1;
        }

        public void setX1(int x1) {
            this.x1 = x1;
        }

        public int getY1() {
            return y1;
        }

        public void setY1(int y1) {
            this.y1 = y1;
        }

        public int getX2() {
            return x2;
        }

        public void setX2(int x2) {
            this.x2 = x2;
        }

        public int getY2() {
            return y2;
        }

        public void setY2(int y2) {
            this.y2 = y2;
        }
    }

    public static class Builder {

        private final WatermarkParameter parameter = new WatermarkParameter();

        public Builder(int type, String text, InputStream image) {
            parameter.type = type;
            parameter.text = text;
            parameter.image = image;
        }

        public Builder setType(int type) {
            parameter.type = type;
            return this;
        }

        public Builder setLang(Lang lang) {
            parameter.lang = lang;
            return this;
        }

        public Builder setPosition(String position) {
            return this;
        }

        public Builder setRotation(int rotation) {
            parameter.rotation = rotation;
            return this;
        }

        public Builder setSize(int size) {
            parameter.size = size;
            return this;
        }

        public Builder setAlpha(float alpha) {
            parameter.alpha = alpha;
            return this;
        }

        public Builder setStyle(Style style) {
            parameter.style = style;
            return this;
        }

        public Builder setColor(Color color) {
            parameter.color = color;
            return this;
        }

        public Builder setImage(InputStream image) {
            parameter.image = image;
            return this;
        }

        public WatermarkParameter build() {
            return parameter;
        }
    }
}
