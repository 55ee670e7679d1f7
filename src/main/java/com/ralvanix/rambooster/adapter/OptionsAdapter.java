/*
 * Feeds the main grid with one tile per entry of the parallel arrays TITLES and SCREENS, plus a
 * final read-only temperature tile. A tap on a screen tile does nothing while the activity's
 * isClickDisabled is set. Otherwise it stores that tile's SCREENS key in the activity's screen
 * field and calls requestNewInterstitial, so the activity decides when the screen opens.
 */
package com.ralvanix.rambooster.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvanix.rambooster.MainActivity;
import com.ralvanix.rambooster.R;

/**
 * The screen tiles, then a CPU temperature tile that opens nothing.
 */
public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.ViewHolder> {
    private static final String[] TITLES = {"Junk Clean", "App Manager", "App Usage"};
    /**
     * Kept index-aligned with TITLES: entry i of each describes the same tile.
     */
    private static final String[] SCREENS = {"junk_activity", "manage_activity", "usage_activity"};
    private final MainActivity activity;
    /**
     * Public so the owner can store a newer reading; the text changes only when that tile is bound
     * again.
     */
    public float cpuTemp;

    public OptionsAdapter(MainActivity activity, float cpuTemp) {
        this.activity = activity;
        this.cpuTemp = cpuTemp;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The extra position equals SCREENS.length, i.e. 3, which is one past the last screen
        // tile.
        if (position == SCREENS.length) {
            // One decimal with the default locale, e.g. 38.46 shows as "CPU 38.5°C".
            holder.tv_option.setText(String.format("CPU %.1f\u00B0C", cpuTemp));
            // Holders are recycled, so a listener left by a screen tile has to be cleared here.
            holder.tv_option.setOnClickListener(null);
            return;
        }
        holder.tv_option.setText(TITLES[position]);
        holder.tv_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!activity.isClickDisabled) {
                    // The position is read at tap time, not captured at bind time, so it stays
                    // correct if rows move.
                    activity.screen = SCREENS[holder.getAdapterPosition()];
                    activity.requestNewInterstitial();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Three screen tiles plus the temperature tile gives 4.
        return SCREENS.length + 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tv_option;

        ViewHolder(View itemView) {
            super(itemView);
            tv_option = (TextView) itemView;
        }
    }
}
