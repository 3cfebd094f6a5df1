package com.belrazo.binder.ui.todo;

import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.chat.ChatJobs;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.core.MxStore;
import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * To-do jobs in the SDK core stand-in: a to-do typed into a binder's to-do tab is made and listed
 * with the others in My To-Dos; a to-do's detail completes it and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoJobsTest {

    @Test
    public void createsATodoInABinderAndMyTodosListIt() throws Exception {
        String me = link("anna@evrizo.test");
        String binderId = board("Project");
        todo(binderId, "Send the report");

        UserBinderVO binderVO = new UserBinderVO();
        binderVO.copyFrom(UserBinder.of(me, binderId));
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
        TodoFragment tab = new TodoFragment();
        tab.setArguments(args);
        AppCompatActivity binderScreen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        binderScreen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab, "todo").commitNow();
        assertTrue("input shown", waitFor(() -> tab.getView().findViewById(R.id.et_input).isShown()));
        ((TextView) tab.getView().findViewById(R.id.et_input)).setText("Book the room");
        tab.getView().findViewById(R.id.btn_send).performClick();
        assertTrue("made", waitFor(() -> MxStore.getInstance().findItems(binderId, "todo", "name", "Book the room").size() == 1));

        MyTodoActivity myTodos = Robolectric.buildActivity(MyTodoActivity.class).setup().visible().get();
        View list = myTodos.getWindow().getDecorView();
        assertTrue("both listed", waitFor(() -> shows(list, "Send the report") && shows(list, "Book the room")));
    }

    @Test
    public void theDetailCompletesAndDeletesATodo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        link("anna@evrizo.test");
        String binderId = board("Errands");
        String todoId = todo(binderId, "Water the plants");

        BinderTodo todo = new BinderTodo();
        todo.setObjectId(binderId);
        todo.setId(todoId);
        TodoDetailActivity detail = Robolectric.buildActivity(TodoDetailActivity.class,
                TodoDetailActivity.getStartIntent(app, todo)).setup().visible().get();
        assertTrue("name shown", waitFor(() -> shows(detail.getWindow().getDecorView(), "Water the plants")));

        CheckBox completed = detail.findViewById(R.id.chk_task_completed);
        completed.performClick();
        assertTrue("completed", waitFor(() -> Boolean.TRUE.equals(MxStore.getInstance().value(binderId, todoId, "is_completed"))));

        View delete = detail.findViewById(R.id.delete_item);
        assertNotNull("delete offered", delete);
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("deleted", waitFor(() -> Boolean.TRUE.equals(MxStore.getInstance().value(binderId, todoId, "is_deleted"))));
    }

    private static String link(String uniqueId) {
        ChatJobs.link(uniqueId);
        return SdkFactory.getBinderSdk().getUserId();
    }

    private static String board(String name) {
        return ChatJobs.request(null, null, "CREATE_BOARD", "name", name).getDatas().stringValueWithKey("board_id");
    }

    private static String todo(String binderId, String name) {
        return ChatJobs.request(binderId, null, "CREATE_TODO", "name", name).getDatas().stringValueWithKey("item_id");
    }

    private static boolean shows(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return find(root, text) != null;
    }
}
