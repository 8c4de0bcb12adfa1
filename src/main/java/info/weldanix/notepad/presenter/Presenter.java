package info.weldanix.notepad.presenter;

/**
 * The base of the screens' presenters: a view is attached while its activity lives, and the
 * presenter itself lives in a PresenterLoader across configuration changes.
 */
public abstract class Presenter<V> {

    protected V view;

    public void onViewAttached(V view) {
        this.view = view;
    }

    /**
     * After this view is null, so callbacks that arrive later must check it before use.
     */
    public void onViewDetached() {
        view = null;
    }

    public void onDestroyed() {
    }
}
