/*
 * Decides whether an incoming push intent should be handled and turns it into display text.
 * preProcessMXNotification runs three checks in order. First, the intent must carry a "belrazo"
 * extra. Next, it needs a non-empty action_loc_key and must not target the binder that is open
 * now. Last, its user_id, if any, must match the last logged-in user. generateNotificationMessage
 * then returns a ready "body" extra, or maps the action key to a string resource filled from the
 * arg1 to arg4 extras. Helpers classify a key by prefix and cancel a binder's posted notification
 * through the id kept by NotificationStorage. The class holds only constants; all other state
 * comes from the intent and ApplicationDelegate.
 */
package com.belrazo.sdk.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXContextWrapper;
import com.belrazo.binder.ui.notification.NotificationStorage;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.SipUri;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import util.StringUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers use the helpers without creating an instance.
 */
public class NotificationHelper {
    private static final String TAG = NotificationHelper.class.getSimpleName();
    /**
     * Intent extra holding the action key; it selects both the number from
     * getValidNotificationType and the message template in generateNotificationMessage.
     */
    public static final String ACTION_LOC_KEY = "action_loc_key";
    public static final String SESSION_KEY = "session_key";
    /**
     * The extra this names is "board_id"; isValidBelrazoMessage compares its value with the id of
     * the binder that is open now.
     */
    public static final String BINDER_ID = "board_id";

    /**
     * Follows the request JSON path object.user.call_logs[0].peer.sip_address, parses that SIP
     * address and returns its display name, else its user name, else an empty string. A missing
     * key anywhere on the path makes the org.json getters throw JSONException, which is caught, so
     * a partial or malformed request also ends in the empty string. Only the first call log entry
     * is read.
     */
    private static String getNameFromSipAddress(Intent data) {
        String request = data.getStringExtra("request");
        Log.i(TAG, "getNameFromSipAddress: request={}", request);
        // The request extra is a JSON string; when it is absent or empty no parsing happens and
        // the method returns "".
        if (!StringUtils2.isEmpty(request)) {
            try {
                JSONObject jsonObj = new JSONObject(request);
                JSONObject jsonObject = jsonObj.getJSONObject("object");
                if (jsonObject != null) {
                    JSONObject user = jsonObject.getJSONObject("user");
                    if (user != null) {
                        JSONArray array = user.getJSONArray("call_logs");
                        // An empty call_logs array goes straight to the empty-string return
                        // instead of reading element 0.
                        if (array != null && array.length() > 0) {
                            JSONObject callLog = array.getJSONObject(0);
                            if (callLog != null) {
                                JSONObject peer = callLog.getJSONObject("peer");
                                if (peer != null) {
                                    String sipUri = peer.getString("sip_address");
                                    if (!StringUtils2.isEmpty(sipUri)) {
                                        SipUri.ParsedSipContactInfos parsedSipContactInfos = SipUri.parseSipContact(sipUri);
                                        String displayName = parsedSipContactInfos.displayName;
                                        // The display name wins over the user name. A contact with
                                        // both yields the display name, and one with only a user
                                        // part yields the user name.
                                        if (!StringUtils2.isEmpty(displayName)) {
                                            return displayName;
                                        }
                                        String userName = parsedSipContactInfos.userName;
                                        if (!StringUtils2.isEmpty(userName)) {
                                            return userName;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Parse failures are only printed. The method still falls through to "", so the
                // ACA branch can move on to its Unknown fallback.
                e.printStackTrace();
            }
        }
        return "";
    }



    public static void cleanup() {

    }

    /**
     * Cancels the notification that NotificationStorage recorded for this binder, using the
     * application context from ApplicationDelegate. A stored id of -1 means no notification was
     * recorded, and nothing is cancelled.
     */
    public static void clearNotificationByBinderId(String binderId) {
        int notificationId = NotificationStorage.getExistingNotificationID(ApplicationDelegate.getContext(), binderId);
        if (notificationId != -1) {
            NotificationManager manager = (NotificationManager) ApplicationDelegate.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(notificationId);
        }
    }


    /**
     * Classifies an intent by its action key. It returns 0 when the key is absent and 200 when it
     * starts with "M", e.g. "MIA" or "MCA". Every other key, such as "BEA" or "ACA", gives 100. An
     * empty key does not start with "M", so it also gives 100. The intent must carry extras,
     * because getExtras() is dereferenced without a check.
     */
    public static int getValidNotificationType(Intent data) {
        Log.d(TAG, "getValidNotificationType() called.");
        String actionLocKey = data.getExtras().getString(NotificationHelper.ACTION_LOC_KEY);
        if (actionLocKey == null) {
            return 0;
        }
        if (actionLocKey.startsWith("M")) {
            return 200;
        }
        return 100;
    }

    /**
     * Builds the user-visible text for a notification intent. A non-empty "body" extra is returned
     * as is. Otherwise the action key picks a string resource whose placeholders are filled from
     * the positional arg extras. A key that matches no branch, or a date-gated key whose date
     * fails to format, leaves message null, so callers must handle a null result.
     */
    public static String generateNotificationMessage(Context viewContext, Intent data) {
        // The context is wrapped so every getString below resolves through MXContextWrapper. The
        // wrapping happens before the null check, so it also runs when data is null.
        viewContext = new MXContextWrapper(viewContext, null);

        // A null intent yields null, not an empty string.
        if (data == null) {
            return null;
        }

        String message = null;
        String body = data.getStringExtra("body");
        // The server-supplied body takes precedence over every template, ACA included.
        if (!TextUtils.isEmpty(body)) {
            return body;
        }

        // Every chain and separate if block below compares this one key against distinct literals,
        // so at most one branch assigns message. A missing key is null and matches no branch,
        // leaving message null.
        String actionLocKey = data.getStringExtra(NotificationHelper.ACTION_LOC_KEY);
        // Each arg extra is read by position, and the template decides which are used. For GIA,
        // arg1 and arg2 fill the two placeholders of Msg_Team_Invitation.
        if ("GIA".equals(actionLocKey)) {
            String nickname = data.getStringExtra("arg1");
            String addressbook = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.Msg_Team_Invitation, nickname, addressbook);
        } else if ("MIA".equals(actionLocKey)) {
            String what = data.getStringExtra("arg1");
            String binderName = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.MIM, what);
        } else if ("MAA".equals(actionLocKey)) {
            String action = data.getStringExtra("arg1");
            String fileName = data.getStringExtra("arg2");
            String what = data.getStringExtra("arg3");
            message = viewContext.getString(R.string.MAM, action, fileName, what);
        } else if ("MCA".equals(actionLocKey)) {
            // MCA takes its single placeholder from arg2, not arg1.
            String username = data.getStringExtra("arg2");
            String msg = data.getStringExtra("arg3");
            message = viewContext.getString(R.string.MCM, username);
        } else if ("MDA".equals(actionLocKey)) {
            String action = data.getStringExtra("arg1");
            String fileName = data.getStringExtra("arg2");
            String what = data.getStringExtra("arg3");
            message = viewContext.getString(R.string.MDM, action, fileName, what);
        } else if ("MUA".equals(actionLocKey)) {
            String file = data.getStringExtra("arg2");
            String ver = data.getStringExtra("arg3");
            message = viewContext.getString(R.string.MUM, file, ver);
        } else if ("MVA".equals(actionLocKey) || "MHA".equals(actionLocKey)) {
            String action = data.getStringExtra("arg1");
            String page = data.getStringExtra("arg2");
            String what = data.getStringExtra("arg3");
            message = viewContext.getString(R.string.MVM, action, page, what);
        } else if ("SFA".equals(actionLocKey)) {
            String addressBook = data.getStringExtra("arg1");
            String title = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.SFM, addressBook, title);
        } else if ("SAA".equals(actionLocKey)) {
            String apptDate = data.getStringExtra("arg1");
            String title = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.SAM, apptDate, title);
        } else if ("SHA".equals(actionLocKey)) {
            // SHA formats arg2 only, as does SCA below.
            String county = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.SHM, county);
        } else if ("SSA".equals(actionLocKey)) {
            // SSA and SGA each pass only arg1 to their template.
            String action = data.getStringExtra("arg1");
            String what = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.SSM, action);
        } else if ("SCA".equals(actionLocKey)) {
            String county = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.SCM, county);
        } else if ("SDA".equals(actionLocKey)) {
            String apptDate = data.getStringExtra("arg1");
            String title = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.SDM, apptDate, title);
        } else if ("SEA".equals(actionLocKey)) {
            String apptDate = data.getStringExtra("arg1");
            String subject = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.SEM, apptDate, subject);
        } else if ("SGA".equals(actionLocKey)) {
            String action = data.getStringExtra("arg1");
            String what = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.SGM, action);
        }

        // ACA
        if ("ACA".equals(actionLocKey)) {
            String callerName = data.getStringExtra("arg1");
            if (StringUtils2.isEmpty(callerName)) {
                callerName = getNameFromSipAddress(data);
            }
            if (StringUtils2.isEmpty(callerName)) {
                callerName = viewContext.getString(R.string.Unknown);
            }
            return viewContext.getString(R.string.Call_from, callerName);
        }

        //BEA
        if ("BEA".equals(actionLocKey)) {
            // BEA puts arg1 into BEM.
            String binderName = data.getStringExtra("arg1");
            message = viewContext.getString(R.string.BEM, binderName);
        }

        //TCRA
        if ("TCRA".equals(actionLocKey)) {
            String from = data.getStringExtra("arg1");
            String to = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.FCRM, from);
        }

        //TUPA
        if ("TUPA".equals(actionLocKey)) {
            // TUPA, TDLA, TDDA and TCMA skip arg2 and format arg1 with arg3.
            String from = data.getStringExtra("arg1");
            String task = data.getStringExtra("arg3");
            message = viewContext.getString(R.string.TUPM, from, task);
        }

        //TDLA
        if ("TDLA".equals(actionLocKey)) {
            String from = data.getStringExtra("arg1");
            String task = data.getStringExtra("arg3");
            message = viewContext.getString(R.string.TDLM, from, task);
        }

        //TASA
        if ("TASA".equals(actionLocKey)) {
            String from = data.getStringExtra("arg1");
            String to = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.FASM, from);
        }

        //TDDA
        if ("TDDA".equals(actionLocKey)) {
            String from = data.getStringExtra("arg1");
            String task = data.getStringExtra("arg3");
            message = viewContext.getString(R.string.TDDM, from, task);
        }

        //TCPA
        if ("TCPA".equals(actionLocKey)) {
            String name = data.getStringExtra("arg1");
            String user = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.FCPM, name);
        }

        //TCMA
        if ("TCMA".equals(actionLocKey)) {
            String from = data.getStringExtra("arg1");
            String task = data.getStringExtra("arg3");
            message = viewContext.getString(R.string.TCMM, from, task);
        }

        //TATA
        if ("TATA".equals(actionLocKey)) {
            String from = data.getStringExtra("arg1");
            message = viewContext.getString(R.string.TATM, from);
        }

        //TRMA
        if ("TRMA".equals(actionLocKey)) {
            // TRMA fills its template from arg2, the same as FRMA.
            String user = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.FRMM, user);
        }

        //TRPA
        if ("TRPA".equals(actionLocKey)) {
            String from = data.getStringExtra("arg1");
            String user = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.FRPM, from);
        }

        //TDAA
        if ("TDAA".equals(actionLocKey)) {
            // The date in arg4 gates the message. When DateFormatUtil.formatDate returns null the
            // template is skipped and message stays null. The formatted date itself is not placed
            // in the text; only arg2 is.
            String user = data.getStringExtra("arg2");
            String dateStr = data.getStringExtra("arg4");
            if (DateFormatUtil.formatDate(dateStr) != null) {
                message = viewContext.getString(R.string.FDAM, user);
            }
        }

        if ("BIA".equals(actionLocKey)) {
            String from = data.getStringExtra("arg1");
            message = viewContext.getString(R.string.BIM, from);
        }

        // BDA, BJA and BLA each pass arg1 and arg2, in that order, to their two-placeholder
        // templates.
        if ("BDA".equals(actionLocKey)) {
            String from = data.getStringExtra("arg1");
            String user = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.BDM, from, user);
        }

        if ("BJA".equals(actionLocKey)) {
            String from = data.getStringExtra("arg1");
            String user = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.BJM, from, user);
        }

        if ("BLA".equals(actionLocKey)) {
            String from = data.getStringExtra("arg1");
            String user = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.BLM, from, user);
        }

        if ("CIA".equals(actionLocKey)) {
            String from = data.getStringExtra("arg1");
            message = viewContext.getString(R.string.CIM, from);
        }

        // BCA
        if ("BCA".equals(actionLocKey)) {
            String user = data.getStringExtra("arg1");
            String binder = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.BCM, user, binder);
        }

        // BAA
        if ("BAA".equals(actionLocKey)) {
            String user = data.getStringExtra("arg1");
            message = viewContext.getString(R.string.BAM, user);
        }

        // BFA
        if ("BFA".equals(actionLocKey)) {
            String binder = data.getStringExtra("arg1");
            message = viewContext.getString(R.string.BFM, binder);
        }

        // BFDA
        if ("BFDA".equals(actionLocKey)) {
            String user = data.getStringExtra("arg1");
            String binder = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.BFDM, user, binder);
        }

        // BPA
        if ("BPA".equals(actionLocKey)) {
            String user = data.getStringExtra("arg1");
            message = viewContext.getString(R.string.BPM, user);
        }

        // BVA
        if ("BVA".equals(actionLocKey)) {
            String binder = data.getStringExtra("arg1");
            message = viewContext.getString(R.string.BVM, binder);
        }

        // BMA
        if ("BMA".equals(actionLocKey)) {
            String user = data.getStringExtra("arg1");
            message = viewContext.getString(R.string.BMM, user);
        }

        // BNA
        if ("BNA".equals(actionLocKey)) {
            String user = data.getStringExtra("arg1");
            // Only arg1 reaches BNM; the arg2 read does not affect the text.
            data.getStringExtra("arg2");
            message = viewContext.getString(R.string.BNM, user);
        }

        // PA
        if ("PA".equals(actionLocKey)) {
            String user = data.getStringExtra("arg1");
            message = viewContext.getString(R.string.PM, user);
        }

        // PDA
        if ("PDA".equals(actionLocKey)) {
            // PDA and PCA format arg1 then arg2, and PA and PAA use arg1 alone.
            String user = data.getStringExtra("arg1");
            String binder = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.PDM, user, binder);
        }

        // PCA
        if ("PCA".equals(actionLocKey)) {
            String user = data.getStringExtra("arg1");
            String binder = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.PCM, user, binder);
        }

        // PAA
        if ("PAA".equals(actionLocKey)) {
            String user = data.getStringExtra("arg1");
            message = viewContext.getString(R.string.PAM, user);
        }

        // TIA
        if ("TIA".equals(actionLocKey)) {
            String taskName = data.getStringExtra("arg1");
            message = viewContext.getString(R.string.TIM, taskName);
        }

        // TAA
        if ("TAA".equals(actionLocKey)) {
            String taskName = data.getStringExtra("arg1");
            message = viewContext.getString(R.string.TAM, taskName);
        }

        //CJA
        if ("CJA".equals(actionLocKey)) {
            // CJA, CLA and CDA all take a single arg1 value.
            String binderName = data.getStringExtra("arg1");
            message = viewContext.getString(R.string.CJM, binderName);
        }

        //CLA
        if ("CLA".equals(actionLocKey)) {
            String binderName = data.getStringExtra("arg1");
            message = viewContext.getString(R.string.CLM, binderName);
        }

        //CDA
        if ("CDA".equals(actionLocKey)) {
            String binderName = data.getStringExtra("arg1");
            message = viewContext.getString(R.string.CDM, binderName);
        }

        //LSA
        if ("LSA".equals(actionLocKey)) {
            String whiteBoardName = data.getStringExtra("arg1");
            message = viewContext.getString(R.string.LSM, whiteBoardName);
        }

        // A second if/else-if chain for PPA and the F-prefixed keys. It tests the same key, so it
        // cannot override a branch that matched earlier.
        if ("PPA".equals(actionLocKey)) {
            String oldName = data.getStringExtra("arg1");
            String newName = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.PPM, oldName, newName);
        } else if ("FRA".equals(actionLocKey)) {
            String user = data.getStringExtra("arg1");
            String taskName = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.FRM, user, taskName);
        } else if ("FRAA".equals(actionLocKey)) {
            // FRAA passes arg1 to FRAM as a String, without parsing it to a number.
            String count = data.getStringExtra("arg1");
            message = viewContext.getString(R.string.FRAM, count);
        } else if ("FAA".equals(actionLocKey)) {
            String action = data.getStringExtra("arg1");
            String file = data.getStringExtra("arg2");
            String task = data.getStringExtra("arg3");
            message = viewContext.getString(R.string.FAM, action, file, task);
        } else if ("FPA".equals(actionLocKey)) {
            // FPA skips arg2 and formats arg1 with arg3.
            String page = data.getStringExtra("arg1");
            String task = data.getStringExtra("arg3");
            message = viewContext.getString(R.string.FPM, page, task);
        } else if ("FCA".equals(actionLocKey)) {
            String user = data.getStringExtra("arg1");
            message = viewContext.getString(R.string.FCM, user);
        } else if ("FDDA".equals(actionLocKey)) {
            String from = data.getStringExtra("arg1");
            String task = data.getStringExtra("arg3");
            message = viewContext.getString(R.string.FDDM, from, task);
        } else if ("FDAA".equals(actionLocKey)) {
            String task = data.getStringExtra("arg2");
            String dateStr = data.getStringExtra("arg4");
            // Same date gate as TDAA: if formatDate rejects arg4, message stays null.
            if (DateFormatUtil.formatDate(dateStr) != null) {
                message = viewContext.getString(R.string.FDAM, task);
            }
        }

        // A third chain; the same key test means it also cannot collide with the branches above.
        if ("FCRA".equals(actionLocKey)) {
            String from = data.getStringExtra("arg1");
            String to = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.FCRM, from);
        } else if ("FASA".equals(actionLocKey)) {
            String from = data.getStringExtra("arg1");
            String to = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.FASM, from);
        } else if ("FRMA".equals(actionLocKey)) {
            String user = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.FRMM, user);
        } else if ("FCPA".equals(actionLocKey)) {
            String name = data.getStringExtra("arg1");
            String user = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.FCPM, name);
        } else if ("FRPA".equals(actionLocKey)) {
            String from = data.getStringExtra("arg1");
            String user = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.FRPM, from);
        } else if ("FTDA".equals(actionLocKey)) {
            // FTDA formats only arg1 into FTDM.
            String taskName = data.getStringExtra("arg1");
            String category = data.getStringExtra("arg2");
            message = viewContext.getString(R.string.FTDM, taskName);
        }

        // PMA and TRAA use templates that take no arguments.
        if ("PMA".equals(actionLocKey)) {
            message = viewContext.getString(R.string.PMM);
        }
        if ("MRA".equals(actionLocKey)) {
            String from = data.getStringExtra("arg1");
            String id = data.getStringExtra("arg2");
            // MRA shows arg2, not the sender in arg1.
            message = viewContext.getString(R.string.MRM, id);
        }
        if ("BOA".equals(actionLocKey)) {
            String from = data.getStringExtra("arg1");
            String binder = data.getStringExtra("arg2");
            // BOA fills the sender from arg1 and the binder from arg2.
            message = viewContext.getString(R.string.x_made_you_the_owner_of_x, from, binder);
        }
        if ("TRAA".equals(actionLocKey)) {
            message = viewContext.getString(R.string.TRAM);
        }
        if ("TRSA".equals(actionLocKey)) {
            String taskName = data.getStringExtra("arg1");
            String dateStr = data.getStringExtra("arg4");
            // TRSA inserts arg4 as received, without passing it through DateFormatUtil, unlike
            // TDAA and FDAA.
            message = viewContext.getString(R.string.TRSM, taskName, dateStr);
        }
        if ("TRUA".equals(actionLocKey)) {
            String countStr = data.getStringExtra("arg4");
            // TRUA fills its template from arg4.
            message = viewContext.getString(R.string.TRUM, countStr);
        }
        if ("TREA".equals(actionLocKey)) {
            // TREA's string resource has the same name as its key.
            message = viewContext.getString(R.string.TREA);
        }

        // This is null when the key matched no branch or a date gate failed; otherwise it is the
        // formatted template.
        return message;
    }

    /**
     * Returns true only when the intent has extras and a non-empty action key, and does not point
     * at the binder the user has open. A missing board_id, no opened binder, or a different binder
     * id all pass. For example, board_id "b1" while binder "b1" is open returns false, but "b1"
     * with "b2" open returns true.
     */
    public static boolean isValidBelrazoMessage(Intent data) {
        if (data == null) {
            return false;
        }
        BaseBundle extras = data.getExtras();
        if (extras == null) {
            return false;
        }
        String actionLocKey = extras.getString(ACTION_LOC_KEY);
        String boardId = data.getStringExtra(BINDER_ID);
        if (TextUtils.isEmpty(actionLocKey)) {
            return false;
        }
        // A null opened binder means none is open, which counts as not matching and lets the
        // message through.
        UserBinder binder = ApplicationDelegate.getInstance().getOpenedBinder();

        if (TextUtils.isEmpty(boardId) || binder == null || !TextUtils.equals(boardId, binder.getBinderId())) {
            return true;
        }
        return false;
    }

    /**
     * Only the presence of the "belrazo" extra is checked. Any non-null value, even an empty
     * string, counts.
     */
    public static boolean isBelrazoMessage(Intent data) {
        if (data == null) {
            Log.d(TAG, "isBelrazoMessage, intent is null");
            return false;
        }
        BaseBundle extras = data.getExtras();
        if (extras == null) {
            Log.d(TAG, "isBelrazoMessage, no extras");
            return false;
        }
        Log.d(TAG, "isBelrazoMessage extras=" + extras);
        // A null default makes getString return null when the key is missing, so that case and a
        // null value are rejected the same way.
        String string = extras.getString("belrazo", null);
        if (string == null) {
            Log.d(TAG, "isBelrazoMessage, not a Belrazo Notification, is_belrazo=" + string);
            return false;
        }
        return true;
    }

    /**
     * Rejects a message only when it names another user. A non-empty user_id must equal
     * ApplicationDelegate.getLastUserId(), while an absent or empty user_id is accepted. The
     * intent must be non-null, which preProcessMXNotification ensures by running isBelrazoMessage
     * first.
     */
    public static boolean isMyMessage(Intent data) {
        String uid = data.getStringExtra("user_id");
        if (!TextUtils.isEmpty(uid) && !uid.equals(ApplicationDelegate.getLastUserId())) {
            Log.w(TAG, "Get message didn't belong to current logged in user.");
            return false;
        }

        return true;
    }

    /**
     * The order is needed. isBelrazoMessage rejects null intents and missing extras before
     * isMyMessage dereferences the intent. Each step returns false on the first failing check, so
     * later checks never see rejected intents.
     */
    public static boolean preProcessMXNotification(Intent data) {
        Log.d(TAG, "preProcessMXNotification called.");
        if (!isBelrazoMessage(data)) {
            Log.d(TAG, "preProcessMXNotification, not a Belrazo Notification");
            return false;
        } else if (!isValidBelrazoMessage(data)) {
            Log.d(TAG, "preProcessMXNotification, not a valid Belrazo Notification");
            return false;
        } else if (!isMyMessage(data)) {
            Log.d(TAG, "preProcessMXNotification, not a my Belrazo Notification");
            return false;
        }
        return true;
    }

    /**
     * Gives the same result as preProcessMXNotification and only adds a debug log.
     */
    public static boolean isValidRemoteNotification(Intent data) {
        Log.d(TAG, "isValidRemoteNotification called.");
        return preProcessMXNotification(data);
    }

    /**
     * Delegates directly, so a null from generateNotificationMessage passes through unchanged.
     */
    public static String getMXNotificationText(Context context, Intent data) {
        return generateNotificationMessage(context, data);
    }

    /**
     * Logs, then goes through getMXNotificationText to generateNotificationMessage, so it returns
     * null in the same cases: a null intent, an unmatched key, or a failed date gate.
     */
    public static String getNotificationMessageText(Context viewContext, Intent data) {
        Log.d(TAG, "getNotificationMessageText called.");
        return getMXNotificationText(viewContext, data);

    }
}
