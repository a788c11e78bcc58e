/*
 * Builds a grid of score cells once, in onCreate, from the column count, scores and selected index
 * set beforehand, so the setters must be called before the dialog is first shown. A tap dismisses
 * the dialog and reports the cell's position and text. A cancel reports onCancel through the
 * listener registered in the constructor.
 */
package com.elnoren.mobile.fanya.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Scores in a grid; a tap picks one, the selected one is marked, cancelling picks none. */
public class ScorePickerDialog extends Dialog {
    private int columnCount = 1;
    private List<String> scores = new ArrayList<>();
    /**
     * -1 matches no position, so no cell is marked.
     */
    private int selectedIndex = -1;
    private OnScoreSelectedListener listener;

    public ScorePickerDialog(Context context) {
        super(context);
        setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(columnCount);
        // 12 dp in pixels: on a screen with density 2.0 this gives 24 px top and bottom and 48 px
        // left and right.
        int padding = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        for (int i = 0; i < scores.size(); i++) {
            TextView cell = new TextView(getContext());
            cell.setText(scores.get(i));
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(padding * 2, padding, padding * 2, padding);
            cell.setTextColor(i == selectedIndex ? 0xFF0099FF : 0xFF333333);
            final int position = i;
            cell.setOnClickListener(v -> {
                // Dismissing rather than cancelling, so onCancel is not reported for a pick.
                dismiss();
                if (listener != null) {
                    listener.onScoreSelected(position, scores.get(position));
                }
            });
            grid.addView(cell);
        }
        setContentView(grid);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setScores(List<String> scores) {
        this.scores = scores;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setOnScoreSelectedListener(OnScoreSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnScoreSelectedListener {
        void onScoreSelected(int position, String score);

        void onCancel();
    }
}
