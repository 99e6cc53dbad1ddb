/*
 * Shows the countdown for one multiplayer player. It inflates the timeprogress layout into itself,
 * sizes its progress bar to the per-move time from the shared MultiplayData, and tints its label,
 * bar and icon with the color its index picks.
 */
package com.quameto.android.solitaires;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quameto.android.solitaire.gladiator.R;

public class CountDownTimer extends RelativeLayout {
    private final MultiplayData multiplayData;
    private final View rootView;
    private final int timerIndex;
    private TextView text;
    private ImageView icon;
    private final int color;
    private ProgressBar progress;

    public CountDownTimer(Context context, MultiplayData data, int index) {
        super(context);
        timerIndex = index;
        multiplayData = data;
        // The index selects from this array, so only 0 and 1 are accepted; any other value throws
        // ArrayIndexOutOfBoundsException.
        final int [] colors = {0xFF33FF33, 0xFFFF3333 };
        color = colors[index];

        // Get the root view
        rootView = LayoutInflater.from(context).inflate(R.layout.timeprogress, this, true);
        initView();
    }

    private void initView() {
        this.text = rootView.findViewById(R.id.sec);
        this.icon = rootView.findViewById(R.id.timerIcon);
        this.progress = rootView.findViewById(R.id.lineProgress);
        progress.setMax(multiplayData.getTimePerMove());
        // MULTIPLY keeps the drawables' shading while tinting them with the player's color.
        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);

        this.text.setTextColor(color);

        this.progress.getProgressDrawable().setColorFilter(colorFilter);
        this.icon.setColorFilter(colorFilter);
    }

    /**
     * Shows the bar in place of the icon; MultiplayBar calls this only for its full layout.
     */
    public void expand() {
        progress.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
    }

    /**
     * Remaining time is the finish time minus the model's current time, narrowed to int.
     */
    private int getValue() {
        return (int)(multiplayData.getTimerFinishTime(timerIndex) - multiplayData.getSystemTime());
    }



}
