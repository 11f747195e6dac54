// Stand-in for android-file-chooser (com.obsez.android.lib.filechooser) ChooserDialog: an AlertDialog listing the
// folders below a start folder; a tap opens a folder, ".." goes up, OK hands the folder shown to the Result listener.
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ChooserDialog {
    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    public interface OnBackPressedListener {
        void onBackPressed(AlertDialog dialog);
    }

    private final Context context;
    private final List<File> entries = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private int titleRes;
    private boolean displayPath;
    private boolean dirOnly;
    private boolean allowHidden;
    private File startDir;
    private File currentDir;
    private SimpleDateFormat dateFormat;
    private Result result;
    private OnBackPressedListener onBackPressedListener;
    private AlertDialog dialog;
    private ArrayAdapter<String> adapter;
    private TextView pathView;

    public ChooserDialog(Context context) {
        this.context = context;
    }

    public ChooserDialog withTitle(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public ChooserDialog displayPath(boolean displayPath) {
        this.displayPath = displayPath;
        return this;
    }

    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden) {
        this.dirOnly = dirOnly;
        this.allowHidden = allowHidden;
        return this;
    }

    public ChooserDialog withStartFile(String path) {
        File start = new File(path);
        startDir = start.isDirectory() || start.getParentFile() == null ? start : start.getParentFile();
        currentDir = startDir;
        return this;
    }

    public ChooserDialog withDateFormat(String format) {
        dateFormat = new SimpleDateFormat(format);
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        this.result = result;
        return this;
    }

    public ChooserDialog withOnBackPressedListener(OnBackPressedListener listener) {
        onBackPressedListener = listener;
        return this;
    }

    public ChooserDialog build() {
        if (currentDir == null) {
            withStartFile(context.getFilesDir().getAbsolutePath());
        }
        // Rows are plain platform text items, with the date on a second line, unlike the library's
        // own rows with file icons.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(position));
        pathView = new TextView(context);
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        pathView.setPadding(pad, 0, pad, 0);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(pathView);
        content.addView(list);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(content)
                .setNegativeButton(android.R.string.cancel, null);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        if (dirOnly) {
            builder.setPositiveButton(android.R.string.ok, (d, which) -> choose(currentDir));
        }
        builder.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK || currentDir.equals(startDir)) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (onBackPressedListener != null) {
                    onBackPressedListener.onBackPressed(dialog);
                } else {
                    goBack();
                }
            }
            return true;
        });
        dialog = builder.create();
        refresh();
        return this;
    }

    public ChooserDialog show() {
        if (dialog == null) {
            build();
        }
        dialog.show();
        return this;
    }

    public boolean goBack() {
        if (currentDir.equals(startDir) || currentDir.getParentFile() == null) {
            return false;
        }
        currentDir = currentDir.getParentFile();
        refresh();
        return true;
    }

    private void open(int position) {
        File file = entries.get(position);
        if (file == null) {
            goBack();
        } else if (file.isDirectory()) {
            currentDir = file;
            refresh();
        } else {
            dialog.dismiss();
            choose(file);
        }
    }

    private void choose(File file) {
        if (result != null) {
            result.onChoosePath(file.getAbsolutePath(), file);
        }
    }

    private void refresh() {
        entries.clear();
        labels.clear();
        if (!currentDir.equals(startDir)) {
            entries.add(null);
            labels.add("..");
        }
        File[] files = currentDir.listFiles(file -> (file.isDirectory() || !dirOnly) && (allowHidden || !file.isHidden()));
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            for (File file : files) {
                entries.add(file);
                labels.add(dateFormat == null ? file.getName()
                        : file.getName() + "\n" + dateFormat.format(new Date(file.lastModified())));
            }
        }
        adapter.notifyDataSetChanged();
        pathView.setText(currentDir.getAbsolutePath());
        pathView.setVisibility(displayPath ? TextView.VISIBLE : TextView.GONE);
    }
}
