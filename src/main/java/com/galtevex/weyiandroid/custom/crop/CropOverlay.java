/*
 * Draws and edits a crop rectangle kept in image coordinates over an image view. initialize must
 * run before drawing or touch handling: it copies the image-to-view matrix, stores the crop and
 * image bounds and fixes the aspect ratio. Touch code calls getHandleAt to get edge flags, then
 * moveByHandle, which converts view-space deltas to image space and hands them to moveBy or
 * resizeBy. Both keep the crop inside the image, recompute the on-screen rectangle and invalidate
 * the view. onDraw shades outside the crop and adds the border, an optional grid and circle, and
 * handles.
 */
package com.galtevex.weyiandroid.custom.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

import com.galtevex.weyiandroid.customer.R;
import com.galtevex.weyiandroid.StyleableAttributes;

class CropOverlay {
    private final Paint shadePaint;
    private final Paint borderPaint;
    private final Paint handlePaint;
    /**
     * Crop bounds in image pixel coordinates; this is the RectF object passed to initialize, and
     * moveBy and resizeBy change it in place.
     */
    RectF cropRect;
    /**
     * Image-to-view matrix used to map cropRect onto the screen.
     */
    Matrix matrix;
    /**
     * cropRect mapped through matrix and rounded to whole pixels; refreshed after every move or
     * resize and by updateDisplayRect.
     */
    Rect displayRect;
    private RectF imageRect;
    private float handleRadius;
    /**
     * Width over height of the starting crop, used to keep resizes proportional when
     * fixAspectRatio is set.
     */
    private float aspectRatio;
    private TouchState touchState;
    private float strokeWidth;
    private boolean selected;
    private boolean showGrid;
    private boolean showCircle;
    private int frameColor;
    private HandleVisibility handleVisibility;
    private boolean fixAspectRatio;
    private View view;

    public CropOverlay(View view) {
        this.shadePaint = new Paint();
        this.borderPaint = new Paint();
        this.handlePaint = new Paint();
        this.touchState = TouchState.None;
        this.handleVisibility = HandleVisibility.Changing;
        this.view = view;
        this.readAttributes(view.getContext());
    }

    private void readAttributes(Context context) {
        TypedValue value = new TypedValue();
        // Resolves the theme's crop style to a resource id, then reads the styled attributes from
        // it by index.
        context.getTheme().resolveAttribute(R.attr.cropImageStyle, value, true);
        TypedArray attributes = context.obtainStyledAttributes(value.resourceId, StyleableAttributes.CropImageView);

        try {
            this.showGrid = attributes.getBoolean(1, false);
            this.showCircle = attributes.getBoolean(2, false);
            this.frameColor = attributes.getColor(0, -13388315);
            int visibility = attributes.getInt(3, 0);
            // The stored integer indexes the HandleVisibility constants in declaration order; a
            // value outside that range throws.
            this.handleVisibility = HandleVisibility.values()[visibility];
        } finally {
            // Recycling in finally returns the TypedArray even when a read throws.
            attributes.recycle();
        }

    }

    public void initialize(Matrix matrix, Rect imageRect, RectF cropRect, boolean fixAspectRatio) {
        // Copies the matrix so later changes to the caller's matrix do not shift the overlay.
        this.matrix = new Matrix(matrix);
        this.cropRect = cropRect;
        this.imageRect = new RectF(imageRect);
        this.fixAspectRatio = fixAspectRatio;
        // Fixed here from the starting crop; e.g. a 480x270 crop gives about 1.78.
        this.aspectRatio = this.cropRect.width() / this.cropRect.height();
        this.displayRect = this.computeDisplayRect();
        this.shadePaint.setARGB(125, 50, 50, 50);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setAntiAlias(true);
        // Sizes in dp are scaled by screen density, so a 2 dp stroke is 6 px at density 3.
        this.strokeWidth = this.dpToPx(2.0F);
        this.handlePaint.setColor(this.frameColor);
        this.handlePaint.setStyle(Paint.Style.FILL);
        this.handlePaint.setAntiAlias(true);
        this.handleRadius = this.dpToPx(12.0F);
        this.touchState = TouchState.None;
    }

    private float dpToPx(float dp) {
        float density = this.view.getResources().getDisplayMetrics().density;
        return dp * density;
    }

    protected void onDraw(Canvas canvas) {
        canvas.save();
        Path path = new Path();
        this.borderPaint.setStrokeWidth(this.strokeWidth);
        Rect viewRect;
        // An unselected overlay draws only a black outline, with no shade, grid or handles.
        if (!this.isSelected()) {
            this.borderPaint.setColor(Color.BLACK);
            canvas.drawRect(this.displayRect, this.borderPaint);
        } else {
            viewRect = new Rect();
            this.view.getDrawingRect(viewRect);
            path.addRect(new RectF(this.displayRect), Path.Direction.CW);
            this.borderPaint.setColor(this.frameColor);
            // Where clipping works, the crop area is cut out and the whole view is shaded in one
            // call; otherwise four bands around the crop are drawn.
            if (this.supportsClipPath(canvas)) {
                canvas.clipPath(path, Region.Op.DIFFERENCE);
                canvas.drawRect(viewRect, this.shadePaint);
            } else {
                this.drawShade(canvas);
            }

            // Restores the clip before drawing the border, so the border, grid and handles inside
            // the crop are not clipped away.
            canvas.restore();
            canvas.drawPath(path, this.borderPaint);
            if (this.showGrid) {
                this.drawGrid(canvas);
            }

            if (this.showCircle) {
                this.drawCircleFrame(canvas);
            }

            // Handles show with Always, or with Changing only while touchState is Grow.
            if (this.handleVisibility == HandleVisibility.Always || this.handleVisibility == HandleVisibility.Changing && this.touchState == TouchState.Grow) {
                this.drawHandles(canvas);
            }
        }

    }

    private void drawShade(Canvas canvas) {
        // Top, bottom, left and right bands; the side bands span only the crop's height, so no
        // area is shaded twice.
        canvas.drawRect(0.0F, 0.0F, (float) canvas.getWidth(), (float) this.displayRect.top, this.shadePaint);
        canvas.drawRect(0.0F, (float) this.displayRect.bottom, (float) canvas.getWidth(), (float) canvas.getHeight(), this.shadePaint);
        canvas.drawRect(0.0F, (float) this.displayRect.top, (float) this.displayRect.left, (float) this.displayRect.bottom, this.shadePaint);
        canvas.drawRect((float) this.displayRect.right, (float) this.displayRect.top, (float) canvas.getWidth(), (float) this.displayRect.bottom, this.shadePaint);
    }

    // Clipping is not used on API 17, nor on hardware-accelerated canvases on API 14-15
    @SuppressLint({"NewApi"})
    private boolean supportsClipPath(Canvas canvas) {
        boolean supported = true;
        if (Build.VERSION.SDK_INT == 17) {
            supported = false;
        } else if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT <= 15 && canvas.isHardwareAccelerated()) {
            supported = false;
        }

        return supported;
    }

    private void drawHandles(Canvas canvas) {
        // Handles sit at the midpoints of the four edges; e.g. a rect from x 100 to 300 has its
        // top and bottom handles at x = 200.
        int centerX = this.displayRect.left + (this.displayRect.right - this.displayRect.left) / 2;
        int centerY = this.displayRect.top + (this.displayRect.bottom - this.displayRect.top) / 2;
        canvas.drawCircle(this.displayRect.left, centerY, this.handleRadius, this.handlePaint);
        canvas.drawCircle(centerX, this.displayRect.top, this.handleRadius, this.handlePaint);
        canvas.drawCircle(this.displayRect.right, centerY, this.handleRadius, this.handlePaint);
        canvas.drawCircle(centerX, this.displayRect.bottom, this.handleRadius, this.handlePaint);
    }

    private void drawGrid(Canvas canvas) {
        // One-pixel lines; onDraw resets the stroke width at the start of each draw.
        this.borderPaint.setStrokeWidth(1.0F);
        // Integer division happens before the cast, so a 100 px wide rect gives thirds of 33, not
        // 33.33.
        float thirdWidth = (float) ((this.displayRect.right - this.displayRect.left) / 3);
        float thirdHeight = (float) ((this.displayRect.bottom - this.displayRect.top) / 3);
        canvas.drawLine((float) this.displayRect.left + thirdWidth, (float) this.displayRect.top, (float) this.displayRect.left + thirdWidth, (float) this.displayRect.bottom, this.borderPaint);
        canvas.drawLine((float) this.displayRect.left + 2.0F * thirdWidth, (float) this.displayRect.top, (float) this.displayRect.left + 2.0F * thirdWidth, (float) this.displayRect.bottom, this.borderPaint);
        canvas.drawLine((float) this.displayRect.left, (float) this.displayRect.top + thirdHeight, (float) this.displayRect.right, (float) this.displayRect.top + thirdHeight, this.borderPaint);
        canvas.drawLine((float) this.displayRect.left, (float) this.displayRect.top + 2.0F * thirdHeight, (float) this.displayRect.right, (float) this.displayRect.top + 2.0F * thirdHeight, this.borderPaint);
    }

    private void drawCircleFrame(Canvas canvas) {
        this.borderPaint.setStrokeWidth(1.0F);
        canvas.drawOval(new RectF(this.displayRect), this.borderPaint);
    }

    public void setTouchState(TouchState touchState) {
        // Redraws only when the state changes, since handle visibility depends on it.
        if (touchState != this.touchState) {
            this.touchState = touchState;
            this.view.invalidate();
        }

    }

    // Returns bit flags: 1 none, 2 left, 4 right, 8 top, 16 bottom; 32 means a touch inside the rect (move)
    public int getHandleAt(float x, float y) {
        // Starts at 1, meaning no edge. A left hit sets 3 (1|2) and the other hits are ORed in, so
        // corners combine; e.g. left plus top gives 11.
        int edges = 1;
        Rect rect = this.computeDisplayRect();
        boolean withinVertical;
        // An edge counts only when the point is within a 40 px band around the rect on the other
        // axis, so a point far above the left edge does not grab it.
        if ((float) rect.top - 40.0F <= y && (float) rect.bottom + 40.0F > y) {
            withinVertical = true;
        } else {
            withinVertical = false;
        }

        boolean withinHorizontal;
        if ((float) rect.left - 40.0F <= x && (float) rect.right + 40.0F > x) {
            withinHorizontal = true;
        } else {
            withinHorizontal = false;
        }

        if (Math.abs((float) rect.left - x) < 40.0F && withinVertical) {
            edges = 3;
        }

        if (Math.abs((float) rect.right - x) < 40.0F && withinVertical) {
            edges |= 4;
        }

        if (Math.abs((float) rect.top - y) < 40.0F && withinHorizontal) {
            edges |= 8;
        }

        if (Math.abs((float) rect.bottom - y) < 40.0F && withinHorizontal) {
            edges |= 16;
        }

        // A point inside the rect that touches no edge band is a move (32); a point outside all
        // bands returns 1.
        return edges == 1 && rect.contains((int) x, (int) y) ? 32 : edges;
    }

    void moveByHandle(int edges, float dx, float dy) {
        Rect rect = this.computeDisplayRect();
        if (edges == 32) {
            // Scales view-space deltas into image pixels by the crop-to-screen size ratio; e.g. a
            // 400 px crop shown 200 px wide doubles the drag.
            dx *= this.cropRect.width() / (float) rect.width();
            dy *= this.cropRect.height() / (float) rect.height();
            this.moveBy(dx, dy);
        } else {
            // Only the axes whose edges were hit change: 24 is top|bottom and 6 is left|right.
            float deltaY = (edges & 24) == 0 ? 0.0F : dy;
            float deltaX = (edges & 6) == 0 ? 0.0F : dx;
            // Dragging the left or top edge outward gives a negative delta, so the sign is flipped
            // and resizeBy gets a positive value for growth on every edge.
            int xSign = (edges & 2) != 0 ? -1 : 1;
            int ySign = (edges & 8) != 0 ? -1 : 1;
            this.resizeBy(deltaX * (this.cropRect.width() / (float) rect.width()) * (float) xSign,
                    (float) ySign * (deltaY * (this.cropRect.height() / (float) rect.height())));
        }

    }

    void moveBy(float dx, float dy) {
        // Keeps the old screen rect so that both the old and new positions are repainted.
        Rect invalidRect = new Rect(this.displayRect);
        this.cropRect.offset(dx, dy);
        // The first clamp pulls back overflow past the left or top of the image, and the next line
        // pulls back overflow past the right or bottom.
        this.cropRect.offset(Math.max(0.0F, this.imageRect.left - this.cropRect.left), Math.max(0.0F, this.imageRect.top - this.cropRect.top));
        this.cropRect.offset(Math.min(0.0F, this.imageRect.right - this.cropRect.right), Math.min(0.0F, this.imageRect.bottom - this.cropRect.bottom));
        this.displayRect = this.computeDisplayRect();
        invalidRect.union(this.displayRect);
        // Widens the dirty area by the handle radius because handles are drawn centered on the
        // edges.
        invalidRect.inset(-((int) this.handleRadius), -((int) this.handleRadius));
        this.view.invalidate(invalidRect);
    }

    void resizeBy(float dx, float dy) {
        // With a locked ratio, the non-zero delta drives the other; e.g. ratio 2 and dx 10 give dy
        // 5. dx wins when both are non-zero.
        if (this.fixAspectRatio) {
            if (dx != 0.0F) {
                dy = dx / this.aspectRatio;
            } else if (dy != 0.0F) {
                dx = dy * this.aspectRatio;
            }
        }

        RectF newRect = new RectF(this.cropRect);
        // Growth is applied on both sides, so it is capped at half the spare image size; e.g. a
        // 400 wide crop in a 500 wide image caps dx at 50.
        if (dx > 0.0F && newRect.width() + 2.0F * dx > imageRect.width()) {
            dx = (imageRect.width() - newRect.width()) / 2.0F;
            if (fixAspectRatio)
                dy = dx / aspectRatio;
        }

        if (dy > 0.0F && newRect.height() + 2.0F * dy > imageRect.height()) {
            dy = (imageRect.height() - newRect.height()) / 2.0F;
            if (fixAspectRatio) {
                dx = aspectRatio * dy;
            }
        }

        // A negative inset grows each side by dx and dy, keeping the center fixed.
        newRect.inset(-dx, -dy);
        float minHeight = 25.0F;
        // Enforces a 25 px minimum width, and below a minimum height of 25 divided by the ratio
        // when locked (25 otherwise), growing symmetrically.
        if (newRect.width() < 25.0F) {
            newRect.inset(-(25.0F - newRect.width()) / 2.0F, 0.0F);
        }

        if (fixAspectRatio) {
            minHeight = 25.0F / aspectRatio;
        }

        if (newRect.height() < minHeight) {
            newRect.inset(0.0F, -(minHeight - newRect.height()) / 2.0F);
        }

        // After sizing, slides the rect back inside the image on each axis rather than trimming
        // it.
        if (newRect.left < this.imageRect.left) {
            newRect.offset(this.imageRect.left - newRect.left, 0.0F);
        } else if (newRect.right > this.imageRect.right) {
            newRect.offset(-(newRect.right - this.imageRect.right), 0.0F);
        }

        if (newRect.top < this.imageRect.top) {
            newRect.offset(0.0F, this.imageRect.top - newRect.top);
        } else if (newRect.bottom > this.imageRect.bottom) {
            newRect.offset(0.0F, -(newRect.bottom - this.imageRect.bottom));
        }

        this.cropRect.set(newRect);
        this.displayRect = this.computeDisplayRect();
        this.view.invalidate();
    }

    /**
     * Scales the image-space crop by a factor, truncating each edge toward zero; e.g. scale 0.5
     * turns a left edge of 101 into 50.
     */
    public Rect getScaledRect(float scale) {
        return new Rect((int) (this.cropRect.left * scale), (int) (this.cropRect.top * scale), (int) (this.cropRect.right * scale), (int) (this.cropRect.bottom * scale));
    }

    private Rect computeDisplayRect() {
        RectF mapped = new RectF(this.cropRect.left, this.cropRect.top, this.cropRect.right, this.cropRect.bottom);
        this.matrix.mapRect(mapped);
        // Rounds each mapped edge to the nearest pixel.
        return new Rect(Math.round(mapped.left), Math.round(mapped.top), Math.round(mapped.right), Math.round(mapped.bottom));
    }

    /**
     * Recomputes the screen rect from the current cropRect and matrix, which other classes in the
     * package can change directly.
     */
    public void updateDisplayRect() {
        this.displayRect = this.computeDisplayRect();
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
