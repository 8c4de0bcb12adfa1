// Stand-in for the support library ExifInterface (android.support.media), not served by any registry: Picasso 2.71828 looks it up by name, so it passes through to androidx.
package android.support.media;

import java.io.IOException;
import java.io.InputStream;

public class ExifInterface extends androidx.exifinterface.media.ExifInterface {

    public ExifInterface(String filename) throws IOException {
        super(filename);
    }

    public ExifInterface(InputStream inputStream) throws IOException {
        super(inputStream);
    }
}
