/*
 * Base activity that applies the user's saved theme before the activity's own setup. It also
 * offers helpers for sending an error email through a chooser and for checking storage
 * permissions. Subclasses call super.onCreate first, so the theme is in place when they call
 * setContentView.
 */
package info.weldanix.notepad.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import info.weldanix.notepad.App;
import info.weldanix.notepad.R;
import info.weldanix.notepad.Utils;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;

public class CustomizationThemeActivity extends AppCompatActivity {

     int PERMISSIONS_READ_WRITE_RQ = 101;


    public int theme;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {



        // setTheme has to run before super.onCreate and before any view is inflated. Stored values
        // 0 to 4 map to the five styles; any other value leaves the default theme.
        theme = BlocknotePreferencesManager.getTheme();
        switch (theme) {
            case 0:
                setTheme(R.style.DefaultTheme);
                break;
            case 1:
                setTheme(R.style.ThemeNight);
                break;
            case 2:
                setTheme(R.style.ThemeGreen);
                break;
            case 3:
                setTheme(R.style.ThemeBlue);
                break;
            case 4:
                setTheme(R.style.ThemeConsole);
                break;
        }
        Utils.Theme.setAttributes(this);
        super.onCreate(savedInstanceState);


    }

    public void sendErrorMessage(Intent emailInt) {
        startActivity(Intent.createChooser(emailInt, "Send email"));
    }



    /**
     * Returns true only when both read and write are granted. Otherwise it asks for both with
     * request code 101 and returns false, and the answer arrives later in the permission result
     * callback.
     */
    public boolean checkStoragePermissions() {

        boolean writeExternal = ContextCompat.checkSelfPermission(App.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean readExternal = ContextCompat.checkSelfPermission(App.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (readExternal && writeExternal) {
            return true;
        } else {
            ActivityCompat.requestPermissions(
                    this, new String[]
                            {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_READ_WRITE_RQ);
            return false;
        }
    }
}
