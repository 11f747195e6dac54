/*
 * Shows a single-choice list of start-page tab titles with the tab stored in AppController
 * checked, and registers an OK callback that stores a selected index as the new start tab.
 */
package app.dialogs;

import android.content.Context;
import android.view.View;

import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class SingleChoiceDialog {
    Context context;

    public SingleChoiceDialog(Context context) {
        this.context = context;
    }

    /**
     * Index into the start_page_tab_titles array that is shown as pre-checked.
     */
    private int getSelectedIndex() {
        return AppController.getStartPageTab();
    }

    public void show() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this.context);
        builder.title(R.string.start_page_title).items(R.array.start_page_tab_titles).itemsCallbackSingleChoice(getSelectedIndex(), new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                return true;
            }
        }).positiveText(R.string.md_ok).show();
        // The stored start tab changes only inside the callback passed to onPositive. The item listener
        // above stores nothing and just returns true.
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                // builder.build() makes a dialog from the builder's current settings, and the
                // selected index of that dialog is what gets saved.
                AppController.setStartPageTab(builder.build().getSelectedIndex());
                SingleChoiceDialog.this.getClass();
            }
        });
    }
}
