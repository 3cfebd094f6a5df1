/*
 * Lets the user drag a rectangular selection over an area using eight ball bitmaps as handles at
 * the corners and edge midpoints. The view draws an outlined and tinted rectangle through the
 * handles. A touch drag moves one handle, with its neighbours following, or moves the whole
 * rectangle. setBounds must be called first: it measures the ball bitmap, sets the clamping area
 * and clears the handles, and the next touch-down then calls initRect to place a default
 * rectangle. The listener hears onStartMove on every touch-down and gets the rectangle through
 * onSelected after initRect and on every touch-up.
 */
package com.belrazo.binder.ui.webclip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;

public class RectDrawView extends View {

    private static final String TAG = "RectDrawView";

    /**
     * A ColorBall's position is the top-left point where its bitmap is drawn. initRect hands it
     * the same Point object that sits in corners, so moving a ball also moves the corners entry
     * that onDraw reads.
     */
    public static class ColorBall {
        Bitmap bitmap;
        Point position;
        int id;

        public ColorBall(Context context, int resId, Point position) {
            // Ids come from a static counter that every constructor and initRect resets to 0.
            // onTouchEvent uses an id as an index into balls, so ids must equal list positions.
            id = idCounter++;
            this.bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            this.position = position;
        }

        public int getID() {
            return id;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getWidthOfBall() {
            return bitmap.getWidth();
        }

        public int getHeightOfBall() {
            return bitmap.getHeight();
        }

        public int getX() {
            return position.x;
        }

        public int getY() {
            return position.y;
        }

        public void setX(int x) {
            position.x = x;
        }

        public void setY(int y) {
            position.y = y;
        }
    }

    /**
     * One Paint is shared by all drawing; onDraw sets its style and colour again before each
     * shape.
     */
    Paint paint;

    // Eight handles going around the rectangle; even indices are corners, odd indices edge midpoints
    Point[] corners = new Point[8];

    /**
     * Measured from the ball drawable in setBounds; notifySelected adds half of each to turn a
     * handle's top-left into its centre.
     */
    public int ballWidth;
    public int ballHeight;

    private ArrayList<ColorBall> balls = new ArrayList<ColorBall>();
    /**
     * Index into balls of the handle being dragged, or -1 when the touch-down missed every handle
     * and the whole rectangle moves.
     */
    private int selectedIndex = 0;
    /**
     * Last touch point of a whole-rectangle drag; each move event takes its delta from here.
     */
    private int lastX;
    private int lastY;

    /**
     * Area that handle top-left positions are clamped to; it is null until setBounds runs.
     */
    private Rect bounds;

    public interface OnRectSelectedListener {
        void onSelected(Rect rect);

        void onStartMove();
    }

    private OnRectSelectedListener listener;

    /**
     * Static, so every RectDrawView instance shares it, and each constructor resets it to 0.
     */
    static int idCounter = -1;

    public RectDrawView(Context context) {
        super(context);
        paint = new Paint();
        setFocusable(true);
        Canvas canvas = new Canvas();
        idCounter = 0;
    }

    public RectDrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        idCounter = 0;
    }

    public RectDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        setFocusable(true);
        Canvas canvas = new Canvas();
        idCounter = 0;
    }

    private void notifyStartMove() {
        if (listener != null) {
            listener.onStartMove();
        }
    }

    /**
     * For each odd index i, sets handle i to the integer average of handles i-1 and i+1, wrapping
     * with (i + 7) % 8. For example, corners 0 at (100,200) and 2 at (100,600) put handle 1 at
     * (100,400). The % 8 assumes exactly eight balls.
     */
    private void updateMidpoints() {
        for (int i = 0; i < balls.size(); i++) {
            if (i % 2 == 1) {
                ColorBall ball1 = balls.get((i + 7) % 8); //i-1
                ColorBall ball2 = balls.get((i + 1) % 8);
                ColorBall ball3 = balls.get((i));
                ball3.setX(((ball1.getX() + ball2.getX())) / 2);
                ball3.setY(((ball1.getY() + ball2.getY())) / 2);
            }
        }
    }

    /**
     * Reports the rectangle from handle 0 to the opposite corner, handle 4. Each point is shifted
     * by half a ball so the edges pass through the handle centres.
     */
    private void notifySelected() {
        if (listener != null) {
            Rect selectedRect = new Rect(balls.get(0).getX() + ballWidth / 2,
                    balls.get(0).getY() + ballHeight / 2,
                    balls.get(4).getX() + ballWidth / 2,
                    balls.get(4).getY() + ballHeight / 2);
            // After a drag pulls one corner past the other, left can exceed right; sort() swaps
            // the values so the listener always gets a well-formed Rect.
            selectedRect.sort();
            Log.d(TAG, "selected: " + selectedRect);
            listener.onSelected(selectedRect);
        }
    }

    /**
     * Places a default rectangle from a quarter to three quarters of bounds.right and
     * bounds.bottom; bounds.left and bounds.top are not used. With right 400 and bottom 800,
     * paddingX is 100 and paddingY is 200. Corners land at 0 (100,200), 2 (100,600), 4 (300,600)
     * and 6 (300,200), and midpoints at 1 (100,400), 3 (200,600), 5 (300,400) and 7 (200,200). The
     * handles run counter-clockwise on screen.
     */
    public void initRect() {
        int paddingX = bounds.right / 4;
        int paddingY = bounds.bottom / 4;
        int width = paddingX * 3;
        int height = paddingY * 3;
        corners[0] = new Point();
        corners[0].x = paddingX;
        corners[0].y = paddingY;

        corners[1] = new Point();
        corners[1].x = paddingX;
        corners[1].y = height / 2 + paddingY / 2;

        corners[2] = new Point();
        corners[2].x = paddingX;
        corners[2].y = height;

        corners[3] = new Point();
        corners[3].x = width / 2 + paddingX / 2;
        corners[3].y = height;


        corners[4] = new Point();
        corners[4].x = width;
        corners[4].y = height;

        corners[5] = new Point();
        corners[5].x = width;
        corners[5].y = height / 2 + paddingY / 2;

        corners[6] = new Point();
        corners[6].x = width;
        corners[6].y = paddingY;

        corners[7] = new Point();
        corners[7].x = width / 2 + paddingX / 2;
        corners[7].y = paddingY;

        // Clearing balls and resetting the counter before rebuilding keeps the ids at 0 to 7 even
        // when initRect runs again.
        balls.clear();
        idCounter = 0;
        for (Point p : corners) {
            balls.add(new ColorBall(getContext(), R.drawable.ball, p));
        }
        invalidate();
        // The listener hears about the default rectangle straight away, before any drag.
        notifySelected();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // corners[7] is filled last, so this skips drawing both before initRect and after
        // setBounds has cleared the corners.
        if (corners[7] == null) {
            return;
        }
        // Takes the bounding box of all eight points, so the shape still draws correctly after
        // drags have swapped corners past each other.
        int minX = corners[0].x;
        int minY = corners[0].y;
        int maxX = minX;
        int maxY = minY;

        for (int i = 1; i < corners.length; i++) {
            int x = corners[i].x;
            int y = corners[i].y;
            if (minX > x) {
                minX = x;
            }
            if (minY > y) {
                minY = y;
            }
            if (maxX < x) {
                maxX = x;
            }
            if (maxY < y) {
                maxY = y;
            }
        }
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#AADB1255"));
        paint.setStrokeWidth(2);
        // Every ball decodes the same drawable, so half of ball 0's and ball 4's size moves the
        // box edges to the handle centres. This first pass draws the outline.
        canvas.drawRect(minX + balls.get(0).getWidthOfBall() / 2,
                minY + balls.get(0).getHeightOfBall() / 2,
                maxX + balls.get(4).getWidthOfBall() / 2,
                maxY + balls.get(4).getHeightOfBall() / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#55DB1255"));
        paint.setStrokeWidth(0);
        // Fills the same box with a more transparent tint of the outline colour.
        canvas.drawRect(minX + balls.get(0).getWidthOfBall() / 2,
                minY + balls.get(0).getHeightOfBall() / 2,
                maxX + balls.get(4).getWidthOfBall() / 2,
                maxY + balls.get(4).getHeightOfBall() / 2, paint);
        paint.setColor(Color.BLUE);
        paint.setTextSize(18);
        paint.setStrokeWidth(0);

        // Handles are drawn after the rectangle so they stay on top of it.
        for (int i = 0; i < balls.size(); i++) {
            ColorBall ball = balls.get(i);
            canvas.drawBitmap(ball.getBitmap(), ball.getX(), ball.getY(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                notifyStartMove();
                if (corners[0] != null) {
                    selectedIndex = -1;

                    // Scans from the highest index down, so the later handle wins where two
                    // overlap. The test measures from the touch to the ball's bottom-right corner,
                    // not its centre, and counts a hit within one ball width. For a 40-pixel ball
                    // at (100,200), a touch at (140,240) hits at distance 0, while one at
                    // (110,210) misses at about 42.4.
                    for (int i = balls.size() - 1; i >= 0; i--) {
                        ColorBall ball = balls.get(i);
                        int x = ball.getX() + ball.getWidthOfBall();
                        int y = ball.getY() + ball.getHeightOfBall();
                        int myX = (int) event.getX();
                        int myY = (int) event.getY();
                        paint.setColor(Color.CYAN);
                        if (Math.sqrt((x - myX) * (x - myX) + (y - myY) * (y - myY)) < ball
                                .getWidthOfBall()) {
                            // The id is used as an index into balls, which only works because ids
                            // match list positions.
                            selectedIndex = ball.getID();
                            invalidate();
                            break;
                        }
                        invalidate();
                    }

                    // A touch that hits no handle records where a whole-rectangle drag starts.
                    if (selectedIndex == -1) {
                        lastX = (int) event.getX();
                        lastY = (int) event.getY();
                    }
                } else {
                    // With no handles yet, the first touch creates the default rectangle and
                    // starts a whole-rectangle drag from this point.
                    initRect();
                    selectedIndex = -1;
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                }
                break;


            case MotionEvent.ACTION_MOVE:
                int nx = 0;
                int ny = 0;

                nx = (int) event.getX();
                ny = (int) event.getY();

                // Clamps the touch to bounds, so a dragged handle's top-left never leaves them.
                if (nx < bounds.left) {
                    nx = bounds.left;
                }
                if (nx > bounds.right) {
                    nx = bounds.right;
                }


                if (ny < bounds.top) {
                    ny = bounds.top;
                }
                if (ny > bounds.bottom) {
                    ny = bounds.bottom;
                }


                // Moves every handle by the same delta only if all of them stay inside bounds.
                // Otherwise nothing moves, but lastX and lastY still advance, so that part of the
                // drag is dropped rather than applied later.
                if (selectedIndex <= -1) {

                    int dx = nx - lastX;
                    int dy = ny - lastY;

                    lastX = nx;
                    lastY = ny;

                    boolean canMove = true;
                    for (ColorBall ball : balls) {
                        nx = ball.getX() + dx;
                        ny = ball.getY() + dy;

                        if (nx < bounds.left || nx > bounds.right
                                || ny < bounds.top || ny > bounds.bottom) {
                            canMove = false;
                            break;
                        }
                    }
                    if (canMove) {
                        for (ColorBall ball : balls) {
                            nx = ball.getX() + dx;
                            ny = ball.getY() + dy;
                            ball.setX(nx);
                            ball.setY(ny);
                        }
                    }
                    invalidate();
                } else {
                    // The dragged handle jumps so its top-left sits at the clamped touch point.
                    ColorBall ball = balls.get(selectedIndex);
                    ball.setX(nx);
                    ball.setY(ny);
                    if (selectedIndex % 2 == 0) {
                        Log.d(TAG, "Corner move");
                        // For corner i, (10 - i) % 8 picks the corner sharing its x and (6 - i) %
                        // 8 the corner sharing its y. For example, i = 6 (top-right) moves handle
                        // 4's x and handle 0's y, and i = 0 moves handle 2's x and handle 6's y.
                        int xIndex = (10 - selectedIndex) % 8;
                        int yIndex = (6 - selectedIndex) % 8;
                        ColorBall ballX = balls.get(xIndex);
                        ColorBall ballY = balls.get(yIndex);
                        ballX.setX(nx);
                        ballY.setY(ny);
                        updateMidpoints();

                    } else {
                        Log.d(TAG, "No Corner move");
                        // Midpoints 1 and 5 sit on the vertical edges, so dragging them moves only
                        // the x of the corners on either side; 3 and 7 move only y.
                        // updateMidpoints then puts the dragged handle back on its edge,
                        // cancelling the other axis of the drag.
                        if (selectedIndex % 4 == 1) {//x
                            int xIndex = (selectedIndex + 7) % 8;
                            int xIndex2 = (selectedIndex + 1) % 8;
                            ColorBall ballX = balls.get(xIndex);
                            ColorBall ballX2 = balls.get(xIndex2);
                            ballX.setX(nx);
                            ballX2.setX(nx);
                        } else {
                            int yIndex = (selectedIndex + 7) % 8;
                            int yIndex2 = (selectedIndex + 1) % 8;
                            ColorBall ballY = balls.get(yIndex);
                            ColorBall ballY2 = balls.get(yIndex2);
                            ballY.setY(ny);
                            ballY2.setY(ny);
                        }
                        updateMidpoints();
                    }
                    paint.setColor(Color.CYAN);
                    invalidate();
                }
                break;

            // Lifting the finger reports the final rectangle.
            case MotionEvent.ACTION_UP:
                notifySelected();
                break;
        }
        // Returning true for ACTION_DOWN is what makes Android deliver the later move and up
        // events of the gesture to this view.
        invalidate();
        return true;
    }

    /**
     * Handle positions are bitmap top-left points, so the bounds are shifted up and left by half a
     * ball to keep handle centres inside rect. For example, rect (0,0,800,600) with a 40x40 ball
     * gives bounds (-20,-20,780,580).
     */
    public void setBounds(Rect rect) {
        Bitmap ball = BitmapFactory.decodeResource(getResources(), R.drawable.ball);
        ballWidth = ball.getWidth();
        ballHeight = ball.getHeight();
        bounds = new Rect(rect.left - ballWidth / 2, rect.top - ballHeight / 2,
                rect.right - ballWidth / 2, rect.bottom - ballHeight / 2);

        // Nulling the corners makes onDraw skip drawing and makes the next touch-down call
        // initRect with the new bounds.
        for (int i = 0; i < corners.length; i++) {
            corners[i] = null;
        }
    }

    /**
     * A null listener is allowed; the notify methods then do nothing.
     */
    public void setOnRectSelectedListener(OnRectSelectedListener listener) {
        this.listener = listener;
    }
}
