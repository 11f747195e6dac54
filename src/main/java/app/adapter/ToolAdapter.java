/*
 * Shows EditTool entries as rows of icon and name, reading them from the inherited items list that
 * addItem fills. A row tap passes that row's EditTool to the ToolListener.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivazo.photography.photogalleryhd.gallery.R;

import model.EditTool;

public class ToolAdapter extends BaseRecyclerAdapter {
    private ToolListener listener;

    public interface ToolListener {
        void onItemClick(EditTool alb);
    }

    public void setListener(ToolListener listener) {
        this.listener = listener;
    }

    public ToolAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Rows always come from onCreateViewHolder below, so the cast to PickerViewHolder holds.
        final PickerViewHolder holder = (PickerViewHolder) viewHolder;
        final EditTool tool = (EditTool) items.get(position);

        // Glide loads the icon field into the row image, and the label is the tool's name()
        // result.
        Glide.with(activity).load(tool.icon)
                .into(holder.thumbnail);

        holder.nameView.setText(tool.name());

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no null check, so setListener must be called before any row can be
                // tapped.
                listener.onItemClick(tool);
            }
        });

    }

    @Override
    public ToolAdapter.PickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;
        itemView = inflater.inflate(R.layout.view_tool_list_row, parent, false);
        PickerViewHolder viewHolder = new PickerViewHolder(itemView);
        return viewHolder;
    }

    static class PickerViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView nameView;
        LinearLayout itemLayout;

        PickerViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            nameView = view.findViewById(R.id.name);
            itemLayout = view.findViewById(R.id.rowCont);
        }
    }
}
