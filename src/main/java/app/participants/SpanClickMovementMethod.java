/*
 * Makes ClickableSpans in a TextView respond to taps while keeping arrow-key cursor movement. Down
 * and up touches are mapped to a character offset: a span at that offset is selected on down and
 * clicked on up. Any other touch goes to ArrowKeyMovementMethod, and getInstance creates one
 * shared instance lazily.
 */
package app.participants;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanClickMovementMethod extends ArrowKeyMovementMethod {

  private static SpanClickMovementMethod instance;

  public static SpanClickMovementMethod getInstance() {
    if (instance == null) {
      instance = new SpanClickMovementMethod();
    }
    return instance;
  }

  @Override
  public boolean onTouchEvent(TextView tv, Spannable buffer, MotionEvent event) {
    if (event.getAction() != MotionEvent.ACTION_UP
            && event.getAction() != MotionEvent.ACTION_DOWN) {
      return super.onTouchEvent(tv, buffer, event);
    }

    // Touch coordinates are relative to the view, so padding is subtracted and scroll added to get
    // layout coordinates. For example, x 50 with left padding 10 and scrollX 0 gives layout x 40.
    int x = (int) event.getX();
    int y = (int) event.getY();

    x -= tv.getTotalPaddingLeft();
    y -= tv.getTotalPaddingTop();

    x += tv.getScrollX();
    y += tv.getScrollY();

    Layout layout = tv.getLayout();
    int line = layout.getLineForVertical(y);
    int off = layout.getOffsetForHorizontal(line, x);

    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

    // Only the first span at the offset is used, and returning true consumes the event.
    if (link.length != 0) {
      if (event.getAction() == MotionEvent.ACTION_UP) {
        link[0].onClick(tv);
      } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
      }
      return true;
    }

    return super.onTouchEvent(tv, buffer, event);
  }
}
