/*
 * Renders a home-screen widget that shows the user's own presence: an avatar, the activity name
 * with a green or red availability icon, and a presence note. onReceive sends update-like
 * broadcasts to onUpdate. When a server is configured, onUpdate zips the user config, the user's
 * presence and the combined contact info on an IO thread, stores the results in fields, then on
 * the main thread builds one RemoteViews per widget id with click intents for the note, the
 * activity, the main screen and refresh. On error, or with no server configured, each widget gets
 * a bare layout whose logo opens the main screen.
 */
package com.evrizo.mobile.android.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RemoteViews;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.rx.services.configuration.model.ActivityDTO;
import com.evrizo.mobile.android.rx.services.configuration.model.UserconfigDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.CombinedContactInfo;
import com.evrizo.mobile.android.rx.services.contacts.model.PresenceDTO;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import app.call.ui.UiUtils;

import contacts.ContactCombiner;
import contacts.ContactInfoManager;

import config.UserConfigRepository;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import logging.Logger2;

import io.reactivex.functions.Function3;

import java.util.ArrayList;
import java.util.List;

public class PresenceWidgetProvider extends AppWidgetProvider {

    /**
     * A 1x1 sentinel bitmap. When contact info fails, the fallback item carries this exact
     * instance, and the zip function compares by reference to tell a missing photo from a real
     * one, so any other instance would defeat that check.
     */
    private static final Bitmap placeholderBitmap;
    private PresenceDTO presence;
    private Bitmap contactImage;

    /**
     * Static, so the activity list from the last config load outlives this receiver instance;
     * findActivityName reads it to turn activity ids into names.
     */
    private static List<ActivityDTO> activityDtos;
    /**
     * Static list of selectable activities, either restored from an incoming "acts" extra or
     * rebuilt from the config; it is attached to the activity dialog intent and the refresh
     * intent.
     */
    private static ArrayList<UserActivity> userActivities = new ArrayList<>();

    static {
        placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        Logger2.log("AppWidget", "onReceive " + intent.getAction());

        // The refresh intent built in onComplete carries the list it last published, so a
        // click-triggered update starts from that list even before the config reloads.
        if (intent.hasExtra("acts")) {
            userActivities = intent.getParcelableArrayListExtra("acts");
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Ids come from the intent when the sender supplied them, as the refresh intent does.
        // Otherwise every instance of this provider is looked up, so app broadcasts without ids,
        // such as "USER_CONFIG_UPDATE", still redraw all widgets.
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        if (intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS) == null) {
            appWidgetIds = appWidgetManager
                    .getAppWidgetIds(new ComponentName(context, PresenceWidgetProvider.class));
        }

        // The standard update action, the app's "USER_CONFIG_UPDATE" and "ORIENTATION_CHANGE"
        // broadcasts and boot completion all lead to a full redraw.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) || "USER_CONFIG_UPDATE".equals(intent.getAction()) || "ORIENTATION_CHANGE".equals(intent.getAction()) || Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            onUpdate(context, appWidgetManager, appWidgetIds);
        } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
            this.onDeleted(context, appWidgetIds);
        } else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(intent.getAction())) {
            this.onDisabled(context);
        } else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(intent.getAction())) {
            this.onEnabled(context);
        } else if (AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(intent.getAction()) || AppWidgetManager.ACTION_APPWIDGET_PICK.equals(intent.getAction())) {

        } else if ("PRESENCE_SYNC_STATE".equals(intent.getAction())) {
            if (intent.hasExtra("state")) {
                int state = intent.getIntExtra("state", -1);
            }
            // A presence sync broadcast redraws the widget just as an update does.
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    /**
     * A validated network counts as signed in; the result only chooses which controls are visible,
     * not what data is shown.
     */
    private boolean isSignedIn(Context applicationContext) {
        return AppUtils.isNetworkValidated(applicationContext);
    }

    /**
     * Enabling maps to the DEFAULT state, so the manifest's own setting applies, while disabling
     * forces DISABLED. DONT_KILL_APP keeps the running process alive, and the comparison skips a
     * write when the state already matches.
     */
    public static void setWidgetEnabled(boolean enabled) {
        int enabledFlag = PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
        if (!enabled) {
            enabledFlag = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        }

        PackageManager pm = EvrizoApplication.getInstance().getPackageManager();
        ComponentName name = new ComponentName(EvrizoApplication.getInstance(), PresenceWidgetProvider.class);

        if (pm.getComponentEnabledSetting(name) != enabledFlag) {
            pm.setComponentEnabledSetting(name, enabledFlag, PackageManager.DONT_KILL_APP);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        Logger2.log("AppWidget", "onUpdate");

        // With no widgets placed there is nothing to draw, so no repository work is started.
        if (appWidgetIds.length == 0) {
            return;
        }

        boolean serverConfigured = AppSettings.getInstance().isServerConfigured();

        if (serverConfigured) {

            String userAddress = AppSettings.getInstance().getUserAddress();
            // Presence is requested for the configured user's own address, the same address used
            // for the contact info below.
            Observable<PresenceDTO> presenceObservable = ContactInfoManager.getInstance(context).getPresence(userAddress, true);

            // zip pairs one item from each of the three sources and calls apply once for each set,
            // off the main thread because of subscribeOn; callbacks then run on the main thread. A
            // contact info error becomes a fallback item with no contact and the placeholder
            // bitmap, so a missing photo does not fail the widget. Errors from the config or
            // presence source still go to onError.
            Observable.zip(
                    UserConfigRepository.getInstance(context).getUserConfig(),
                    presenceObservable,
                    ContactCombiner.getCombinedInfo(context, AppSettings.getInstance().getUserAddress(), true).onErrorReturnItem(new CombinedContactInfo(null, null, placeholderBitmap)),
                    new Function3<UserconfigDTO, PresenceDTO, CombinedContactInfo, Object>() {

                        @Override
                        public Object apply(UserconfigDTO userconfigDTO, PresenceDTO presenceDTO, CombinedContactInfo contactInfo) {

                            // Stored in the static field so findActivityName can later map the
                            // presence's activity id to a display name.
                            activityDtos = userconfigDTO.userConfig.activitiesDTO.activityDTOList;

                            // A new list is built so it matches the current config exactly. That
                            // list object is later attached to the dialog and refresh intents and
                            // is not changed after it is published.
                            ArrayList<UserActivity> rebuiltActivities = new ArrayList<>();

                            for (ActivityDTO dto : PresenceWidgetProvider.this.activityDtos) {
                                UserActivity activity = new UserActivity(dto.id, dto.name, dto.available);
                                rebuiltActivities.add(activity);
                            }
                            PresenceWidgetProvider.this.userActivities = rebuiltActivities;

                            PresenceWidgetProvider.this.presence = presenceDTO;

                            // The photo is kept only when the contact has an image id other than
                            // -1 or 0 and the bitmap is a real one, not the sentinel. Otherwise
                            // the field is cleared and onComplete draws the default avatar.
                            if (contactInfo.contactDTO != null && contactInfo.contactDTO.getImage() != -1 && contactInfo.contactDTO.getImage() != 0) {
                                if (contactInfo.bitmap != PresenceWidgetProvider.placeholderBitmap) {
                                    PresenceWidgetProvider.this.contactImage = contactInfo.bitmap;
                                } else {
                                    PresenceWidgetProvider.this.contactImage = null;
                                }
                            } else {
                                PresenceWidgetProvider.this.contactImage = null;
                            }

                            // The subscriber's onNext ignores this value. Rendering reads the
                            // presence, contactImage and userActivities fields set above.
                            return presenceDTO;
                        }
                    }
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Object>() {

                        @Override
                        public void onSubscribe(Disposable p) {

                        }

                        @Override
                        public void onComplete() {
                            Logger2.log("AppWidget", "onComplete");
                            // Drawing happens only once the zipped stream has completed, after
                            // apply has filled the fields, and each widget id gets its own
                            // RemoteViews.
                            for (int appWidgetId : appWidgetIds) {

                                RemoteViews views = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.widget_presence_new);

                                if (contactImage != null) {
                                    // The photo, or the default avatar in the other branch, is
                                    // cropped to a circle before it is handed to the widget.
                                    views.setImageViewBitmap(R.id.PresenceWidgetContactImage, UiUtils.toCircleBitmap(contactImage));
                                } else {
                                    views.setImageViewBitmap(R.id.PresenceWidgetContactImage, UiUtils.toCircleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_avatar)));
                                }

                                views.setTextViewText(R.id.textView2, presence.getNote());
                                // Shows the configured name for the activity, or the raw id when
                                // the config has no match.
                                views.setTextViewText(R.id.textView1, findActivityName(presence.getActivity().getId()));

                                // Green when the current activity is marked available, red
                                // otherwise. If conversion yields null, the icon is left as the
                                // layout defines it.
                                Bitmap statusResource = UiUtils.drawableToBitmap(
                                        context,
                                        presence.getActivity().isAvailable() ? R.drawable.ic_presence_green : R.drawable.ic_presence_red
                                );

                                if (statusResource != null) {
                                    views.setImageViewBitmap(R.id.PresenceWidgetActivityIcon, statusResource);
                                }

                                Intent noteIntent = new Intent(context, NoteDialog.class);

                                // All PendingIntents use request code 0, but they target different
                                // components, so they do not replace each other.
                                // FLAG_UPDATE_CURRENT swaps in the extras of an existing match, so
                                // the activity dialog always gets the latest list, and
                                // FLAG_IMMUTABLE stops the sender from changing the intent.
                                views.setOnClickPendingIntent(
                                        R.id.noteRow,
                                        PendingIntent.getActivity(context.getApplicationContext(), 0, noteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                                );

                                Intent activityIntent = new Intent(context, ActivityDialogNew.class);
                                // The dialog receives the same list object that was published to
                                // the static field.
                                activityIntent.putParcelableArrayListExtra("acts", PresenceWidgetProvider.this.userActivities);

                                views.setOnClickPendingIntent(
                                    R.id.activityRow,
                                    PendingIntent.getActivity(context.getApplicationContext(), 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                                );

                                Intent mainIntent = new Intent(context, MainFragmentActivity.class);
                                views.setOnClickPendingIntent(
                                    R.id.PresenceWidgetLogo,
                                    PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                                );

                                // An explicit broadcast back to this provider with the update
                                // action, the widget ids and the activity list, so a tap takes the
                                // update path in onReceive and restores "acts" first.
                                Intent updateIntent = new Intent(context.getApplicationContext(), PresenceWidgetProvider.class);
                                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                                        appWidgetIds);
                                updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

                                updateIntent.putExtra("acts", PresenceWidgetProvider.this.userActivities);

                                views.setOnClickPendingIntent(R.id.widget_refresh,
                                        PendingIntent.getBroadcast(context.getApplicationContext(), 0,
                                            updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                                        )
                                );

                                // Data is set either way; only the visibility of the controls
                                // depends on the network check.
                                if (isSignedIn(context)) {
                                    showOnlineState(views);
                                } else {
                                    showOfflineState(views);
                                }

                                // updateAppWidget replaces the widget's whole view set, so each
                                // pass must set every field again.
                                appWidgetManager.updateAppWidget(appWidgetId, views);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure no presence data is shown; each widget only gets the
                            // layout with a logo that opens the main screen.
                            Logger2.log("AppWidget", "onError " + e.getMessage());
                            for (int appWidgetId : appWidgetIds) {

                                RemoteViews views = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.widget_presence_new);

                                Intent mainIntent = new Intent(context, MainFragmentActivity.class);
                                views.setOnClickPendingIntent(R.id.PresenceWidgetLogo, PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                                appWidgetManager.updateAppWidget(appWidgetId, views);
                            }

                        }

                        @Override
                        public void onNext(Object p) {

                        }
                    });
        } else {
            // With no server configured, the widget shows the bare layout and the logo opens the
            // app.
            for (int appWidgetId : appWidgetIds) {

                RemoteViews views = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.widget_presence_new);

                Intent mainIntent = new Intent(context, MainFragmentActivity.class);
                views.setOnClickPendingIntent(R.id.PresenceWidgetLogo, PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }

    /**
     * Linear scan where the first entry with an equal id wins. The id itself is returned when no
     * list is loaded or nothing matches. For example, with a list [("1","Away"), ("2","Busy")], id
     * "2" gives "Busy" and id "9" gives "9".
     */
    private String findActivityName(String id) {
        String result = id;
        if (PresenceWidgetProvider.this.activityDtos != null) {
            for (ActivityDTO dto : PresenceWidgetProvider.this.activityDtos) {
                if (dto.id.equals(id)) {
                    result = dto.name;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * INVISIBLE keeps the hidden activity and note controls' space in the layout, so only the
     * offline text appears and the widget's size stays the same.
     */
    public static void showOfflineState(RemoteViews views) {
        views.setViewVisibility(R.id.PresenceWidgetActivityButton, View.INVISIBLE);
        views.setViewVisibility(R.id.PresenceWidgetActivityIcon, View.INVISIBLE);
        views.setViewVisibility(R.id.PresenceWidgetNoteButton, View.INVISIBLE);

        try {
            views.setViewVisibility(R.id.textView1, View.INVISIBLE);
            views.setViewVisibility(R.id.contactActivity, View.INVISIBLE);
        } catch (Exception ex) {

        }

        views.setViewVisibility(R.id.PresenceWidgetOfflineText, View.VISIBLE);
    }

    /**
     * This mirrors showOfflineState, and GONE removes the offline text from the layout entirely so
     * it takes no space while online.
     */
    public static void showOnlineState(RemoteViews views) {
        views.setViewVisibility(R.id.PresenceWidgetActivityButton, View.VISIBLE);
        views.setViewVisibility(R.id.PresenceWidgetActivityIcon, View.VISIBLE);
        views.setViewVisibility(R.id.PresenceWidgetNoteButton, View.VISIBLE);

        try {
            views.setViewVisibility(R.id.textView1, View.VISIBLE);
            views.setViewVisibility(R.id.contactActivity, View.VISIBLE);
        } catch (Exception ex) {

        }

        views.setViewVisibility(R.id.PresenceWidgetOfflineText, View.GONE);
    }

}
