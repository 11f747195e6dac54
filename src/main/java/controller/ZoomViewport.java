/*
 * A thin wrapper over the controller's gesture Settings that passes viewport and image sizes in
 * and reads image and movement-area sizes back.
 */
package controller;

import android.content.Context;
import android.util.AttributeSet;

import com.alexvasilkov.gestures.Settings;

public final class ZoomViewport {
  private final Settings settings;

  ZoomViewport(Settings settings) {
    this.settings = settings;
  }

  public void loadAttributes(Context context, AttributeSet attrs) {
    settings.initFromAttributes(context, attrs);
  }

  public void setViewportSize(int width, int height) {
    settings.setViewport(width, height);
  }

  public void setImageSize(int width, int height) {
    settings.setImage(width, height);
  }

  public int getImageWidth() {
    return settings.getImageW();
  }

  public int getImageHeight() {
    return settings.getImageH();
  }

  /**
   * The "default" sizes are read from the movement area, not from the image size.
   */
  public int getDefaultImageWidth() {
    return settings.getMovementAreaW();
  }

  public int getDefaultImageHeight() {
    return settings.getMovementAreaH();
  }
}
