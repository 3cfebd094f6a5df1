/*
 * A signature image element whose default layer is 70.
 */
package app.annotation;

import com.rendarix.svg.SvgSignatureImage;

public class TextSignElement extends SvgSignatureImage {
    @Override
    public int getDefaultLayer() {
        return 70;
    }
}
