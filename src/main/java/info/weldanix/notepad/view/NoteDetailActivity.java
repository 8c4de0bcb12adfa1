/*
 * Shows and edits one note (title, body, folder, images, alarms and a checklist) as the view of a
 * NoteDetailPresenter that a loader supplies. onCreate works out the note id and folder from the
 * intent and captures any shared or opened text. It then binds the views and sends every button,
 * watcher and spinner event to the presenter. The presenter exists only after onLoadFinished; it
 * then pushes data back through setNote and the show, hide and update callbacks. Checklist rows
 * are inflated by hand into a LinearLayout, and their edits and check toggles go straight to the
 * presenter. Results from the image picker and the speech recognizer return through
 * onActivityResult.
 */
package info.weldanix.notepad.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import info.weldanix.notepad.App;
import info.weldanix.notepad.R;
import info.weldanix.notepad.Utils;
import info.weldanix.notepad.adapters.AlarmsAdapter;
import info.weldanix.notepad.adapters.ImageAdapter;
import info.weldanix.notepad.model.ChecklistItem;
import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.presenter.NoteDetailPresenter;
import info.weldanix.notepad.presenter.Presenter;
import info.weldanix.notepad.presenter.PresenterLoader;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;
import info.weldanix.notepad.storage.DbHandler;
import info.weldanix.notepad.utils.Bloknote;
import info.weldanix.notepad.view.dialogs.ChoiceUseVoiceEnterDialog;
import info.weldanix.notepad.view.dialogs.DeleteChecklistDialog;
import info.weldanix.notepad.view.dialogs.DeleteNoteDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.angmarch.views.NiceSpinner;

/**
 * Implements both the presenter's view contract and the loader callbacks, so this activity
 * receives the presenter from the loader and is then handed to it in onLoadFinished.
 */
public class NoteDetailActivity extends CustomizationThemeActivity implements NoteDetailPresenter.View, LoaderManager.LoaderCallbacks<Presenter> {

    /**
     * Null until onLoadFinished assigns it; every listener set in onCreate dereferences it when it
     * fires.
     */
    private NoteDetailPresenter presenter;

    LinearLayout mAddImageIl;
    AppCompatEditText mContentET;
    LinearLayout mSaveNoteIl;
    LinearLayout mDeleteNoteIl;
    LinearLayout mAddAlarmLl;
    NiceSpinner mRubricSpinner;
    private AlarmsAdapter alarmsAdapter;
    private ImageAdapter imagesAdapter;
    /**
     * Text handed in by a share or open intent; setNote writes it over the loaded content once and
     * then clears it, so later setNote calls keep the note's own text.
     */
    private String sharedText;
    RecyclerView mImagesRv;
    RecyclerView mAlarmsRv;
    /**
     * Id of the note to show, or -1 when neither the int extra nor the string extra matches a
     * note; passed unchanged to presenter.init.
     */
    private int noteId;
    ImageView mAddChecklistItemIv;
    ImageView mCheckAllChecklistIv;
    ImageView mUnCheckAllChecklistIv;
    EditText mAddCheckItemEt;
    LinearLayout mChecklistContainer;
    TextView mDateOfEditNote;
    EditText mTitleET;
    LinearLayout mActionChecklistWrapper;
    CardView mChecklistCv;
    ImageView mClearChecklistIv;
    ImageView mShareIv;
    ImageView mVoiceEnterIv;
    CardView mContainerButtonsCv;

    /**
     * Loader id under which the presenter is created and later retrieved.
     */
    private static final int ID_LOADER = 433;
    /**
     * Request code that ties the speech recognizer's answer back to onActivityResult.
     */
    private static final int VOICE_RESULT = 43122;
    /**
     * Folder id taken from the intent, handed to presenter.init together with noteId.
     */
    private int idRubric;

    private boolean onSaveState;
    /**
     * These hold color resource ids, not color values, and each createChecklistItem call
     * overwrites them; rewriteTextOnChecklist reads whatever the last call left.
     */
    private int colorCheck,colorUncheck; //текст отмеченных чекбоксов

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //определяем переданный id заметки
        noteId = getIntent().getIntExtra("com.deen812.bloknot.storage.NOTE_BUNDLE_KEY", -1);
        //если -1, то пробуем получить id как строку
        if(noteId == -1){
            // Fallback for callers that send the id as a string: the note is looked up in the
            // database and its int id is used; a missing note keeps -1.
            String id = getIntent().getStringExtra("com.deen812.bloknot.storage.NOTE_BUNDLE_KEY");
            Note note = DbHandler.getInstance(App.getContext()).getNote(id);
            if(note == null) noteId = -1;
            else noteId = note.getId();
        }
        // Rubric defaults to the default folder when the caller passes none.
        idRubric = getIntent().getIntExtra(BlocknotePreferencesManager.RUBRIC_BUNDLE_KEY, DbHandler.RUBRIC_DEFAULT);
        setContentView(R.layout.activity_note_detail);
        mAddChecklistItemIv = (ImageView) findViewById(R.id.add_checklist_item_iv);
        mChecklistContainer = (LinearLayout) findViewById(R.id.container_checklist_prev_ll);
        mTitleET = (EditText) findViewById(R.id.title_note_detail_et);
        mAddCheckItemEt = (EditText) findViewById(R.id.add_checklist_item_et);
        mImagesRv = (RecyclerView) findViewById(R.id.images_rv);
        mAlarmsRv = (RecyclerView) findViewById(R.id.alarms_rv);
        mContentET = (AppCompatEditText) findViewById(R.id.content_note_detail_et);
        mDeleteNoteIl = (LinearLayout) findViewById(R.id.delete_note_ll);
        mAddAlarmLl = (LinearLayout) findViewById(R.id.clock_ll);
        mRubricSpinner = (NiceSpinner) findViewById(R.id.rubric_spinner);
        mAddImageIl = (LinearLayout) findViewById(R.id.add_image_ll);
        mActionChecklistWrapper = (LinearLayout) findViewById(R.id.action_checklist_wrapper);
        mSaveNoteIl = (LinearLayout) findViewById(R.id.save_note_ll);
        mDateOfEditNote = (TextView) findViewById(R.id.date_edit_note_tv);
        mChecklistCv = (CardView) findViewById(R.id.checklist_cv);
        mClearChecklistIv = (ImageView) findViewById(R.id.clear_checklist_iv);
        mCheckAllChecklistIv = (ImageView) findViewById(R.id.checkall_checklist_iv);
        mUnCheckAllChecklistIv = (ImageView) findViewById(R.id.uncheckall_checklist_iv);
        mShareIv = (ImageView) findViewById(R.id.share_iv);
        mVoiceEnterIv = (ImageView) findViewById(R.id.voice_enter_iv);
        mContainerButtonsCv = (CardView) findViewById(R.id.bottom_container_ll);

        // Get intent, action and MIME type
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only plain-text shares are taken; ACTION_SEND with any other MIME type leaves sharedText
        // null.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
            }
        }
        // A view intent reads the file at the data URI as text; this runs after the share check,
        // so it takes precedence.
        if(Intent.ACTION_VIEW.equals(action)){
             sharedText = Utils.getTextFromFile(intent.getData());
        }
        Bloknote.simpleLog(action + " " +  type);

        PackageManager pm = getPackageManager();
        Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech to text");
        List<ResolveInfo> activities = pm.queryIntentActivities(voiceIntent, 0);
        // The microphone button is shown only if some installed activity handles a free-form
        // speech request; with none it is removed from the layout.
        if(activities.size() > 0){
            mVoiceEnterIv.setVisibility(View.VISIBLE);
        } else {
            mVoiceEnterIv.setVisibility(View.GONE);
        }

        // Font sizes come from user preferences in sp; the new checklist item field uses the body
        // size.
        mContentET.setTextSize(TypedValue.COMPLEX_UNIT_SP, BlocknotePreferencesManager.getContentSize());
        mTitleET.setTextSize(TypedValue.COMPLEX_UNIT_SP, BlocknotePreferencesManager.getTitleSize());
        mAddCheckItemEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, BlocknotePreferencesManager.getContentSize());

        // Starts or reconnects the loader; the presenter arrives later in onLoadFinished, which
        // calls init and onViewAttached.
        getSupportLoaderManager().initLoader(ID_LOADER, null, this);

        mAddChecklistItemIv.setOnClickListener(v -> {
            // Sends the typed text; the input is cleared only when the presenter calls back
            // updateChecklistAfterInsertItem.
            presenter.clickOnAddChecklistItem(mAddCheckItemEt.getText().toString());
        });

        mClearChecklistIv.setOnClickListener(v -> {
            // Goes through the presenter, which can call showClearChecklistConfirmDialog; that
            // dialog reports back to the presenter.
            presenter.clickOnClearChecklist();
        });

        mCheckAllChecklistIv.setOnClickListener(v -> {
            // 1 marks every item checked and 0 clears every check, the same values
            // ChecklistItem.getCheck uses.
            presenter.clickOnCheckAllChecklist(1);
        });

        mUnCheckAllChecklistIv.setOnClickListener(v -> {
            presenter.clickOnCheckAllChecklist(0);
        });

        mTitleET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change, including the setText calls inside setNote, so the
                // presenter also receives the loaded title back.
                presenter.setNoteTitle(mTitleET.getText());
            }
        });

        mContentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires for setNote's setText and for shared text too, so those also reach the
                // presenter as content.
                presenter.setNoteContent(mContentET.getText());
            }
        });

        mRubricSpinner.addOnItemClickListener((parent, view, position, id) -> {
            // Passes the spinner index rather than a folder id; setNote fills the spinner from
            // getRubricsNameList, so indexes follow that list's order.
            presenter.setNoteRubric(position);
        });

        mDeleteNoteIl.setOnClickListener(v -> {
            presenter.clickOnDeleteNote();
        });
        // add new image to the list
        mAddImageIl.setOnClickListener(v -> {
            clickOnAddImage();
        });
        // save the note and return to the main screen
        mSaveNoteIl.setOnClickListener(v -> {
            // Saves explicitly before finishAndClose sets the result and finishes; onPause also
            // saves as the activity leaves.
            presenter.saveNoteAfterClick();
            finishAndClose();
        });

        mShareIv.setOnClickListener(view -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // The shared message is built from the note and checklist held by the presenter, which
            // the text watchers keep in step with the fields.
            sendIntent.putExtra(Intent.EXTRA_TEXT, Utils.messageForSend(presenter.getNote(), presenter.getChecklist()));
            startActivity(Intent.createChooser(sendIntent, "My notepad"));
        });

        mVoiceEnterIv.setOnClickListener(view -> {
            presenter.clickOnVoiceEnter();
        });

        mAddAlarmLl.setOnClickListener(v -> {
            // Opens the date picker for a new alarm; the chosen date goes to the presenter.
            showAlarm(-1);
        });

        // скрываем панель с кнопками если открывается клавиатура
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                // Hides the bottom action card while the soft keyboard is up so it does not cover
                // the editors, and restores it when the keyboard closes.
                if(visible){
                    mContainerButtonsCv.setVisibility(View.GONE);
                }else {
                    mContainerButtonsCv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Opens a date picker preset to today with the presenter as its date-set listener, so the
     * chosen date is handled there.
     */
    private void showAlarm(int position){
        Calendar currentDate = GregorianCalendar.getInstance(); currentDate.setTime(new Date());
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                presenter,
                currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setOkColor(ContextCompat.getColor(this, R.color.yellow_plus));
        dpd.setCancelColor(ContextCompat.getColor(this, R.color.yellow_plus));
        dpd.show(getSupportFragmentManager(), "Date picker");
    }

    /**
     * Runs on every onResume until the "run?" preference turns false. The first step points at the
     * checklist input; the first Next click moves to the folder spinner. The second click stores
     * false and hides the view, so the tutorial does not appear again. blockAllTouches keeps the
     * user on the tutorial until it ends.
     */
    private void showcaseDialogTutorial(){
        // tutorial of how to use the UI
        SharedPreferences prefs = getSharedPreferences("showcaseTutorialDetail", Context.MODE_PRIVATE);

        if(prefs.getBoolean("run?", true)){
            ViewTarget target1 = new ViewTarget(R.id.rubric_spinner, this);
            ViewTarget target2 = new ViewTarget(R.id.add_checklist_item_et, this);
            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lps.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // 16dp converted to pixels, for example 32 px at density 2.0.
            int margin = (int) (getResources().getDisplayMetrics().density * 16);
            lps.setMargins(margin, margin, margin, margin);

            ShowcaseView showcaseView = new ShowcaseView.Builder(this)
                    .withMaterialShowcase()
                    .setTarget(target2)
                    .setContentTitle(getString(R.string.tutorial_checklist))
                    .setStyle(R.style.CustomShowcaseTheme2)
                    .blockAllTouches()
                    .build();
            showcaseView.setButtonPosition(lps);
            showcaseView.setButtonText(getString(R.string.next));

            showcaseView.overrideButtonClick(new View.OnClickListener() {
                // The counter lives in this listener instance, so it starts at 0 for each tutorial
                // shown; clicks after the second match no case and do nothing.
                int clickCount = 0;
                @Override
                public void onClick(View view) {
                    clickCount++;
                    switch (clickCount){
                        case 1:
                            //переключаемся на выбор рубрики
                            showcaseView.setTarget(target1);
                            showcaseView.setContentTitle(getString(R.string.tutorial_folders_title));
                            showcaseView.setContentText(getString(R.string.tutorial_folders_describe));
                            showcaseView.setButtonText(getString(R.string.next));
                            break;
                        case 2:
                            //убираем showcaseView и отмечаем прохождение
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("run?", false);
                            editor.apply();
                            showcaseView.hide();
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Lock strategy 0 relocks every folder when leaving the note.
        if(BlocknotePreferencesManager.getStrategyLock() == 0) {
            Utils.LockManager.lockAllFolders();
        }
        Intent intent = new Intent();
        // The result is set on the parent activity when one exists, otherwise on this activity, so
        // the caller sees RESULT_OK either way.
        if(getParent() == null){
            setResult(RESULT_OK, intent);
        }else {
            getParent().setResult(RESULT_OK, intent);
        }
        // Closing is left to the presenter; super.onBackPressed is not called here, so the
        // activity does not finish by itself.
        presenter.backPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves on every pause, so leaving through home or another app keeps the edits.
        presenter.saveNoteAfterPause();
        View view = this.getCurrentFocus();
        // Dropping focus fires focus listeners; a checklist row being edited then commits its
        // non-empty text and hides its editor.
        if (view != null) view.clearFocus();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void setNote(Note note) {
        // setText fires the watchers set in onCreate, so the presenter is handed back the same
        // title and content it just supplied.
        mTitleET.setText(note.getTitle());
        mContentET.setText(note.getContentText());

        //rubrics spinner
        List<String> rubricsName = presenter.getRubricsNameList();
        // Turns the note's folder id into an index in the list returned by getRubricsNameList,
        // matching the spinner's data.
        int position = presenter.getNumberPositionRubric(note.getIdRubric());

        mRubricSpinner.attachDataSource(rubricsName);
        mRubricSpinner.setSelectedIndex(position);

        //images recycler
        mImagesRv.setLayoutManager(new LinearLayoutManager(NoteDetailActivity.this,
                LinearLayoutManager.HORIZONTAL, false));
        // Both adapters take the presenter as their callback target; they are attached to their
        // RecyclerViews only after the checklist and date are set.
        imagesAdapter = new ImageAdapter(presenter.getImages(), getLayoutInflater(), presenter, getApplicationContext());

        // alarms recycler
        mAlarmsRv.setLayoutManager(new LinearLayoutManager(NoteDetailActivity.this,
                LinearLayoutManager.HORIZONTAL, false));
        alarmsAdapter = new AlarmsAdapter(presenter.getAlarms(), getLayoutInflater(), presenter);

        //display checklist of note
        createChecklists();
        // date of last edit
        String stringDate = App.getBeautyDate(note.getDateEdit(), false);
        // A newline is substituted into the edit string's format argument and the date appended,
        // so the label breaks before the date.
        String textDate = String.format(getString(R.string.edit), "\n") + stringDate;
        mDateOfEditNote.setText(textDate);

        mAlarmsRv.setAdapter(alarmsAdapter);
        mImagesRv.setAdapter(imagesAdapter);

        //если открыто с переданным текстом
        if(sharedText != null){
            mContentET.setText(sharedText);
            sharedText = null;
        }
    }

    /**
     * Rebuilds rows only when the checklist has items; with an empty list the container is left as
     * it is. Each row goes in at index 0, so a list A, B, C is displayed C, B, A.
     */
    private void createChecklists() {
        if(!presenter.getChecklist().isEmpty()) {
            mChecklistContainer.removeAllViews();
            for (ChecklistItem checklistItem : presenter.getChecklist()) {
                createChecklistItem(checklistItem);
            }
        }
    }

    /**
     * Inflates one checklist row and wires it: a tap toggles the check, a long tap opens an inline
     * editor, and the remove icon deletes both the item and its row. Theme 1 selects night text
     * colors; themes 0, 2, 3 and 4 select default ones.
     */
    private void createChecklistItem(final ChecklistItem item){
        int idTheme = BlocknotePreferencesManager.getTheme();
        colorCheck = 0;
        colorUncheck = 0;

        switch (idTheme){
            case 0:
                colorCheck = R.color.textCheckDefault;
                colorUncheck = R.color.textUncheckDefault;
                break;
            case 1:
                colorCheck = R.color.textCheckNight;
                colorUncheck = R.color.textUncheckNight;
                break;
            case 2:
                colorCheck = R.color.textCheckDefault;
                colorUncheck = R.color.textUncheckDefault;
                break;
            case 3:
                colorCheck = R.color.textCheckDefault;
                colorUncheck = R.color.textUncheckDefault;
                break;
            case 4:
                colorCheck = R.color.textCheckDefault;
                colorUncheck = R.color.textUncheckDefault;
                break;
        }

        final View checklistItemView = getLayoutInflater().inflate(R.layout.item_checklist, mChecklistContainer, false);

        final LinearLayout containerEditChecklistItem = (LinearLayout) checklistItemView.findViewById(R.id.container_edit_checklist_item);
        final EditText textChecklistItemEt = (EditText) checklistItemView.findViewById(R.id.text_checklistitem_et);
        final TextView textChecklistItemTv = (TextView) checklistItemView.findViewById(R.id.text_checklistitem_tv);
        ImageView removeChecklistItemIv = (ImageView) checklistItemView.findViewById(R.id.remove_checklist_item_iv);

        textChecklistItemTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, BlocknotePreferencesManager.getContentSize());
        textChecklistItemEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, BlocknotePreferencesManager.getContentSize());

        textChecklistItemTv.setText(item.getText());

        // The inline editor always uses the unchecked color, whatever the item's state.
        textChecklistItemEt.setTextColor(ContextCompat.getColor(NoteDetailActivity.this, colorUncheck));
        //strike through checked items
        if(item.getCheck() == 1){
            textChecklistItemTv.setTextColor(ContextCompat.getColor(NoteDetailActivity.this, colorCheck));
            textChecklistItemTv.setPaintFlags(textChecklistItemTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else {
            textChecklistItemTv.setTextColor(ContextCompat.getColor(NoteDetailActivity.this, colorUncheck));
            textChecklistItemTv.setPaintFlags(textChecklistItemTv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        removeChecklistItemIv.setOnClickListener(v -> {
            presenter.removeChecklistItem(item.getId());
            // Removes the item through the presenter first, then the row captured in this lambda,
            // leaving the other rows untouched.
            mChecklistContainer.removeView(checklistItemView);
        });

        textChecklistItemEt.setOnFocusChangeListener((v, hasFocus) -> {
            // The edit is committed on losing focus: non-empty text updates the label, the item
            // and the presenter, while empty text is dropped and the old text stays. The editor is
            // hidden in both cases.
            if (!hasFocus) {
                if(!textChecklistItemEt.getText().toString().isEmpty()) {
                    textChecklistItemTv.setText(textChecklistItemEt.getText().toString());
                    item.setText(textChecklistItemEt.getText().toString());
                    presenter.updateChecklistItem(item);
                }
                containerEditChecklistItem.setVisibility(View.GONE);
            }
        });

        textChecklistItemTv.setLongClickable(true);

        textChecklistItemTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Opens the editor filled with the current text, puts the cursor at its end and
                // asks for the keyboard.
                containerEditChecklistItem.setVisibility(View.VISIBLE);
                textChecklistItemEt.setText(item.getText());
                textChecklistItemEt.requestFocus();
                textChecklistItemEt.setSelection(textChecklistItemEt.getText().length());
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(textChecklistItemEt, 0);
                return true;
            }
        });

        // Local copies keep this row's colors for the click lambda even after later rows overwrite
        // the fields.
        final int finalColorUncheck = colorUncheck; final int finalColorCheck = colorCheck;
        textChecklistItemTv.setOnClickListener(v -> {
            // Toggles 0 to 1 or 1 to 0, stores it through the presenter, then sets the
            // strike-through and color to match.
            if (item.getCheck() == 0) {
                item.setCheck(1);
                presenter.updateChecklistItem(item);

                textChecklistItemTv.setPaintFlags(textChecklistItemTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                textChecklistItemTv.setTextColor(ContextCompat.getColor(NoteDetailActivity.this, finalColorCheck));
            } else {
                item.setCheck(0);
                presenter.updateChecklistItem(item);
                textChecklistItemTv.setPaintFlags(textChecklistItemTv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                textChecklistItemTv.setTextColor(ContextCompat.getColor(NoteDetailActivity.this, finalColorUncheck));
            }
        });
        // Index 0 puts each row on top, both during the initial build and for items added later.
        mChecklistContainer.addView(checklistItemView, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void showImages() {
        mImagesRv.setVisibility(View.VISIBLE);
    }

    @Override
    public void notifyImagesRecyclerView() {
        imagesAdapter.notifyDataSetChanged();
    }

    @Override
    public void showChecklist() {
        mActionChecklistWrapper.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideChecklist() {
        // Removes the rows as well as hiding the actions, so the checklist has to be rebuilt to
        // show it again.
        mChecklistContainer.removeAllViews();
        mActionChecklistWrapper.setVisibility(View.GONE);
    }

    @Override
    public void showChooseTimeAlarmDialog() {
        Calendar currentDate = GregorianCalendar.getInstance();
        currentDate.setTime(new Date());
        // The last argument selects 24-hour mode; the picker starts at the current hour and
        // minute, and the presenter receives the chosen time.
        TimePickerDialog dpd = TimePickerDialog.newInstance(
                presenter,
                currentDate.get(Calendar.HOUR_OF_DAY),
                currentDate.get(Calendar.MINUTE),
                true
        );
        dpd.setOkColor(ContextCompat.getColor(this, R.color.yellow_plus));
        dpd.setCancelColor(ContextCompat.getColor(this, R.color.yellow_plus));
        dpd.show(getSupportFragmentManager(), "TimePicker");
    }

    @Override
    public void updateAlarmsAfterInsertItem(int position) {
        // -1 signals a new alarm shown at adapter position 0; any other value is reported as a
        // removal at that position.
        if(position == -1){
            alarmsAdapter.notifyItemInserted(0);
        }else {
            alarmsAdapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void showClearChecklistConfirmDialog() {
        DeleteChecklistDialog deleteChecklistDialog = DeleteChecklistDialog.getInstance();
        deleteChecklistDialog.setConfirmListener(presenter);
        deleteChecklistDialog.show(getSupportFragmentManager(), "Delete checklist");
    }

    @Override
    public void rewriteTextOnChecklist(boolean checkAll) {
        for(int i = 0; i < mChecklistContainer.getChildCount(); i++) {
            TextView textChecklistItemTv = (TextView) mChecklistContainer.getChildAt(i).findViewById(R.id.text_checklistitem_tv);
            if(checkAll) {
                textChecklistItemTv.setPaintFlags(textChecklistItemTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                textChecklistItemTv.setTextColor(ContextCompat.getColor(NoteDetailActivity.this, colorCheck));
            } else {
                textChecklistItemTv.setPaintFlags(textChecklistItemTv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                textChecklistItemTv.setTextColor(ContextCompat.getColor(NoteDetailActivity.this, colorUncheck));
            }
        }
    }

    @Override
    public void showDeleteNoteDialog() {
        DeleteNoteDialog deleteNoteDialog = DeleteNoteDialog.getInstance(-1, -1);
        deleteNoteDialog.setConfirmListener(presenter);
        deleteNoteDialog.show(getSupportFragmentManager(), "Delete note");
    }

    @Override
    public void showVoiceEnter() {
        Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Same free-form request as the check in onCreate, plus 5000 ms silence limits, so
        // recognition ends after about five seconds of silence.
        voiceIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 5000);
        voiceIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 5000);
        voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech to text");
        startActivityForResult(voiceIntent, VOICE_RESULT);
    }

    @Override
    public void showChoiceUseVoiceEnterDialog() {
        ChoiceUseVoiceEnterDialog dialog = ChoiceUseVoiceEnterDialog.getInstance();
        dialog.setConfirmListener(presenter);
        dialog.show(getSupportFragmentManager(), "Voice use");
    }

    @Override
    public void showImage(String uri) {
        Intent intent = new Intent(NoteDetailActivity.this, ImageViewActivity.class);
        // The image viewer receives the URI string under IMAGE_BUNDLE_KEY.
        intent.putExtra("IMAGE_BUNDLE_KEY", uri);
        startActivity(intent);
    }

    @Override
    public void updateChecklistAfterInsertItem(ChecklistItem item) {
        // Clears the input, adds the new row at the top and keeps focus and the keyboard on the
        // input, so several items can be typed in a row.
        mAddCheckItemEt.setText("");
        createChecklistItem(item);
        mAddCheckItemEt.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mAddCheckItemEt, 0);
    }

    @Override
    public void hideImages() {
        mImagesRv.setVisibility(View.GONE);
    }
    @Override
    public void finishAndClose() {
        // Same lock and result steps as onBackPressed, then finishes directly instead of handing
        // over to the presenter.
        if(BlocknotePreferencesManager.getStrategyLock() == 0) {
            Utils.LockManager.lockAllFolders();
        }
        Intent intent = new Intent();
        if(getParent() == null){
            setResult(RESULT_OK, intent);
        }else {
            getParent().setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tutorial is attempted on each resume; the preference check inside it stops repeats
        // once it has been completed.
        showcaseDialogTutorial();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Loader<Presenter> onCreateLoader(int id, Bundle args) {
        // The string key and the application are handed to PresenterLoader to build the presenter.
        return new PresenterLoader<>(getApplication(), "PRESENTER_NOTE_DETAIL");
    }

    @Override
    public void onLoadFinished(Loader<Presenter> loader, Presenter data) {
        presenter = (NoteDetailPresenter) data;
        // init runs before onViewAttached, so the presenter has the note id and folder before it
        // calls back into this view.
        presenter.init(getApplicationContext(), noteId, idRubric);
        presenter.onViewAttached(NoteDetailActivity.this);
    }

    @Override
    public void onLoaderReset(Loader<Presenter> loader) {
        // Notifies the presenter when the loader holding it is reset.
        presenter.onDestroyed();
    }

    /**
     * Request code for the Matisse picker started in clickOnAddImage.
     */
    private int IMAGES_RQ = 102;
    //loading images
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK && requestCode == IMAGES_RQ && data != null){
            List<String> images = Matisse.obtainPathResult(data);
            // add new images for BD and loaded photo
            presenter.addImages(new ArrayList<>(images));
        }
        if(requestCode == VOICE_RESULT  && resultCode == RESULT_OK){
            // The recognizer returns a list of candidate phrases; the whole list goes to the
            // presenter.
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            presenter.sendVoiceStrings(thingsYouSaid);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void clickOnAddImage() {
        // Without both storage permissions the request is made and this call ends; the picker
        // opens only on a later call once they are granted.
        if(!checkStoragePermissions()) return;
        // Only BMP, PNG, JPEG and GIF are offered, with up to 9 numbered selections per pick.
        Set<MimeType> types = new HashSet<>();
        types.add(MimeType.BMP);
        types.add(MimeType.PNG);
        types.add(MimeType.JPEG);
        types.add(MimeType.GIF);
        Matisse.from(this)
                .choose(types)
                .countable(true)
                // set the maximum allowable selection count
                .maxSelectable(9)
                // set theme
                .theme(R.style.Matisse_Dracula)
                // orientation not restricted
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                //image scaling
                .thumbnailScale(0.85f)
                // engine to use for loading images - Glide used
                .imageEngine(new GlideEngine())
                .showPreview(true)
                // request ID
                .forResult(IMAGES_RQ);
    }

    @Override
    public boolean checkStoragePermissions() {
        // Returns true only when both read and write are granted; otherwise it asks for both
        // together and returns false.
        int permissionCheckWrite = ContextCompat.checkSelfPermission(App.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionCheckRead = ContextCompat.checkSelfPermission(App.getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if(permissionCheckRead == PackageManager.PERMISSION_GRANTED &&
                permissionCheckWrite == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSIONS_READ_WRITE_RQ);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }
}
