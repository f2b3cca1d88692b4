/*
 * Builds each row in code and binds it to an agreement by its position in the list. The adapter
 * keeps its own set of checked agreements, so a reused row view shows the state of its new
 * agreement. Each checkbox toggle and each title tap is passed to the listener, which keeps its
 * own record.
 */
package via.rider.model.viewModel.agreements;

import android.content.res.ColorStateList;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import via.rider.frontend.entity.rider.configurations.AgreementItem;

/**
 * One row per agreement: a checkbox, and the agreement's title, which opens its page. A checkbox
 * takes the agreement's own colour when one was set (to mark unchecked required ones), else the
 * tint colour.
 */
public class AgreementsAdapter extends RecyclerView.Adapter<AgreementsAdapter.AgreementViewHolder> {

    /** Hears the rider's taps on the rows. */
    public interface AgreementListener {

        void onAgreementChecked(AgreementItem agreement, boolean isChecked);

        void onAgreementInfoClick(AgreementItem agreement);
    }

    private final List<AgreementItem> mAgreements;
    private final int mTintColor;
    private final AgreementListener mListener;
    /**
     * The set is keyed by agreement and not by row view because RecyclerView reuses views for
     * other positions. Whether an agreement counts as checked depends on AgreementItem's equals
     * and hashCode.
     */
    private final Set<AgreementItem> mChecked = new HashSet<>();

    public AgreementsAdapter(List<AgreementItem> agreements, int tintColor, AgreementListener listener) {
        mAgreements = agreements;
        mTintColor = tintColor;
        mListener = listener;
    }

    @NonNull
    @Override
    public AgreementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        CheckBox checkBox = new CheckBox(parent.getContext());
        TextView title = new TextView(parent.getContext());
        row.addView(checkBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A width of 0 with weight 1f makes the title take all the width left over after the
        // checkbox.
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return new AgreementViewHolder(row, checkBox, title);
    }

    @Override
    public void onBindViewHolder(@NonNull AgreementViewHolder holder, int position) {
        AgreementItem agreement = mAgreements.get(position);
        // Clearing the listener first matters: otherwise setChecked on a reused row would fire the
        // previous agreement's listener and report a change the rider never made.
        holder.mCheckBox.setOnCheckedChangeListener(null);
        holder.mCheckBox.setChecked(mChecked.contains(agreement));
        int color = agreement.getCheckboxColor();
        // A colour of 0 means no colour of its own, so the row falls back to the tint colour; any
        // non-zero colour is used as is.
        CompoundButtonCompat.setButtonTintList(holder.mCheckBox, ColorStateList.valueOf(color != 0 ? color : mTintColor));
        // The lambda captures the agreement of this bind, so each toggle updates and reports only
        // that agreement.
        holder.mCheckBox.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                mChecked.add(agreement);
            } else {
                mChecked.remove(agreement);
            }
            mListener.onAgreementChecked(agreement, isChecked);
        });
        // When the agreement has no details, the title is set to null and shows as empty, but
        // tapping it still reaches the listener.
        holder.mTitle.setText(agreement.getAgreementDetails() != null ? agreement.getAgreementDetails().getTitle() : null);
        holder.mTitle.setOnClickListener(v -> mListener.onAgreementInfoClick(agreement));
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so the shown rows change with it only after a notify call
        // on the adapter.
        return mAgreements.size();
    }

    static final class AgreementViewHolder extends RecyclerView.ViewHolder {

        private final CheckBox mCheckBox;
        private final TextView mTitle;

        AgreementViewHolder(LinearLayout row, CheckBox checkBox, TextView title) {
            super(row);
            mCheckBox = checkBox;
            mTitle = title;
        }
    }
}
