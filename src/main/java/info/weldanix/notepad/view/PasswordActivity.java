/*
 * Runs a four-digit PIN lock screen. Digit keys append to the pwd buffer and the clear key removes
 * its last digit. Each change goes through setPwd, which redraws the masked stars and compares the
 * buffer with the stored lock password. A match closes the screen and clears the app-wide lock
 * flag, while four wrong digits show a toast and empty the buffer. Back and the exit key send the
 * user to the home screen rather than past the lock.
 */
package info.weldanix.notepad.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import info.weldanix.notepad.App;
import info.weldanix.notepad.R;
import info.weldanix.notepad.Utils;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;

public class PasswordActivity extends CustomizationThemeActivity implements View.OnClickListener {

    TextView number1, number2, number3, number4, number5, number6, number7, number8, number9, number0;
    TextView mPwdTv, exitTv, clearTv;
    /**
     * Digits typed so far, zero to four characters; onClick refuses any input once it holds four.
     */
    String pwd = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password);

        mPwdTv = findViewById(R.id.pswView);
        number1 = findViewById(R.id.number_1_tv);
        number2 = findViewById(R.id.number_2_tv);
        number3 = findViewById(R.id.number_3_tv);
        number4 = findViewById(R.id.number_4_tv);
        number5 = findViewById(R.id.number_5_tv);
        number6 = findViewById(R.id.number_6_tv);
        number7 = findViewById(R.id.number_7_tv);
        number8 = findViewById(R.id.number_8_tv);
        number9 = findViewById(R.id.number_9_tv);
        number0 = findViewById(R.id.number_0_tv);
        exitTv = findViewById(R.id.exit_tv);
        clearTv = findViewById(R.id.clear_pwd_tv);

        number1.setOnClickListener(this);
        number2.setOnClickListener(this);
        number3.setOnClickListener(this);
        number4.setOnClickListener(this);
        number5.setOnClickListener(this);
        number6.setOnClickListener(this);
        number7.setOnClickListener(this);
        number8.setOnClickListener(this);
        number9.setOnClickListener(this);
        number0.setOnClickListener(this);
        exitTv.setOnClickListener(v -> onBackPressed());

        clearTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to delete from an empty buffer, and substring would throw with an end
                // index of -1.
                if (pwd.isEmpty()) {
                    return;
                }
                pwd = pwd.substring(0, pwd.length() - 1);
                setPwd();
            }
        });
    }

    /**
     * super is not called, so the lock screen is never finished here; the home intent only moves
     * the app to the background with this screen still on top.
     */
    @Override
    public void onBackPressed() {

            // go to the home screen instead of leaving the lock screen
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);

    }

    @Override
    public void onClick(View v) {
        // A four-digit buffer survives only after a match, because a wrong entry is emptied in
        // setPwd; this stops taps made while the screen closes from growing it.
        if (pwd.length() == 4) {
            return;
        }

        switch (v.getId()) {
            case R.id.number_0_tv:
                pwd += "0";
                break;
            case R.id.number_1_tv:
                pwd += "1";
                break;
            case R.id.number_2_tv:
                pwd += "2";
                break;
            case R.id.number_3_tv:
                pwd += "3";
                break;
            case R.id.number_4_tv:
                pwd += "4";
                break;
            case R.id.number_5_tv:
                pwd += "5";
                break;
            case R.id.number_6_tv:
                pwd += "6";
                break;
            case R.id.number_7_tv:
                pwd += "7";
                break;
            case R.id.number_8_tv:
                pwd += "8";
                break;
            case R.id.number_9_tv:
                pwd += "9";
                break;
        }
        setPwd();
    }

    private void setPwd() {
        StringBuilder sb = new StringBuilder();
        int size = pwd.length();

        // One star per digit with a space after all but the fourth: three digits give "* * * " and
        // four give "* * * *".
        for (int i = 0; i < size; i++) {
            sb.append("*");

            if(i != 3) sb.append(" ");
        }
        mPwdTv.setText(sb);
        // Compared after every digit, not only at four, so the screen closes as soon as the buffer
        // equals the stored value.
        if (pwd.equals(BlocknotePreferencesManager.getLockPassword())) {
              finish();
            App.setLock(false);
        } else if (pwd.length() == 4) {
            Utils.sendToast(App.getContext().getString(R.string.password_incorrect));
            // The recursive redraw with an empty buffer clears the stars, and a length of zero
            // cannot reach this branch again.
            pwd = "";
            setPwd();
        }
    }
}
