/*
 * Lists a fixed set of languages as single-choice rows and checks the row whose code matches
 * AppController's current language. A tapped row's code is passed to
 * SelectLanguageActivity.selectLanguage. NAMES and CODES are read side by side by index.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivazo.photography.photogalleryhd.gallery.ActivityUI.SelectLanguageActivity;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

/**
 * The language list. A tap passes the language code, or "System Language", to the activity.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageHolder> {

    /**
     * Entry i must belong with CODES[i], and both arrays need the same length because the row
     * count comes from CODES.
     */
    private static final String[] NAMES = {"System Language", "English", "Español", "Français", "Deutsch",
            "Português", "Italiano", "हिन्दी"};
    /**
     * The first code is the same text as its label, so the system choice is matched and passed as
     * that string.
     */
    private static final String[] CODES = {"System Language", "en", "es", "fr", "de", "pt", "it", "hi"};

    private final SelectLanguageActivity activity;

    public LanguageAdapter(SelectLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public LanguageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageHolder(LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(LanguageHolder holder, int position) {
        holder.name.setText(NAMES[position]);
        // A row is checked only when the stored name equals its code; if it matches no entry, no
        // row is checked.
        holder.name.setChecked(CODES[position].equals(AppController.getLanguageName()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured when the row was bound.
                activity.selectLanguage(CODES[holder.getAdapterPosition()]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return CODES.length;
    }

    static class LanguageHolder extends RecyclerView.ViewHolder {
        final CheckedTextView name;

        LanguageHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(android.R.id.text1);
        }
    }
}
