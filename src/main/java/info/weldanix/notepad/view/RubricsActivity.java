/*
 * Lists the note rubrics and acts as the View of a RubricActivityPresenter, forwarding user
 * actions to it. The presenter comes from a loader, so it outlives configuration changes:
 * onLoadFinished attaches this activity, onDestroy only detaches it, and onLoaderReset destroys
 * it. The presenter calls back into the view to fill the list, open a rubric in RootActivity, or
 * show the password, action, edit, delete and error dialogs for a rubric id. Until the loader
 * delivers, presenter is null.
 */
package info.weldanix.notepad.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import info.weldanix.notepad.R;
import info.weldanix.notepad.adapters.RubricsAdapter;
import info.weldanix.notepad.model.Rubric;
import info.weldanix.notepad.presenter.Presenter;
import info.weldanix.notepad.presenter.PresenterLoader;
import info.weldanix.notepad.presenter.RubricActivityPresenter;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;
import info.weldanix.notepad.utils.Bloknote;
import info.weldanix.notepad.view.dialogs.ChooseActionAtRubricDialog;
import info.weldanix.notepad.view.dialogs.DeleteRubricDialog;
import info.weldanix.notepad.view.dialogs.ErrorChangeFolderDialog;
import info.weldanix.notepad.view.dialogs.PasswordEnterDialog;
import info.weldanix.notepad.view.dialogs.RubricEditDialog;

import java.util.HashMap;
import java.util.List;

public class RubricsActivity extends CustomizationThemeActivity implements RubricActivityPresenter.View,
        LoaderManager.LoaderCallbacks<Presenter> {
    /**
     * Must stay the same across recreations so initLoader reconnects to the retained loader and
     * its presenter instead of starting a new one.
     */
    private static final int LOADER_ID = 1022;
    private RecyclerView mRubricsRV;
    private FloatingActionButton mFab;
    private BottomAppBar mBottomAppBar;
    private RubricsAdapter rubricsAdapter;
    /**
     * Set in onLoadFinished and cleared in onLoaderReset; the click handlers and dialogs below
     * hand it on or call it directly.
     */
    RubricActivityPresenter presenter;
    private ImageView mBackIv;
    private LinearLayout mInfoActionLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rubrics);
        findViews();
        // With a retained loader, onCreateLoader is skipped and onLoadFinished hands back the kept
        // presenter; otherwise a new loader is built first.
        getSupportLoaderManager().initLoader(LOADER_ID, null, this);

        // если мы еще не показывали сообщение
        if (!BlocknotePreferencesManager.getShowInfoEditRubrics()) {
            // The hint about editing rubrics is hidden once the stored flag says it should no
            // longer be shown.
            mInfoActionLl.setVisibility(View.GONE);
        }


        mRubricsRV.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // BottomAppBar extends Toolbar, so it can serve as the support action bar.
        setSupportActionBar(mBottomAppBar);

        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating a rubric goes through the presenter, which then asks the view to show
                // the dialog.
                presenter.createRubricDialogShow();
            }
        });

        mBackIv.setOnClickListener((v) -> {
            // The cancelled result, with an empty intent, goes to the parent activity when this
            // one is embedded in one, and to this activity's own caller otherwise.
            Intent returnIntent = new Intent();
            // если нет привязанной родительской активити, то возвращаем данные сюда
            // иначе передаем данные родительской активити.
            if (getParent() == null) setResult(RESULT_CANCELED, returnIntent);
            else getParent().setResult(RESULT_CANCELED, returnIntent);
            finish();
        });
    }

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
    }

    private void findViews() {
        mRubricsRV = findViewById(R.id.recycler_view_rubrics);
        mFab = findViewById(R.id.fab);
        mBottomAppBar = findViewById(R.id.bottom_app_bar);
        mBackIv = findViewById(R.id.back_iv);
        mInfoActionLl = findViewById(R.id.info_action_ll);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only detaches the view; the loader keeps the presenter alive across configuration
        // changes and destroys it in onLoaderReset, which leaves presenter null.
        if (presenter != null) presenter.onViewDetached();
    }

    @Override
    public void setRubrics(List<Rubric> rubrics, HashMap<Integer, Integer> countMap) {
        // Each call replaces the adapter with a new one holding the fresh list, the count map and
        // the presenter, which receives the item actions.
        rubricsAdapter = new RubricsAdapter(rubrics, countMap, getLayoutInflater(), getApplicationContext(), presenter);
        mRubricsRV.setAdapter(rubricsAdapter);
        rubricsAdapter.notifyDataSetChanged();
    }

    @Override
    public void openScreenWithRubric(int rubricId) {
        Intent intent = new Intent(getApplicationContext(), RootActivity.class);

        intent.putExtra(BlocknotePreferencesManager.RUBRIC_BUNDLE_KEY, rubricId);
        intent.putExtra("BACK_TO_RUBRIC", true);
        // FLAG_ACTIVITY_CLEAR_TOP reuses a RootActivity already in the task and drops the
        // activities above it, this screen included; the rubric id and BACK_TO_RUBRIC travel as
        // extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
    }

    @Override
    public void showAccessDeniedErrorScreen(int rubricId) {
        // An access error and an explicit password request open the same PasswordEnterDialog and
        // differ only in the fragment tag.
        PasswordEnterDialog.getInstance(presenter, rubricId).show(getSupportFragmentManager(), "PWD DIALOG");
    }


    @Override
    public void showChooseActionDialog(int rubricId) {
        ChooseActionAtRubricDialog.getInstance(presenter, rubricId).show(getSupportFragmentManager(), "ChooseActionDialog");
    }


    @Override
    public void showPasswordDialog(int rubricId) {
        PasswordEnterDialog.getInstance(presenter, rubricId).show(getSupportFragmentManager(), "Confirm dialog");

    }

    @Override
    public void showErrorChangeRubricDialog(int rubricId) {
        ErrorChangeFolderDialog.getInstance(rubricId).show(getSupportFragmentManager(), "error dialog");
    }

    @Override
    public void showRubricEditDialog(int rubricId) {
        RubricEditDialog.getInstance(presenter, rubricId).show(getSupportFragmentManager(), "EditRubricDialog");
    }

    @Override
    public void showDeleteRubricDialog(int rubricId) {

        DeleteRubricDialog.getInstance(presenter, rubricId).show(getSupportFragmentManager(), "DeleteRubricDialog");
    }

    @NonNull
    @Override
    public Loader<Presenter> onCreateLoader(int id, @Nullable Bundle args) {
        Bloknote.simpleLog("onCreateLoader callback rubrics");
        // Called only when no loader with LOADER_ID exists yet.
        return new PresenterLoader<>(this, "PRESENTER_RUBRICS");

    }

    @Override
    public void onLoadFinished(@NonNull Loader<Presenter> loader, Presenter data) {
        Bloknote.simpleLog("onLoadFinished callback rubrics");

        // The cast expects this loader to yield a RubricActivityPresenter; attaching lets it push
        // rubrics and dialog requests to this view.
        presenter = (RubricActivityPresenter) data;
        presenter.onViewAttached(this);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Presenter> loader) {
        Bloknote.simpleLog("onLoaderReset callback rubrics");
        // Runs when the loader is torn down for good; after this, presenter stays null.
        presenter.onDestroyed();
        presenter = null;
    }
}
