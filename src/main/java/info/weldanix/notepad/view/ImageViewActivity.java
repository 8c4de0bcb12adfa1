/*
 * Shows one image file in a zoomable PhotoView loaded through Glide, taking the absolute path from
 * the IMAGE_BUNDLE_KEY extra; if there is no extra or no file at that path, the activity closes at
 * once.
 */
package info.weldanix.notepad.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import info.weldanix.notepad.R;

import java.io.File;

public class ImageViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_view);
        PhotoView photoView = findViewById(R.id.photo_view);
        String path = getIntent().getStringExtra("IMAGE_BUNDLE_KEY");

        if (path == null) {
            finish();
        } else {
            File imgFile = new File(path);

            // Checked before loading so that a missing file closes the screen instead of leaving
            // an empty viewer.
            if (imgFile.exists()) {
                Glide.with(this).load(imgFile) .into(photoView);
            } else {
                finish();
            }
        }
    }

}
