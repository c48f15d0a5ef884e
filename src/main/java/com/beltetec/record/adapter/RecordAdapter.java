/*
 * Binds a list of call records to rows that show the number, the duration as hh:mm:ss, the time
 * and a call-direction icon. Row taps and delete taps are handed back through the RemoveItem
 * callback. A delete first removes the recording file named after the record's time, then drops
 * the entry from the list. The list is held by reference, so changes the owner makes to that same
 * list object appear once it notifies the adapter.
 */
package com.beltetec.record.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltetec.record.R;
import com.beltetec.record.entity.RecordEntity;

import java.io.File;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordViewHolder> {
    private List<RecordEntity> recordEntities;
    private Context context;
    private String[] dlist;
    private String fileName;
    private RemoveItem removeItem;

    public RecordAdapter(List<RecordEntity> recordEntities, Context context, String[] dlist, RemoveItem removeItem) {
        this.recordEntities = recordEntities;
        this.context = context;
        this.dlist = dlist;
        this.removeItem = removeItem;
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record, parent, false);
        return new RecordViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecordViewHolder holder, final int position) {
        final RecordEntity recordEntity = recordEntities.get(position);
        holder.tvPhoneNumber.setText(recordEntity.getPhoneNumber());
        // Duration is stored as text, so it must hold a plain integer count of seconds or parseInt
        // throws.
        holder.tvDuration.setText(secondToMinutes(Integer.parseInt(recordEntity.getDuration())));
        // Shows the first 19 characters of the stored time; a shorter string throws
        // StringIndexOutOfBoundsException.
        holder.tvTime.setText(recordEntity.getTime().substring(0, 19));
        // 1 and 2 match the call log's incoming and outgoing type values; every other value gets
        // the missed icon.
        if (recordEntity.getTypeCall() == 1) {
            holder.ivTypeCall.setImageResource(R.mipmap.sym_call_incoming);
        } else if (recordEntity.getTypeCall() == 2) {
            holder.ivTypeCall.setImageResource(R.mipmap.sym_call_outgoing);
        } else {
            holder.ivTypeCall.setImageResource(R.mipmap.sym_call_missed);
        }
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recording is found by using the record's time string as the file name; when
                // no such file exists the list entry is still removed.
                File file = new File("/sdcard/netvietcallrecorder/" + recordEntity.getTime());
                if (file.exists()) {
                    file.delete();
                }
                // Removal goes by equals on the entity captured at bind time, not by the bound
                // position.
                recordEntities.remove(recordEntity);
                removeItem.itemRemoved(recordEntity);
            }
        });
        holder.rlTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time; the listener uses it to index its own
                // list.
                removeItem.itemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return recordEntities.size();
    }

    /**
     * Splits a second count into hours, minutes and seconds: 3725 gives 3725/3600 = 1, (3725 %
     * 3600)/60 = 2, 3725 % 60 = 5, so "01:02:05"; hours are not capped, so 360000 gives
     * "100:00:00".
     */
    public static String secondToMinutes(int second) {
        int hours = second / 3600;
        int minutes = (second % 3600) / 60;
        second = second % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, second);
    }
    /**
     * Callback the owner implements: itemRemoved after a delete tap, and itemClick with the row's
     * position when the row body is tapped.
     */
    public interface RemoveItem {
        void itemRemoved(RecordEntity recordEntity);
        void itemClick(int position);
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not search the layout
     * again.
     */
    public class RecordViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivUser;
        public TextView tvPhoneNumber;
        public TextView tvTime;
        public TextView tvDuration;
        public ImageView ivTypeCall;
        public ImageView ivDelete;
        public RelativeLayout rlTotal;

        public RecordViewHolder(View itemView) {
            super(itemView);
            ivUser = itemView.findViewById(R.id.record_iv_user);
            tvPhoneNumber = itemView.findViewById(R.id.record_tv_phone_number);
            ivTypeCall = itemView.findViewById(R.id.record_iv_call_state);
            tvDuration = itemView.findViewById(R.id.record_tv_duration);
            ivDelete = itemView.findViewById(R.id.record_tv_explain_action);
            tvTime = itemView.findViewById(R.id.record_tv_time);
            rlTotal = itemView.findViewById(R.id.total);
        }
    }
}
