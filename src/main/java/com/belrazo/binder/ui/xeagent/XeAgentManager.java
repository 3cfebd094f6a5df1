/*
 * Process-wide singleton that serves as the transfer manager for a chosen desktop agent. It keeps
 * the agent picked at login and builds each AgentNetAPI for that agent. It also holds a static
 * event id.
 */
package com.belrazo.binder.ui.xeagent;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.transfer.TransferAPI;
import com.belrazo.binder.ui.transfer.TransferFileListFragment;
import com.belrazo.binder.ui.transfer.TransferManager;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

public class XeAgentManager implements TransferManager.TransferManagerInterface {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile XeAgentManager instance = null;
    /**
     * Static and separate from the instance; it is -1 until setEventId is called.
     */
    private static int eventId = -1;

    /**
     * Null until setAuthSuccess is called; getName then falls back to the Desktops string, and
     * getAPI passes it as it is.
     */
    private XeAgent authAgent = null;

    public static int getEventId() {
        return eventId;
    }

    public static XeAgentManager getInstance() {
        if (instance == null) {
            synchronized (XeAgentManager.class) {
                if (instance == null) {
                    instance = new XeAgentManager();
                }
            }
        }
        return instance;
    }

    public static void setEventId(int eventId) {
        XeAgentManager.eventId = eventId;
    }

    @Override
    public TransferAPI getAPI(TransferFileListFragment fragment) {
        return new AgentNetAPI(authAgent, fragment);
    }

    @Override
    public int getSignOutNameRes() {
        return R.string.Back;
    }

    @Override
    public void reLogin(FragmentManager fragmentManager, Context context, String name, String key) {
    }

    @Override
    public void logout(Activity activity) {
        // Logging out only pops the top fragment; the stored agent keeps its value.
        UIDevice.popFragment(activity);
    }

    @Override
    public String getName() {
        if (authAgent != null) {
            return authAgent.getName();
        }

        return ApplicationDelegate.getString(R.string.Desktops);
    }

    public void setAuthSuccess(XeAgent agent) {
        authAgent = agent;
    }
}
