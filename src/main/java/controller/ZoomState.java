/*
 * A State subclass whose getMatrix copies this state's transformation into the matrix the caller
 * passes.
 */
package controller;

import android.graphics.Matrix;

import com.alexvasilkov.gestures.State;

public class ZoomState extends State {
  public void getMatrix(Matrix matrix) {
    get(matrix);
  }
}
