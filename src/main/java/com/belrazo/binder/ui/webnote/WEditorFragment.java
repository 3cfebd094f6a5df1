/*
 * Hosts a rich-text HTML note editor inside a WebView and returns the finished note to the screen
 * that opened it. The static launchers pack an action type, the starting HTML and optional folder
 * and binder value objects into the arguments. onCreate unpacks them, onResume loads the HTML into
 * the WebView, and onPageFinished injects the editor.js asset and calls mx_editor.init(). Toolbar
 * buttons send execCommand scripts to the page, and the page reports active formats and keyboard
 * requests back through the HtmlEditor JavaScript bridge. Saving takes two steps: updateModel asks
 * the page to call saveHtml with its markup, and saveHtml then writes a cache file or cancels when
 * Done was tapped. The flags saveRequested, reloadPending, syncPending and isDirty carry state
 * between these asynchronous steps.
 */
package com.belrazo.binder.ui.webnote;

import static com.belrazo.sdk.R.id.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FileNameCleaner;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.parceler.Parcels;

import util.FileNameUtil;

import yuku.ambilwarna.AmbilWarnaDialog;

public class WEditorFragment extends MvpFragment<WEditorPresenter> implements WEditorView,
        View.OnClickListener, SimpleBarConfigurationFactory {
    private static final String TAG = "WEditorFragment";
    public static final String FRAGMENT_TAG = "WEditorFragment";

    /**
     * Action types are stored under "action_type". saveWebDoc gives special result handling only
     * to ACTION_UPDATE_WEB_NOTE and ACTION_CREATE_WEB_NOTE; the other two only become the action
     * of the result intent.
     */
    public static final String ACTION_CREATE_WEB_NOTE = "com.belrazo.action.CREATE_WEB_NOTE";
    public static final String ACTION_UPDATE_WEB_NOTE = "com.belrazo.action.UPDATE_WEB_NOTE";
    public static final String ACTION_CREATE_WEB_NOTE_FOR_FLOW = "com.belrazo.action.CREATE_WEB_NOTE_FOR_FLOW";
    public static final String ACTION_CREATE_WEB_NOTE_FOR_LIVE_MEET = "com.belrazo.action.CREATE_WEB_NOTE_FOR_LIVE_MEET";
    public static final String ARG_FILE_NAME = "file_name";

    /**
     * Every id here must exist in the fragment_we_editor layout, because onCreateView uses each
     * findViewById result without a null check.
     */
    private static final int[] TOOLBAR_BUTTON_IDS = new int[] {cw_btn_h1, cw_btn_h2, cw_btn_unordered_list,
            cw_btn_ordered_list, cw_btn_fg_color, cw_btn_bg_color, cw_btn_bold, cw_btn_italic,
            cw_btn_strike_through, cw_btn_underline, cw_btn_hr, cw_btn_left_align,
            cw_btn_center_align, cw_btn_right_align, cw_btn_full_align, cw_btn_indent,
            cw_btn_outdent, cw_btn_link};
    /**
     * updateToolbarState never highlights these commands, even when the page reports them as
     * active. They keep the default selectable background.
     */
    private static List<String> FORMAT_COMMANDS = Arrays.asList("h1", "h2", "justifyLeft",
            "justifyCenter", "justifyRight", "justifyFull");

    /**
     * Holds the theme's selectableItemBackground, resolved in onCreateView. updateToolbarState
     * uses it to reset every highlighted button.
     */
    TypedValue selectableBackground;

    /**
     * The target folder, taken from the arguments. It is handed to presenter.createWebFile when a
     * new note is saved, and cleanup clears it.
     */
    private BinderFolder binderFolder;

    private WEditorPresenter presenter;
    /**
     * Set when Done is tapped, so the next saveHtml callback finishes the screen instead of only
     * storing the HTML. saveWebDoc clears it first thing.
     */
    private boolean saveRequested = false;
    /**
     * The latest HTML known on the Java side. onCreate sets it from the arguments and each
     * saveHtml callback replaces it; readers go through getHtmlContent, which turns null into "".
     */
    private String htmlContent;
    /**
     * True while updateModelSync waits. saveHtml clears it, and so does an interrupt during the
     * wait.
     */
    private boolean syncPending = false;

    private MXWebView editorView;
    /**
     * Id of the last clicked view. showColorPicker and updateKeyboardState read it to tell the
     * text-color button from the background-color button.
     */
    private int lastClickedButtonId;
    /**
     * Colors last picked in the dialog. A value of 0 means nothing has been picked yet, so
     * showColorPicker starts from opaque black for text and opaque white for background.
     */
    private int fgColor;
    private int bgColor;

    /**
     * The mul value has zero RGB, so it drops each icon's own color and every pixel takes the add
     * color. This gives a flat tint: one shade for normal buttons and gray for disabled ones.
     */
    private LightingColorFilter normalColorFilter = new LightingColorFilter(0xFF000000, 0x0D6FC7);
    private LightingColorFilter disabledColorFilter =
            new LightingColorFilter(0xFF000000, 0x888888);

    /**
     * These three lookups are filled in onCreateView: button by view id, execCommand name by view
     * id, and button by command name. The last one leaves out the two list buttons.
     */
    private Map<Integer, ImageButton> buttonsById = new HashMap<>();
    private Map<Integer, String> commandsById = new HashMap<>();
    private Map<String, ImageButton> buttonsByCommand = new HashMap<>();

    /**
     * updateModel sets this so that the setHtmlContent call coming from saveHtml reloads the
     * WebView. It is cleared as soon as it is used.
     */
    private boolean reloadPending = false;
    /**
     * saveHtml sets this once the page's plain text differs from the stored text. Only cleanup
     * resets it. It decides whether Done saves a file or cancels.
     */
    public boolean isDirty = false;

    /**
     * This no-argument Handler is bound to the Looper of the thread that builds the fragment.
     * saveWebDoc sends it a create message, and setHtmlContent posts its reload through it, so
     * that work runs on that thread after the current callback.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String actionType = data.getString("action_type");
            String path = data.getString("path");
            String fileName = data.getString("file_name");
            // Only create messages are acted on, and only once a presenter exists; other action
            // types are ignored.
            if (ACTION_CREATE_WEB_NOTE.equals(actionType)) {
                if (presenter != null) {
                    presenter.createWebFile(binderFolder, path, fileName, 0, 0, null);
                }
            }
        }
    };

    /**
     * Opens the editor on an empty note. The folder and binder are copied into value objects and
     * wrapped with Parcels because Bundle values must be parcelable; either one may be null and is
     * then left out. The result comes back to parent under requestCode.
     */
    public static void createWebNote(Context context, Fragment parent, int requestCode, BinderFolder binderFolder, UserBinder userBinder) {
        Bundle args = new Bundle();
        args.putString("action_content", "");
        args.putString("action_type", ACTION_CREATE_WEB_NOTE);
        if (binderFolder != null) {
            BinderFolderVO binderFolderVO = new BinderFolderVO();
            binderFolderVO.copyFrom(binderFolder);
            Parcelable parcelable = Parcels.wrap(binderFolderVO);
            args.putParcelable("BinderFolderVO", parcelable);
        }
        if (userBinder != null) {
            UserBinderVO userBinderVO = new UserBinderVO();
            userBinderVO.copyFrom(userBinder);
            Parcelable parcelable = Parcels.wrap(userBinderVO);
            args.putParcelable("UserBinderVO", parcelable);
        }
        UIDevice.showAdaptiveUIForResult(context, parent, requestCode,
                Navigator.getActivity(Navigator.ACTIVITY_WEB_NOTE),
                WEditorFragment.class.getName(), args, FRAGMENT_TAG);
    }

    /**
     * Same as createWebNote, but with the flow action. saveWebDoc returns the file for this action
     * without sending the create message to the presenter.
     */
    public static void createWebNoteForFlow(Context context, Fragment parent, int requestCode, BinderFolder binderFolder, UserBinder userBinder) {
        Bundle args = new Bundle();
        args.putString("action_content", "");
        args.putString("action_type", ACTION_CREATE_WEB_NOTE_FOR_FLOW);
        if (binderFolder != null) {
            BinderFolderVO binderFolderVO = new BinderFolderVO();
            binderFolderVO.copyFrom(binderFolder);
            Parcelable parcelable = Parcels.wrap(binderFolderVO);
            args.putParcelable("BinderFolderVO", parcelable);
        }
        if (userBinder != null) {
            UserBinderVO userBinderVO = new UserBinderVO();
            userBinderVO.copyFrom(userBinder);
            Parcelable parcelable = Parcels.wrap(userBinderVO);
            args.putParcelable("UserBinderVO", parcelable);
        }
        UIDevice.showAdaptiveUIForResult(context, parent, requestCode,
                Navigator.getActivity(Navigator.ACTIVITY_WEB_NOTE),
                WEditorFragment.class.getName(), args, FRAGMENT_TAG);
    }

    /**
     * Same as createWebNote, but with the live-meet action. On save, only the file and the action
     * go back in the result.
     */
    public static void createWebNoteForLiveMeet(Context context, Fragment parent, int requestCode, BinderFolder binderFolder, UserBinder userBinder) {
        Bundle args = new Bundle();
        args.putString("action_content", "");
        args.putString("action_type", ACTION_CREATE_WEB_NOTE_FOR_LIVE_MEET);
        if (binderFolder != null) {
            BinderFolderVO binderFolderVO = new BinderFolderVO();
            binderFolderVO.copyFrom(binderFolder);
            Parcelable parcelable = Parcels.wrap(binderFolderVO);
            args.putParcelable("BinderFolderVO", parcelable);
        }
        if (userBinder != null) {
            UserBinderVO userBinderVO = new UserBinderVO();
            userBinderVO.copyFrom(userBinder);
            Parcelable parcelable = Parcels.wrap(userBinderVO);
            args.putParcelable("UserBinderVO", parcelable);
        }
        UIDevice.showAdaptiveUIForResult(context, parent, requestCode,
                Navigator.getActivity(Navigator.ACTIVITY_WEB_NOTE),
                WEditorFragment.class.getName(), args, FRAGMENT_TAG);
    }

    /**
     * Opens the editor on existing HTML and opens nothing when html is null or empty. fileName
     * becomes the title, which generateFileName reuses. Because saveWebDoc copies all arguments
     * back for updates, entity returns with the result.
     */
    public static void editWebNote(Context context, Fragment parent, int requestCode, String fileName, String html, BinderPageVO entity) {
        if (TextUtils.isEmpty(html))
            return;
        Bundle args = new Bundle();
        args.putString("action_type", ACTION_UPDATE_WEB_NOTE);
        args.putString("title", fileName);
        args.putString("action_content", html);
        if (entity != null) {
            Parcelable parcelable = Parcels.wrap(entity);
            args.putParcelable("entity", parcelable);
        }
        UIDevice.showAdaptiveUIForResult(context, parent, requestCode,
                Navigator.getActivity(Navigator.ACTIVITY_WEB_NOTE),
                WEditorFragment.class.getName(), args, FRAGMENT_TAG);
    }

    /**
     * Only editWebNote sets a title. For new notes this returns null, so the action bar falls back
     * to the Note string and the file name is derived from the content.
     */
    private String getTitle(){
        if (getArguments() == null) {
            return null;
        }

        return getArguments().getString("title");
    }

    /**
     * Resets the folder and dirty flag. After this, a Done with unchanged text cancels instead of
     * saving.
     */
    public synchronized void cleanup() {
        binderFolder = null;
        isDirty = false;
    }

    /**
     * Closes with RESULT_CANCELED and hands back the original arguments so the caller can tell
     * which note was open. The action is set to update whatever the launch action was.
     */
    public void discardChanges() {
        Intent data = new Intent();
        data.putExtras(getArguments());
        data.setAction(ACTION_UPDATE_WEB_NOTE);
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, data);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRoot) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                String title = WEditorFragment.this.getTitle();
                if (TextUtils.isEmpty(title)) {
                    title = WEditorFragment.this.getString(R.string.Note);
                }

                // The right button reads Done. The left button is hidden, so Done is the bar's
                // only action button.
                actionBarView.showRightButtonAsBold(R.string.Done);
                actionBarView.hideLeftButton();
                actionBarView.setTitle(title);
            }
        };
    }

    public String getHtmlContent() {
        return htmlContent == null ? "" : htmlContent;
    }

    /**
     * Both the href and the label are HTML-encoded, and an empty text uses the link as its own
     * label. For example, insertLink("page.html", "") inserts <a href="page.html">page.html</a>.
     */
    public void insertLink(String link, String text){
        String label = TextUtils.isEmpty(text) ? link : text;
        String anchor = "<a href=\"" + TextUtils.htmlEncode(link) + "\">" + TextUtils.htmlEncode(label) + "</a>";
        // Escape for the single-quoted JavaScript string literal
        String escaped = anchor.replace("\\", "\\\\").replace("'", "\\'");
        executeScript("mx_editor.execCommand('insertHTML', '" + escaped + "');");
    }

    @Override
    public void onClick(View v) {
        // Stored before branching, because showColorPicker, its onOk callback and
        // updateKeyboardState read it later to know which color is being edited.
        lastClickedButtonId = v.getId();
        if (lastClickedButtonId == cw_btn_fg_color) {
            showColorPicker();
        } else if (lastClickedButtonId == cw_btn_bg_color) {
            showColorPicker();
        } else if (lastClickedButtonId == cw_btn_link) {
            showLinkDialog();
        } else if (v.getId() == btn_right_text) {
            saveRequested = true;
            updateModel();
        } else {
            // Every other toolbar button sends its mapped command name as it stands, for example
            // mx_editor.execCommand('bold') for the bold button. A button without a mapping in
            // onCreateView would send 'null'.
            executeScript("mx_editor.execCommand('" + commandsById.get(lastClickedButtonId) + "');");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is used without a null check, which relies on every launcher setting
        // arguments. The create launchers pass "", so a new note starts empty.
        String htmlContent = getArguments().getString("action_content");
        setHtmlContent(htmlContent != null ? htmlContent : "");

        BinderFolderVO binderFolderVO = Parcels.unwrap(getArguments()
                .getParcelable("BinderFolderVO"));
        if (binderFolderVO != null) {
            binderFolder = binderFolderVO.toBinderFolder();
        }
        UserBinderVO binderVO = Parcels.unwrap(getArguments()
                .getParcelable("UserBinderVO"));
        UserBinder userBinder = null;
        if (binderVO != null)
            userBinder = binderVO.toUserBinder();
        // The presenter is built here, not injected. initialize gets null when no binder argument
        // was given.
        presenter = new WEditorPresenterImpl();
        presenter.initialize(userBinder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_we_editor, container, false);
        // Keep the system from forcing dark mode on the editor on Android 10 and above.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            view.setForceDarkAllowed(false);
        }
        editorView = view.findViewById(cw_wv_editor);
        ImageButton button;
        for (int id : TOOLBAR_BUTTON_IDS) {
            button = view.findViewById(id);
            button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            button.setColorFilter(normalColorFilter);
            // Sets each button width to 40dp in pixels. On a display with density 2.0 that is 80
            // pixels; requestLayout makes the new width take effect.
            button.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            button.requestLayout();
            button.setOnClickListener(this);
            buttonsById.put(id, button);
            // Each toolbar id maps to the command name the page receives. A new button needs an
            // entry both in TOOLBAR_BUTTON_IDS and here.
            if (id == cw_btn_h1) {
                commandsById.put(id, "h1");
            } else if (id == cw_btn_h2) {
                commandsById.put(id, "h2");
            } else if (id == cw_btn_unordered_list) {
                commandsById.put(id, "insertUnorderedList");
            } else if (id == cw_btn_ordered_list) {
                commandsById.put(id, "insertOrderedList");
            } else if (id == cw_btn_fg_color) {
                commandsById.put(id, "foreColor");
            } else if (id == cw_btn_bg_color) {
                commandsById.put(id, "hiliteColor");
            } else if (id == cw_btn_bold) {
                commandsById.put(id, "bold");
            } else if (id == cw_btn_italic) {
                commandsById.put(id, "italic");
            } else if (id == cw_btn_strike_through) {
                commandsById.put(id, "strikeThrough");
            } else if (id == cw_btn_underline) {
                commandsById.put(id, "underline");
            } else if (id == cw_btn_hr) {
                commandsById.put(id, "insertHorizontalRule");
            } else if (id == cw_btn_left_align) {
                commandsById.put(id, "justifyLeft");
            } else if (id == cw_btn_center_align) {
                commandsById.put(id, "justifyCenter");
            } else if (id == cw_btn_right_align) {
                commandsById.put(id, "justifyRight");
            } else if (id == cw_btn_full_align) {
                commandsById.put(id, "justifyFull");
            } else if (id == cw_btn_indent) {
                commandsById.put(id, "indent");
            } else if (id == cw_btn_outdent) {
                commandsById.put(id, "outdent");
            } else if (id == cw_btn_link) {
                commandsById.put(id, "insertHtml");
            }
        }

        // The list buttons are left out, so they are never highlighted. updateToolbarState uses
        // the list commands only to disable H1 and H2.
        for (int buttonId : commandsById.keySet()) {
            if (buttonId != cw_btn_ordered_list && buttonId != cw_btn_unordered_list) {
                buttonsByCommand.put(commandsById.get(buttonId), buttonsById.get(buttonId));
            }
        }

        WebSettings settings = editorView.getSettings();
        // JavaScript must be on for editor.js, the execCommand calls and the HtmlEditor bridge to
        // run.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLightTouchEnabled(true);

        // The page sees this object as window.HtmlEditor, and only its @JavascriptInterface
        // methods are callable from scripts. updateModel relies on window.HtmlEditor.saveHtml.
        editorView.addJavascriptInterface(new CWJavaScriptInterface(getActivity()), "HtmlEditor");
        editorView.setWebViewClient(new EditorWebViewClient());

        selectableBackground = new TypedValue();
        // Passing true resolves theme references, so resourceId holds a drawable that
        // setBackgroundResource can use.
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        // Called last, once the WebView, toolbar maps and bridge are set up.
        presenter.onViewCreate(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AndroidUtils.hideSoftKeyboard(getActivity(), editorView);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        // Asks the page for its current HTML before pausing, so that onResume can reload the
        // latest edits. The answer arrives later through saveHtml.
        updateModel();
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        // Each resume reloads the whole page from htmlContent with no base URL. onPageFinished
        // then injects the editor again.
        editorView.loadDataWithBaseURL(null, getHtmlContent(), "text/html; charset=UTF-8", "UTF-8", null);
        super.onResume();
    }

    public void updateModel() {
        // reloadPending is set before the script runs, so the setHtmlContent inside saveHtml
        // reloads the view with the returned HTML. The script wraps the document's html innerHTML
        // in html tags. The HTML reaches Java through saveHtml, not through this callback's value,
        // which is only logged.
        reloadPending = true;
        runJavascript("window.HtmlEditor.saveHtml('<html>' + document.getElementsByTagName('html')[0].innerHTML + '</html>');", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(TAG, "saveHtml done.");
            }
        });
    }

    /**
     * Blocks the calling thread, polling every 50 ms, until saveHtml clears syncPending on the
     * bridge thread. An interrupt also ends the wait, leaving htmlContent unchanged.
     */
    public void updateModelSync() {
        syncPending = true;
        runJavascript("window.HtmlEditor.saveHtml('<html>' + document.getElementsByTagName('html')[0].innerHTML + '</html>');", null);
        // Wait until the page calls back into saveHtml
        while (syncPending) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                syncPending = false;
                Log.e(TAG, "updateModelSync", e);
            }
        }
    }

    private void showSoftKeyboardDelayed() {
        // Takes focus right away and shows the keyboard 200 ms later.
        editorView.requestFocusFromTouch();
        editorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                AndroidUtils.showSoftKeyboard(getActivity(), editorView);
            }
        }, 200);
    }

    private void executeScript(String script) {
        runJavascript(script, null);
    }

    /**
     * Always stores the HTML. It reloads the WebView only once per updateModel call and only when
     * the view is shown. The reload is posted through messageHandler because saveHtml calls this
     * from the bridge's thread.
     */
    private void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
        if (reloadPending) {
            reloadPending = false;
            if (editorView != null && editorView.isShown()) {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (editorView != null) {
                            editorView.loadDataWithBaseURL(null, getHtmlContent(), "text/html; charset=UTF-8", "UTF-8", null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns Jsoup's whitespace-normalised text of the whole document. It is used for the dirty
     * check and for naming files.
     */
    private String extractText(String html) {
        Document document = Jsoup.parse(html);
        return document.text();
    }

    private void showColorPicker() {
        int color = 0;
        if (lastClickedButtonId == cw_btn_bg_color)
            color = bgColor != 0 ? bgColor : 0xFFFFFFFF;
        else if (lastClickedButtonId == cw_btn_fg_color)
            color = fgColor != 0 ? fgColor : 0xFF000000;
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(getActivity(), color, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // Keeps only the RGB bits as six hex digits, so 0xFF336699 becomes "#336699" and
                // the alpha byte is dropped.
                String text = String.format("#%06X", 0xFFFFFF & color);
                if (lastClickedButtonId == cw_btn_fg_color) {
                    fgColor = color;
                    executeScript("mx_editor.execCommand('foreColor', '" + text + "');");
                } else if (lastClickedButtonId == cw_btn_bg_color) {
                    bgColor = color;
                    executeScript("mx_editor.execCommand('hiliteColor', '" + text + "');");
                }
            }
        });
        dialog.show();
    }

    private void showLinkDialog(){
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        WELinkDialogFragment linkDialog = WELinkDialogFragment.newInstance(this);
        linkDialog.show(ft, "link_edit_dialog");
    }

    /**
     * The file goes to the cache directory under generateFileName's name and overwrites a file
     * with the same name. The result is built in finally; if the write failed, the screen closes
     * with RESULT_CANCELED instead.
     */
    private void saveWebDoc() {
        // Cleared first, so a later saveHtml callback, such as one from onPause, does not save a
        // second time.
        saveRequested = false;
        String fileName = generateFileName(getHtmlContent());
        File htmFile = new File(ApplicationDelegate.getContext().getCacheDir(),
                fileName);
        FileOutputStream fileWriter = null;
        boolean written = false;
        try {
            fileWriter = new FileOutputStream(htmFile);
            // The saved file has the body's contenteditable attribute removed and the marker
            // comment added in front. getBytes uses the platform default charset, which is UTF-8
            // on Android.
            String content = wrapWithMarker(removeContentEditable(getHtmlContent()));
            fileWriter.write(content.getBytes());
            written = true;
        } catch (IOException e) {
            Log.e(TAG, "Error when saveWebDoc", e);
        } finally {
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e) {
                written = false;
                Log.e(TAG, "Error when saveWebDoc - finally", e);
            }
            // A failed write or close ends the screen with RESULT_CANCELED and no data.
            if (!written) {
                finishWithResult(null);
                return;
            }
            Intent data = new Intent();

            // With update, all original arguments go back, including title and entity. With
            // create, the presenter is also told to create the file through messageHandler. With
            // flow or live-meet, only the action is set. With no action type, the intent has no
            // action.
            String actionType = getActionType();
            if (!TextUtils.isEmpty(actionType)) {
                if (ACTION_UPDATE_WEB_NOTE.equals(actionType)) {
                    data.putExtras(getArguments());
                }else if(ACTION_CREATE_WEB_NOTE.equals(actionType)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", htmFile.getAbsolutePath());
                    bundle.putString("file_name", FileNameUtil.toDisplayName(htmFile.getName()));
                    bundle.putString("action_type", ACTION_CREATE_WEB_NOTE);
                    Message message = new Message();
                    message.setData(bundle);
                    messageHandler.sendMessage(message);
                }
                data.setAction(actionType);
            }
            // Lets the receiver read and write the file through the content URI built for it.
            data.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            data.setData(FileUriParser.fileToUri(getActivity(), htmFile));
            data.putExtra(WEditorFragment.ARG_FILE_NAME, FileNameUtil.toDisplayName(htmFile.getName()));
            finishWithResult(data);
        }
    }

    /**
     * Plain text replacement: only a body tag written exactly like this string loses the
     * attribute.
     */
    private String removeContentEditable(String htmlContent) {
        return htmlContent.replace("<body contenteditable=\"true\">", "<body>");
    }

    /**
     * The title wins: "Plan" becomes "Plan.html", and "Plan.HTML" stays as it is because the
     * suffix check ignores case. Without a title, the first body child with non-blank text is
     * trimmed, cut to 50 characters and cleaned. If no child has text, the name is Note followed
     * by a yyyyMMddHHmmss timestamp.
     */
    private String generateFileName(String htmlContent) {
        String title = getTitle();
        if (!TextUtils.isEmpty(title)) {
            if (title.toLowerCase().endsWith(".html"))
                return title;
            else
                return title + ".html";
        }

        Document document = Jsoup.parse(htmlContent);
        List<Node> nodes = document.body().childNodes();
        for (Node node : nodes) {
            // Each top-level body node is serialised and parsed again on its own, so only that
            // node's text is considered.
            if (TextUtils.isEmpty(node.toString())) {
                continue;
            }
            String text = extractText(node.toString());
            if (text == null || TextUtils.isEmpty(text.trim())) {
                continue;
            }
            text = text.trim();
            if (text.length() > 50) {
                text = text.substring(0, 50);
            }
            return FileNameCleaner.cleanFileName(text) + ".html";
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return "Note" + dateFormat.format(new Date()) + ".html";
    }

    /**
     * Runs the script in the editor page. callback may be null when the result is not needed.
     */
    private void runJavascript(String code, ValueCallback<String> callback){
        Log.d(TAG, "runJavascriptCode: {}", code);
        editorView.evaluateJavascript(code, callback);
    }

    class EditorWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops every navigation, so tapping a link inside the note keeps the
            // editor page loaded.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Reads editor.js line by line, joins the lines with newlines and runs it as a
            // javascript: URL. mx_editor.init() is still called even when reading failed.
            StringBuilder buf = new StringBuilder();
            InputStream htmlJsInputStream = null;
            BufferedReader in = null;
            try {
                htmlJsInputStream = view.getContext().getAssets().open("editor.js");
                in = new BufferedReader(new InputStreamReader(htmlJsInputStream));
                String str;

                while ((str = in.readLine()) != null) {
                    buf.append(str);
                    buf.append("\n");
                }
                view.loadUrl("javascript:" + buf.toString());
            } catch (IOException e) {
                Log.e(TAG, "Error when loading editor.js.", e);
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (htmlJsInputStream != null) {
                        htmlJsInputStream.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "onPageFinished()", e);
                }
            }
            view.loadUrl("javascript:mx_editor.init();");
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            // Shows the load error's description to the user as a short toast.
            Toast.makeText(webView.getContext(), "Error: " + description, Toast.LENGTH_SHORT).show();
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }
    }

    /**
     * The WebView calls these methods on its own background thread, so UI work is moved onto the
     * activity's UI thread.
     */
    class CWJavaScriptInterface {
        CWJavaScriptInterface(Context context) {
        }

        @JavascriptInterface
        public void updateButtonStatus(final String commands, final int colorValue) {

            // Skips the update once the fragment is detached from its activity.
            if (isDetached()) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // commands is a comma-separated list of the commands the page reports as
                    // active at the cursor.
                    updateToolbarState(commands);
                }
            });
        }

        @JavascriptInterface
        public void showIME(final boolean visible) {

            if (isDetached()) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateKeyboardState(visible);
                }
            });
        }

        @JavascriptInterface
        public void saveHtml(String html) {
            // The check compares plain text only. Changing only formatting, such as turning "hi"
            // into "<b>hi</b>", leaves the text "hi" equal, so isDirty stays as it was. Once true,
            // it stays true until cleanup.
            if (!isDirty && html != null) {
                String text = extractText(html);
                if (!text.equals(extractText(getHtmlContent()))) {
                    isDirty = true;
                }
            }
            Log.d(TAG, "set html: {}", html);
            setHtmlContent(html);
            // Releases any updateModelSync call that is waiting.
            syncPending = false;
            // After Done, changed text is written and returned, and unchanged text ends the screen
            // as cancelled.
            if (saveRequested) {
                if (isDirty) {
                    saveWebDoc();
                } else {
                    finishWithResult(null);
                }
            }
        }

        private void checkCursor(int textLength) {
            if (editorView == null || editorView.inputConnection == null || editorView.inputConnection.getEditable() == null) {
                return;
            }
            int endLength = editorView.inputConnection.getEditable().length();
            int startPos = Selection.getSelectionStart(editorView.inputConnection.getEditable());
            int endPos = Selection.getSelectionEnd(editorView.inputConnection.getEditable());
            if (startPos == endPos && startPos < textLength) {
                Log.d(TAG, "Adjust the position from {} to {}", startPos, endLength);
                editorView.inputConnection.setSelection(endLength, endLength);
            }
        }
    }

    private String getActionType() {
        if (getArguments() == null) {
            return null;
        }

        return getArguments().getString("action_type");
    }

    /**
     * Adds the marker only if it appears nowhere in the content, so saving an opened note again
     * does not add a second copy.
     */
    private String wrapWithMarker(String needCheck) {
        String marker = "<!--WEBDOCFORMOXTRA-->";
        int index = needCheck.indexOf(marker);
        if (index == -1) {
            return marker + needCheck;
        }
        return needCheck;
    }

    /**
     * A request to hide the keyboard is turned into showing it again when the last click was one
     * of the color buttons; otherwise it is ignored.
     */
    private void updateKeyboardState(boolean visible){
        if (visible) {
            showSoftKeyboardDelayed();
        } else {
            if (lastClickedButtonId == cw_btn_fg_color || lastClickedButtonId == cw_btn_bg_color) {
                showSoftKeyboardDelayed();
            }
        }
    }

    /**
     * First clears all highlights and re-enables H1 and H2, then applies each reported command.
     * For example, "bold,insertOrderedList" highlights Bold and grays out and disables H1 and H2.
     * The ordered-list button itself is not highlighted because it is not in buttonsByCommand.
     */
    private void updateToolbarState(String commands){
        Log.d(TAG, commands);
        String[] commandArray = commands.split(",");
        for (ImageButton button : buttonsByCommand.values()) {
            button.setBackgroundResource(selectableBackground.resourceId);
        }
        buttonsById.get(cw_btn_h1).setEnabled(true);
        buttonsById.get(cw_btn_h2).setEnabled(true);
        buttonsById.get(cw_btn_h1).setColorFilter(normalColorFilter);
        buttonsById.get(cw_btn_h2).setColorFilter(normalColorFilter);
        for (String command : commandArray) {
            if (command.equals(commandsById.get(cw_btn_ordered_list)) || command.equals(commandsById.get(cw_btn_unordered_list))) {
                buttonsById.get(cw_btn_h1).setEnabled(false);
                buttonsById.get(cw_btn_h2).setEnabled(false);
                buttonsById.get(cw_btn_h1).setColorFilter(disabledColorFilter);
                buttonsById.get(cw_btn_h2).setColorFilter(disabledColorFilter);
            }
            if (!FORMAT_COMMANDS.contains(command)) {
                ImageButton button = buttonsByCommand.get(command);
                if (button != null)
                    button.setBackgroundResource(R.drawable.we_round_corner_bg);
            }
        }
    }

    /**
     * Null data means the result is RESULT_CANCELED; any intent means RESULT_OK.
     */
    private void finishWithResult(Intent data) {
        int resultCode = data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        UIDevice.destroyAdaptiveUIForResult(getActivity(), resultCode, data);
    }
}
