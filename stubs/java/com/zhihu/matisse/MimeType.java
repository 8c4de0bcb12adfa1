// Stand-in for the Matisse image picker (com.zhihu.matisse), not served by any registry: the image types a pick may be limited to.
package com.zhihu.matisse;

public enum MimeType {
    BMP("image/bmp"),
    PNG("image/png"),
    JPEG("image/jpeg"),
    GIF("image/gif");

    private final String mimeType;

    MimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String toString() {
        return mimeType;
    }
}
