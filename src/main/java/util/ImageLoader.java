package util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evrizo.mobile.android.EvrizoApplication;

import contacts.ContactCombiner;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads a contact's photo into an image view. The placeholder is shown at once and stays when the
 * contact has no photo. When the view's tag is set, the photo is only shown while the tag still
 * names this contact (rows of a list are reused).
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * requests, when given, holds the load so the caller can cancel it.
     */
    public static void load(final String contactId, final ImageView view, int placeholderRes,
            CompositeDisposable requests) {
        view.setImageResource(placeholderRes);
        if (TextUtils.isEmpty(contactId)) {
            return;
        }
        Disposable request = ContactCombiner.getContactAvatar(EvrizoApplication.getInstance(), contactId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> show(contactId, view, bitmap), error -> { });
        if (requests != null) {
            requests.add(request);
        }
    }

    private static void show(String contactId, ImageView view, Bitmap bitmap) {
        Object tag = view.getTag();
        if (tag != null && !contactId.equals(tag)) {
            return;
        }
        if (bitmap != null && bitmap.getWidth() > 1) {
            view.setImageBitmap(bitmap);
        }
    }
}
