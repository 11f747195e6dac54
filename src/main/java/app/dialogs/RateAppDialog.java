/*
 * Shows a rate-us dialog whose yes button opens the app's Play Store listing and records that it
 * was opened, after which the AppController flag stops it from showing again; the random variant
 * shows it only sometimes.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import java.util.Random;

public class RateAppDialog {
    Context context;

    public RateAppDialog(Context context) {
        this.context = context;
    }

    public void showRateDialog() {
        // Nothing is shown once the flag is set; only the yes button sets it, so pressing No lets
        // the dialog appear on later calls.
        if (!AppController.isLastRateUsDialogOpened()) {
            Dialog dialog = new Dialog(this.context);
            dialog.setCancelable(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.rate_us_view);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            AppCompatImageView rateUsImageView = dialog.findViewById(R.id.rate_us_icon);
            rateUsImageView.setImageResource(R.drawable.rate_us_bg);

            final TextView no = (TextView) dialog.findViewById(R.id.no);
            ((TextView) dialog.findViewById(R.id.yes)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Built from the runtime package name; if no activity can handle the
                        // intent, the exception is swallowed.
                        String link = "https://play.google.com/store/apps/details?id=" + RateAppDialog.this.context.getPackageName();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(link));
                        RateAppDialog.this.context.startActivity(intent);
                    } catch (Exception e) {
                    }
                    // Recorded even when opening the listing failed above.
                    AppController.setLastRateUsDialogOpenDate(true);
                    dialog.dismiss();
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    // Always shows when total is 1, otherwise with a chance of one in total
    public void showRateDialogRandomly(int total) {
        // nextInt needs total above zero and returns 0 to total-1; for example, total 4 gives one
        // of 0, 1, 2, 3.
        int randomValue = new Random().nextInt(total);
        // nextInt(1) always returns 0, so without this branch the value 1 could never occur.
        if (total == 1) {
            showRateDialog();
        } else if (randomValue == 1) {
            showRateDialog();
        }
    }
}
