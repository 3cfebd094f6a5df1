package com.belrazo.binder.ui.annotation.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * What the page elements need to know while they draw and are signed, shared by the page being
 * shown: the sign stage (0 none, 1 assigning fields, 2 signing, 3 viewing before signing, 4 signing
 * a document of one's own), who is signing, who each field belongs to, the area elements must stay
 * in, and the signed-in user's signature and initials.
 */
public class AnnotationDataMgr {
    private static final String TAG = "AnnotationDataMgr";
    private static final AnnotationDataMgr INSTANCE = new AnnotationDataMgr();

    private int signStage;
    private UserObject assignee;
    private UserObject currentSignee;
    /** Element unique id to the signer the field is for. */
    private final Map<String, UserObject> signees = new HashMap<>();
    private boolean declined;
    private boolean anonymousSign;
    private RectF drawableRectF;
    private float scale = 1;
    private String mySignaturePath;
    private String myInitialPath;
    private String initialsText;

    public static AnnotationDataMgr getInstance() {
        return INSTANCE;
    }

    private AnnotationDataMgr() {
    }

    public int getSignStage() {
        return signStage;
    }

    public void setSignStage(int signStage) {
        this.signStage = signStage;
    }

    /** The signer fields are being assigned to (stage 1), or who signs now. */
    public UserObject getAssignee() {
        return assignee;
    }

    public void setAssignee(UserObject assignee) {
        this.assignee = assignee;
    }

    /** The signer whose turn it is (stage 2). */
    public UserObject getCurrentSignee() {
        return currentSignee;
    }

    public void setCurrentSignee(UserObject currentSignee) {
        this.currentSignee = currentSignee;
    }

    /** The signer the field with this unique id is for, or null. */
    public UserObject getSignee(String uniqueId) {
        return uniqueId == null ? null : signees.get(uniqueId);
    }

    public void setSignee(String uniqueId, UserObject signee) {
        if (signee == null) {
            signees.remove(uniqueId);
        } else {
            signees.put(uniqueId, signee);
        }
    }

    public boolean isDeclined() {
        return declined;
    }

    public void setDeclined(boolean declined) {
        this.declined = declined;
    }

    public boolean isAnonymousSign() {
        return anonymousSign;
    }

    public void setAnonymousSign(boolean anonymousSign) {
        this.anonymousSign = anonymousSign;
    }

    /** The page area elements are kept in, in view coordinates; null when there is no limit. */
    public RectF getDrawableRectF() {
        return drawableRectF;
    }

    public void setDrawableRectF(RectF drawableRectF) {
        this.drawableRectF = drawableRectF;
    }

    /** Page pixels per page unit: sign fields keep their size on the page at any zoom. */
    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /** The fill of a sign field that belongs to nobody in particular. */
    public int getFieldColor() {
        return Color.parseColor("#E6EEFF");
    }

    public String getMySignaturePath() {
        return mySignaturePath;
    }

    public void setMySignaturePath(String path) {
        mySignaturePath = path;
    }

    public String getMyInitialPath() {
        return myInitialPath;
    }

    public void setMyInitialPath(String path) {
        myInitialPath = path;
    }

    public String getInitialsText() {
        return initialsText;
    }

    public void setInitialsText(String text) {
        initialsText = text;
    }

    public String getLabelSignature() {
        return ApplicationDelegate.getString(R.string.Signature);
    }

    public String getLabelInitials() {
        return ApplicationDelegate.getString(R.string.Initials);
    }

    public String getLabelDate() {
        return ApplicationDelegate.getString(R.string.Date);
    }

    public String getLabelText() {
        return ApplicationDelegate.getString(R.string.Text);
    }

    public String getLabelCheckbox() {
        return ApplicationDelegate.getString(R.string.Checkbox);
    }

    /** Size of the label text in empty sign fields, in pixels. */
    public float getLabelFontSize() {
        return 14 * getDensity();
    }

    /** The picture of the resize handle of sign fields, as a file the elements decode. */
    public String getResizeHandlerPath() {
        return drawableFile(R.drawable.sign_field_resize_handle, "sign_resize_handle.png");
    }

    /** The pictures a checkbox field shows checked and empty. */
    public String getCheckCheckedPath() {
        return drawableFile(R.drawable.sign_checkbox_checked, "sign_checkbox_checked.png");
    }

    public String getCheckEmptyPath() {
        return drawableFile(R.drawable.sign_checkbox_empty, "sign_checkbox_empty.png");
    }

    /**
     * Where the pictures of an anonymous signer's signature and initials are kept while signing
     * (they are not the user's own); ends with a separator.
     */
    public String getAnonymousTmpSvgPath() {
        File dir = new File(ApplicationDelegate.getContext().getCacheDir(), "anonymous_sign");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** The drawable saved once as a PNG in the cache; its path, or null when it cannot be. */
    private String drawableFile(int drawableRes, String fileName) {
        Context context = ApplicationDelegate.getContext();
        File file = new File(new File(context.getCacheDir(), "annotation"), fileName);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) {
            return null;
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "drawableFile(), cannot save {}: {}", fileName, e.getMessage());
            return null;
        } finally {
            bitmap.recycle();
        }
        return file.getAbsolutePath();
    }
}
