package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * Small working replacement for the emojicon library's EmojiconsFragment (not served by any
 * registry). The chat layouts show it with a {@code <fragment>} tag. It builds a small grid of
 * emoji in code, ending in a backspace key, and calls the activity's
 * {@link EmojiconGridFragment.OnEmojiconClickedListener} and
 * {@link OnEmojiconBackspaceClickedListener}. The activity passes them on to
 * {@link #input(EditText, Emojicon)} and {@link #backspace(EditText)}.
 */
public class EmojiconsFragment extends Fragment {

    private static final int COLUMNS = 7;

    private static final int[] EMOJI = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F609, 0x1F60A, 0x1F60D,
            0x1F618, 0x1F61C, 0x1F60E, 0x1F60F, 0x1F612, 0x1F614, 0x1F622,
            0x1F62D, 0x1F621, 0x1F631, 0x1F44D, 0x1F44C, 0x1F44F};

    private static final String BACKSPACE = "\u232B";

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(COLUMNS);
        for (int codePoint : EMOJI) {
            final Emojicon emojicon = new Emojicon(new String(Character.toChars(codePoint)));
            addKey(grid, emojicon.getEmoji()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof EmojiconGridFragment.OnEmojiconClickedListener) {
                        ((EmojiconGridFragment.OnEmojiconClickedListener) getActivity()).onEmojiconClicked(emojicon);
                    }
                }
            });
        }
        addKey(grid, BACKSPACE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
                    ((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
                }
            }
        });
        return grid;
    }

    /** Adds one key that takes an equal share of the row's width. */
    private TextView addKey(GridLayout grid, String text) {
        TextView key = new TextView(getActivity());
        key.setText(text);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        key.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        key.setPadding(0, pad, 0, pad);
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                GridLayout.spec(GridLayout.UNDEFINED, 1f));
        lp.width = 0;
        grid.addView(key, lp);
        return key;
    }

    /** Puts the emoji in place of the selection, or at the cursor, and moves the cursor after it. */
    public static void input(EditText editText, Emojicon emojicon) {
        Editable text = editText.getText();
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        if (start < 0) {
            start = end = text.length();
        }
        text.replace(start, end, emojicon.getEmoji());
        editText.setSelection(start + emojicon.getEmoji().length());
    }

    /** Deletes the selection, or else the one character (code point) before the cursor. */
    public static void backspace(EditText editText) {
        Editable text = editText.getText();
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        if (start < 0) {
            start = end = text.length();
        }
        if (start == end && start > 0) {
            start = Character.offsetByCodePoints(text, end, -1);
        }
        text.delete(start, end);
    }
}
