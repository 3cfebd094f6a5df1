package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.squareup.picasso.PicassoProvider;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import app.chat.settings.BelrazoHelper;
import app.diversion.ui.RoomJobsTest;
import app.diversion.ui.RoomsFragment;
import stubserver.Store;
import stubserver.StubServer;

/**
 * The start of the conversation jobs, as ConversationJobsTest drives it: the user activates the host,
 * a group conversation "Team" is made on the collaboration side, and its row in Rooms is tapped, which
 * shows the conversation shell with the chat tab in the main screen; and the steps the embedded UI's job tests share: linking a user,
 * requests to the SDK core as another device sends them, and the general container's screens.
 */
public final class ChatJobs {
    public final AppCompatActivity host;
    public final Fragment shell;
    public final String binderId;

    private ChatJobs(AppCompatActivity host, Fragment shell, String binderId) {
        this.host = host;
        this.shell = shell;
        this.binderId = binderId;
    }

    private static StubServer server;
    private static Store.User anna;

    /**
     * Activation against the server stand-in (started once), then Rooms from the left menu, where the
     * team chat "Team" made on the collaboration side is listed, and its row tapped: the chat opens
     * in the main screen.
     */
    public static ChatJobs openConversation() {
        try {
            if (server == null) {
                server = StubServer.start(0);
                anna = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000002");
            }
            Robolectric.setupContentProvider(PicassoProvider.class);
            ActivityController<MainFragmentActivity> shown = Robolectric.buildActivity(MainFragmentActivity.class,
                    AppJobs.activate(server, anna)).setup().visible();
            MainFragmentActivity main = shown.get();
            assertTrue("linked", AppJobs.waitFor(() -> BelrazoHelper.getInstance(main.getApplication()).isLinked()));
            Chat team = RoomJobsTest.teamChat("Team");
            AppJobs.open(main, "Rooms");
            tapTeamRow(main);
            FragmentManager fragments = main.getSupportFragmentManager();
            assertTrue("chat opened", AppJobs.waitFor(() -> fragments.findFragmentByTag("chat") != null
                    && fragments.findFragmentByTag("chat").isResumed() && main.findViewById(R.id.lv_chat_content_list) != null));
            // The main screen is the window on top: shown, with the window focus (for the input's drop-downs).
            ReflectionHelpers.callInstanceMethod(main.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                    ReflectionHelpers.ClassParameter.from(boolean.class, true));
            shown.windowFocusChanged(true);
            return new ChatJobs(main, fragments.findFragmentByTag("chat"), team.getId());
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static View roomRow(RecyclerView rooms, String title) {
        for (int i = 0; i < rooms.getChildCount(); i++) {
            if (AppJobs.find(rooms.getChildAt(i), title) != null) {
                return rooms.getChildAt(i);
            }
        }
        return null;
    }

    /** Links the host's user of the unique id (the chat client initialized first, once). */
    public static ChatClientDelegate link(String uniqueId) {
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        AtomicReference<ChatClientDelegate> delegate = new AtomicReference<>();
        ChatClient.linkWithUniqueId(uniqueId, "client", "secret", "org1", callback(delegate));
        assertTrue("linked", waitFor(() -> delegate.get() != null));
        return delegate.get();
    }

    /**
     * A request as another client or device sends it to the SDK core (to the object and item, when
     * given): pairs of data keys and values; its successful answer.
     */
    public static JsonResponse request(String objectId, String itemId, String type, Object... data) {
        JsonRequest request = new JsonRequest(type);
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(objectId);
        request.setItemId(itemId);
        for (int i = 0; i < data.length; i += 2) {
            request.addDataItem((String) data[i], data[i + 1]);
        }
        return send(request);
    }

    /** Sends the request to the SDK core and waits for its successful answer. */
    public static JsonResponse send(JsonRequest request) {
        AtomicReference<JsonResponse> answer = new AtomicReference<>();
        SdkFactory.getBinderSdk().sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestDone()) {
                    answer.set(response);
                }
            }
        });
        assertTrue(request.getType(), waitFor(() -> answer.get() != null));
        assertEquals(request.getType(), JsonResponse.ResponseCodeType.SUCCESS, answer.get().getCodeType());
        return answer.get();
    }

    public ListView timeline() {
        return host.findViewById(R.id.lv_chat_content_list);
    }

    /** Types the text into the chat input, sends it and waits for it in the timeline. */
    public void sendText(String text) {
        EditText input = host.findViewById(R.id.et_input);
        input.setText(text);
        AppJobs.tap(host.findViewById(R.id.btn_send));
        assertTrue("sent text in the timeline", waitFor(() -> row(text) != null));
    }

    /** Makes a whiteboard from the add-file menu and waits for its timeline row (the upload, feed 200). */
    public View addWhiteboard() {
        AppJobs.tap(host.findViewById(R.id.iv_addbutton));
        clickEntry(host, host.getString(R.string.Whiteboard));
        assertTrue("whiteboard uploaded", waitFor(() -> lastFeed(200) != null));
        return waitForFeedRow(lastFeed(200));
    }

    /** The newest feed of the type (102 a message, 200 an upload) in the conversation. */
    public String lastFeed(long feedType) {
        java.util.List<String> feeds = com.belrazo.isdk.core.MxStore.getInstance().findItems(binderId, "feed",
                "feed_type", feedType);
        return feeds.isEmpty() ? null : feeds.get(feeds.size() - 1);
    }

    /** Waits for the timeline row of the feed (the row the adapter made for it). */
    public View waitForFeedRow(String feedId) {
        if (!waitFor(() -> feedRow(feedId) != null)) {
            throw new AssertionError("no row for feed " + feedId + " in " + texts(timeline()));
        }
        return feedRow(feedId);
    }

    private View feedRow(String feedId) {
        ListView list = timeline();
        laidOut();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof DecoratedFeed && feedId.equals(((DecoratedFeed) item).getOriginalFeed().getId())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The timeline row showing the text, or null. */
    public View row(String text) {
        ListView list = timeline();
        laidOut();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The main screen laid out as its window shows it (its next frames run). */
    private static void laidOut() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** Opens the fragment as the app does (in the general container), in the container activity the intent names. */
    public static Activity open(Activity from, String fragment, Bundle args) {
        UIDevice.showAdaptiveUI(from, Navigator.getActivity(8), fragment, args);
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) classOf(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the activity's window, laid out, shows the text. */
    public static boolean shows(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        layout(root);
        return find(root, text) != null;
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** The shown text view holding the text, in the view or below it. */
    public static TextView find(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the import entry labelled with the text. */
    public static void clickEntry(Activity host, String label) {
        View root = host.getWindow().getDecorView();
        if (!waitFor(() -> {
            layout(root);
            return find(root, label) != null;
        })) {
            throw new AssertionError("no entry " + label + " among " + texts(root));
        }
        View v = find(root, label);
        AppJobs.tap(AppJobs.clickable(v));
    }

    /** The texts shown in the view, for failure messages. */
    public static String texts(View v) {
        if (v instanceof TextView && v.isShown()) {
            return "[" + ((TextView) v).getText() + "]";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    static <T> ApiCallback<T> callback(AtomicReference<T> result) {
        return new ApiCallback<T>() {
            @Override
            public void onCompleted(T value) {
                result.set(value);
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        };
    }

    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** As open, with the container screen shown, so that its controls take taps. */
    public static Activity openShown(Activity from, String fragment, Bundle args) {
        UIDevice.showAdaptiveUI(from, Navigator.getActivity(8), fragment, args);
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) classOf(intent);
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** In Rooms, once it shows, the "Team" room's row tapped when it is listed. */
    private static void tapTeamRow(MainFragmentActivity main) throws InterruptedException {
        assertTrue("rooms", AppJobs.waitFor(() -> AppJobs.shown(main) instanceof RoomsFragment));
        RecyclerView rooms = AppJobs.shown(main).getView().findViewById(com.evrizo.mobile.android.R.id.rv_chat_list);
        assertTrue("room listed", AppJobs.waitFor(() -> roomRow(rooms, "Team") != null));
        AppJobs.tap(roomRow(rooms, "Team"));
    }

    /** Back (the back key) to Rooms and the room's row tapped again: the conversation opened anew, its rows made afresh. */
    public ChatJobs reopen() throws InterruptedException {
        MainFragmentActivity main = (MainFragmentActivity) host;
        main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        tapTeamRow(main);
        FragmentManager fragments = main.getSupportFragmentManager();
        assertTrue("chat opened", AppJobs.waitFor(() -> fragments.findFragmentByTag("chat") != null
                && fragments.findFragmentByTag("chat") != shell && fragments.findFragmentByTag("chat").isResumed()));
        return new ChatJobs(main, fragments.findFragmentByTag("chat"), binderId);
    }

    /**
     * Opens the add button's menu and taps its entry of the label, the entries' row first swiped
     * leftwards, as a finger does, until the entry is in full view (the screens started so far are dropped
     * from the host's record, so the next one is the entry's).
     */
    public void tapAddEntry(String label) {
        while (shadowOf(host).getNextStartedActivityForResult() != null) {
        }
        RecyclerView row = openAddPanel();
        android.graphics.Rect seen = new android.graphics.Rect();
        for (int i = 0; i < 10 && (find(row, label) == null || !AppJobs.clickable(find(row, label)).getGlobalVisibleRect(seen)
                || seen.width() < AppJobs.clickable(find(row, label)).getWidth()); i++) {
            swipe(row, -row.getWidth() / 3f);
        }
        AppJobs.tap(AppJobs.clickable(find(row, label)));
    }

    /** Taps the add button; its menu's row of entries. */
    public RecyclerView openAddPanel() {
        AppJobs.tap(host.findViewById(R.id.iv_addbutton));
        assertTrue("entries offered", waitFor(() -> host.findViewById(R.id.add_file_recyclerView) != null
                && host.findViewById(R.id.add_file_recyclerView).isShown()));
        return host.findViewById(R.id.add_file_recyclerView);
    }

    /** A finger's drag across the view's middle by dx pixels, held still before it lifts (no fling). */
    public static void swipe(View view, float dx) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + step * 30, android.view.MotionEvent.ACTION_MOVE,
                    x + dx * step / 10, y, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 600, android.view.MotionEvent.ACTION_MOVE, x + dx, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 610, android.view.MotionEvent.ACTION_UP, x + dx, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }
}
