package com.belrazo.binder.ui.app;

/**
 * Actions of the local broadcasts the embedded UI sends to the app that hosts it. The host
 * registers for the ones it handles; the extras are named where each is sent.
 */
public final class SdkIntent {
    public static final String ACTION_OPEN_BINDER = "com.belrazo.sdk.intent.action.OPEN_BINDER";
    public static final String ACTION_SHOW_USER_PROFILE = "com.belrazo.sdk.intent.action.SHOW_USER_PROFILE";
    public static final String ACTION_INVITE_PEOPLE = "com.belrazo.sdk.intent.action.INVITE_PEOPLE";
    public static final String ACTION_QUIT_MEET = "com.belrazo.sdk.intent.action.QUIT_MEET";
    public static final String ACTION_MISS_CALL = "com.belrazo.sdk.intent.action.MISS_CALL";

    private SdkIntent() {
    }
}
