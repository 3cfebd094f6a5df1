/*
 * Drives a page viewer's action panel. onFinishInflate binds every child view, and one onClick
 * dispatcher routes all button taps. The panel switches among the main toolbar, the annotation
 * tool tray, the color palette, the undo/redo panel and the record alert. Annotation goes from
 * annotationStartWithTool or a tool button through selectAnnotationTool to switchToAnnotationTray,
 * which marks annotation started and shows the chosen tool with its color and stroke size;
 * stopAnnotation undoes that. ToolEntry lists, filtered by a bit mask and mapped to button ids,
 * decide which tool buttons show. Most methods expect onFinishInflate to have bound the views, and
 * choices are reported through OnActionPanelListener and ActionPanelCallback.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;
import com.belrazo.binder.ui.util.AnimationHelper;
import com.belrazo.binder.ui.widget.ColorButton;
import com.belrazo.sdk.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.Iterator;
import java.util.List;
import java.util.Observable;

/**
 * Base class for action panels; subclasses supply the layout and may override the protected hooks
 * isAutoHidden, isSignMode and onMainToolbarVisibilityChanged. The panel registers itself as the
 * click, radio-group and compound-button listener of its own children, so every tap from the bound
 * views comes back through this class before anything reaches the outside listener.
 */
public abstract class AbsActionPanel extends RelativeLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener,
        ActionPanelView {
    /**
     * Delay in milliseconds before the idle message fires. onFinishInflate schedules it once, so
     * with auto hiding on the panel toggles 2000 ms after inflation unless something removes the
     * message first.
     */
    public static final int MAX_DURATION = 2000;

    /**
     * Only message code that mIdleHandler acts on. Removing it cancels a pending idle toggle,
     * which showActionPanel, onActionPanelHidden, handleRecordClick and onIdleTimeout itself all
     * do.
     */
    public static final int MSG_ON_IDLE = 0x01;
    /**
     * ARGB palette. Index i fills palette button i+1 in onFinishInflate, index 6 is the starting
     * fill of the selected-color button, and index 3 is the starting default for pen, highlight
     * and arrow colors.
     */
    public static final int[] COLORS = {
            0xFF202020,
            0xFF333366,
            0xFFFF0000,
            0xFF0066DE,
            0xFFFF9900,
            0xFF00CC00,
            0xFFFFFF00};
    // Last picked colors, shared by all panel instances.
    private static int penColor, highlightColor, arrowColor;
    /**
     * First secondary panel. Opening the tray, the palette or the selected-tool view hides it, and
     * picking a color, applying a tool or stopping annotation shows it again; onActionPanelShown
     * keeps it hidden in sign mode.
     */
    protected View mSecondaryPanel1;
    /**
     * Carries each new stroke size to the selected-color button and to the palette buttons that
     * onFinishInflate registers. All observers are dropped in onDetachedFromWindow.
     */
    private ToolStateObservable observable = new ToolStateObservable();
    private View primaryPanel;
    private View secondaryPanel2;
    private View secondaryPanel3;
    private View titlePanel;
    private View undoRedoPanel;
    private View recordAlertPanel;
    private RadioButton drawButton;
    private RadioButton highlightButton;
    private RadioButton bubbleButton;
    private RadioButton pictureButton;
    private RadioButton lineButton;
    private RadioButton ovalButton;
    private RadioButton rectangleButton;
    private RadioButton arrowButton;
    private RadioButton selectToolButton;
    private RadioButton eraserButton;
    private RadioButton textButton;
    private RadioButton indicatorButton;
    private ColorButton colorButton1;
    private ColorButton colorButton2;
    private ColorButton colorButton3;
    private ColorButton colorButton4;
    private ColorButton colorButton5;
    private ColorButton colorButton6;
    private ColorButton colorButton7;
    private ImageView selectedToolImage;
    private ColorButton selectedColorButton;
    private LinearLayout textFontMenu;
    private ImageButton fontButton1;
    private ImageButton fontButton2;
    private ImageButton fontButton3;
    private ImageButton fontButton4;
    private ImageButton fontButton5;
    private Button fontDoneButton;
    private TextView recordAlertText;
    private View closeRecordAlertButton;
    private ImageView moreButton;
    private TextView pageTitleText;
    private ImageButton closeThumbnailsButton;
    private View thumbnailsPanel;
    private boolean recStarted;
    private boolean annotationStarted;
    private boolean thumbnailsShown;
    private boolean recPaused;
    /**
     * Cleared when the user closes the record alert so showRecordAlert stays silent; onRecStopped
     * sets it again for the next recording.
     */
    private boolean recordAlertEnabled = true;
    private boolean annotationMoreVisible = true;
    private ImageButton redoButton;
    private ImageButton undoButton;
    /**
     * Set from showTitlePanel's force flag. While true, starting and stopping annotation leave the
     * title panel's visibility as showTitlePanel set it.
     */
    private boolean titlePanelPinned = false;
    /**
     * Handler bound to the looper of the thread that constructs the panel. It runs the idle
     * timeout and also the deferred work of the stroke popup, its placement and its dismiss
     * cleanup.
     */
    protected Handler mIdleHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored.
            if (msg.what == MSG_ON_IDLE) {
                onIdleTimeout();
            }
        }
    };
    /**
     * Maps tool button ids, plus the laser pointer id when that button exists, to draw styles.
     * setShapeDrawTool reads it in reverse to find which button to check for a style.
     */
    public SparseArray<ShapeDrawStyle> mAnnotationBtnIdShapeDrawStyleMap = new SparseArray<>();
    /**
     * Built on first use by showStrokeSizePopup. It is set to null only on an outside touch or on
     * detach; after any other dismissal the same popup, with the tool it captured when built, is
     * shown again.
     */
    private PopupWindow strokeSizePopup;
    private Button annotationDoneButton;
    private RadioGroup annotationButtonGroup;
    protected CheckBox mBtnLaserPoint;
    private RadioGroup colorButtonGroup;
    private ScrollView annotationButtonsScroll;
    private View closeButton;
    protected ImageView mBtnPageAnnotation;
    protected View mMainToolbar;
    /**
     * Tool list most recently passed to applyTools, after mask filtering and view-id mapping.
     * isToolActive reads it, and updateAnnotationTools filters it again with a new mask.
     */
    private List<ToolEntry> toolEntries;
    private HListView pageThumbListView;
    private ActionPanelPresenter presenter;
    /**
     * Tool filter. -1 lets every tool through, 0 removes them all, and any other value keeps a
     * tool only when bit id+1 is set.
     */
    private int activeToolMask = -1;
    /**
     * True when selectLastActiveTool checked the picture button. Tapping any tool button clears
     * it.
     */
    private boolean lastActiveImage;
    // The tools start in the panel's blue at the drawers' width, 3, until a colour or size is picked.
    private int defaultHighlightColor = COLORS[3];
    private int defaultPenColor = COLORS[3];
    private int defaultHighlightSize = 3;
    private int defaultPenSize = 3;
    private int defaultArrowColor = COLORS[3];
    private int defaultArrowSize = 3;
    /**
     * Picked stroke sizes per tool family. 0 means nothing picked yet, so the matching default is
     * used; the slider only ever stores values of 1 or more.
     */
    private int penSize;
    private int highlightSize;
    private int arrowSize;
    /**
     * Receives record indicator show and hide requests; may be null, and every use checks it.
     */
    protected ActionPanelCallback mCallback;
    protected OnActionPanelListener mOnActionPanelEventListener;

    /**
     * Each constructor creates the presenter, so it exists before onFinishInflate hands it the
     * view.
     */
    public AbsActionPanel(Context context) {
        super(context);
        initPresenter();
    }

    public AbsActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPresenter();
    }

    public AbsActionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPresenter();
    }

    /**
     * The presenter is initialized with the context here and released in onDetachedFromWindow.
     */
    private void initPresenter() {
        presenter = new ActionPanelPresenterImpl();
        presenter.initialize(getContext());
    }

    /**
     * Runs the same non-static toggle a tap uses, so a shown idle panel hides, or an open tray
     * collapses, unless annotation is in progress. Then it removes any further pending idle
     * messages.
     */
    private void onIdleTimeout() {
        toggleActionPanelState(false);
        mIdleHandler.removeMessages(MSG_ON_IDLE);
    }

    /**
     * Hides the font menu and registers this panel as the click listener of its buttons. When the
     * layout has no font menu nothing is bound and the font fields stay null.
     */
    private void bindFontMenu() {
        if (textFontMenu != null) {
            textFontMenu.setVisibility(View.GONE);

            fontButton1 = (ImageButton) super.findViewById(R.id.btn_font_bold);
            if (fontButton1 != null) {
                fontButton1.setOnClickListener(this);
            }
            fontButton2 = (ImageButton) super.findViewById(R.id.btn_font_bold);
            if (fontButton2 != null) {
                fontButton2.setOnClickListener(this);
            }
            fontButton3 = (ImageButton) super.findViewById(R.id.btn_font_bold);
            if (fontButton3 != null) {
                fontButton3.setOnClickListener(this);
            }
            fontButton4 = (ImageButton) super.findViewById(R.id.btn_font_bold);
            if (fontButton4 != null) {
                fontButton4.setOnClickListener(this);
            }
            fontButton5 = (ImageButton) super.findViewById(R.id.btn_font_bold);
            if (fontButton5 != null) {
                fontButton5.setOnClickListener(this);
            }

            fontDoneButton = (Button) super.findViewById(R.id.btn_font_done);
            if (fontDoneButton != null) {
                fontDoneButton.setOnClickListener(this);
            }
        }
    }

    /**
     * Turns the checked tool button into its drawable id, which the rest of the class uses as the
     * tool key for the pen, highlight and arrow checks. Returns 0 when there is no tool group, no
     * tool button is visible, or the checked id is none of these; for example, with nothing
     * checked getCheckedRadioButtonId gives -1, which falls through to 0.
     */
    private int getSelectedToolResId() {
        int resId = 0;
        if (annotationButtonGroup != null && hasVisibleToolButton()) {
            int checkedId = annotationButtonGroup.getCheckedRadioButtonId();
            if (checkedId == R.id.annotation_highlight) {
                resId = R.drawable.annotation_highlight;
            } else if (checkedId == R.id.annotation_picture) {
                resId = R.drawable.annotation_image;
            } else if (checkedId == R.id.annotation_arrow) {
                resId = R.drawable.annotation_arrow;
            } else if (checkedId == R.id.annotation_selecttool) {
                resId = R.drawable.annotation_selecttool;
            } else if (checkedId == R.id.annotation_eraser) {
                resId = R.drawable.annotation_eraser;
            } else if (checkedId == R.id.annotation_text) {
                resId = R.drawable.annotation_text;
            } else if (checkedId == R.id.annotation_bubble) {
                resId = R.drawable.annotation_text_speech_bubble;
            } else if (checkedId == R.id.annotation_line) {
                resId = R.drawable.annotation_line;
            } else if (checkedId == R.id.annotation_oval) {
                resId = R.drawable.annotation_oval;
            } else if (checkedId == R.id.annotation_rectangle) {
                resId = R.drawable.annotation_rect;
            } else if (checkedId == R.id.annotation_draw) {
                resId = R.drawable.annotation_pen;
            } else if (checkedId == R.id.annotation_indicator) {
                resId = R.drawable.annotation_ds_indicator;
            }
        }
        return resId;
    }

    /**
     * Freehand, line, oval and rectangle share one pen color and one pen size, so a change made
     * under any of them applies to all four.
     */
    private static boolean isPenTool(int resId) {
        return resId == R.drawable.annotation_pen ||
                resId == R.drawable.annotation_line ||
                resId == R.drawable.annotation_oval ||
                resId == R.drawable.annotation_rect;
    }

    /**
     * Only the highlighter uses the highlight color and size.
     */
    private static boolean isHighlightTool(int resId) {
        return resId == R.drawable.annotation_highlight;
    }

    /**
     * Only the arrow uses the arrow color and size.
     */
    private boolean isArrowTool(int resId) {
        return resId == R.drawable.annotation_arrow;
    }

    /**
     * Opens the stroke-size slider next to the tapped button and swaps the secondary panel for the
     * palette while it is up. The slider writes the size of whichever tool was selected when the
     * popup was built. Closing the popup restores the panels on the next handler turn.
     */
    private void showStrokeSizePopup(final View source) {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageSelectedColorClick(source);
        }

        // Hides the first secondary panel, the main toolbar and the tool tray, and shows the
        // palette.
        setAnnotationModeUi(true);

        // For a color button source, finds the palette child with the same fill and moves it to
        // the end of the group. If no fill matches, the loop leaves i equal to the child count,
        // which the range check rejects; for example, a fill of COLORS[3] matches the fourth
        // palette button while the palette is still in its inflated order.
        if (source instanceof ColorButton) {
            ColorButton colorButton = (ColorButton) source;
            int color = colorButton.getFilledColor();
            ColorButton drawingButton = null;
            int i = 0;
            int childCount = colorButtonGroup.getChildCount();
            while (i < childCount) {
                drawingButton = (ColorButton) colorButtonGroup.getChildAt(i);
                if (color == drawingButton.getFilledColor()) {
                    break;
                }
                i++;
            }
            if (i >= 0 && i < colorButtonGroup.getChildCount()
                    && drawingButton != null) {
                moveChildToEnd(colorButtonGroup, drawingButton);
            }
        }

        // Only an absent popup is rebuilt. The tool key, the listener and the starting slider
        // position are all captured now.
        if (strokeSizePopup == null) {
            View contentView = View.inflate(getContext(), R.layout.page_detail_set_stroke_size, null);
            TextView strokeValue = (TextView) contentView.findViewById(R.id.stroke_value);
            final int toolResId = getSelectedToolResId();
            SeekBar strokeSlider = (SeekBar) contentView.findViewById(R.id.seek_stroke_size);
            strokeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (isPenTool(toolResId)) {
                        setPenSize(progress + 1);
                    } else if (isHighlightTool(toolResId)) {
                        setHighlightSize(progress + 1);
                    } else if (isArrowTool(toolResId)) {
                        setArrowSize(progress + 1);
                    }
                    strokeValue.setText(String.valueOf(progress + 1));
                    if (mOnActionPanelEventListener != null) {
                        mOnActionPanelEventListener.onStrokeSizeChanged(toolResId, progress + 1);
                    }
                }
            });
            // The slider starts at the family's picked size, or its default while that is still 0.
            // Other tools, such as text, leave strokeSize null, and the slider keeps its layout
            // position. The change listener is already attached, so if setProgress moves the
            // slider it also stores and reports the size.
            Integer strokeSize = null;
            if (isPenTool(toolResId)) {
                strokeSize = (penSize == 0) ? defaultPenSize : penSize;
            } else if (isHighlightTool(toolResId)) {
                strokeSize = (highlightSize == 0) ? defaultHighlightSize : highlightSize;
            } else if (isArrowTool(toolResId)) {
                strokeSize = (arrowSize == 0) ? defaultArrowSize : arrowSize;
            }
            if (strokeSize != null) {
                strokeSlider.setProgress(strokeSize - 1);
                strokeValue.setText(String.valueOf(strokeSize));
            }
            // An outside touch dismisses the popup and forgets it. Returning false lets the popup
            // handle the touch as usual.
            strokeSizePopup = createPopupWindow(contentView, new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        if (null != strokeSizePopup) {
                            strokeSizePopup.dismiss();
                            strokeSizePopup = null;
                        }
                    }
                    return false;
                }
            });

            // Cleanup is posted to run after the dismissal completes. It shows the last secondary
            // panel again, swaps the palette back for the first secondary panel and tells the
            // listener the window closed.
            strokeSizePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mIdleHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (secondaryPanel3 != null) {
                                secondaryPanel3.setVisibility(View.VISIBLE);
                            }
                            setAnnotationModeUi(false);
                            if (mOnActionPanelEventListener != null) {
                                mOnActionPanelEventListener.onStrokeSizeWindowClosed();
                            }
                        }
                    });
                }

            });
        }

        // Placement is posted so that the screen positions are read on a later handler turn. The
        // popup's left edge is the palette's left plus the source width plus the button margin,
        // and it is centred vertically on the source: a 40 px source at y 500 with a 60 px slider
        // gives y = 500 + 20 - 30 = 490.
        mIdleHandler.post(new Runnable() {
            @Override
            public void run() {
                int[] locStroke = new int[2];
                source.getLocationOnScreen(locStroke);
                int[] locColorGroup = new int[2];
                colorButtonGroup.getLocationOnScreen(locColorGroup);

                getResources().getDimensionPixelSize(R.dimen.page_detail_stroke_slider_width);
                int sliderHeight = getResources().getDimensionPixelSize(R.dimen.page_detail_stroke_slider_height);
                int spacing = getResources().getDimensionPixelSize(R.dimen.page_detail_button_margin);
                int x = locColorGroup[0] + source.getWidth() + spacing;
                int y = locStroke[1] + source.getHeight() / 2 - sliderHeight / 2;
                strokeSizePopup.showAtLocation(source, Gravity.NO_GRAVITY, x, y);

                // The last secondary panel hides while the slider is on screen; the dismiss
                // cleanup shows it again.
                if (secondaryPanel3 != null) {
                    secondaryPanel3.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Removing and re-adding the view makes it the group's last child. A view that is already last
     * is left in place, and so is a null view, whose index of -1 would otherwise pass the index
     * test.
     */
    private void moveChildToEnd(RadioGroup group, View view) {
        final int count = group.getChildCount();
        final int index = group.indexOfChild(view);
        if (view != null && index != count - 1) {
            group.removeView(view);
            group.addView(view);
        }
    }

    /**
     * Hides only the main annotate button; its click listener and enabled state are unchanged.
     */
    void hidePageAnnotationButton() {
        if (mBtnPageAnnotation != null) {
            mBtnPageAnnotation.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the primary panel without a null check, so it needs onFinishInflate to have found it.
     * That panel's visibility alone decides whether the whole action panel counts as shown.
     */
    public boolean isActionPanelShown() {
        return primaryPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * True only while the tool tray's scroll view exists and is visible.
     */
    public boolean isAnnotationBarShown() {
        return annotationButtonsScroll != null &&
                annotationButtonsScroll.getVisibility() == View.VISIBLE;
    }

    public boolean isAnnotationStarted() {
        return annotationStarted;
    }

    public boolean isRecStarted() {
        return recStarted;
    }

    public boolean isRecPause() {
        return recPaused;
    }

    /**
     * Subclass hook; returning false stops onFinishInflate from scheduling the idle toggle.
     */
    protected boolean isAutoHidden() {
        return true;
    }

    public boolean isLastActiveImage() {
        return lastActiveImage;
    }

    /**
     * Subclass hook; returning true keeps the first secondary panel hidden whenever
     * onActionPanelShown runs.
     */
    protected boolean isSignMode() {
        return false;
    }

    /**
     * Releases what the panel holds: observers, the stroke popup and the presenter. The presenter
     * is nulled, so a second detach skips it, and resetDefaultActiveTools must not be called after
     * detach because it uses the presenter.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        observable.deleteObservers();
        if (strokeSizePopup != null) {
            strokeSizePopup.dismiss();
            strokeSizePopup = null;
        }
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
            presenter = null;
        }
    }

    /**
     * Taps are ignored while the sign stage is 2. Otherwise the panel toggles, and the tray check
     * runs afterwards, so it only sees a tray the toggle left open. That happens during
     * annotation, when the tray is collapsed, or when switchToAnnotationTray found no selected
     * tool, when the more-tools button is clicked if no tool button is visible.
     */
    public void onSingleTap() {
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            return;
        }
        toggleActionPanelState(false);
        boolean animPlayed = isAnnotationBarShown();
        if (animPlayed) {
            if (!hasVisibleToolButton()) {
                if (moreButton != null) {
                    moreButton.performClick();
                }
                return;
            }
            toggleAnnotationTray(true);
        }
    }

    /**
     * Cancels any pending idle toggle first, so an explicit show is not undone 2000 ms later by a
     * message scheduled earlier.
     */
    protected void showActionPanel() {
        mIdleHandler.removeMessages(MSG_ON_IDLE);
        onActionPanelShown();
    }

    /**
     * Hides the toolbar and every panel and cancels the idle toggle. While recording, the
     * callback's record indicator is shown in their place; onActionPanelShown hides it again.
     */
    protected void onActionPanelHidden() {
        mIdleHandler.removeMessages(MSG_ON_IDLE);

        if (mMainToolbar != null) {
            mMainToolbar.setVisibility(View.GONE);
            onMainToolbarVisibilityChanged();
        }
        if (thumbnailsPanel != null && thumbnailsShown) {
            thumbnailsPanel.setVisibility(View.GONE);
        }
        if (primaryPanel != null) {
            primaryPanel.setVisibility(View.GONE);
        }
        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(View.GONE);
        }
        if (secondaryPanel2 != null) {
            secondaryPanel2.setVisibility(View.GONE);
        }
        if (secondaryPanel3 != null) {
            secondaryPanel3.setVisibility(View.GONE);
        }
        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(true);
        }
    }

    /**
     * Restores panel visibility from the current state. The main toolbar shows only when
     * thumbnails are not shown and the sign is not anonymous, the first secondary panel shows
     * unless in sign mode, the second shows only while annotating, and the third always shows.
     */
    protected void onActionPanelShown() {
        if (mMainToolbar != null) {
            if (!thumbnailsShown && !AnnotationDataMgr.getInstance().isAnonymousSign()) {
                mMainToolbar.setVisibility(View.VISIBLE);
                onMainToolbarVisibilityChanged();
            }
        }
        if (primaryPanel != null) {
            primaryPanel.setVisibility(View.VISIBLE);
        }
        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(isSignMode() ? View.GONE : View.VISIBLE);
        }
        if (secondaryPanel2 != null) {
            secondaryPanel2.setVisibility(annotationStarted ? View.VISIBLE : View.GONE);
        }
        if (secondaryPanel3 != null) {
            secondaryPanel3.setVisibility(View.VISIBLE);
        }
        if (this.thumbnailsPanel != null && thumbnailsShown) {
            this.thumbnailsPanel.setVisibility(View.VISIBLE);
        }
        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(false);
        }
    }

    /**
     * Called after every change the class makes to the main toolbar's visibility; empty here so
     * that subclasses can react.
     */
    protected void onMainToolbarVisibilityChanged() {
    }

    /**
     * Check changes in the tool group trigger nothing; tool selection is handled from clicks in
     * onClick instead.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    /**
     * Single dispatcher for every view this panel registered, keyed by view id. Tool buttons clear
     * lastActiveImage before the tool is selected, the selected-color button opens the stroke
     * popup, and all seven palette ids go to onColorClicked. An id with no branch, such as a font
     * or thumbnail button, only reaches onClickFinished.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.page_annotation) {
            annotationButtonPressed();
        } else if (id == R.id.page_annotation_done) {
            // The listener hears the done click before stopAnnotation resets the panel.
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPageDoneClick(v);
            }
            stopAnnotation();
        } else if (id == R.id.page_detail_close) {
            handleCloseClick(v);
        } else if (id == R.id.page_record) {
            handleRecordClick(v);
        } else if (id == R.id.page_detail_selected_tool) {
            handleSelectedToolClick(v);
        } else if (id == R.id.annotation_highlight || id == R.id.annotation_bubble ||
                id == R.id.annotation_picture || id == R.id.annotation_arrow ||
                id == R.id.annotation_line || id == R.id.annotation_oval ||
                id == R.id.annotation_rectangle || id == R.id.annotation_selecttool ||
                id == R.id.annotation_eraser || id == R.id.annotation_text ||
                id == R.id.annotation_draw || id == R.id.annotation_indicator) {
            lastActiveImage = false;
            selectAnnotationTool(v);
        } else if (id == R.id.page_detail_selected_color) {
            showStrokeSizePopup(v);
        } else if (id == R.id.page_detail_color_1) {
            onColorClicked(v);
        } else if (id == R.id.page_detail_color_2) {
            onColorClicked(v);
        } else if (id == R.id.page_detail_color_3) {
            onColorClicked(v);
        } else if (id == R.id.page_detail_color_4) {
            onColorClicked(v);
        } else if (id == R.id.page_detail_color_5) {
            onColorClicked(v);
        } else if (id == R.id.page_detail_color_6) {
            onColorClicked(v);
        } else if (id == R.id.page_detail_color_7) {
            onColorClicked(v);
        } else if (id == R.id.txt_page_title) {
            handleTitleClick(v);
        } else if (id == R.id.page_detail_undo) {
            handleUndo(v);
        } else if (id == R.id.page_detail_redo) {
            handleRedo(v);
        } else if (id == R.id.annotation_more) {
            handleMoreClick(v);
        } else if (id == R.id.btn_close_record_alert) {
            hideRecordAlert();
        }
        onClickFinished(v);
    }

    private void onClickFinished(View v) {
        v.getId();
    }

    /**
     * Returns the active flag of the entry whose view id matches the button. A button with no
     * matching entry counts as inactive, so selectLastActiveTool hides it.
     */
    private boolean isToolActive(View view, List<ToolEntry> annotationTools) {
        for (ToolEntry tool : annotationTools) {
            if (view.getId() == tool.getViewId()) {
                return tool.isActive();
            }
        }
        return false;
    }

    /**
     * Maps each entry's numeric id, 0 through 11, to its tool button; for example, entry 5 becomes
     * the highlight button. Any other id gets -1, which matches no button. These are the same ids
     * whose bit id+1 filterToolsByMask tests.
     */
    private void setViewIdForTools(List<ToolEntry> annotationTools) {
        if (annotationTools != null) {
            for (ToolEntry annotationTool : annotationTools) {
                switch (annotationTool.getId()) {
                    case 0:
                        annotationTool.setViewId(R.id.annotation_draw);
                        break;
                    case 1:
                        annotationTool.setViewId(R.id.annotation_text);
                        break;
                    case 2:
                        annotationTool.setViewId(R.id.annotation_rectangle);
                        break;
                    case 3:
                        annotationTool.setViewId(R.id.annotation_arrow);
                        break;
                    case 4:
                        annotationTool.setViewId(R.id.annotation_eraser);
                        break;
                    case 5:
                        annotationTool.setViewId(R.id.annotation_highlight);
                        break;
                    case 6:
                        annotationTool.setViewId(R.id.annotation_bubble);
                        break;
                    case 7:
                        annotationTool.setViewId(R.id.annotation_picture);
                        break;
                    case 8:
                        annotationTool.setViewId(R.id.annotation_oval);
                        break;
                    case 9:
                        annotationTool.setViewId(R.id.annotation_line);
                        break;
                    case 10:
                        annotationTool.setViewId(R.id.annotation_selecttool);
                        break;
                    case 11:
                        annotationTool.setViewId(R.id.annotation_indicator);
                        break;
                    default:
                        annotationTool.setViewId(-1);
                }
            }
        }
    }

    /**
     * A null or empty list hides every tool button and clicks the done button, which ends
     * annotation through onClick. Otherwise the buttons are refreshed and the tray is reshown only
     * if the tray is visible at this moment.
     */
    private void updateToolVisibility(List<ToolEntry> annotationTools) {
        if (annotationButtonGroup == null) {
            return;
        }
        boolean animPlayed = annotationButtonsScroll != null && annotationButtonsScroll.getVisibility() == View.VISIBLE;
        if (annotationTools == null || annotationTools.isEmpty()) {
            final int count = annotationButtonGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = annotationButtonGroup.getChildAt(i);
                view.setVisibility(GONE);
            }

            if (annotationDoneButton != null) {
                annotationDoneButton.performClick();
            }
        } else if (animPlayed) {
            selectLastActiveTool();

            showAnnotationToolbar();
        }
    }

    /**
     * True when at least one tool button is visible; false when there is no tool group or it has
     * no children.
     */
    private boolean hasVisibleToolButton() {
        if (annotationButtonGroup == null) {
            return false;
        }
        final int count = annotationButtonGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = annotationButtonGroup.getChildAt(i);
            if (view.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * The main annotate button passes 0, which keeps the current check and lets a fresh start pick
     * the last active tool.
     */
    protected void annotationButtonPressed() {
        annotationStartWithTool(0);
    }

    /**
     * Starts annotation and reports the checked tool to the listener.
     */
    public void annotationStartWithTool(int btnId) {
        annotationStartWithTool(btnId, true);
    }

    /**
     * Starts annotation with btnId checked, or with the current check when btnId is 0; a non-zero
     * id needs the tool group to be bound. When isTabbed is true, the listener afterwards gets the
     * checked id; setShapeDrawTool passes false to skip that report.
     */
    public void annotationStartWithTool(int btnId, boolean isTabbed) {
        if (btnId != 0) {
            annotationButtonGroup.check(btnId);
        }
        // Web notes go to the listener's web edit instead and stop here, after any check above, so
        // no tray opens in this panel.
        if (mOnActionPanelEventListener != null && mOnActionPanelEventListener.isWebNote()) {
            mOnActionPanelEventListener.onWebPageEditStarted();
            return;
        }
        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(View.GONE);
        }
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageAnnotationClick();
        }
        // Only a fresh start with no explicit tool restores the last active tool; an explicit
        // btnId keeps the check made above.
        if (!annotationStarted && btnId == 0) {
            selectLastActiveTool();
        }
        showAnnotationToolbar();
        if (isTabbed && (mOnActionPanelEventListener != null) && (annotationButtonGroup != null)) {
            mOnActionPanelEventListener.onAnnotationStarted(annotationButtonGroup.getCheckedRadioButtonId());
        }
    }

    /**
     * Moves the chosen button to the end of the group, tells the listener, and then collapses the
     * tray into the annotating layout. That last step does nothing if no known tool is checked.
     */
    private void selectAnnotationTool(View view) {
        moveChildToEnd(annotationButtonGroup, view);
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onAnnotationToolSelected(view.getId());
        }
        switchToAnnotationTray();
    }

    /**
     * Shows only the buttons whose entries are active and checks the last active one in group
     * order. Since each selection moves its button to the end, that is the most recently moved
     * tool that is still active. Does nothing without entries or a group, and checks nothing if no
     * button is active.
     */
    public void selectLastActiveTool() {
        if (toolEntries != null && !toolEntries.isEmpty() && annotationButtonGroup != null) {
            final int count = annotationButtonGroup.getChildCount();
            View lastTool = null;
            for (int i = 0; i < count; i++) {
                View view = annotationButtonGroup.getChildAt(i);
                boolean active = isToolActive(view, toolEntries);
                view.setVisibility(active ? View.VISIBLE : View.GONE);
                if (active) {
                    lastTool = view;
                }
            }

            if (lastTool instanceof Checkable) {
                ((Checkable) lastTool).setChecked(true);
                // Only the picture tool sets lastActiveImage here; it stays set until a tool
                // button is tapped.
                if (lastTool.getId() == R.id.annotation_picture) {
                    lastActiveImage = true;
                }
                selectAnnotationTool(lastTool);
            }
        }
    }

    /**
     * Opens the tool tray. The main toolbar and palette always hide. Only on a change from hidden
     * to shown does the scroll appear and scroll to its end, the listener hear the tray open, and
     * the three secondary panels hide, so repeat calls do not repeat that notification.
     */
    private void showAnnotationToolbar() {
        if (mMainToolbar != null) {
            mMainToolbar.setVisibility(View.GONE);
            onMainToolbarVisibilityChanged();
        }
        boolean notLastActiveTool = true;
        if (annotationButtonsScroll != null) {
            notLastActiveTool = annotationButtonsScroll.getVisibility() != View.VISIBLE;
            if (notLastActiveTool) {
                annotationButtonsScroll.setVisibility(View.VISIBLE);
                // fullScroll waits for the posted run so that it acts after the newly shown scroll
                // view has been laid out.
                annotationButtonsScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        annotationButtonsScroll.fullScroll(View.FOCUS_DOWN);
                    }
                });

                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onAnnotationToolsShow(true);
                }
                if (mSecondaryPanel1 != null) {
                    mSecondaryPanel1.setVisibility(View.GONE);
                }
                if (secondaryPanel2 != null) {
                    secondaryPanel2.setVisibility(View.GONE);
                }

                if (secondaryPanel3 != null) {
                    secondaryPanel3.setVisibility(GONE);
                }
            }
        }

        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Default color and size setters take effect at the next switchToAnnotationTray or stroke
     * popup build, and only while the matching picked value is still 0.
     */
    public void setDefaultHighlightColor(int defaultHighlightColor) {
        this.defaultHighlightColor = defaultHighlightColor;
    }

    public void setDefaultPenColor(int defaultPenColor) {
        this.defaultPenColor = defaultPenColor;
    }

    public void setDefaultHighlightSize(int defaultHighlightSize) {
        this.defaultHighlightSize = defaultHighlightSize;
    }

    public void setDefaultPenSize(int defaultPenSize) {
        this.defaultPenSize = defaultPenSize;
    }

    public void setDefaultArrowColor(int defaultArrowColor) {
        this.defaultArrowColor = defaultArrowColor;
    }

    public void setDefaultArrowSize(int defaultArrowSize) {
        this.defaultArrowSize = defaultArrowSize;
    }

    /**
     * Decides whether the selected-color button is offered. The indicator counts here but has no
     * color or size of its own, so the button keeps whatever fill and size it last held.
     */
    private boolean isStrokeToolChecked() {
        if (annotationButtonGroup == null) {
            return false;
        }
        int checkedId = annotationButtonGroup.getCheckedRadioButtonId();
        return (checkedId == R.id.annotation_draw || checkedId == R.id.annotation_highlight ||
                checkedId == R.id.annotation_arrow || checkedId == R.id.annotation_line ||
                checkedId == R.id.annotation_oval || checkedId == R.id.annotation_rectangle || checkedId == R.id.annotation_indicator);
    }

    /**
     * Applies a palette pick. The palette closes back to the first secondary panel, the picked
     * button moves to the end of the group, and its fill becomes the color of the selected tool's
     * family. The selected-color button takes that fill and the picked button's stroke size, and
     * the listener hears the color. A pick with no pen, highlight or arrow tool selected stores no
     * color but still updates the display.
     */
    private void onColorClicked(View view) {
        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(View.GONE);
        }
        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(View.VISIBLE);
        }
        moveChildToEnd(colorButtonGroup, view);
        ColorButton colorButton = ((ColorButton) view);
        final int color = colorButton.getFilledColor();
        int resId = getSelectedToolResId();
        if (isPenTool(resId)) {
            setPenColor(color);
        } else if (isHighlightTool(resId)) {
            setHighlightColor(color);
        } else if (isArrowTool(resId)) {
            arrowColor = color;
        }

        if (null != selectedColorButton) {
            selectedColorButton.setVisibility(View.VISIBLE);
            selectedColorButton.setFilledColor(color);
            if (view instanceof ColorButton) {
                selectedColorButton.setStrokeSize(colorButton.getStrokeSize());
            }
            selectedColorButton.invalidate();
        }
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onColorPicked(color);
        }
    }

    /**
     * Builds a wrap-content popup that is touchable but not focusable and lets outside touches
     * reach the interceptor. PopupWindow needs a background drawable to handle outside touches,
     * and the one set here has zero alpha. Protected so subclasses can change how the stroke popup
     * is built.
     */
    protected PopupWindow createPopupWindow(View contentView, OnTouchListener onTouchListener) {
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00EEEEEE));
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(onTouchListener);
        return popupWindow;
    }

    /**
     * Binds every child view by id, registers this panel as click or check listener, sets starting
     * visibility and palette fills, and records each tool button's draw style. Views a subclass
     * layout lacks are mostly skipped by null checks. Finally it schedules the idle toggle and
     * hands the view to the presenter.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        primaryPanel = super.findViewById(R.id.MX_PageDetail_Primary);
        mSecondaryPanel1 = super.findViewById(R.id.MX_PageDetail_Secondary1);
        secondaryPanel2 = super.findViewById(R.id.MX_PageDetail_Secondary2);
        // The second and third secondary panels start hidden; onActionPanelShown and
        // switchToAnnotationTray show them.
        if (secondaryPanel2 != null) {
            secondaryPanel2.setVisibility(View.GONE);
        }

        secondaryPanel3 = super.findViewById(R.id.MX_PageDetail_Secondary3);
        if (secondaryPanel3 != null) {
            secondaryPanel3.setVisibility(View.GONE);
        }

        recordAlertPanel = super.findViewById(R.id.MX_PageDetail_Secondary4);
        if (recordAlertPanel != null) {
            recordAlertPanel.setVisibility(View.GONE);
        }
        textFontMenu = (LinearLayout) super.findViewById(R.id.ll_text_font_menu);
        bindFontMenu();

        closeThumbnailsButton = (ImageButton) super.findViewById(R.id.btn_close_thumbnails);
        if (closeThumbnailsButton != null) {
            closeThumbnailsButton.setOnClickListener(this);
        }
        thumbnailsPanel = super.findViewById(R.id.page_detail_thumbnails);
        if (thumbnailsPanel != null) {
            thumbnailsPanel.setVisibility(View.GONE);
        }
        pageThumbListView = (HListView) super.findViewById(R.id.list_page_thumbnails);
        if (pageThumbListView != null) {
            // Thumbnail list allows a single checked item at a time.
            pageThumbListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        }

        mMainToolbar = super.findViewById(R.id.page_detail_main_toolbar);
        if (mMainToolbar != null) {
            // The panel starts with the main toolbar showing and the tool tray and palette hidden
            // below.
            mMainToolbar.setVisibility(View.VISIBLE);
        }

        mBtnPageAnnotation = (ImageView) super.findViewById(R.id.page_annotation);
        mBtnPageAnnotation.setVisibility(View.VISIBLE);
        if (mBtnPageAnnotation != null) {
            mBtnPageAnnotation.setOnClickListener(this);
        }

        mBtnLaserPoint = ((CheckBox) super.findViewById(R.id.page_detail_laser_point));
        if (mBtnLaserPoint != null) {
            // The laser pointer reports through onCheckedChanged rather than onClick, and its
            // style is recorded only when the button exists.
            mAnnotationBtnIdShapeDrawStyleMap.put(R.id.page_detail_laser_point, ShapeDrawStyle.LaserPointer);
            mBtnLaserPoint.setOnCheckedChangeListener(this);
        }

        annotationDoneButton = (Button) super.findViewById(R.id.page_annotation_done);
        if (annotationDoneButton != null) {
            annotationDoneButton.setOnClickListener(this);
        }

        closeButton = super.findViewById(R.id.page_detail_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        annotationButtonGroup = (RadioGroup) super.findViewById(R.id.annotation_button_group);
        if (annotationButtonGroup != null) {
            annotationButtonGroup.setOnCheckedChangeListener(this);
        }
        annotationButtonsScroll = (ScrollView) super.findViewById(R.id.annotation_buttons);
        if (annotationButtonsScroll != null) {
            annotationButtonsScroll.setVisibility(View.GONE);
        }
        colorButtonGroup = (RadioGroup) super.findViewById(R.id.color_button_group);
        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(View.GONE);
        }

        indicatorButton = (RadioButton) super.findViewById(R.id.annotation_indicator);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_indicator, ShapeDrawStyle.UserPointer);
        if (indicatorButton != null) {
            indicatorButton.setOnClickListener(this);
        }

        drawButton = (RadioButton) super.findViewById(R.id.annotation_draw);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_draw, ShapeDrawStyle.Points);
        if (drawButton != null) {
            drawButton.setOnClickListener(this);
        }
        highlightButton = (RadioButton) super.findViewById(R.id.annotation_highlight);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_highlight, ShapeDrawStyle.Highlight);
        if (highlightButton != null) {
            highlightButton.setOnClickListener(this);
        }

        bubbleButton = (RadioButton) super.findViewById(R.id.annotation_bubble);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_bubble, ShapeDrawStyle.AudioBubble);
        if (bubbleButton != null) {
            bubbleButton.setOnClickListener(this);
        }

        pictureButton = (RadioButton) super.findViewById(R.id.annotation_picture);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_picture, ShapeDrawStyle.Image);
        if (pictureButton != null) {
            pictureButton.setOnClickListener(this);
        }

        arrowButton = (RadioButton) super.findViewById(R.id.annotation_arrow);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_arrow, ShapeDrawStyle.ArrowLine);
        if (arrowButton != null) {
            arrowButton.setOnClickListener(this);
        }

        selectToolButton = (RadioButton) super.findViewById(R.id.annotation_selecttool);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_selecttool, ShapeDrawStyle.Select);
        if (selectToolButton != null) {
            selectToolButton.setOnClickListener(this);
        }

        eraserButton = (RadioButton) super.findViewById(R.id.annotation_eraser);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_eraser, ShapeDrawStyle.Eraser);
        if (eraserButton != null) {
            eraserButton.setOnClickListener(this);
        }

        textButton = (RadioButton) super.findViewById(R.id.annotation_text);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_text, ShapeDrawStyle.Text);
        if (textButton != null) {
            textButton.setOnClickListener(this);
        }

        lineButton = (RadioButton) super.findViewById(R.id.annotation_line);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_line, ShapeDrawStyle.Line);
        if (lineButton != null) {
            lineButton.setOnClickListener(this);
        }

        ovalButton = (RadioButton) super.findViewById(R.id.annotation_oval);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_oval, ShapeDrawStyle.Ellipse);
        if (ovalButton != null) {
            ovalButton.setOnClickListener(this);
        }

        rectangleButton = (RadioButton) super.findViewById(R.id.annotation_rectangle);
        mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_rectangle, ShapeDrawStyle.Rect);
        if (rectangleButton != null) {
            rectangleButton.setOnClickListener(this);
        }

        moreButton = (ImageView) super.findViewById(R.id.annotation_more);
        if (moreButton != null) {
            moreButton.setOnClickListener(this);
        }
        pageTitleText = (TextView) super.findViewById(R.id.txt_page_title);
        if (pageTitleText != null) {
            pageTitleText.setOnClickListener(this);
        }

        // The selected-tool view stays hidden until switchToAnnotationTray gives it an icon.
        selectedToolImage = (ImageView) super.findViewById(R.id.page_detail_selected_tool);
        if (selectedToolImage != null) {
            selectedToolImage.setVisibility(GONE);
            selectedToolImage.setOnClickListener(this);
        }
        // The selected-color button starts hidden and filled with the last palette color, and is
        // registered with the stroke-size observable.
        selectedColorButton = (ColorButton) super.findViewById(R.id.page_detail_selected_color);
        if (selectedColorButton != null) {
            selectedColorButton.setFilledColor(COLORS[6]);
            selectedColorButton.setVisibility(GONE);
            selectedColorButton.setOnClickListener(this);
            observable.addObserver(selectedColorButton);
        }
        titlePanel = super.findViewById(R.id.page_title_panel);
        if (titlePanel != null) {
            // The title panel takes the navigation background color from OrgBranding.
            titlePanel.setBackgroundColor(OrgBranding.getInstance().getNavBgColor());
        }

        undoRedoPanel = super.findViewById(R.id.undo_redo_panel);
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }

        // Undo and redo start disabled until setUndoEnabled and setRedoEnabled turn them on. The
        // redo button is looked up only when the undo button exists.
        undoButton = (ImageButton) super.findViewById(R.id.page_detail_undo);
        if (undoButton != null) {
            undoButton.setOnClickListener(this);
            undoButton.setEnabled(false);
            redoButton = (ImageButton) super.findViewById(R.id.page_detail_redo);
            redoButton.setOnClickListener(this);
            redoButton.setEnabled(false);
        }

        // Palette button n is filled with COLORS[n-1], so the inflated order matches the array,
        // and each is registered with the stroke-size observable.
        colorButton1 = (ColorButton) super.findViewById(R.id.page_detail_color_1);
        if (colorButton1 != null) {
            colorButton1.setOnClickListener(this);
            colorButton1.setFilledColor(COLORS[0]);
            observable.addObserver(colorButton1);
        }

        colorButton2 = (ColorButton) super.findViewById(R.id.page_detail_color_2);
        if (colorButton2 != null) {
            colorButton2.setOnClickListener(this);
            colorButton2.setFilledColor(COLORS[1]);
            observable.addObserver(colorButton2);
        }
        colorButton3 = (ColorButton) super.findViewById(R.id.page_detail_color_3);
        if (colorButton3 != null) {
            colorButton3.setOnClickListener(this);
            colorButton3.setFilledColor(COLORS[2]);
            observable.addObserver(colorButton3);
        }
        colorButton4 = (ColorButton) super.findViewById(R.id.page_detail_color_4);
        if (colorButton4 != null) {
            colorButton4.setOnClickListener(this);
            colorButton4.setFilledColor(COLORS[3]);
            observable.addObserver(colorButton4);
        }
        colorButton5 = (ColorButton) super.findViewById(R.id.page_detail_color_5);
        if (colorButton5 != null) {
            colorButton5.setOnClickListener(this);
            colorButton5.setFilledColor(COLORS[4]);
            observable.addObserver(colorButton5);
        }
        colorButton6 = (ColorButton) super.findViewById(R.id.page_detail_color_6);
        if (colorButton6 != null) {
            colorButton6.setOnClickListener(this);
            colorButton6.setFilledColor(COLORS[5]);
            observable.addObserver(colorButton6);
        }
        colorButton7 = (ColorButton) super.findViewById(R.id.page_detail_color_7);
        if (colorButton7 != null) {
            colorButton7.setOnClickListener(this);
            colorButton7.setFilledColor(COLORS[6]);
            observable.addObserver(colorButton7);
        }

        recordAlertText = (TextView) super.findViewById(R.id.txt_record_alert);

        closeRecordAlertButton = super.findViewById(R.id.btn_close_record_alert);
        if (closeRecordAlertButton != null) {
            closeRecordAlertButton.setOnClickListener(this);
        }

        // The first idle toggle is scheduled here, 2000 ms after inflation, and only when the
        // subclass allows auto hiding.
        if (isAutoHidden() && !thumbnailsShown) {
            mIdleHandler.sendEmptyMessageDelayed(MSG_ON_IDLE, MAX_DURATION);
        }

        // The presenter receives the view last, once every field above is bound.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    public HListView getPageThumbListView() {
        return pageThumbListView;
    }

    /**
     * Recording callbacks only update flags here; the record indicator, title panel and laser
     * pointer read them later.
     */
    public void onRecStarted() {
        recStarted = true;
        recPaused = false;
    }

    public void onRecPaused() {
        recPaused = true;
    }

    public void onRecResumed() {
        recPaused = false;
    }

    /**
     * Stopping also hides the alert and re-enables it, so an alert closed during one recording can
     * show in the next.
     */
    public void onRecStopped() {
        recStarted = false;
        recPaused = false;
        if (recordAlertPanel != null) {
            recordAlertPanel.setVisibility(GONE);
        }
        recordAlertEnabled = true;
    }

    public void setOnActionPanelEventListener(OnActionPanelListener l) {
        mOnActionPanelEventListener = l;
    }

    public void setCallback(ActionPanelCallback callback) {
        mCallback = callback;
    }

    public void enableIdleHandler(boolean isEnable) {
    }

    /**
     * URL pages and static requests always show the panel. Otherwise, while not annotating, an
     * open tool tray is collapsed first, and only if no tray was open does the panel flip between
     * shown and hidden. During annotation a non-static call changes nothing.
     */
    protected void toggleActionPanelState(boolean isStatic) {
        if (mOnActionPanelEventListener != null && mOnActionPanelEventListener.isUrlPage()) {
            onActionPanelShown();
        } else if (isStatic) {
            onActionPanelShown();
        } else if (!annotationStarted) {
            boolean panelShown = isActionPanelShown();
            boolean animPlayed = toggleAnnotationTray(false);
            if (!animPlayed) {
                if (panelShown) {
                    onActionPanelHidden();
                } else {
                    onActionPanelShown();
                }
            }
        }
    }

    /**
     * Returns true whenever it called switchToAnnotationTray, even if that found no selected tool
     * and returned early.
     */
    private boolean toggleAnnotationTray(boolean showAlways) {
        if (showAlways || isAnnotationBarShown()) {
            switchToAnnotationTray();
            return true;
        }
        return false;
    }

    /**
     * Collapses the tray into the annotating layout. The first call marks annotation started,
     * shows the done button, hides the unpinned title panel and unchecks the laser pointer. Then
     * the tray and palette hide and undo/redo, all panels and the tool icon show. For pen,
     * highlight and arrow the selected-color button takes the picked color and size, or defaults
     * while 0: penColor 0 and penSize 5 give defaultPenColor at width 5.
     */
    public void switchToAnnotationTray() {
        int resId = getSelectedToolResId();
        // With no known tool checked the layout is left untouched.
        if (resId == 0) {
            return;
        }

        if (!annotationStarted) {
            annotationStarted = true;
            annotationDoneButton.setVisibility(View.VISIBLE);
            if (titlePanel != null && !titlePanelPinned) {
                titlePanel.setVisibility(View.GONE);
            }

            if (mBtnLaserPoint != null) {
                mBtnLaserPoint.setChecked(false);
            }
        }

        if (mMainToolbar != null) {
            mMainToolbar.setVisibility(View.GONE);
            onMainToolbarVisibilityChanged();
        }

        // The listener hears the tray close only when the tray actually goes from shown to hidden.
        if (annotationButtonsScroll != null && annotationButtonsScroll.getVisibility() != View.GONE) {
            annotationButtonsScroll.setVisibility(View.GONE);
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onAnnotationToolsShow(false);
            }
        }

        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(View.GONE);
        }

        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.VISIBLE);
        }

        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(true);
        }

        if (primaryPanel != null) {
            primaryPanel.setVisibility(View.VISIBLE);
        }

        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(View.VISIBLE);
        }

        if (secondaryPanel2 != null) {
            secondaryPanel2.setVisibility(View.VISIBLE);
        }

        if (secondaryPanel3 != null) {
            secondaryPanel3.setVisibility(View.VISIBLE);
        }

        if (selectedToolImage != null) {
            selectedToolImage.setVisibility(View.VISIBLE);
            selectedToolImage.setImageResource(resId);
        }

        if (selectedColorButton != null) {
            if (isPenTool(resId)) {
                if (penColor == 0) {
                    selectedColorButton.setFilledColor(defaultPenColor);
                } else {
                    selectedColorButton.setFilledColor(penColor);
                }
                if (penSize == 0) {
                    selectedColorButton.setStrokeSize(defaultPenSize);
                } else {
                    selectedColorButton.setStrokeSize(penSize);
                }
            } else if (isHighlightTool(resId)) {
                if (highlightColor == 0) {
                    selectedColorButton.setFilledColor(defaultHighlightColor);
                } else {
                    selectedColorButton.setFilledColor(highlightColor);
                }
                if (highlightSize == 0) {
                    selectedColorButton.setStrokeSize(defaultHighlightSize);
                } else {
                    selectedColorButton.setStrokeSize(highlightSize);
                }
            } else if (isArrowTool(resId)) {
                if (arrowColor == 0) {
                    selectedColorButton.setFilledColor(defaultArrowColor);
                } else {
                    selectedColorButton.setFilledColor(arrowColor);
                }
                if (arrowSize == 0) {
                    selectedColorButton.setStrokeSize(defaultArrowSize);
                } else {
                    selectedColorButton.setStrokeSize(arrowSize);
                }
            }
            // The button is offered only for stroke tools, but the listener still gets its current
            // fill and size for every tool.
            selectedColorButton.setVisibility(isStrokeToolChecked() ? View.VISIBLE : View.GONE);

            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onColorPicked(selectedColorButton.getFilledColor());
                mOnActionPanelEventListener.onStrokeSizeChanged(resId, selectedColorButton.getStrokeSize());
            }
        }
        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(true);
        }
    }

    /**
     * Closing the alert disables it until onRecStopped, so later showRecordAlert calls do nothing.
     */
    private void hideRecordAlert() {
        recordAlertEnabled = false;
        if (recordAlertPanel != null) {
            recordAlertPanel.setVisibility(GONE);
        }
    }

    /**
     * Shows the record alert panel with the given message, unless the user has closed it.
     *
     * @param alertMes
     */
    public void showRecordAlert(CharSequence alertMes) {
        if (!recordAlertEnabled) {
            return;
        }

        if (recordAlertPanel == null) {
            return;
        }

        // Only a panel that is gone is made visible; the text is replaced in either case.
        if (recordAlertPanel != null && recordAlertPanel.getVisibility() == GONE) {
            recordAlertPanel.setVisibility(VISIBLE);
        }

        if (recordAlertText != null) {
            recordAlertText.setText(alertMes);
        }
    }

    /**
     * Returns to the non-annotating layout: main toolbar back, tray and palette hidden, and the
     * callback's record indicator hidden while recording.
     */
    private void resetToolbarState() {
        if (mMainToolbar != null) {
            mMainToolbar.setVisibility(View.VISIBLE);
            onMainToolbarVisibilityChanged();
        }
        // As in switchToAnnotationTray, the listener hears the tray close only on an actual
        // change.
        if (annotationButtonsScroll != null && annotationButtonsScroll.getVisibility() != View.GONE) {
            annotationButtonsScroll.setVisibility(View.GONE);
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onAnnotationToolsShow(false);
            }
        }
        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(View.GONE);
        }

        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(false);
        }
    }

    // Shows or hides the color button group in place of the secondary panel.
    private void setAnnotationModeUi(boolean showColors) {
        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(showColors ? View.GONE : View.VISIBLE);
        }
        if (mMainToolbar != null) {
            mMainToolbar.setVisibility(View.GONE);
            onMainToolbarVisibilityChanged();
        }
        if (annotationButtonsScroll != null && annotationButtonsScroll.getVisibility() != View.GONE) {
            annotationButtonsScroll.setVisibility(View.GONE);
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onAnnotationToolsShow(false);
            }
        }
        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(!showColors ? View.GONE : View.VISIBLE);
        }
        // While recording, the indicator is the inverse of the palette: hidden while colors are
        // being chosen and shown otherwise.
        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(!showColors);
        }
    }

    private void handleCloseClick(View view) {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageCloseClick(view);
        }
    }

    /**
     * Passes AnimationHelper.translateY an offset of 0 with VISIBLE to show the thumbnails, or the
     * panel's current height with GONE to hide them. The height is read before the call, so an
     * unmeasured panel passes 0 when hiding.
     */
    public void showThumbnailsView(boolean visible) {
        if (thumbnailsPanel != null) {
            int h = thumbnailsPanel.getHeight();
            if (visible) {
                AnimationHelper.translateY(thumbnailsPanel, 0, View.VISIBLE);
            } else {
                AnimationHelper.translateY(thumbnailsPanel, h, View.GONE);
            }
        }
    }

    /**
     * Clears the shown flag before hiding, so onActionPanelShown and onActionPanelHidden treat the
     * thumbnails as closed from then on.
     */
    protected void resetThumbnailListView() {
        thumbnailsShown = false;
        showThumbnailsView(false);
    }

    private void handleRecordClick(View view) {
        // Cancels a pending idle toggle before the listener handles the record tap.
        mIdleHandler.removeMessages(MSG_ON_IDLE);
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageRecordClick(view);
        }
    }

    /**
     * Tapping the current tool toggles the tray. With the tray open it collapses back to the
     * annotating layout. Otherwise the secondary panels and the selected tool and color views
     * hide, the listener hears the tap, and the tray opens.
     */
    private void handleSelectedToolClick(View view) {
        if (annotationButtonsScroll.getVisibility() == View.VISIBLE) {
            switchToAnnotationTray();
        } else {
            if (mSecondaryPanel1 != null) {
                mSecondaryPanel1.setVisibility(View.GONE);
            }
            if (secondaryPanel2 != null) {
                secondaryPanel2.setVisibility(View.GONE);
            }
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPageSelectedToolClick(view);
            }
            if (selectedToolImage != null) {
                selectedToolImage.setVisibility(View.GONE);
                // Resource 0 clears the icon until switchToAnnotationTray sets a new one.
                selectedToolImage.setImageResource(0);
            }
            if (selectedColorButton != null) {
                selectedColorButton.setVisibility(View.GONE);
            }

            showAnnotationToolbar();
        }
    }

    private void handleUndo(View view) {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.undo(view);
        }
    }

    private void handleRedo(View view) {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.redo(view);
        }
    }

    private void handleMoreClick(View view) {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onMoreToolsClick(view);
        }
    }

    private void handleTitleClick(View view) {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onTitleBarClick(view);
        }
    }

    public void showTextFontMenu(boolean show) {
    }

    /**
     * Entry point for a new tool list from the view contract: applies the current mask, maps ids
     * to buttons, stores the result and refreshes the tray.
     */
    @Override
    public void setActiveTools(List<ToolEntry> annotationTools) {
        List<ToolEntry> filteredTools = filterToolsByMask(annotationTools);
        applyTools(filteredTools);
    }

    /**
     * Reloads the presenter's tool list through the current mask.
     */
    public void resetDefaultActiveTools() {
        setActiveTools(presenter.getActiveTools());
    }

    /**
     * Null, empty or mask -1 pass the list unchanged, and mask 0 returns null, which hides every
     * tool. Otherwise entries whose bit id+1 is clear are removed from the given list itself, so
     * the caller's list shrinks too. Example: mask 0x0A sets bits 1 and 3, keeping ids 0 and 2,
     * draw and rectangle, and removing the rest.
     */
    private List<ToolEntry> filterToolsByMask(List<ToolEntry> annotationTools) {
        if (annotationTools == null || annotationTools.isEmpty() || activeToolMask == -1) {
            return annotationTools;
        }

        if (activeToolMask == 0) {
            return null;
        }

        Iterator<ToolEntry> iter = annotationTools.iterator();
        while (iter.hasNext()) {
            ToolEntry tool = iter.next();
            for (int i = 1; i < 12; i++) {
                // 1 << (id + 1) selects the tool's bit: id 5 tests bit 6, value 64.
                if ((activeToolMask & (1 << (tool.getId() + 1))) == 0) {
                    iter.remove();
                    break;
                }
            }
        }
        return annotationTools;
    }

    /**
     * View ids must be set before the entries are stored and visibility is refreshed, because
     * isToolActive matches buttons by those ids.
     */
    private void applyTools(List<ToolEntry> annotationTools) {
        setViewIdForTools(annotationTools);
        toolEntries = annotationTools;
        updateToolVisibility(annotationTools);
    }

    /**
     * Shows or hides the more-tools button, which onSingleTap clicks when no tool button is
     * visible.
     */
    public void setAnnotationMoreButtonVisibility(boolean visible) {
        annotationMoreVisible = visible;
        if (moreButton != null) {
            moreButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Filters the stored list, which an earlier mask may already have trimmed or, for mask 0, set
     * to null. A wider mask here cannot bring those tools back; a fresh list through
     * setActiveTools can.
     */
    public void updateAnnotationTools(int activeTools) {
        activeToolMask = activeTools;
        List<ToolEntry> filteredTools = filterToolsByMask(toolEntries);
        applyTools(filteredTools);
    }

    /**
     * The icon follows the listener: note edit for web notes, annotation otherwise, and unchanged
     * without a listener. The laser pointer shows only when it is enabled and recording is not
     * paused. Disabling it also unchecks it, which notifies the listener through onCheckedChanged
     * if it was checked.
     */
    public void showPageAnnotationButtonEnabled(boolean enabled, boolean laserPointerEnabled) {
        if (mBtnPageAnnotation != null) {
            if (mOnActionPanelEventListener != null) {
                if (mOnActionPanelEventListener.isWebNote()) {
                    mBtnPageAnnotation.setImageResource(R.drawable.note_edit);
                } else {
                    mBtnPageAnnotation.setImageResource(R.drawable.page_annotation);
                }
            }
            mBtnPageAnnotation.setVisibility(View.VISIBLE);
            mBtnPageAnnotation.setEnabled(enabled);
        }
        if (mBtnLaserPoint != null) {
            if (laserPointerEnabled && !isRecPause()) {
                mBtnLaserPoint.setVisibility(View.VISIBLE);
            } else {
                mBtnLaserPoint.setVisibility(View.GONE);
            }
            if (!laserPointerEnabled) {
                mBtnLaserPoint.setChecked(false);
            }
        }
    }

    public void setUndoEnabled(boolean enabled) {
        if (undoButton != null) {
            undoButton.setEnabled(enabled);
        }
    }

    public void setRedoEnabled(boolean enabled) {
        if (redoButton != null) {
            redoButton.setEnabled(enabled);
        }

    }

    /**
     * Sets visibility now and pins it when force is true. Passing force false unpins without
     * changing visibility, so annotation start and stop control the panel again.
     */
    protected void showTitlePanel(boolean force, boolean visible) {
        if (titlePanel != null) {
            titlePanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        titlePanelPinned = force;
    }

    /**
     * Reverses switchToAnnotationTray: clears the started flag, hides the done button, the
     * selected tool and color views and undo/redo, shows the first secondary panel, and restores
     * the toolbar through resetToolbarState before telling the listener. The title panel returns
     * only when not recording and not pinned.
     */
    public void stopAnnotation() {
        annotationStarted = false;
        annotationDoneButton.setVisibility(View.GONE);
        if (titlePanel != null && !isRecStarted() && !titlePanelPinned) {
            titlePanel.setVisibility(View.VISIBLE);
        }
        if (mBtnLaserPoint != null) {
            // Unchecking the laser pointer notifies the listener through onCheckedChanged if it
            // was checked.
            mBtnLaserPoint.setChecked(false);
        }
        if (null != selectedColorButton) {
            selectedColorButton.setVisibility(View.GONE);
        }
        if (null != selectedToolImage) {
            selectedToolImage.setVisibility(View.GONE);
        }
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }

        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(View.VISIBLE);
        }

        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }

        resetToolbarState();
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onAnnotationStopped();
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String errorMsg) {
    }

    /**
     * Only the laser pointer is handled. The listener is called from a runnable posted on a new
     * handler on the delivering thread's looper, so it runs after the check change has finished.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        if (buttonView.getId() == R.id.page_detail_laser_point && mOnActionPanelEventListener != null) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mOnActionPanelEventListener.onLaserPointerClick(buttonView, isChecked);
                }
            });
        }
    }

    /**
     * Finds the first button id mapped to the style and starts annotation with it without the
     * onAnnotationStarted report. A style with no mapping does nothing.
     */
    public void setShapeDrawTool(ShapeDrawStyle style) {
        int index = mAnnotationBtnIdShapeDrawStyleMap.indexOfValue(style);
        if (index != -1) {
            annotationStartWithTool(mAnnotationBtnIdShapeDrawStyleMap.keyAt(index), false);
        }
    }

    public void setPageTitle(String title) {
        if (pageTitleText != null) {
            pageTitleText.setText(title);
        }
    }

    /**
     * Color setters write the static fields, so a pick also shows up in other panel instances.
     */
    private void setPenColor(int color) {
        penColor = color;
    }

    private void setHighlightColor(int color) {
        highlightColor = color;
    }

    /**
     * Size setters store the value per instance and push it to every color button registered with
     * the observable.
     */
    private void setArrowSize(int size) {
        arrowSize = size;
        observable.notifyValueChanged(arrowSize);
    }

    private void setPenSize(int value) {
        penSize = value;
        observable.notifyValueChanged(penSize);
    }

    private void setHighlightSize(int value) {
        highlightSize = value;
        observable.notifyValueChanged(highlightSize);
    }

    /**
     * setChanged must come before notifyObservers, because java.util.Observable skips notification
     * when the changed flag is clear; each call passes the new size as the argument.
     */
    private class ToolStateObservable extends Observable {
        public void notifyValueChanged(int value) {
            setChanged();
            notifyObservers(value);
        }
    }
}
