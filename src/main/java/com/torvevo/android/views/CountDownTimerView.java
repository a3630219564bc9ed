/*
 * The view keeps one start value that setTime sets and that every redraw formats through showTime.
 * startCountDown builds a CountDownTimer from that value with a one-second interval, and each tick
 * redraws the text with the remaining time before it tells the listener. Ticks never write back to
 * the stored start value. So if setPrefixText or setSuffixText runs during a countdown, the text
 * shows the start time again until the next tick replaces it.
 */
package com.torvevo.android.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * A text view that counts down once a second, showing "prefix remaining suffix" with the
 * remaining time as m:ss (h:mm:ss from an hour up), and tells its listener on each tick and at
 * the end.
 */
public class CountDownTimerView extends AppCompatTextView {

    public interface TimerListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    /**
     * Milliseconds to count down from on the next startCountDown; it also feeds redraws when the
     * prefix or suffix changes.
     */
    private long time;
    private String prefixText = "";
    private String suffixText = "";
    private TimerListener listener;
    private CountDownTimer timer;

    public CountDownTimerView(Context context) {
        super(context);
    }

    public CountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(long millis) {
        time = millis;
        showTime(millis);
    }

    public void setPrefixText(String prefixText) {
        this.prefixText = prefixText;
        showTime(time);
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
        showTime(time);
    }

    public void setOnTimerListener(TimerListener listener) {
        this.listener = listener;
    }

    /**
     * Starts (or restarts) counting down from the time set.
     */
    public void startCountDown() {
        // Cancels the earlier timer so that two timers never write to the text or call the
        // listener together.
        if (timer != null) {
            timer.cancel();
        }
        // CountDownTimer delivers its callbacks on the looper of the thread that calls this,
        // normally the UI thread.
        timer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showTime(millisUntilFinished);
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                // The last tick can still report time left, so the finish forces the text down to
                // zero.
                showTime(0);
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }

    private void showTime(long millis) {
        // Rounds up to whole seconds, so the text reaches zero only when the countdown finishes:
        // 1500 ms gives 2 s, 1000 ms gives 1 s and 0 ms gives 0 s.
        long seconds = (millis + 999) / 1000;
        // For example, 3725 s splits into h = 1, m = 2 and s = 5, which shows as "1:02:05". 65 s
        // shows as "1:05".
        long h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
        String remaining = h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%d:%02d", m, s);
        // Trimming drops the joining spaces when the prefix or suffix is empty, so "" and ""
        // around "0:45" show just "0:45".
        setText((prefixText + " " + remaining + " " + suffixText).trim());
    }
}
