/*
 * Robolectric tests of the billing screen. Each test starts BillingActivity, drains the main
 * looper so posted work runs, picks a radio option, and checks the picture shown and the buy
 * button's visibility. One test checks that tapping buy records no pro state and opens no code
 * dialog. The other checks that the code option opens the dialog whose send button starts a mail
 * chooser and closes the dialog.
 */
package info.weldanix.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import info.weldanix.notepad.storage.BlocknotePreferencesManager;
import info.weldanix.notepad.view.BillingActivity;
import info.weldanix.notepad.view.dialogs.GiveDeluxeOnEmailDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private BillingActivity start() {
        // setup() takes the activity through create, start and resume. The idle then runs anything
        // those steps posted to the main thread.
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void pick(BillingActivity activity, int id) {
        ((RadioButton) activity.findViewById(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Drawable.ConstantState shown(BillingActivity activity) {
        // Separately loaded drawables are distinct objects, so pictures are compared by constant
        // state, which drawables from the same resource share.
        return ((ImageView) activity.findViewById(R.id.emotion_iv)).getDrawable().getConstantState();
    }

    @Test
    public void pickingAnAmountShowsItsPictureAndBuyingLeavesTheAppUnpaid() {
        BillingActivity activity = start();
        View buy = activity.findViewById(R.id.buy_tv);
        // The buy button stays hidden until an option is picked.
        assertEquals(View.GONE, buy.getVisibility());

        pick(activity, R.id.three_dollar_rg);
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals(activity.getDrawable(R.drawable.buy_3).getConstantState(), shown(activity));
        // Picking another amount swaps the picture rather than keeping the first one.
        pick(activity, R.id.hundred_dollar_rg);
        assertEquals(activity.getDrawable(R.drawable.buy_100).getConstantState(), shown(activity));

        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A null pro value means no purchase was recorded by the tap.
        assertNull(BlocknotePreferencesManager.getPro());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("give deluxe dialog"));
    }

    @Test
    public void activateWithCodeShowsTheDialogThatWritesToSupport() {
        BillingActivity activity = start();
        pick(activity, R.id.activate_with_code);
        assertEquals(activity.getDrawable(R.drawable.unlock_with_code).getConstantState(), shown(activity));

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("give deluxe dialog");
        assertTrue(dialog instanceof GiveDeluxeOnEmailDialog);
        // The send button lives in the dialog's own window, so it is found through getDialog()
        // rather than the activity.
        dialog.getDialog().findViewById(R.id.send_mail_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The mail intent arrives wrapped in a chooser. The SENDTO intent inside is read from
        // EXTRA_INTENT, and its mailto data is checked.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@mailbox.example", mail.getData().getSchemeSpecificPart());
        // After sending, the dialog has been removed and pro is still unset.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("give deluxe dialog"));
        assertNull(BlocknotePreferencesManager.getPro());
    }
}
