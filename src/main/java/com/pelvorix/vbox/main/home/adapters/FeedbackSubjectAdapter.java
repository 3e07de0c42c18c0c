/*
 * Shows feedback subjects as a checkable list and tracks which ones the user has picked.
 * onBindViewHolder fills each row from the subjects list and wires both the row and its checkbox
 * to add or remove the bound TitleInfo in selectedSubjects. getSelectedSubjects hands out that
 * same live list. The row click listener is attached only if a SubjectClickListener is already set
 * at bind time, so setListener has to come before rows are bound for row taps to work.
 */
package com.pelvorix.vbox.main.home.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.models.TitleInfo;

import java.util.ArrayList;
import java.util.List;

public class FeedbackSubjectAdapter extends RecyclerView.Adapter<FeedbackSubjectAdapter.SubjectViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly.
     */
    private List<TitleInfo> subjects;
    /**
     * Selected subjects in the order they were picked; contains and remove go through TitleInfo's
     * equals, and the contains checks keep each subject in at most once.
     */
    private List<TitleInfo> selectedSubjects;

    private SubjectClickListener listener;

    public FeedbackSubjectAdapter(Context context, List<TitleInfo> subjects) {
        this.context = context;
        this.subjects = subjects;
        this.inflater = LayoutInflater.from(context);
        this.selectedSubjects = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }

    @NonNull
    @Override
    public SubjectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SubjectViewHolder(inflater.inflate(R.layout.item_feedback_subject, null));
    }

    @Override
    public void onBindViewHolder(@NonNull SubjectViewHolder holder, int position) {
        TitleInfo title = subjects.get(position);
        holder.title.setText(title.getTitle());
        String desc = title.getSubtitle();
        // An empty or null subtitle clears the description view.
        holder.desc.setText(TextUtils.isEmpty(desc) ? "" : desc);
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(holder.itemView, position);
                    // Flipping the checkbox also fires the checkbox listener set below, which
                    // updates selectedSubjects by itself; the block that follows repeats the same
                    // update, and its contains checks make the second pass do nothing.
                    toggleCheck(holder.checkBox);
                    if (holder.checkBox.isChecked()){
                        if (!selectedSubjects.contains(title)) selectedSubjects.add(title);
                    } else {
                        if (selectedSubjects.contains(title)) selectedSubjects.remove(title);
                    }
                }
            });
        }

        // A recycled holder still carries the listener from its previous row; clearing it first
        // stops setChecked from adding or removing that earlier row's subject.
        holder.checkBox.setOnCheckedChangeListener(null);
        // The box state comes from selectedSubjects, not from the view, so a selection survives
        // the row scrolling out and back.
        holder.checkBox.setChecked(selectedSubjects.contains(title));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!selectedSubjects.contains(title)) selectedSubjects.add(title);
                } else {
                    if (selectedSubjects.contains(title)) selectedSubjects.remove(title);
                }
            }
        });
    }

    /**
     * Inverts the box; setChecked triggers the OnCheckedChangeListener attached in
     * onBindViewHolder.
     */
    private void toggleCheck(CheckBox checkBox) {
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
        } else checkBox.setChecked(true);
    }

    public List<TitleInfo> getSelectedSubjects() {
        // Callers get the adapter's own list, so changing it changes which rows show as checked on
        // their next bind.
        return selectedSubjects;
    }

    public void setListener(SubjectClickListener listener) {
        this.listener = listener;
    }


    class SubjectViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        TextView title;
        TextView desc;

        public SubjectViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.item_checkbox);
            title = itemView.findViewById(R.id.item_title);
            desc = itemView.findViewById(R.id.item_desc);
        }
    }

    public interface SubjectClickListener {
        void onItemClick(View view, int position);
    }
}
