package com.belrazo.binder.ui.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrazo.sdk.R;

/**
 * Fragment transactions the screens repeat. Adds and removes are committed allowing state loss,
 * since they often run from callbacks that arrive after the host saved its state; arguments
 * given here replace the fragment's own.
 */
public final class FragmentUtil {
    private FragmentUtil() {
    }

    public static Fragment findFragmentById(FragmentManager fm, int containerId) {
        return fm.findFragmentById(containerId);
    }

    public static Fragment findFragmentByTag(FragmentManager fm, String tag) {
        return fm.findFragmentByTag(tag);
    }

    public static void addFragmentById(FragmentManager fm, Fragment fragment, int containerId) {
        addFragmentById(fm, fragment, null, null, containerId);
    }

    public static void addFragmentById(FragmentManager fm, Fragment fragment, Bundle args, int containerId) {
        addFragmentById(fm, fragment, args, null, containerId);
    }

    public static void addFragmentById(FragmentManager fm, Fragment fragment, Bundle args, String tag,
            int containerId) {
        if (args != null) {
            fragment.setArguments(args);
        }
        fm.beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
    }

    /**
     * Adds the fragment as the screen's content, in its content container (layout_content_container),
     * where the screen finds it again by id after a restore (PagerActivity).
     */
    public static void addFragment(FragmentManager fm, Fragment fragment, Bundle args, String tag) {
        addFragmentById(fm, fragment, args, tag, R.id.layout_content_container);
    }

    /** Nothing happens when the container holds no fragment. */
    public static void removeFragmentById(FragmentManager fm, int containerId) {
        Fragment fragment = fm.findFragmentById(containerId);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public static void hideFragmentWithAnimation(FragmentManager fm, Fragment fragment, int exitAnimRes) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(0, exitAnimRes);
        ft.hide(fragment).commitAllowingStateLoss();
    }
}
