package app.dialogs;

import android.content.Context;
import android.view.View;

import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

import t0.b_2;
import t0.f_2;

public class SingleChoiceDialog {
    Context context;

    public SingleChoiceDialog(Context context2) {
        this.context = context2;
    }

    private int getSelectedIndex() {
        // The dialog preselects the start tab index stored in AppController.
        return AppController.getStartPageTab();
    }

    public void show() {
        f_2.d_2 builder = new f_2.d_2(this.context);
        builder.y(R.string.start_page_title).j(R.array.start_page_tab_titles).l(getSelectedIndex(), new f_2.g_2() {
            @Override
            public boolean a(f_2 materialDialog, View view, int i, CharSequence charSequence) {
                return true;
            }
        }).u(R.string.md_ok).w();
        // The stored start tab changes only inside the callback passed to r. The item listener
        // above stores nothing and just returns true.
        builder.r(new f_2.j_2() {
            @Override
            public void a(f_2 materialDialog, b_2 dialogAction) {
                AppController.setStartPageTab(builder.a().i());
                SingleChoiceDialog.this.getClass();
            }
        });
    }
}
