/*
 * A loader that creates the presenter named by its key once and then hands that same object back
 * on every later start, until a reset drops it.
 */
package info.weldanix.notepad.presenter;

import android.content.Context;

import androidx.loader.content.Loader;

/**
 * Keeps one presenter, made for its key, across configuration changes.
 */
public class PresenterLoader<T extends Presenter> extends Loader<T> {

    private final String key;
    private T presenter;

    public PresenterLoader(Context context, String key) {
        super(context);
        this.key = key;
    }

    @Override
    protected void onStartLoading() {
        // Reusing the kept presenter gives a recreated activity the same presenter together with
        // its state.
        if (presenter != null) deliverResult(presenter);
        else forceLoad();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onForceLoad() {
        // Only these three keys create a presenter. For any other key, presenter stays as it was,
        // null on a first load, and that value is delivered.
        switch (key) {
            case "PRESENTER_NOTE_DETAIL":
                presenter = (T) new NoteDetailPresenter();
                break;
            case "PRESENTER_SETTINGS":
                presenter = (T) new SettingsPresenter();
                break;
            case "PRESENTER_RUBRICS":
                presenter = (T) new RubricActivityPresenter();
                break;
        }
        deliverResult(presenter);
    }

    @Override
    protected void onReset() {
        presenter = null;
    }
}
