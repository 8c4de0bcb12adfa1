/*
 * Builds the settings screen by reading stored preferences into checkboxes and wiring each row to
 * a preference write, a dialog or the presenter. The SettingsPresenter arrives asynchronously
 * through a loader: onLoadFinished stores it, initializes it and attaches this activity as its
 * view, and click handlers read the presenter field only when they run. The presenter calls back
 * through the SettingsPresenter.View methods to show dialogs, snackbars and the sync progress
 * overlay, or to rebuild the screen. Leaving the screen hands the static data Intent back as the
 * result. Rows gated behind getPro() show a snackbar linking to BillingActivity instead.
 */
package info.weldanix.notepad.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.codekidlabs.storagechooser.StorageChooser;
import com.google.android.material.snackbar.Snackbar;
import com.ldoublem.loadingviewlib.view.LVNews;

import info.weldanix.notepad.App;
import info.weldanix.notepad.R;
import info.weldanix.notepad.Utils;
import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.presenter.Presenter;
import info.weldanix.notepad.presenter.PresenterLoader;
import info.weldanix.notepad.presenter.SettingsPresenter;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;
import info.weldanix.notepad.storage.DbHandler;
import info.weldanix.notepad.storage.backup.BackupManager;
import info.weldanix.notepad.utils.Bloknote;
import info.weldanix.notepad.view.dialogs.ChooseActionAfterStartDialog;
import info.weldanix.notepad.view.dialogs.ChooseActionShowDetailDialog;
import info.weldanix.notepad.view.dialogs.ChooseStrategyLockDialog;
import info.weldanix.notepad.view.dialogs.DeleteDataFromServerDialog;
import info.weldanix.notepad.view.dialogs.ExportNotesInfoDialog;
import info.weldanix.notepad.view.dialogs.InfoSaveToFileDialog;
import info.weldanix.notepad.view.dialogs.NetwokErrorDialog;
import info.weldanix.notepad.view.dialogs.SetEnterPasswordDialog;
import info.weldanix.notepad.view.dialogs.SynchNothingDialog;
import info.weldanix.notepad.view.dialogs.SynchronizationInfoDialog;
import info.weldanix.notepad.view.dialogs.SyncronizationChoiceDialog;
import info.weldanix.notepad.view.dialogs.TextSizeDialog;
import info.weldanix.notepad.view.dialogs.ThemeDialog;

import net.cachapa.expandablelayout.ExpandableLayout;

import static info.weldanix.notepad.storage.backup.BackupManagerKt.EXPORT_DATA_RQ;

/**
 * Serves as the presenter's view and as the loader callback that receives the presenter, so it
 * never constructs a SettingsPresenter itself.
 */
public class SettingsActivity extends CustomizationThemeActivity implements SettingsPresenter.View,
        LoaderManager.LoaderCallbacks<Presenter> {

  private RelativeLayout mWrapRl;

  private LinearLayout mSyncLl;

  private LinearLayout mTextSizeLl;

  private LinearLayout mDeleteFromServerLl;

  private LinearLayout mThemeChangeLl;

  private LinearLayout mSaveToFileLl;

  private ImageView mBackIv;

  private LVNews mLoadView;

  private LinearLayout mLoadContainer;

  private SettingsPresenter presenter;

  private AppCompatCheckBox mSaveToFileCb;

  private AppCompatCheckBox mSaveToFileHistoryCb;

  private LinearLayout mSaveToFileHistoryLl;

  /**
   * Shared by every instance because it is static, so an "UPDATE_VIEW" extra put here outlives
   * recreate(); a fresh opening of the screen starts with an empty one.
   */
  private static Intent data = new Intent();

  private LinearLayout mAfterStartLl;

  private LinearLayout mShowDetailLl;

  private LinearLayout mStrategyLockLl;

  private AppCompatCheckBox passwordOnEnterCb;

  private LinearLayout mPasswordOnEnterLl;

  private LinearLayout mShowProSettingsLl;

  private ExpandableLayout proSettingsExpWrapper;

  private LinearLayout mSendErrorLl;

  private LinearLayout mExportNotesToFileLl;

  private AppCompatCheckBox showTitleCb;

  private LinearLayout exportDataLL;

  /**
   * Mirror the two save-to-file checkboxes so the row click handlers can set the opposite value;
   * only the checkbox listeners update them.
   */
  boolean saveToFile, saveToFileHistory;

  /**
   * Identifies the presenter loader in this activity's LoaderManager for initLoader and the three
   * callbacks below.
   */
  private static final int LOADER_ID = 4334;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);
    // The result is reset only on a fresh start; after recreate() savedInstanceState is non-null,
    // so an UPDATE_VIEW flag set by update() is kept.
    if (savedInstanceState == null) data = new Intent();

    // The presenter is delivered later in onLoadFinished, and the presenter field stays null until
    // then.
    getSupportLoaderManager().initLoader(LOADER_ID, null, this);

    saveToFile = BlocknotePreferencesManager.getSaveToFile();
    boolean showTitleLock = BlocknotePreferencesManager.getShowLockTitle();
    saveToFileHistory = BlocknotePreferencesManager.getSaveToFileHistory();

    mSyncLl = (LinearLayout) findViewById(R.id.synchronization_ll);
    mWrapRl = (RelativeLayout) findViewById(R.id.wrap_rl);
    mTextSizeLl = (LinearLayout) findViewById(R.id.text_size_ll);
    mDeleteFromServerLl = (LinearLayout) findViewById(R.id.delete_data_from_server_ll);
    mSaveToFileCb = (AppCompatCheckBox) findViewById(R.id.save_to_file_cb);
    mSaveToFileHistoryCb = (AppCompatCheckBox) findViewById(R.id.save_to_file_history_cb);
    mSaveToFileLl = (LinearLayout) findViewById(R.id.save_to_file_ll);
    mSaveToFileHistoryLl = (LinearLayout) findViewById(R.id.save_to_file_history_ll);
    mThemeChangeLl = (LinearLayout) findViewById(R.id.theme_change_ll);
    mAfterStartLl = (LinearLayout) findViewById(R.id.after_start_ll);
    mStrategyLockLl = (LinearLayout) findViewById(R.id.strategy_lock_ll);
    mBackIv = (ImageView) findViewById(R.id.back_iv);
    mLoadContainer = (LinearLayout) findViewById(R.id.lv_news_container_ll);
    mPasswordOnEnterLl = (LinearLayout) findViewById(R.id.password_on_enter);
    mLoadView = (LVNews) findViewById(R.id.lv_news);
    mShowProSettingsLl = (LinearLayout) findViewById(R.id.show_pro_settings_ll);
    proSettingsExpWrapper = (ExpandableLayout) findViewById(R.id.pro_settings_el);
    mSendErrorLl = (LinearLayout) findViewById(R.id.send_error_ll);
    mShowDetailLl = (LinearLayout) findViewById(R.id.show_detail_ll);
    showTitleCb = (AppCompatCheckBox) findViewById(R.id.show_lock_title);
    mExportNotesToFileLl = (LinearLayout) findViewById(R.id.export_notes_to_file_ll);
    passwordOnEnterCb = (AppCompatCheckBox) findViewById(R.id.pwd_on_enter_cb);
    exportDataLL = findViewById(R.id.export_data_ll);

    // Initial checked states are set before the change listeners further down are attached, so
    // restoring them neither writes preferences back nor opens dialogs.
    showTitleCb.setChecked(showTitleLock);
    // An empty stored password means the lock is off, matching the listener below, which stores ""
    // when the box is unchecked.
    passwordOnEnterCb.setChecked(!BlocknotePreferencesManager.getLockPassword().isEmpty());

    exportDataLL.setOnClickListener(v -> {
      // The permission check happens here and again inside showDirectoryChooser; EXPORT_DATA_RQ
      // selects the backup branch of the chooser's switch.
      if (checkStoragePermissions()) showDirectoryChooser(EXPORT_DATA_RQ);
    });

    // The row only flips the checkbox; the checked-change listener on passwordOnEnterCb does the
    // actual work.
    mPasswordOnEnterLl.setOnClickListener(v -> {
      if (BlocknotePreferencesManager.getPro() == null) showProMessage();
      else passwordOnEnterCb.setChecked(!passwordOnEnterCb.isChecked());
    });

    // Hidden debug helper: inserts 50 test notes
    View startDebugTv = findViewById(R.id.start_debug_tv);
    startDebugTv.setVisibility(View.GONE);
    startDebugTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        for (int i = 0; i < 50; i++) {
          Note note = new Note();
          note.setTitle(String.valueOf(1000 + i));
          note.setContentText(String.valueOf(100000 + i));
          DbHandler.getInstance(App.getContext()).addNote(note);
        }
      }
    });

    mSendErrorLl.setVisibility(View.GONE);
    mSendErrorLl.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Utils.backupDatabase();
      }
    });

    // Pro-only: the export dialog reports back to the presenter, which is set as its listener.
    mExportNotesToFileLl.setOnClickListener(v -> {
      if (BlocknotePreferencesManager.getPro() == null) showProMessage();
      else {
        ExportNotesInfoDialog exportNotesInfoDialog = ExportNotesInfoDialog.getInstance();
        exportNotesInfoDialog.setListener(presenter);
        exportNotesInfoDialog.show(getSupportFragmentManager(), "Export files");
      }
    });

    mShowProSettingsLl.setOnClickListener(v -> {
      if (proSettingsExpWrapper.isExpanded()) {
        proSettingsExpWrapper.collapse();
      } else {
        proSettingsExpWrapper.expand();
      }
    });

    // Set before the listeners below exist, so this does not call setSaveToFile or show
    // InfoSaveToFileDialog.
    mSaveToFileCb.setChecked(saveToFile);
    mSaveToFileHistoryCb.setChecked(saveToFileHistory);
    mLoadView.setViewColor(ContextCompat.getColor(this, R.color.yellow_plus));
    // Uses the same result logic as onBackPressed, then calls super.onBackPressed() directly,
    // bypassing this class's override, which is why setResult is repeated here.
    mBackIv.setOnClickListener(v -> {
      if (getParent() == null) {
        setResult(RESULT_OK, data);
      } else {
        getParent().setResult(RESULT_OK, data);
      }
      super.onBackPressed();
    });

    // The preference is written only when getPro() is non-null; otherwise only the Pro snackbar
    // appears.
    showTitleCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (BlocknotePreferencesManager.getPro() == null) showProMessage();
      else BlocknotePreferencesManager.setShowLockTitle(isChecked);
    });

    mStrategyLockLl.setOnClickListener(v -> {
      if (BlocknotePreferencesManager.getPro() == null) showProMessage();
      else
        ChooseStrategyLockDialog.getInstance().show(getSupportFragmentManager(), "Strategy lock");
    });

    mAfterStartLl.setOnClickListener(v ->
            ChooseActionAfterStartDialog.getInstance().show(getSupportFragmentManager(), "after start"));

    mShowDetailLl.setOnClickListener(v ->
            ChooseActionShowDetailDialog.getInstance().show(getSupportFragmentManager(),
                    "Show detail"));

    // Stores the preference and the mirror field; only checking, not unchecking, shows the info
    // dialog.
    mSaveToFileCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
      BlocknotePreferencesManager.setSaveToFile(isChecked);
      saveToFile = isChecked;
      if (isChecked)
        InfoSaveToFileDialog.getInstance().show(getSupportFragmentManager(), "Save to file info");
    });

    mSaveToFileHistoryCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
      BlocknotePreferencesManager.setSaveToFileHistory(isChecked);
      saveToFileHistory = isChecked;
    });

    // Example: with saveToFile false, a tap calls setChecked(true), and the listener above then
    // stores true and shows the info dialog.
    mSaveToFileLl.setOnClickListener(v -> mSaveToFileCb.setChecked(!saveToFile));

    mSaveToFileHistoryLl.setOnClickListener(v -> mSaveToFileHistoryCb.setChecked(!saveToFileHistory));

    mSyncLl.setOnClickListener(v -> presenter.clickOnSynchronization());

    mDeleteFromServerLl.setOnClickListener(v -> presenter.clickOnDeleteDataFromServer());

    // UPDATE_VIEW is set before the dialog is shown, so the caller is told to refresh even if the
    // dialog is dismissed without a change.
    mTextSizeLl.setOnClickListener(v -> {
      TextSizeDialog textSizeDialog = TextSizeDialog.getInstance();
      data.putExtra("UPDATE_VIEW", true);
      textSizeDialog.show(getSupportFragmentManager(), "Text size");
    });

    mThemeChangeLl.setOnClickListener(v -> {
      ThemeDialog themeDialog = ThemeDialog.getInstance();
      themeDialog.setConfirmListener(presenter);
      themeDialog.show(getSupportFragmentManager(), "Theme dialog");
    });

    passwordOnEnterCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (BlocknotePreferencesManager.getPro() == null) showProMessage();
      else {
        if (!isChecked) BlocknotePreferencesManager.setLockPassword("");
        else {
          SetEnterPasswordDialog dialog = SetEnterPasswordDialog.getInstance();
          dialog.setListener(presenter);
          dialog.show(getSupportFragmentManager(), "set password");
        }
      }
    });
  }

  /**
   * Anchored to scroll_view rather than mWrapRl; the action opens BillingActivity.
   */
  private void showProMessage() {
    Snackbar snackbar = Snackbar.make(findViewById(R.id.scroll_view), getString(R.string.get_pro_settings),
            Snackbar.LENGTH_LONG);
    snackbar.setAction(R.string.get_pro, view -> {
      Intent intent = new Intent(App.getContext(), BillingActivity.class);
      startActivity(intent);
    });
    snackbar.setActionTextColor(ContextCompat.getColor(App.getContext(), R.color.yellow_plus));
    snackbar.show();
  }

  /**
   * The result goes to the parent activity when this one is embedded, otherwise to this activity,
   * and always carries the shared data Intent.
   */
  @Override
  public void onBackPressed() {
    if (getParent() == null) {
      setResult(RESULT_OK, data);
    } else {
      getParent().setResult(RESULT_OK, data);
    }
    super.onBackPressed();
  }

  /**
   * Paired with hideSynchronizationProcess, which hides the same container and stops the
   * animation.
   */
  @Override
  public void showSyncProcessScreen() {
    mLoadContainer.setVisibility(View.VISIBLE);
    mLoadView.startAnim();
  }

  @Override
  public void showConfirmDeleteDataFromServer() {
    DeleteDataFromServerDialog deleteDataFromServerDialog =
            DeleteDataFromServerDialog.getInstance();
    deleteDataFromServerDialog.setServerCommunicationListener(presenter);
    deleteDataFromServerDialog.show(getSupportFragmentManager(), "Delete data dialog");
  }

  @Override
  public void showAuthScreen() {
    SyncronizationChoiceDialog syncronizationChoiceDialog =
            SyncronizationChoiceDialog.getInstance();
    syncronizationChoiceDialog.setSynchronizationListener(presenter);
    syncronizationChoiceDialog.show(getSupportFragmentManager(), "Auth");
  }

  @Override
  public void showInformationShort(String info) {
    Snackbar.make(mWrapRl, info, Snackbar.LENGTH_SHORT).show();
  }

  @Override
  public void showInformationLong(String info) {
    Snackbar.make(mWrapRl, info, Snackbar.LENGTH_LONG).show();
  }

  @Override
  protected void onResume() {
    super.onResume();
    Bloknote.simpleLog("onresume");
    if (BlocknotePreferencesManager.getPro() != null) {
      findViewById(R.id.pro_separator).setVisibility(View.GONE);
      mShowProSettingsLl.setVisibility(View.GONE);
      proSettingsExpWrapper.expand();
    }
  }

  /**
   * recreate() does not finish this call immediately; because data is static, the flag put
   * afterwards is still seen by the rebuilt instance and returned on back.
   */
  @Override
  public void update() {
    recreate();
    data.putExtra("UPDATE_VIEW", true);
  }

  @Override
  public void showNetworkError() {
    NetwokErrorDialog.getInstance().show(getSupportFragmentManager(), "Network error");
  }

  @Override
  public void showSynchronizationInfo() {
    SynchronizationInfoDialog synchronizationInfoDialog = SynchronizationInfoDialog.getInstance();
    synchronizationInfoDialog.setListener(presenter);
    synchronizationInfoDialog.show(getSupportFragmentManager(), "Sync info");
  }

  @Override
  public void hideSynchronizationProcess() {
    mLoadContainer.setVisibility(View.GONE);
    mLoadView.stopAnim();
  }

  @Override
  public void showSynchNothing() {
    SynchNothingDialog.getInstance().show(getSupportFragmentManager(), "Synch nothing");
  }

  /**
   * setChecked triggers the passwordOnEnterCb listener only when the state actually changes, so
   * the presenter can re-enter the pro and password handling that way.
   */
  @Override
  public void updateCheckboxPasswordOnEnter(boolean checked) {
    passwordOnEnterCb.setChecked(checked);
  }

  @Override
  public Loader<Presenter> onCreateLoader(int id, Bundle args) {
    Bloknote.simpleLog("onCreateLoader callback");
    return new PresenterLoader<>(this, "PRESENTER_SETTINGS");
  }

  /**
   * The cast assumes the loader keyed "PRESENTER_SETTINGS" yields a SettingsPresenter; init() runs
   * before the view is attached.
   */
  @Override
  public void onLoadFinished(Loader<Presenter> loader, Presenter presenter) {
    Bloknote.simpleLog("onLoadFinished callback");
    this.presenter = (SettingsPresenter) presenter;
    this.presenter.init();
    this.presenter.onViewAttached(this);
  }

  /**
   * Detaches first, then destroys the presenter and drops the reference, so handlers run after
   * this see null.
   */
  @Override
  public void onLoaderReset(Loader<Presenter> loader) {
    Bloknote.simpleLog("onLoaderReset callback");
    presenter.onViewDetached();
    presenter.onDestroyed();
    presenter = null;
  }

  /**
   * Rechecks permission so every caller is covered; without it the method returns without showing
   * anything.
   */
  private void showDirectoryChooser(int requestCode) {
    if (!checkStoragePermissions()) return;

    StorageChooser.Theme theme = new StorageChooser.Theme(SettingsActivity.this);
    // The chooser's colours come from the fileChooserTheme integer array resource.
    theme.setScheme(getResources().getIntArray(R.array.fileChooserTheme));

    // Initialize builder and pass it our custom theme
    final StorageChooser chooser =
            new StorageChooser.Builder().setTheme(theme).withMemoryBar(false)
                    .hideFreeSpaceLabel(true)
                    .disableMultiSelect()
                    .withActivity(SettingsActivity.this)
                    .withFragmentManager(getFragmentManager())
                    .allowCustomPath(true)
                    .setType(StorageChooser.DIRECTORY_CHOOSER)
                    .build();

    chooser.show();
    // The listener is attached after show(); a null path (nothing picked) is ignored, and request
    // codes other than EXPORT_DATA_RQ do nothing.
    chooser.setOnSelectListener((path) -> {
      if (path == null) return;
      switch (requestCode) {
        case EXPORT_DATA_RQ:
          // The chosen directory path is passed unchanged to the backup manager singleton.
          BackupManager.INSTANCE.backupDataToPath(path);
          break;
      }
    });
  }

}
