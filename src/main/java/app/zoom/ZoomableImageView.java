/*
 * Abstract ImageView whose image placement is driven by a ZoomController: touch events go to the
 * controller, and every state change or reset is applied as the image matrix. Size changes feed
 * the padded viewport size to the controller, and drawable changes update the image size and then
 * either reset the state or rescale it. Drawing is wrapped by two ZoomLayer clips: a plain default
 * one below and a rounded one above.
 */
package app.zoom;

import gestures.ZoomBounds;
import gestures.ZoomCallback;
import gestures.ZoomContract;
import gestures.ZoomDrawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import controller.ZoomController;
import controller.ZoomListenerHub;
import controller.ZoomState;
import controller.ZoomViewport;

import animation.PositionAnimator;

import debug.DebugFlags;
import debug.DebugOverlay;

import clip.ZoomLayer;

public abstract class ZoomableImageView extends ImageView
    implements ZoomBounds, ZoomDrawable, ZoomCallback, ZoomContract {
  private ZoomController controller;
  private PositionAnimator positionAnimator;
  private final ZoomLayer topLayer = new ZoomLayer(this);
  private final ZoomLayer bottomLayer = new ZoomLayer(this);
  private final Matrix imageMatrix = new Matrix();

  public ZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // ImageView's own constructor can call setImageDrawable before this body runs, so the
    // controller is created lazily there or here, and only once.
    ensureController();
    controller.getViewport().loadAttributes(context, attrs);
    controller.addOnStateChangeListener(
        new ZoomListenerHub.Listener() {
          @Override
          public void onStateChanged(ZoomState prev, ZoomState state) {
            applyMatrix(state);
          }

          @Override
          public void onStateReset(ZoomState state) {
            applyMatrix(state);
          }
        });
    // MATRIX scale type is needed for setImageMatrix to decide where the image is drawn.
    setScaleType(ScaleType.MATRIX);
  }

  private void ensureController() {
    if (controller == null) {
      controller = new ZoomController(this);
    }
  }

  private static Drawable loadDrawable(Context context, int resId) {
    return context.getDrawable(resId);
  }

  @Override
  public void setClipBounds(RectF rect, float round) {
    topLayer.clip(rect, round);
  }

  @Override
  public void setClipBoundsDefault(RectF rect) {
    this.bottomLayer.clip(rect, 0f);
  }

  protected void applyMatrix(ZoomState state) {
    // One Matrix instance is reused, so no new object is made on each state change.
    state.getMatrix(imageMatrix);
    setImageMatrix(imageMatrix);
  }

  @Override
  public void draw(Canvas canvas) {
    try {
      // The layers open bottom then top and close top then bottom, nesting like a stack so each
      // post-draw matches its own pre-draw; an exception anywhere skips the rest of the frame.
      bottomLayer.onPreDraw(canvas);
      topLayer.onPreDraw(canvas);
      super.draw(canvas);
      topLayer.onPostDraw(canvas);
      bottomLayer.onPostDraw(canvas);
      if (DebugFlags.isDrawEnabled()) {
        DebugOverlay.drawDebug(this, canvas);
      }
    } catch (Exception ex) {

    }
  }

  @Override
  public ZoomController getController() {
    return controller;
  }

  @Override
  public PositionAnimator getPositionAnimator() {
    // The animator is made on first request and reused afterwards.
    if (positionAnimator == null) {
      this.positionAnimator = new PositionAnimator(this);
    }
    return positionAnimator;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // The viewport excludes padding: a 1080 px wide view with 16 px padding on each side gets a
    // width of 1048.
    controller
        .getViewport()
        .setViewportSize(
            w - getPaddingLeft() - getPaddingRight(),
            h - getPaddingTop() - getPaddingBottom());
    controller.updateState();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return controller.onTouch(this, event);
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    ensureController();
    ZoomViewport viewport = controller.getViewport();
    float prevW = viewport.getImageWidth();
    float prevH = viewport.getImageHeight();
    // A null drawable gives a 0x0 image; a drawable without intrinsic size, which reports -1, gets
    // the viewport's default size.
    if (drawable == null) {
      viewport.setImageSize(0, 0);
    } else if (drawable.getIntrinsicWidth() == -1 || drawable.getIntrinsicHeight() == -1) {
      viewport.setImageSize(viewport.getDefaultImageWidth(), viewport.getDefaultImageHeight());
    } else {
      viewport.setImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }
    float currentW = viewport.getImageWidth();
    float currentH = viewport.getImageHeight();
    // A reset happens whenever either the old or new size has a side that is not positive, for
    // example the first image set or an image being cleared.
    if (!(currentW > 0 && currentH > 0 && prevW > 0 && prevH > 0)) {
      controller.resetState();
    } else {
      // Keep the visible scale when the image size changes
      float scale = Math.min(prevW / currentW, prevH / currentH);
      controller.getStateHelper().setTempZoomFactor(scale);
      controller.updateState();
      controller.getStateHelper().setTempZoomFactor(0f);
    }
  }

  @Override
  public void setImageResource(int resId) {
    // The resource goes through setImageDrawable, so it gets the same size and state handling.
    setImageDrawable(loadDrawable(getContext(), resId));
  }
}
