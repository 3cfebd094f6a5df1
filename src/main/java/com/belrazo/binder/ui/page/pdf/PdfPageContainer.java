/*
 * Shows one PDF page in a white image view that fits the page to the view and fills the container.
 * On attach it reads the BinderPage tag. A rasterized container, or a page with no local vector
 * file, shows the page's background picture file. Otherwise render opens the local PDF, draws the
 * page at this page's index in its file into a new bitmap, and shows it. Any failure to open or
 * draw is logged, and the image view is left as it was.
 */
package com.belrazo.binder.ui.page.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.AnnotatablePageContainer;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Shows a page of a PDF document: drawn from the document on the device, or, when rasterized, as
 * the picture the server made of the page. While it is edited, the annotation layer lies over it.
 */
public class PdfPageContainer extends AnnotatablePageContainer {
    private static final String TAG = "PdfPageContainer";
    /**
     * Fixed at construction: when true, the background picture is shown even if a local PDF
     * exists.
     */
    private final boolean rasterized;
    private final ImageView imageView;

    public PdfPageContainer(Context context, boolean rasterized) {
        super(context);
        this.rasterized = rasterized;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The white shows around a letterboxed page and wherever no picture is set.
        imageView.setBackgroundColor(Color.WHITE);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getTag() instanceof BinderPage) {
            mPage = (BinderPage) getTag();
            // The background picture serves both the rasterized case and a PDF that is not stored
            // locally yet. If there is no picture either, the view stays blank.
            if (rasterized || TextUtils.isEmpty(mPage.getVectorPath())) {
                String background = mPage.getBackgroundPath();
                if (!TextUtils.isEmpty(background)) {
                    imageView.setImageBitmap(BitmapFactory.decodeFile(background));
                }
            } else {
                render(mPage.getVectorPath(), pageIndex());
            }
        }
    }

    /** The page's place among the pages of its file. */
    private int pageIndex() {
        BinderFile file = mPage.getFile();
        List<BinderPage> pages = file == null ? null : file.getPages();
        // indexOf matches by equals. A missing file, a missing list or a page not in the list
        // gives -1.
        int index = pages == null ? -1 : pages.indexOf(mPage);
        // A result of -1 becomes 0, so the first page is drawn; the third page of a file gives 2.
        return Math.max(index, 0);
    }

    private void render(String path, int index) {
        // try-with-resources closes the renderer first, then the file descriptor, the reverse of
        // the order they were opened in.
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            // An index past the end falls back to the first page. For example, with 3 pages in the
            // document and index 5, page 0 is drawn.
            if (index >= renderer.getPageCount()) {
                index = 0;
            }
            try (PdfRenderer.Page page = renderer.openPage(index)) {
                // The width is at least the screen width, and larger for a wider page: a 612-point
                // page on a 1080-pixel screen gives 1080.
                int width = Math.max(getResources().getDisplayMetrics().widthPixels, page.getWidth());
                // Integer arithmetic keeps the page's aspect ratio: a 612 × 792 page at width 1080
                // gives 1080 × 792 / 612 = 1397.
                int height = width * page.getHeight() / page.getWidth();
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // PdfRenderer draws only the page content, so the bitmap is painted white first;
                // otherwise unpainted areas would stay transparent.
                bitmap.eraseColor(Color.WHITE);
                // A null clip and a null transform scale the page to fill the whole bitmap.
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                imageView.setImageBitmap(bitmap);
            }
        } catch (IOException | RuntimeException e) {
            // Unchecked failures are logged the same way as I/O errors; a password-protected
            // document, for example, throws SecurityException.
            Log.e(TAG, "render(), cannot draw {}: {}", path, e.getMessage());
        }
    }
}
