package com.belrazo.binder.ui.common;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The general container of the embedded UI: it shows a stack of fragments under one action bar.
 * UIDevice.showAdaptiveUI starts it with the first fragment's class name, arguments and tag; push
 * adds more and back pops them. The bar takes its setup from the top fragment when it is a
 * SimpleBarConfigurationFactory, and its buttons' clicks go to that fragment; otherwise the bar
 * is hidden. On a tablet it shows as a window over the screen unless isFullScreen.
 */
public class MXStackActivity extends MXActivity {
    public static final String EXTRA_FRAGMENT_CLASS = "mx_stack_fragment_class";
    public static final String EXTRA_FRAGMENT_ARGS = "mx_stack_fragment_args";
    public static final String EXTRA_FRAGMENT_TAG = "mx_stack_fragment_tag";

    /** Sees every touch on the activity before its views do. */
    public interface MxTouchListener {
        boolean onTouchEvent(MotionEvent event);
    }

    private final List<MxTouchListener> touchListeners = new ArrayList<>();
    private ActionBarView actionBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFullScreen() && AndroidUtils.isTablet(this)) {
            int[] size = AndroidUtils.getWidthAndHeight(this);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = Math.min(size[0], size[1]) * 4 / 5;
            lp.height = Math.max(size[0], size[1]) * 3 / 5;
            getWindow().setAttributes(lp);
        }
        setContentView(R.layout.mx_stack_activity);
        actionBarView = (ActionBarView) findViewById(R.id.mx_stack_action_bar);
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f,
                            @NonNull View v, Bundle savedInstanceState) {
                        updateActionBar();
                    }
                }, false);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateActionBar();
            }
        });
        addPrimaryFragmentToStack(savedInstanceState);
    }

    /** Whether the activity takes the whole screen on a tablet too. */
    protected boolean isFullScreen() {
        return false;
    }

    /**
     * Puts the fragment named in the intent at the bottom of the stack. After recreation the
     * fragment manager has restored it already.
     */
    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        if (savedInstanceState != null || getIntent() == null) {
            return;
        }
        String className = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS);
        if (className == null) {
            return;
        }
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), className);
        Bundle args = getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS);
        if (args != null) {
            fragment.setArguments(args);
        }
        push(fragment, getIntent().getStringExtra(EXTRA_FRAGMENT_TAG));
    }

    /** The first fragment fills the container; later ones go over it and back pops them. */
    public void push(Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.MX_RootView) == null) {
            fm.beginTransaction().add(R.id.MX_RootView, fragment, tag).commitAllowingStateLoss();
        } else {
            fm.beginTransaction().replace(R.id.MX_RootView, fragment, tag).addToBackStack(tag)
                    .commitAllowingStateLoss();
        }
    }

    /** Pops the top fragment; with only one left the activity finishes. */
    public void pop() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    public Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public ActionBarView getActionBarView() {
        return actionBarView;
    }

    public void registerMxTouchListener(MxTouchListener listener) {
        if (!touchListeners.contains(listener)) {
            touchListeners.add(listener);
        }
    }

    public void unRegisterMxTouchListener(MxTouchListener listener) {
        touchListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (MxTouchListener l : new ArrayList<>(touchListeners)) {
            if (l.onTouchEvent(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void updateActionBar() {
        if (actionBarView == null) {
            return;
        }
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.MX_RootView);
        if (top instanceof SimpleBarConfigurationFactory) {
            actionBarView.setVisibility(View.VISIBLE);
            actionBarView.setActionBarConfiguration(
                    ((SimpleBarConfigurationFactory) top).getBarConfiguration(AndroidUtils.isTablet(this)));
            actionBarView.setOnClickListener(top instanceof View.OnClickListener ? (View.OnClickListener) top : null);
        } else {
            actionBarView.setVisibility(View.GONE);
        }
    }
}
