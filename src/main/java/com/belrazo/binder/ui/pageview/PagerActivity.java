/*
 * Builds the intents that open the pager screen, then turns one-time intent flags into actions on
 * the pager fragment it hosts. Each static factory puts the binder id under "binderId", adds the
 * opened file or page as a small id-only VO wrapped with Parcels, and adds a mode flag. onCreate
 * hands every intent extra to a new fragment as its arguments. onResume and onNewIntent then run
 * handleIntentExtras, which consumes flags by removing them from the activity's intent, so a later
 * resume does not replay them. A new intent that carries "flow" restarts the activity instead.
 */
package com.belrazo.binder.ui.pageview;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.BinderTransactionVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * Hosts one pager fragment in the content container and forwards back presses and launch flags to
 * it.
 */
public class PagerActivity extends MXActivity {
    /**
     * Attachment keys used only by getSignAtPageStartIntent in place of "entity"; the sign,
     * prepare and view branches of handleIntentExtras read them.
     */
    public final static String ARG_ENTITY_FILE = "entity_file";
    public final static String ARG_ENTITY_PAGE = "entity_page";
    private static final String TAG = "PagerActivity";
    /**
     * Assigned in onCreate, either newly made or found again after recreation; every handler casts
     * it to PagerFragmentImpl, the class onCreate instantiates, so the two must stay in step.
     */
    private AbsPagerFragment pagerFragment;

    /**
     * Get the start intent.
     *
     * @param context the context
     * @param binder  the binder
     */
    public static Intent getStartIntent(Context context, BinderObject binder,
                                        EntityBase attachment) {
        if (null == binder) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }
        // The target activity class is looked up through Navigator rather than named directly.
        Intent intent = new Intent(context, Navigator.getActivity(Navigator.ACTIVITY_PAGER));
        intent.putExtra("binderId", binder.getObjectId());

        // Only BinderFile and BinderPage attachments are passed on, and only their object id and
        // item id are copied; null or any other EntityBase leaves "entity" unset.
        if (attachment != null) {
            if (attachment instanceof BinderFile) {
                BinderFileVO file = new BinderFileVO();
                file.setObjectId(attachment.getObjectId());
                file.setItemId(attachment.getId());
                intent.putExtra("entity", Parcels.wrap(file));
            } else if (attachment instanceof BinderPage) {
                BinderPageVO page = new BinderPageVO();
                page.setObjectId(attachment.getObjectId());
                page.setItemId(attachment.getId());
                intent.putExtra("entity", Parcels.wrap(page));
            }
        }

        // An Application context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }


    /**
     * Same extras as getStartIntent plus "startRecording"; handleIntentExtras never reads that
     * flag, so it reaches the fragment only through the arguments onCreate passes.
     */
    public static Intent getAutoRecordingAtPageStartIntent(Context context, BinderObject binder, EntityBase attachment) {
        if (null == binder) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }
        Intent intent = new Intent(context, Navigator.getActivity(Navigator.ACTIVITY_PAGER));
        intent.putExtra("binderId", binder.getObjectId());

        if (attachment != null) {
            if (attachment instanceof BinderFile) {
                BinderFileVO file = new BinderFileVO();
                file.setObjectId(attachment.getObjectId());
                file.setItemId(attachment.getId());
                intent.putExtra("entity", Parcels.wrap(file));
            } else if (attachment instanceof BinderPage) {
                BinderPageVO page = new BinderPageVO();
                page.setObjectId(attachment.getObjectId());
                page.setItemId(attachment.getId());
                intent.putExtra("entity", Parcels.wrap(page));
            }
        }
        intent.putExtra("startRecording", true);

        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Get the intent which will auto enable the edit mode.
     */
    public static Intent getEditAtPageStartIntent(Context context, BinderObject binder,
                                                  EntityBase attachment, boolean callerAnnotationSdk) {
        if (null == binder) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }
        Intent intent = new Intent(context, Navigator.getActivity(Navigator.ACTIVITY_PAGER));
        intent.putExtra("binderId", binder.getObjectId());

        if (attachment != null) {
            if (attachment instanceof BinderFile) {
                BinderFileVO file = new BinderFileVO();
                file.setObjectId(attachment.getObjectId());
                file.setItemId(attachment.getId());
                intent.putExtra("entity", Parcels.wrap(file));
            } else if (attachment instanceof BinderPage) {
                BinderPageVO page = new BinderPageVO();
                page.setObjectId(attachment.getObjectId());
                page.setItemId(attachment.getId());
                intent.putExtra("entity", Parcels.wrap(page));
            }
        }

        intent.putExtra("autoEditWebDoc", true);

        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * 返回给annotation sdk使用的intent
     */
    public static Intent getAnnotationAtPageStartIntent(Context context, BinderObject binder,
                                                        EntityBase attachment, boolean callerSDK) {
        if (null == binder) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }
        Intent intent = new Intent(context, Navigator.getActivity(Navigator.ACTIVITY_PAGER));
        intent.putExtra("binderId", binder.getObjectId());

        if (attachment != null) {
            if (attachment instanceof BinderFile) {
                BinderFileVO file = new BinderFileVO();
                file.setObjectId(attachment.getObjectId());
                file.setItemId(attachment.getId());
                intent.putExtra("entity", Parcels.wrap(file));
            } else if (attachment instanceof BinderPage) {
                BinderPageVO page = new BinderPageVO();
                page.setObjectId(attachment.getObjectId());
                page.setItemId(attachment.getId());
                intent.putExtra("entity", Parcels.wrap(page));
            }
        }
        //开启标注模式
        intent.putExtra("autoEnableAnno", true);
        intent.putExtra("caller_annotation_sdk", callerSDK);
        if (callerSDK) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Get the intent which will auto enable the comment mode.
     */
    public static Intent getCommentAtPageStartIntent(Context context, BinderObject binder,
                                                     BinderFolder folder, EntityBase attachment,
                                                     Bundle bundle) {
        if (null == binder) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }
        Intent intent = new Intent(context, Navigator.getActivity(Navigator.ACTIVITY_PAGER));
        intent.putExtra("binderId", binder.getObjectId());
        // The folder is copied whole through copyFrom, while attachments carry only their two ids.
        if (folder != null) {
            BinderFolderVO ft = new BinderFolderVO();
            ft.copyFrom(folder);
            intent.putExtra("folder", Parcels.wrap(ft));
        }

        // No separate null check is needed because instanceof is false for null, so a null
        // attachment leaves "entity" unset.
        if (attachment instanceof BinderFile) {
            BinderFileVO file = new BinderFileVO();
            file.setObjectId(attachment.getObjectId());
            file.setItemId(attachment.getId());
            intent.putExtra("entity", Parcels.wrap(file));
        } else if (attachment instanceof BinderPage) {
            BinderPageVO page = new BinderPageVO();
            page.setObjectId(attachment.getObjectId());
            page.setItemId(attachment.getId());
            intent.putExtra("entity", Parcels.wrap(page));
        }

        intent.putExtra("autoEnableComment", true);

        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Caller extras are merged last, so any key in bundle replaces the value set above,
        // including "autoEnableComment".
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * Takes a UserBinder, stores its getBinderId rather than an object id, marks "binder-clip",
     * and passes no attachment.
     */
    public static Intent getBinderClipStartIntent(Context context, UserBinder binder, BinderFolder folder) {
        if (null == binder) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }
        Intent intent = new Intent(context, Navigator.getActivity(Navigator.ACTIVITY_PAGER));
        intent.putExtra("binderId", binder.getBinderId());
        intent.putExtra("binder-clip", true);
        if (folder != null) {
            BinderFolderVO ft = new BinderFolderVO();
            ft.copyFrom(folder);
            intent.putExtra("folder", Parcels.wrap(ft));
        }
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * A missing binder, transaction or attachment is logged and returns null, so callers must
     * check the result before starting it.
     */
    public static Intent getStartIntent(Context context, BinderObject binder, BinderTransaction flow, EntityBase att) {
        if (binder == null) {
            Log.w(TAG, "getStartIntent: no binder object!");
            return null;
        }

        if (flow == null) {
            Log.w(TAG, "getStartIntent: no flow object!");
            return null;
        }

        if (att == null) {
            Log.w(TAG, "getStartIntent: no opened attachment!");
            return null;
        }

        Intent intent = new Intent(context, Navigator.getActivity(Navigator.ACTIVITY_PAGER));
        intent.putExtra("binderId", binder.getObjectId());
        if (att instanceof BinderFile) {
            BinderFileVO file = new BinderFileVO();
            file.setObjectId(att.getObjectId());
            file.setItemId(att.getId());
            intent.putExtra("entity", Parcels.wrap(file));
        } else if (att instanceof BinderPage) {
            BinderPageVO page = new BinderPageVO();
            page.setObjectId(att.getObjectId());
            page.setItemId(att.getId());
            intent.putExtra("entity", Parcels.wrap(page));
        }

        // The whole transaction is copied under "transaction"; unlike "flow", this key does not
        // make onNewIntent restart the activity.
        BinderTransactionVO fl = new BinderTransactionVO();
        fl.copyFrom(flow);
        intent.putExtra("transaction", Parcels.wrap(fl));

        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * Same pattern as the transaction overload, but stores a BinderFlowVO under "flow"; if such an
     * intent reaches a running instance, onNewIntent starts it anew and finishes the old one.
     */
    public static Intent getStartIntent(Context context, BinderObject binder, BinderFlow flow,
                                        EntityBase att) {
        if (binder == null) {
            Log.w(TAG, "getStartIntent: no binder object!");
            return null;
        }

        if (flow == null) {
            Log.w(TAG, "getStartIntent: no flow object!");
            return null;
        }

        if (att == null) {
            Log.w(TAG, "getStartIntent: no opened attachment!");
            return null;
        }

        Intent intent = new Intent(context, Navigator.getActivity(Navigator.ACTIVITY_PAGER));
        intent.putExtra("binderId", binder.getObjectId());
        if (att instanceof BinderFile) {
            BinderFileVO file = new BinderFileVO();
            file.setObjectId(att.getObjectId());
            file.setItemId(att.getId());
            intent.putExtra("entity", Parcels.wrap(file));
        } else if (att instanceof BinderPage) {
            BinderPageVO page = new BinderPageVO();
            page.setObjectId(att.getObjectId());
            page.setItemId(att.getId());
            intent.putExtra("entity", Parcels.wrap(page));
        }

        BinderFlowVO fl = new BinderFlowVO();
        fl.copyFrom(flow);
        intent.putExtra("flow", Parcels.wrap(fl));

        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent getStartIntent(Context context, BinderObject binder, BinderTodo todo,
                                        EntityBase att) {
        if (binder == null) {
            Log.w(TAG, "getStartIntent: no binder object!");
            return null;
        }

        if (todo == null) {
            Log.w(TAG, "getStartIntent: no todo object!");
            return null;
        }

        if (att == null) {
            Log.w(TAG, "getStartIntent: no opened attachment!");
            return null;
        }

        Intent intent = new Intent(context, Navigator.getActivity(Navigator.ACTIVITY_PAGER));
        intent.putExtra("binderId", binder.getObjectId());
        if (att instanceof BinderFile) {
            BinderFileVO file = new BinderFileVO();
            file.setObjectId(att.getObjectId());
            file.setItemId(att.getId());
            intent.putExtra("entity", Parcels.wrap(file));
        } else if (att instanceof BinderPage) {
            BinderPageVO page = new BinderPageVO();
            page.setObjectId(att.getObjectId());
            page.setItemId(att.getId());
            intent.putExtra("entity", Parcels.wrap(page));
        }

        BinderTodoVO t = new BinderTodoVO();
        t.copyFrom(todo);
        intent.putExtra("todo", Parcels.wrap(t));

        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * Runs on every resume and every new intent, so each branch removes its flag after reading it;
     * otherwise the next onResume would repeat the action. The branches run in order, and one call
     * can trigger several of them.
     */
    private void handleIntentExtras() {
        Intent intent = super.getIntent();
        if (intent == null) {
            return;
        }

        // Refresh rebuilds a bare entity from the ids in "entity"; for a file, the jump target is
        // whatever getFirstPage returns on that freshly built BinderFile.
        if (intent.hasExtra("@pageview_refresh@") &&
                intent.getBooleanExtra("@pageview_refresh@", false)) {
            Parcelable parcelable = intent.getParcelableExtra("entity");
            Object vo = Parcels.unwrap(parcelable);
            BinderPage page = null;
            if (vo instanceof BinderPageVO) {
                page = new BinderPage();
                page.setId(((BinderPageVO) vo).getItemId());
                page.setObjectId(((BinderPageVO) vo).getObjectId());
            } else if (vo instanceof BinderFileVO) {
                BinderFile file = new BinderFile();
                file.setId(((BinderFileVO) vo).getItemId());
                file.setObjectId(((BinderFileVO) vo).getObjectId());
                page = file.getFirstPage();
            }
            // With no usable entity the jump is skipped, but the refresh flag is still removed
            // below.
            if (page != null) {
                ((PagerFragmentImpl) pagerFragment).jumpToPage(page);
            }

            // remove the refresh tag
            intent.removeExtra("@pageview_refresh@");
        }
        // The flag is removed before the fragment check, so with a null fragment the request is
        // dropped rather than retried on the next resume.
        if (intent.hasExtra("autoEnableAnno")) {
            boolean autoEnableAnno = intent.getBooleanExtra("autoEnableAnno", false);
            intent.removeExtra("autoEnableAnno");
            if (autoEnableAnno && pagerFragment != null) {
                ((PagerFragmentImpl) pagerFragment).switchToAnnotationTray(true);
            }
        }

        // A file takes precedence: if both ARG_ENTITY_FILE and ARG_ENTITY_PAGE are present, only
        // the file is signed.
        if (intent.hasExtra("my_turn_to_sign")) {
            boolean autoMySign = intent.getBooleanExtra("my_turn_to_sign", false);
            intent.removeExtra("my_turn_to_sign");
            if (autoMySign && pagerFragment != null) {
                if (intent.hasExtra(ARG_ENTITY_FILE)) {
                    Parcelable parcelable = intent.getParcelableExtra(ARG_ENTITY_FILE);
                    Object vo = Parcels.unwrap(parcelable);
                    ((PagerFragmentImpl) pagerFragment).startMySign(((BinderFileVO) vo).toSignatureFile());
                } else if (intent.hasExtra(ARG_ENTITY_PAGE)) {
                    Parcelable parcelable = intent.getParcelableExtra(ARG_ENTITY_PAGE);
                    Object vo = Parcels.unwrap(parcelable);
                    ((PagerFragmentImpl) pagerFragment).startMySign(((BinderPageVO) vo).toBinderPage());
                }
            }
            intent.removeExtra("my_turn_to_sign");
        }

        // Continuing preparation handles only a file under ARG_ENTITY_FILE; a page entity does
        // nothing here.
        if (intent.hasExtra("continue_prep_sign")) {
            boolean continuePrepSign = intent.getBooleanExtra("continue_prep_sign", false);
            intent.removeExtra("continue_prep_sign");
            if (continuePrepSign && pagerFragment != null) {
                if (intent.hasExtra(ARG_ENTITY_FILE)) {
                    Parcelable parcelable = intent.getParcelableExtra(ARG_ENTITY_FILE);
                    Object vo = Parcels.unwrap(parcelable);
                    ((PagerFragmentImpl) pagerFragment).startContinuePrepSign(((BinderFileVO) vo).toSignatureFile());
                }
            }
        }

        // Viewing a signed file also needs ARG_ENTITY_FILE; without it the flag is consumed with
        // no action.
        if (intent.hasExtra("view_sign_file")) {
            boolean viewSignFile = intent.getBooleanExtra("view_sign_file", false);
            intent.removeExtra("view_sign_file");
            if (viewSignFile && pagerFragment != null) {
                if (intent.hasExtra(ARG_ENTITY_FILE)) {
                    Parcelable parcelable = intent.getParcelableExtra(ARG_ENTITY_FILE);
                    Object vo = Parcels.unwrap(parcelable);
                    ((PagerFragmentImpl) pagerFragment).startViewSignFile(((BinderFileVO) vo).toSignatureFile());
                }
            }
        }
        // The flag's value is never read, so its presence alone triggers this branch; editing
        // starts only when "entity" unwraps to a page VO.
        if (intent.hasExtra("autoEditWebDoc")){
            intent.removeExtra("autoEditWebDoc");
            BinderPage page = null;
            if (intent.hasExtra("entity")) {
                Parcelable parcelable = intent.getParcelableExtra("entity");
                Object vo = Parcels.unwrap(parcelable);
                if (vo instanceof BinderPageVO) {
                    page = ((BinderPageVO)vo).toBinderPage();
                }
            }
            if (page != null){
                ((PagerFragmentImpl)pagerFragment).onWebPageEditStarted(page);
            }

        }
    }

    /**
     * Writes the attachment under ARG_ENTITY_FILE or ARG_ENTITY_PAGE because the sign branches
     * read those keys. The stage picks one flag: PREPARING sets "continue_prep_sign", SIGN sets
     * "my_turn_to_sign" and VIEW sets "view_sign_file"; a null stage sets none.
     */
    public static Intent getSignAtPageStartIntent(Context context, BinderObject binder,
                                                  EntityBase attachment, ViewSignStage stage, boolean callerSDK,
                                                  boolean auto_enable_comment, Bundle bundle) {
        if (null == binder) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }
        Intent intent = new Intent(context, Navigator.getActivity(Navigator.ACTIVITY_PAGER));
        intent.putExtra("binderId", binder.getObjectId());

        if (attachment != null) {
            if (attachment instanceof BinderFile) {
                BinderFileVO file = new BinderFileVO();
                file.setObjectId(attachment.getObjectId());
                file.setItemId(attachment.getId());
                intent.putExtra(ARG_ENTITY_FILE, Parcels.wrap(file));
            } else if (attachment instanceof BinderPage) {
                BinderPageVO page = new BinderPageVO();
                page.setObjectId(attachment.getObjectId());
                page.setItemId(attachment.getId());
                intent.putExtra(ARG_ENTITY_PAGE, Parcels.wrap(page));
            }
        }

        if (stage == ViewSignStage.PREPARING) {
            intent.putExtra("continue_prep_sign", true);
        } else if (stage == ViewSignStage.SIGN) {
            intent.putExtra("my_turn_to_sign", true);
        } else if (stage == ViewSignStage.VIEW) {
            intent.putExtra("view_sign_file", true);
        }

        intent.putExtra("caller_annotation_sdk", callerSDK);
        if (callerSDK) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        // Written even when false, unlike getCommentAtPageStartIntent, which only ever sets it to
        // true.
        intent.putExtra("autoEnableComment", auto_enable_comment);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Merged last, so a flag in bundle can override any stage or comment flag set above.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    @Override
    protected boolean isAutoRotate() {
        return true;
    }

    /**
     * Back first ends any position-comment creation, then closes an open comments view, and is
     * ignored in editing mode; otherwise the activity closes only when no recording has started.
     */
    @Override
    public void onBackPressed() {
        if (pagerFragment != null) {
            ((PagerFragmentImpl) pagerFragment).doneCreatePositionComments();
            if(((PagerFragmentImpl) pagerFragment).isCommentsViewShowing()) {
                ((PagerFragmentImpl) pagerFragment).hideCommentsView();
                return;
            }
                if (pagerFragment.isEditingMode()) {
                return;
            }
        }
        if (!((PagerFragmentImpl) pagerFragment).isRecordingStarted()) {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_page_detail);
        // On first creation the fragment is built and given every launch extra as arguments. After
        // recreation the fragment manager has already restored it, so it is looked up in the
        // content container instead of being added a second time.
        if (savedInstanceState == null) {

            pagerFragment = (AbsPagerFragment) Fragment.instantiate(this, PagerFragmentImpl.class.getName());
            Intent intent = getIntent();
            Bundle args = intent != null ? intent.getExtras() : null;
            FragmentUtil.addFragment(getSupportFragmentManager(), pagerFragment, args, "PageView");
        } else {
            pagerFragment = (AbsPagerFragment) FragmentUtil.findFragmentById(getSupportFragmentManager(),
                    R.id.layout_content_container);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets handleIntentExtras and later getIntent calls see the new
        // extras; the fragment's arguments still hold the launch extras.
        setIntent(intent);
        // A flow intent is relaunched so that a fresh fragment receives the flow in its arguments
        // through onCreate; other new intents are handled in place.
        if (intent != null && intent.hasExtra("flow")) {
            startActivity(intent);
            finish();
        } else
            handleIntentExtras();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also follows onCreate, which is how flags from the launch intent reach the
        // newly added fragment.
        handleIntentExtras();
    }

    /**
     * Selects which signing flag getSignAtPageStartIntent sets.
     */
    public enum ViewSignStage {
        PREPARING,
        SIGN,
        VIEW;
    }
}
