package info.weldanix.notepad;

import android.app.Application;
import android.content.Context;

import org.solovyev.android.checkout.Billing;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import info.weldanix.notepad.utils.SignalManager;

/**
 * Holds the application object and a process-wide PIN flag; a new process always starts locked.
 */
public class App extends Application {

    private static App instance;
    // true until the app PIN has been entered in this run
    private static boolean lock = true;
    private Billing billing;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so App.get() and App.getContext() work for the calls below; getContext()
        // throws NullPointerException while instance is null.
        instance = this;
        lock = true;
        SignalManager.startPlanningAlarms();
    }

    public static App get() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * The date as the screens show it; withWeekDay adds the day of the week (reminders).
     */
    public static String getBeautyDate(Date date, boolean withWeekDay) {
        String pattern = withWeekDay ? "EEE, d MMM yyyy HH:mm" : "d MMM yyyy HH:mm";
        // A new formatter on each call, as SimpleDateFormat is not safe to share between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static boolean isLock() {
        return lock;
    }

    public static void setLock(boolean isLock) {
        lock = isLock;
    }

    /**
     * Checkout's Billing for the pro purchase. The store's public key is not part of this source:
     * Checkout wants a non-empty text, and with this one no purchase verifies, so the app stays unpaid.
     */
    public synchronized Billing getBilling() {
        // Synchronized, so concurrent first calls still create only one Billing.
        if (billing == null) {
            billing = new Billing(this, new Billing.DefaultConfiguration() {
                @Override
                public String getPublicKey() {
                    return "no-key";
                }
            });
        }
        return billing;
    }
}
