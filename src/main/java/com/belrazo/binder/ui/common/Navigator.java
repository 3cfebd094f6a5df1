package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.call.uc.IncomingCallActivity;
import com.belrazo.binder.ui.flow.HalfFlowDetailActivity;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsFragment;
import com.belrazo.binder.ui.flow.page.PageFlowDetailsFragment;
import com.belrazo.binder.ui.flow.textmessage.TextMessageFlowDetailsFragment;
import com.belrazo.binder.ui.flow.transaction.TransactionFlowDetailsFragment;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.todo.TodoDetailActivity;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.webnote.WebNoteActivity;
import com.belrazo.sdk2.meet.model.Call;

import org.parceler.Parcels;

import java.util.List;

/**
 * Where the embedded UI's screens live. getActivity maps the ids the code asks for to the activity
 * classes (so an embedding app could swap one), and the navigate methods start the page viewer,
 * flow details, meets and calls with the extras those activities read.
 */
public final class Navigator {
    /** A container for screens that should not join the general stack (e.g. the agent login). */
    public static final int ACTIVITY_STANDALONE_CONTAINER = 2;
    public static final int ACTIVITY_MEET = 4;
    public static final int ACTIVITY_PAGER = 7;
    /** The general container: MXStackActivity. */
    public static final int ACTIVITY_CONTAINER = 8;
    public static final int ACTIVITY_WEB_NOTE = 10;
    public static final int ACTIVITY_INCOMING_CALL = 17;
    public static final int ACTIVITY_TODO_DETAIL = 18;

    /** call_type values LiveMeetActivity reads. */
    private static final int CALL_TYPE_AUDIO = 0;
    private static final int CALL_TYPE_PBX = 1;
    private static final int CALL_TYPE_MEET = 2;

    private Navigator() {
    }

    /** The general container for an id it does not know. */
    public static Class<? extends Activity> getActivity(int id) {
        switch (id) {
            case ACTIVITY_MEET:
                return LiveMeetActivity.class;
            case ACTIVITY_PAGER:
                return PagerActivity.class;
            case ACTIVITY_WEB_NOTE:
                return WebNoteActivity.class;
            case ACTIVITY_INCOMING_CALL:
                return IncomingCallActivity.class;
            case ACTIVITY_TODO_DETAIL:
                return TodoDetailActivity.class;
            case ACTIVITY_STANDALONE_CONTAINER:
            case ACTIVITY_CONTAINER:
            default:
                return MXStackActivity.class;
        }
    }

    // ---- pages and files ----

    public static void navigateToPageView(Context context, BinderObject binder, EntityBase attachment) {
        start(context, PagerActivity.getStartIntent(context, binder, attachment));
    }

    public static void navigateToCommentAtPageView(Context context, BinderObject binder, BinderFolder folder,
            EntityBase attachment) {
        start(context, PagerActivity.getCommentAtPageStartIntent(context, binder, folder, attachment, null));
    }

    public static void navigateToAnnotationAtPageView(Context context, BinderObject binder, EntityBase attachment,
            boolean callerSdk) {
        start(context, PagerActivity.getAnnotationAtPageStartIntent(context, binder, attachment, callerSdk));
    }

    public static void navigateToEditAtPageView(Context context, BinderObject binder, EntityBase attachment,
            boolean callerSdk) {
        start(context, PagerActivity.getEditAtPageStartIntent(context, binder, attachment, callerSdk));
    }

    public static void navigateToAutoRecordingAtPageView(Context context, BinderObject binder,
            EntityBase attachment) {
        start(context, PagerActivity.getAutoRecordingAtPageStartIntent(context, binder, attachment));
    }

    /** Opens the folder's web clips of the binder in the page viewer. */
    public static void navigateToBinderClipAtPageView(Context context, UserBinder binder, BinderFolder folder) {
        start(context, PagerActivity.getBinderClipStartIntent(context, binder, folder));
    }

    /** Opens a file to be signed, at the signing step. */
    public static void navigateToSignAtFile(Context context, BinderObject binder, EntityBase signatureFile,
            boolean callerSdk) {
        start(context, PagerActivity.getSignAtPageStartIntent(context, binder, signatureFile,
                PagerActivity.ViewSignStage.SIGN, callerSdk, false, null));
    }

    /** The arguments of SignatureInitialsFragment: the conversation and the document out for signature in it. */
    public static Bundle signatureInitialsArgs(BinderObject binder, BinderFile document) {
        BinderObjectVO binderVO = new BinderObjectVO();
        binderVO.copyFrom(binder);
        BinderFileVO documentVO = new BinderFileVO();
        documentVO.copyFrom(document);
        Bundle args = new Bundle();
        args.putParcelable("BinderObjectVO", Parcels.wrap(binderVO));
        args.putParcelable("BinderFileVO", Parcels.wrap(documentVO));
        return args;
    }

    /** Opens a file out for signature to look at it. */
    public static void navigateToViewSignAtFile(Context context, BinderObject binder, EntityBase signatureFile,
            boolean callerSdk) {
        start(context, PagerActivity.getSignAtPageStartIntent(context, binder, signatureFile,
                PagerActivity.ViewSignStage.VIEW, callerSdk, false, null));
    }

    /** Opens one attachment of a flow's to-do among the others. */
    public static void navigateToAttachmentsPageView(Context context, BinderObject binder, BinderFlow flow,
            EntityBase attachment) {
        start(context, PagerActivity.getStartIntent(context, binder, flow, attachment));
    }

    public static void navigateToAttachmentsPageView(Context context, BinderObject binder, BinderTodo todo,
            EntityBase attachment) {
        start(context, PagerActivity.getStartIntent(context, binder, todo, attachment));
    }

    // ---- flows ----

    /** The thread of the feed's flow; a feed without a flow opens nothing. */
    public static void navigateToFlow(Context context, BinderFeed feed, boolean isView) {
        if (feed == null || feed.getFlow() == null) {
            return;
        }
        navigateToFlow(context, feed.getFlow(), isView, false);
    }

    public static void navigateToFlow(Context context, BinderFlow flow, boolean isView) {
        navigateToFlow(context, flow, isView, false);
    }

    /**
     * A flow opens where its base object is shown: a to-do in its detail screen, and a message, a
     * page, a file or a transaction (with its steps) in its own thread beside the chat. The details
     * get the flow as "BinderFlowVO", and "is_view" and "open_todo_detail".
     */
    public static void navigateToFlow(Context context, BinderFlow flow, boolean isView, boolean openTodoDetail) {
        navigateToFlow(context, flow, isView, openTodoDetail, false);
    }

    /** As above; from the to-do list (fromTodoList) the details get "arg_start_from_tag" 1. */
    public static void navigateToFlow(Context context, BinderFlow flow, boolean isView, boolean openTodoDetail,
                                      boolean fromTodoList) {
        if (flow == null) {
            return;
        }
        EntityBase base = flow.getBaseObject();
        if (base instanceof BinderTodo) {
            start(context, TodoDetailActivity.getStartIntent(context, (BinderTodo) base));
        } else {
            BinderFlowVO vo = new BinderFlowVO();
            vo.copyFrom(flow);
            Bundle args = new Bundle();
            args.putParcelable("BinderFlowVO", Parcels.wrap(vo));
            args.putString("binder_id", flow.getBinderId());
            args.putBoolean("is_view", isView);
            args.putBoolean("open_todo_detail", openTodoDetail);
            if (fromTodoList) {
                args.putInt("arg_start_from_tag", 1);
            }
            Class<?> thread = base instanceof BinderPage ? PageFlowDetailsFragment.class
                    : base instanceof BinderFile ? FileFlowDetailsFragment.class
                    : base instanceof BinderTransaction ? TransactionFlowDetailsFragment.class
                    : TextMessageFlowDetailsFragment.class;
            UIDevice.showAdaptiveUI(context, HalfFlowDetailActivity.class, thread.getName(), args, thread.getSimpleName());
        }
    }

    // ---- meets and calls ----

    /** The live meet; args go to it as its extras. */
    public static void navigateToMeet(Context context, Bundle args) {
        start(context, LiveMeetActivity.getStartIntent(context, args, CALL_TYPE_MEET));
    }

    /** A one-to-one audio call; args carry the peer ("call_peer_user"). */
    public static void navigateToAudioCall(Context context, Call call, Bundle args) {
        start(context, LiveMeetActivity.getStartIntent(context, withCall(call, args), CALL_TYPE_AUDIO));
    }

    /** A phone call through the meet server's telephony. */
    public static void navigateToPBXCall(Context context, Call call, Bundle args) {
        start(context, LiveMeetActivity.getStartIntent(context, withCall(call, args), CALL_TYPE_PBX));
    }

    public static void navigateToIncomingCall(Context context, Call call, Bundle args) {
        Intent intent = IncomingCallActivity.getStartIntent(context, call);
        if (args != null) {
            intent.putExtras(args);
        }
        start(context, intent);
    }

    /** Finishes the activities opened on top of the meet, newest first. */
    public static void clearTopActivitiesInMeet() {
        List<Activity> activities = Foreground.getActivities();
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i);
            if (a instanceof LiveMeetActivity) {
                break;
            }
            a.finish();
        }
    }

    /** Finishes the activity and removes its task from the recent apps. */
    public static void finishAndClearTask(Activity activity) {
        activity.finishAndRemoveTask();
    }

    private static Bundle withCall(Call call, Bundle args) {
        Bundle data = args != null ? new Bundle(args) : new Bundle();
        if (call != null) {
            data.putParcelable("call_item", call);
        }
        return data;
    }

    private static void start(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
