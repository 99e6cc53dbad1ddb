/*
 * Shows the two-player header of a multiplayer game: avatars, nicknames, ratings, scores with a
 * balance bar, two countdown timers and a result or connection overlay. All of it is read from the
 * MultiplayData model of MultiplayerController. The constructor inflates a collapsed or full
 * layout and fills it, then registers a receiver whose model-change events trigger the matching
 * refresh; the owner must call unregisterReciever when done. update redraws the text fields and
 * then the scores, and the overlay text is chosen from the game state in checkForMessages.
 */
package com.quameto.android.solitaires;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adwhirl.util.AdWhirlUtil;
import com.quameto.android.solitaire.gladiator.R;

public class MultiplayBar extends RelativeLayout {
    private final View rootView;
    private final MultiplayData multiplayData;
    private final int _maxScores;
    private final boolean _collapsed;
    private CountDownTimer mpLeftTimer;
    private CountDownTimer mpRightTimer;

    public MultiplayBar(Context context, boolean collapsed, int maxScores) {
        super(context);

        this.multiplayData = MultiplayerController.getInstance().getModel();
        _maxScores = maxScores;
        _collapsed = collapsed;
        // In the collapsed layout both avatar methods return early, and the timers stay in icon
        // form because expand is called only for the full layout.
        int layout = collapsed ? R.layout.multiplay_collapsed : R.layout.multiplay;

        this.rootView = LayoutInflater.from(context).inflate(layout, this, true);

        //prepare
        showLocalAvatar();
        showRemoteAvatar();
        showOpponentCards(false);
        updateTimerLayouts();
        showScores(false);

        // Registered once the bar is prepared, so a failed construction leaves no receiver behind;
        // unregisterReciever must be called when the bar is dropped, or the local broadcast manager
        // keeps delivering to it.
        CardGameApplication.getLbm().registerReceiver(modelChangeReceiver,
                new IntentFilter("com.quameto.solitaires.MultiplayerModelData.changed"));
    }

    /**
     * The left timer uses index 0 and the right uses index 1, which also picks their colors. Each
     * is centered in its placeholder and brought to the front so it draws above its siblings
     * there.
     */
    private void createMpLeftTimer() {
        mpLeftTimer = new CountDownTimer(getContext(), multiplayData, 0);
        RelativeLayout leftLayout = rootView.findViewById(R.id.leftCountdown);
        LayoutParams lpMpLtimer = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpMpLtimer.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        leftLayout.addView(mpLeftTimer, lpMpLtimer);

        if (!_collapsed)
            mpLeftTimer.expand();

        mpLeftTimer.bringToFront();
    }


    private void createMpRightTimer() {
        mpRightTimer = new CountDownTimer(getContext(), multiplayData, 1);
        RelativeLayout rightLayout = rootView.findViewById(R.id.rightCountdown);
        LayoutParams lpMpRtimer = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpMpRtimer.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rightLayout.addView(mpRightTimer, lpMpRtimer);
        if (!_collapsed)
            mpRightTimer.expand();
        mpRightTimer.bringToFront();

    }

    /**
     * Acts only when both timers exist; clearing the references lets updateTimerLayouts create
     * fresh ones.
     */
    public void removeMpTimers() {
        if (mpLeftTimer == null || mpRightTimer == null)
            return;

        RelativeLayout leftLayout = rootView.findViewById(R.id.leftCountdown);
        RelativeLayout rightLayout = rootView.findViewById(R.id.rightCountdown);

        leftLayout.removeView(mpLeftTimer);
        rightLayout.removeView(mpRightTimer);

        mpLeftTimer = null;
        mpRightTimer = null;

    }

    /**
     * The score is stored in the shared model before redrawing, so the balance bar uses the new
     * value.
     */
    public void setPlayerScores(int lScore, boolean animate) {
        multiplayData.setLocalPlayerScores( lScore);
        update(animate);
    }

    /**
     * Resets only when the score passes the last score that caused a reset. With 30 recorded, a
     * score of 35 resets the timer and records 35, and a second call with 35 does nothing.
     */
    public void resetLocalTimer(int lScores) {
        if (lScores > multiplayData.getLastResetLocalScores()) {
            multiplayData.resetLocalTimer();
            multiplayData.setlastTimerResetLocalScores(lScores);
        }
    }

    private void updateTimerLayouts() {
        removeMpTimers();
        createMpLeftTimer();
        createMpRightTimer();
    }


    private void setEmptyAttribute(ImageView attr) {
        final PorterDuffColorFilter color = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        attr.setImageResource(R.drawable.symbol2_1);
        attr.setColorFilter(color);
    }

    private void showOpponentCards(boolean animate) {
        throw new IllegalStateException("Unsupported legacy code");
    }

    /**
     * The right nickname view serves as the marker that these fields exist; without it, nothing is
     * updated. Ratings are optional, and a null or empty nickname keeps the previous text.
     */
    public void update(boolean animate) {
        TextView rightRating = rootView.findViewById(R.id.rightRating);
        TextView leftRating = rootView.findViewById(R.id.leftRating);
        TextView rightNicVal = rootView.findViewById(R.id.rightNic);
        TextView leftNicVal = rootView.findViewById(R.id.leftNic);
        if (rightNicVal == null)
            return;

        if (rightRating !=null)
            rightRating.setText(multiplayData.getRemotePlayerRating() + "");
        if (leftRating !=null)
            leftRating.setText(multiplayData.getLocalPlayerRating() + "");

        String nic = multiplayData.getRemotePlayerNick();
        String localNic = multiplayData.getLocalPlayerNick();
        if (nic!= null && nic.isEmpty() == false)
            rightNicVal.setText(nic);

        if (localNic != null && localNic.isEmpty() == false) {
            leftNicVal.setText(localNic);
        }

        showOpponentCards(animate);

        showScores(animate);
        checkForMessages();
    }

    /**
     * Only states 103 and 102 change the overlay; in other states it keeps whatever it shows.
     */
    private void checkForMessages() {
        String msg = "";
        int color = Color.WHITE;

        if (multiplayData.getCurrentGameState() == 103) {
            String result = multiplayData.getGameResult();
            // A result not listed here leaves msg empty, so the overlay is not touched in state
            // 103.
            switch (result) {
                case "Draw":
                    msg = getContext().getString(R.string.draw);
                    break;

                case "PlayerLost":
                    msg = getContext().getString(R.string.playerLost);
                    break;

                case "PlayerWon":
                    msg = getContext().getString(R.string.playerWon, " \uD83D\uDC4D");
                    break;
            }

            if (msg.isEmpty() == false) {
                // The collapsed bar keeps the message on one line with a space, while the full bar
                // puts the details on a second line.
                msg += _collapsed ? " " : "\n";

                switch (multiplayData.getResultDetails()) {
                    case "OpponentResigned":
                        msg += getContext().getString(R.string.opponent_resigned);
                        break;

                    case "PlayerResigned":
                        msg += getContext().getString(R.string.player_resigned);
                        break;

                    case "GameAborted":
                        msg += getContext().getString(R.string.game_aborted);
                        break;

                    case "GameSolved":
                        msg += getContext().getString(R.string.gameSolved);
                        break;

                    case "VictoryClaimed":
                        msg += getContext().getString(R.string.victory_claimed);
                        break;
                }

                if (msg.isEmpty() == false) {
                    showMessage(msg, Color.YELLOW);
                }

                else showMessage("", 0);
            }
        }

        // In state 102 a lost connection shows a red error, and a live connection hides the
        // overlay.
        if (multiplayData.getCurrentGameState() == 102) {
            if (multiplayData.getConnected() == false) {
                msg = getContext().getString(R.string.connection_error);
                color = Color.RED;
                showMessage(msg, color);
            } else showMessage("", 0);
        }
    }

    /**
     * INVISIBLE hides the text but keeps its space in the layout, so the bar doesn't shift; shown
     * text is raised above its siblings.
     */
    private void showMessage(String txt, int clr) {
        TextView messageOverlay = rootView.findViewById(R.id.MessageOverlay);
        if (txt.isEmpty()) {
            messageOverlay.setVisibility(View.INVISIBLE);
        }

        else {
            messageOverlay.setVisibility(View.VISIBLE);
            messageOverlay.setText(txt);
            messageOverlay.setTextColor(clr);

            messageOverlay.bringToFront();
        }
    }

    private void showScores(boolean animate) {
        TextView leftScores = rootView.findViewById(R.id.leftScores);
        TextView rightScores = rootView.findViewById(R.id.rightScores);

        ProgressBar progressBar = rootView.findViewById(R.id.progressBar);

        int localScore = multiplayData.getLocalPlayerScores();
        leftScores.setText("" + localScore);
        int remoteScore = multiplayData.getRemotePlayerScores();
        rightScores.setText("" + remoteScore);

        // balance around the middle: 50 means equal scores
        float div = (float) (50.0 / _maxScores);
        // Each player's score moves the value away from 50 in opposite directions, weighted by 50
        // / maxScores, and the truncated result is scaled by 100. With maxScores 100, a local 40
        // and remote 20 give 0.5*40 + 50 - 0.5*20 = 60, set as 6000, and equal scores give 5000.
        int prog = (int)(div * localScore + 50.0F - div * remoteScore) * 100;

        // The animator moves the bar from its current progress to the target; without animation
        // the value jumps at once.
        if (animate) {

            ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", prog);
            animation.setDuration(500); // 0.5 second
            animation.setInterpolator(new LinearInterpolator());
            animation.start();
        } else progressBar.setProgress(prog);

        checkForMessages();
    }


    private void showLocalAvatar() {
        if (_collapsed)
            return;

        ImageView avatar = rootView.findViewById(R.id.leftAvatar);
        Bitmap localPlayerAvatar = multiplayData.getLocalPlayerAvatar();

        // A missing bitmap keeps whatever the view already shows; the remote avatar follows the
        // same rule.
        if (localPlayerAvatar == null) {
            return;
        }

        avatar.setImageBitmap(localPlayerAvatar);
    }

    private void showRemoteAvatar() {
        if (_collapsed)
            return;

        Bitmap avatarBitmap = multiplayData.getRemoteAvatar();
        if (avatarBitmap == null)
            return;

        ImageView avatar = rootView.findViewById(R.id.rightAvatar);
        avatar.setImageBitmap(avatarBitmap);
    }

    /**
     * Events arrive in the "event" extra. Finish and connection events refresh only the overlay,
     * move and state events run a full update posted to this view's UI queue, and avatar events
     * redraw one avatar. Other events are ignored, and so is every event while D.MULTIPLAY is
     * false.
     */
    private final BroadcastReceiver modelChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (D.MULTIPLAY == false)
                return;

            String name = intent.getStringExtra("event");

            switch (name) {
                case "game Finished Normal":
                case "Connection Status Changed":
                    checkForMessages();
                    break;

                case "game User Move":
                case "game State Changed":
                    post(() -> update(true));
                    break;

                case "game Remote Avatar Changed":
                    showRemoteAvatar();
                    break;

                case "game Local Avatar Changed":

                    showLocalAvatar();
                    break;
            }
        }
    };

    /**
     * A failure is reported as non-fatal instead of being thrown, so tearing down the bar
     * continues even if the receiver was not registered.
     */
    public void unregisterReciever() {
        try {
            CardGameApplication.getLbm().unregisterReceiver(modelChangeReceiver);
        }
        catch (Throwable e) {
            AdWhirlUtil.NonFatalError.collectReport("LBM unregister failed", e);
        }
    }

}
