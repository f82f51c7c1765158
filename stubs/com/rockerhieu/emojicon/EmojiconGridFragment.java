package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * Small working replacement for the emojicon library's EmojiconGridFragment (not served by any
 * registry). Only its listener is used: the activity showing an EmojiconsFragment implements it,
 * and the fragment's grid calls it with the emoji tapped.
 */
public class EmojiconGridFragment {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
