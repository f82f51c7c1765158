package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Small working replacement for the emojicon library's EmojiconEditText (not served by any
 * registry): an EditText; emoji are kept and shown as the text's own characters.
 */
public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
