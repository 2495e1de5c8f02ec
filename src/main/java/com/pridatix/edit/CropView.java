/*
 * Crop overlay drawn over the image preview. draw fits imageRect (the image shape, shrunk by scale
 * inside the view), keeps cropRect inside it, masks everything outside the crop, then draws the
 * outline and four round corner handles. onTouchEvent moves or resizes cropRect from a snapshot
 * taken at touch-down, either freely or at a fixed cropAspect. When the view's proportions change,
 * draw switches the engine to crop view, asks renderControl to refresh, and carries the crop over
 * through its normalized form, which getNormalizedCrop also returns. The setters clear the rects
 * so the next draw rebuilds them, and nothing is drawn until setImgAspect supplies a positive
 * aspect.
 */
package com.pridatix.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.edit.support.EditCallbacks;

import com.pelvavio.hdred.R;

public class CropView extends View {
    /**
     * 0 means free resizing; any other value is width over height and limits resizing to corner
     * drags.
     */
    public float cropAspect;
    /**
     * Crop as fractions of imageRect, saved before a layout change and used to place the crop
     * again after it.
     */
    public RectF cropOffset;
    public RectF cropRect;
    /**
     * Four outline segments of four floats each (x0, y0, x1, y1), reused by every draw.
     */
    public float[] cropPoints = new float[16];
    /**
     * Copy of cropRect at touch-down; each move is applied to this rather than to the previous
     * move's result.
     */
    public RectF cropStart;
    public float edgeMargin;
    public float imgAspect;
    public RectF imageRect;
    /**
     * View width over height at the last draw; 0 forces the next draw to treat the aspect as
     * changed.
     */
    public float lastAspect;
    public int lineColor;
    public int maskColor;
    public Paint paint;
    public EditCallbacks renderControl;
    /**
     * Fraction of the view's longer side that the image may use; stays 1 until the first aspect
     * change computes it.
     */
    public float scale;
    /**
     * Corner handles in the order top-left, bottom-left, top-right, bottom-right, rebuilt on each
     * draw.
     */
    public RectF[] handles;
    public float strokeWidth;
    public int touchMode;
    public PointF touchDown;
    /**
     * Touch slop in pixels; also the handle diameter, half the minimum crop side and the base of
     * the margin around the image.
     */
    public float tolerance;
    public Edit editor;

    public CropView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        this.scale = 1.0f;
        this.paint = new Paint();
        this.imageRect = new RectF();
        this.cropRect = new RectF();
        this.cropOffset = new RectF();
        new RectF();
        this.handles = new RectF[4];
        this.touchDown = new PointF(0.0f, 0.0f);
        this.cropStart = new RectF();
        loadResources(context);
        loadResources(context);
    }

    // shrinks the rect to the given aspect ratio, keeping it centred
    public final void fitRect(RectF rect, float aspect) {
        // Example: a 200 by 100 rect at (0, 0) with aspect 1 takes the else branch, giving
        // fitWidth 100.5, fitHeight 100 and fitLeft 49.75, so the result is (49.75, 0, 150.25,
        // 100). The 0.5 is added to whichever side is recomputed.
        float left = rect.left;
        float top = rect.top;
        float width = rect.width();
        float height = rect.height();
        float fitWidth;
        float fitHeight;
        // A target at least as wide as the rect keeps the width and derives the height; a narrower
        // one keeps the height.
        if (aspect >= width / height) {
            fitHeight = width / aspect + 0.5f;
            fitWidth = width;
        } else {
            fitWidth = (aspect * height) + 0.5f;
            fitHeight = height;
        }
        float fitLeft = (width - fitWidth) / 2.0f + left;
        float fitTop = (height - fitHeight) / 2.0f + top;
        rect.set(fitLeft, fitTop, fitWidth + fitLeft, fitHeight + fitTop);
    }

    public final void loadResources(Context context) {
        // The handle rects are allocated here, before draw calls set on them.
        for (int i = 0; i < 4; i++) {
            RectF rectF = new RectF();
            this.handles[i] = rectF;
        }
        // get is handed no context and only needs one when it must create the singleton, so the
        // Edit instance has to exist before this view is built.
        this.editor = Edit.get((Context) null);
        this.edgeMargin = context.getResources().getDimension(R.dimen.fui_default_dim);
        this.tolerance = context.getResources().getDimension(R.dimen.crop_tolerance);
        this.strokeWidth = context.getResources().getDimension(R.dimen.crop_stroke);
        this.lineColor = ContextCompat.getColor(context, R.color.crop_line);
        this.maskColor = ContextCompat.getColor(context, R.color.crop_mask);
        this.paint.setColor(this.lineColor);
        this.paint.setStrokeWidth(this.strokeWidth);
    }

    /**
     * The test is strict: with tolerance 20, a touch at 119 counts as near an edge at 100, but one
     * at 120 does not.
     */
    public final boolean nearEnough(float value, float edge) {
        return Math.abs(value - edge) < this.tolerance;
    }

    /**
     * Example: image (100, 50)-(500, 350) with crop (200, 125)-(400, 275) gives (0.25,
     * 0.25)-(0.75, 0.75). out is emptied first and stays empty when either rect is empty, which
     * also avoids dividing by a zero size.
     */
    public final void normalizeCrop(RectF out) {
        RectF crop = this.cropRect;
        out.setEmpty();
        if (!crop.isEmpty() && !this.imageRect.isEmpty()) {
            float left = (crop.left - this.imageRect.left) / this.imageRect.width();
            out.left = left;
            out.right = left + (crop.width() / this.imageRect.width());
            float top = (crop.top - this.imageRect.top) / this.imageRect.height();
            out.top = top;
            out.bottom = top + (crop.height() / this.imageRect.height());
        }
    }

    /**
     * Returns a new rect on each call; it stays empty until draw has laid out both rects.
     */
    public RectF getNormalizedCrop() {
        RectF rectF = new RectF();
        normalizeCrop(rectF);
        return rectF;
    }

    @Override // android.view.View
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        if (this.imgAspect <= 0.0f) {
            return;
        }
        float width = (float) getWidth();
        float height = (float) getHeight();
        if (height <= 0.0f) {
            return;
        }
        float aspect = width / height;
        // True on the first draw (lastAspect is 0), after setEditing(true), and whenever the
        // view's proportions change.
        boolean aspectChanged = this.lastAspect != aspect;
        if (aspectChanged) {
            RectF viewRect = new RectF(0.0f, 0.0f, width, height);
            RectF fitted = new RectF(viewRect);
            fitRect(fitted, this.imgAspect);
            // margin starts at tolerance. When the fitted image leaves less than edgeMargin at the
            // right (wide view) or bottom (tall view), the shortfall is added. Example: a 1000 by
            // 500 view, image aspect 2, tolerance 20 and edgeMargin 40 give a gap of 0, a margin
            // of 60 and a scale of (1000 - 120) / 1000 = 0.88.
            float margin = this.tolerance;
            if (width >= height) {
                if (viewRect.right - fitted.right < this.edgeMargin) {
                    margin += this.edgeMargin - (viewRect.right - fitted.right);
                }
            } else if (viewRect.bottom - fitted.bottom < this.edgeMargin) {
                margin += this.edgeMargin - (viewRect.bottom - fitted.bottom);
            }
            this.scale = (Math.max(width, height) - (margin * 2.0f)) / Math.max(width, height);
            // draw then casts renderControl to EditActivity, so it must be set, and must be an
            // EditActivity, before the first aspect change.
            this.editor.setView(Edit.VIEW_STYLE_CROP, this.scale);
            ((EditActivity) this.renderControl).refreshPreview();
        }
        if (this.imageRect.isEmpty() || aspectChanged) {
            if (aspectChanged) {
                // This must run before imageRect is replaced, because the fractions are measured
                // against the old image rect.
                normalizeCrop(this.cropOffset);
            }
            // Centres a scale-sized copy of the view, then fits the image aspect inside it.
            // Continuing the example: 880 by 440 at (60, 30); aspect 2 equals 880 / 440, so the
            // width is kept and the height becomes 440.5.
            float scaledWidth = this.scale * width;
            float scaledHeight = this.scale * height;
            float offsetX = 0.5f * (width - scaledWidth);
            float offsetY = 0.5f * (height - scaledHeight);
            this.imageRect.set(offsetX, offsetY, offsetX + scaledWidth, offsetY + scaledHeight);
            fitRect(this.imageRect, this.imgAspect);
            if (aspectChanged) {
                // put the crop back at its normalized place inside the new image rect
                RectF normalized = this.cropOffset;
                RectF crop = this.cropRect;
                crop.set(this.imageRect);
                // With no saved fractions, the crop stays equal to the whole image rect.
                if (!normalized.isEmpty()) {
                    crop.left = this.imageRect.left + (normalized.left * this.imageRect.width());
                    crop.right = crop.left + (normalized.width() * this.imageRect.width());
                    crop.top = this.imageRect.top + (normalized.top * this.imageRect.height());
                    crop.bottom = crop.top + (normalized.height() * this.imageRect.height());
                }
            }
        }
        // An empty crop (on the first draw, or after setCropAspect or setImgAspect) restarts as
        // the whole image, fitted to cropAspect when that is fixed.
        if (this.cropRect.isEmpty()) {
            this.cropRect.set(this.imageRect);
            if (this.cropAspect != 0.0f) {
                fitRect(this.cropRect, this.cropAspect);
            }
        }
        // The clip is saved and restored so that only the mask skips the crop area; the outline
        // and handles drawn next are not clipped.
        canvas.save();
        canvas.clipOutRect(this.cropRect);
        canvas.drawColor(this.maskColor);
        canvas.restore();
        float left = this.cropRect.left;
        float top = this.cropRect.top;
        float right = this.cropRect.right;
        float bottom = this.cropRect.bottom;
        this.cropPoints[0] = left;
        this.cropPoints[1] = top;
        this.cropPoints[2] = right;
        this.cropPoints[3] = top;
        this.cropPoints[4] = right;
        this.cropPoints[5] = top;
        this.cropPoints[6] = right;
        this.cropPoints[7] = bottom;
        this.cropPoints[8] = right;
        this.cropPoints[9] = bottom;
        this.cropPoints[10] = left;
        this.cropPoints[11] = bottom;
        this.cropPoints[12] = left;
        this.cropPoints[13] = bottom;
        this.cropPoints[14] = left;
        this.cropPoints[15] = top;
        canvas.drawLines(this.cropPoints, this.paint);
        RectF[] handleRects = this.handles;
        // Each handle starts as a zero-size rect at a corner and grows by half a tolerance on
        // every side, so drawOval paints a circle one tolerance wide, centred on that corner.
        handleRects[0].set(left, top, left, top);
        handleRects[1].set(left, bottom, left, bottom);
        handleRects[2].set(right, top, right, top);
        handleRects[3].set(right, bottom, right, bottom);
        for (int i = 0; i < 4; i++) {
            handleRects[i].inset(-this.tolerance / 2.0f, -this.tolerance / 2.0f);
        }
        for (int i = 0; i < 4; i++) {
            canvas.drawOval(this.handles[i], this.paint);
        }
        // Stored last, so the next draw compares against this frame's aspect.
        this.lastAspect = aspect;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Touches are consumed but ignored until draw has created a crop.
        if (this.cropRect.isEmpty()) {
            return true;
        }
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // Offsets are measured from the touch-down point and applied to cropStart, so rounding
        // does not build up across moves.
        float dx = x - this.touchDown.x;
        float dy = y - this.touchDown.y;
        // touchMode bits: 1 left, 2 right, 4 top, 8 bottom edge, 16 moves the whole crop
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchMode = 0;
                // Left is tested before right and top before bottom, so a crop thinner than two
                // tolerances always grabs its left or top edge. One horizontal hit plus one
                // vertical hit makes a corner: 5 top-left, 6 top-right, 9 bottom-left, 10
                // bottom-right.
                if (nearEnough(x, this.cropRect.left)) {
                    this.touchMode |= 1;
                } else {
                    if (nearEnough(x, this.cropRect.right)) {
                        this.touchMode |= 2;
                    }
                }
                if (nearEnough(y, this.cropRect.top)) {
                    this.touchMode |= 4;
                } else {
                    if (nearEnough(y, this.cropRect.bottom)) {
                        this.touchMode |= 8;
                    }
                }
                // A touch near no edge and outside the crop leaves touchMode at 0, and the moves
                // that follow do nothing.
                if (this.touchMode == 0 && this.cropRect.contains(x, y)) {
                    this.touchMode |= 16;
                }
                this.touchDown.set(x, y);
                this.cropStart.set(this.cropRect);
                break;
            case MotionEvent.ACTION_UP:
                this.touchMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchMode != 0) {
                    // No crop side may shrink below two tolerances.
                    float minSize = 2.0f * this.tolerance;
                    if ((this.touchMode & 16) != 0) {
                        // Example: with image left 100, start left 120 and dx -50, the left edge
                        // lands at 70, so shiftX is 30 and the left edge ends at 100.
                        this.cropRect.set(this.cropStart);
                        this.cropRect.offset(dx, dy);
                        if (!this.imageRect.contains(this.cropRect)) {
                            float shiftX = 0.0f;
                            if (this.cropRect.left < this.imageRect.left) {
                                shiftX = this.imageRect.left - this.cropRect.left;
                            } else {
                                if (this.cropRect.right > this.imageRect.right) {
                                    shiftX = this.imageRect.right - this.cropRect.right;
                                }
                            }
                            float shiftY = 0.0f;
                            if (this.cropRect.top < this.imageRect.top) {
                                shiftY = this.imageRect.top - this.cropRect.top;
                            } else {
                                if (this.cropRect.bottom > this.imageRect.bottom) {
                                    shiftY = this.imageRect.bottom - this.cropRect.bottom;
                                }
                            }
                            this.cropRect.offset(shiftX, shiftY);
                        }
                    } else {
                        // Each grabbed edge follows the finger. The limits passed to
                        // FileUtils.clamp are the image edge on the outer side and the opposite
                        // start edge less minSize on the inner side.
                        if (this.cropAspect == 0.0f) {
                            if ((this.touchMode & 1) != 0) {
                                this.cropRect.left = FileUtils.clamp(this.cropStart.left + dx, this.imageRect.left, this.cropStart.right - minSize);
                            } else if ((this.touchMode & 2) != 0) {
                                this.cropRect.right = FileUtils.clamp(this.cropStart.right + dx, this.cropStart.left + minSize, this.imageRect.right);
                            }
                            if ((this.touchMode & 4) != 0) {
                                this.cropRect.top = FileUtils.clamp(this.cropStart.top + dy, this.imageRect.top, this.cropStart.bottom - minSize);
                            } else if ((this.touchMode & 8) != 0) {
                                this.cropRect.bottom = FileUtils.clamp(this.cropStart.bottom + dy, this.cropStart.top + minSize, this.imageRect.bottom);
                            }
                        } else {
                            // fixed aspect: only corner drags resize the crop
                            float cropLeft = this.cropStart.left;
                            float cropTop = this.cropStart.top;
                            float width = this.cropStart.width();
                            float height = this.cropStart.height();
                            // Only dx drives the resize, and the height follows width /
                            // cropAspect. Edge-only modes match no case, so the crop stays at
                            // cropStart. Case 5 moves the top by dx / cropAspect, which keeps the
                            // bottom-right corner in place. Example for case 10 with aspect 2 and
                            // a 100 by 50 start: dx 40 gives 140 by 70.
                            switch (this.touchMode) {
                                case 5:
                                    cropLeft += dx;
                                    width -= dx;
                                    cropTop += dx / this.cropAspect;
                                    height = width / this.cropAspect;
                                    break;
                                case 6:
                                    width += dx;
                                    cropTop -= dx / this.cropAspect;
                                    height = width / this.cropAspect;
                                    break;
                                case 9:
                                    cropLeft += dx;
                                    width -= dx;
                                    height = width / this.cropAspect;
                                    break;
                                case 10:
                                    width += dx;
                                    height = width / this.cropAspect;
                                    break;
                            }
                            this.cropRect.set(cropLeft, cropTop, cropLeft + width, cropTop + height);
                            // Each overflowing side is trimmed in turn, and the other side is
                            // derived again from cropAspect. When the top (bit 4) or left (bit 1)
                            // is dragged, that edge moves so the opposite corner stays put.
                            // Example: image left 100, cropLeft 80, width 200, aspect 2 gives
                            // width 180 and height 90, and a dragged top moves down by 10.
                            if (!this.imageRect.contains(this.cropRect)) {
                                if (cropLeft < this.imageRect.left) {
                                    float left = this.imageRect.left - cropLeft;
                                    cropLeft += left;
                                    width -= left;
                                    height = width / this.cropAspect;
                                    if ((this.touchMode & 4) != 0) {
                                        cropTop += left / this.cropAspect;
                                    }
                                }
                                if (cropTop < this.imageRect.top) {
                                    float top = this.imageRect.top - cropTop;
                                    cropTop += top;
                                    height -= top;
                                    width = height * this.cropAspect;
                                    if ((this.touchMode & 1) != 0) {
                                        cropLeft += top * this.cropAspect;
                                    }
                                }
                                if (cropLeft + width > this.imageRect.right) {
                                    float right = (cropLeft + width) - this.imageRect.right;
                                    width -= right;
                                    height = width / this.cropAspect;
                                    if ((this.touchMode & 4) != 0) {
                                        cropTop += right / this.cropAspect;
                                    }
                                }
                                if (cropTop + height > this.imageRect.bottom) {
                                    float bottom = (cropTop + height) - this.imageRect.bottom;
                                    height -= bottom;
                                    width = height * this.cropAspect;
                                    if ((this.touchMode & 1) != 0) {
                                        cropLeft += bottom * this.cropAspect;
                                    }
                                }
                            }
                            // A crop that is too small grows to the smallest size whose sides are
                            // both at least minSize, a dragged left or top edge moving outward.
                            // With minSize 40, aspect 2 gives 80 by 40 and aspect 0.5 gives 40 by
                            // 80.
                            if (width < minSize || height < minSize) {
                                float minWidth = Math.max(minSize, minSize * this.cropAspect);
                                float minHeight = minWidth / this.cropAspect;
                                if ((this.touchMode & 1) != 0) {
                                    cropLeft -= minWidth - width;
                                }
                                if ((this.touchMode & 4) != 0) {
                                    cropTop -= minHeight - height;
                                }
                                width = minWidth;
                                height = minHeight;
                            }
                            this.cropRect.set(cropLeft, cropTop, cropLeft + width, cropTop + height);
                        }
                    }
                    invalidate();
                    break;
                }
                break;
        }
        // Every event is consumed, so the whole gesture stays with this view.
        return true;
    }

    /**
     * 0 frees the crop, and 100 is replaced by the image aspect. Clearing cropRect makes the next
     * draw restart the crop as the whole image fitted to the new aspect.
     */
    public void setCropAspect(float aspect) {
        this.cropAspect = aspect;
        if (aspect == 100.0f) {
            this.cropAspect = this.imgAspect;
        }
        this.cropRect.setEmpty();
        invalidate();
    }

    public final void setEditing(boolean editing) {
        if (editing) {
            // Resetting lastAspect makes the next draw take the aspect-change path, which switches
            // the engine to crop view and recomputes scale and imageRect.
            this.lastAspect = 0.0f;
            bringToFront();
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
            // Leaving crop mode restores the normal engine view.
            this.editor.setView(Edit.VIEW_STYLE_NORMAL, 0.0f);
        }
        ((EditActivity) this.renderControl).refreshPreview();
    }

    /**
     * The next draw refits the image and restarts the crop, while scale keeps its value until the
     * next aspect-change draw.
     */
    public void setImgAspect(float imgAspect) {
        this.imgAspect = imgAspect;
        this.imageRect.setEmpty();
        this.cropRect.setEmpty();
        invalidate();
    }

    /**
     * Must be an EditActivity, since draw and setEditing cast it.
     */
    public void setRenderControl(EditCallbacks editCallbacks) {
        this.renderControl = editCallbacks;
    }
}
