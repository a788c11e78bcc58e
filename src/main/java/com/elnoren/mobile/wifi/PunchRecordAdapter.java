/*
 * Binds each PunchRecord to a row showing its type label, formatted time and place. A row shows
 * the repunch view and takes clicks only when it is the last row, it is dated today, and the
 * adapter is not showing a card's records. Clicks go to the listener with the row's current
 * position.
 */
package com.elnoren.mobile.wifi;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.List;

/** The day's punches; a tap on today's last punches it again (the screen updates that record's time), not on a card's record. */
public class PunchRecordAdapter extends RecyclerView.Adapter<PunchRecordAdapter.Holder> {
    private final List<PunchRecord> records;
    /**
     * true while a card's records are shown. No row is then offered for a repunch. A change shows
     * only on rows bound afterwards.
     */
    private boolean viewRecord;
    private OnPunchClickListener listener;

    public PunchRecordAdapter(List<PunchRecord> records) {
        this.records = records;
    }

    public void setViewRecord(boolean viewRecord) {
        this.viewRecord = viewRecord;
    }

    public void setOnPunchClickListener(OnPunchClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_punch_record, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        PunchRecord record = records.get(position);
        // Duty 2 gets the after-work label, and every other value gets the punch label.
        holder.type.setText(record.getDuty() == 2 ? R.string.punch_after_work : R.string.punch_card);
        holder.time.setText(WifiPunchUtils.formatPunchTime(record.getClockinDate()));
        holder.place.setText(record.getWifiName() + " " + record.getClockinAddress());
        // Example: with three records only position 2 can qualify, and only if
        // WifiPunchUtils.isToday accepts its clockinDate.
        boolean canRepunch = !viewRecord && position == records.size() - 1 && WifiPunchUtils.isToday(record.getClockinDate());
        holder.repunch.setVisibility(canRepunch ? View.VISIBLE : View.GONE);
        // The listener is cleared on rows that cannot repunch, because a recycled holder would
        // otherwise keep its old listener.
        holder.itemView.setOnClickListener(!canRepunch ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, so it follows moves since binding. It
                    // can be RecyclerView.NO_POSITION (-1) while the adapter is updating.
                    listener.onPunchClick(holder.getAdapterPosition());
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        /**
         * The views are looked up once per holder and reused on every bind.
         */
        final TextView type, time, place, repunch;

        Holder(View view) {
            super(view);
            type = view.findViewById(R.id.tvPunchType);
            time = view.findViewById(R.id.tvPunchTime);
            place = view.findViewById(R.id.tvPunchPlace);
            repunch = view.findViewById(R.id.tvRepunch);
        }
    }

    public interface OnPunchClickListener {
        /**
         * positionInArray is an index into the records list passed to the constructor.
         */
        void onPunchClick(int positionInArray);

        void onPunchLongClick(int positionInArray);
    }
}
