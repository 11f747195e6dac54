package app.transport.dispatch;

import android.content.Context;

import java.util.logging.Logger;

import y1.x_2;

/**
 * The app has no uploader, so the work scheduler only records each upload request in the log.
 */
public final class h_2 {
  private static final Logger LOG = Logger.getLogger(h_2.class.getName());

  private h_2() {}

  public static x_2 a(Context context, z1.d_2 eventStore, y1.f_2 config, B1.a_2 clock) {
    return (transportContext, attemptNumber) ->
        LOG.info("Upload requested for backend '" + transportContext.b() + "', attempt " + attemptNumber);
  }
}
