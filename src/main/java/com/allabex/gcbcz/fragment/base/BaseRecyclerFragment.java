package com.allabex.gcbcz.fragment.base;

import com.allabex.gcbcz.base.XRecyclerFragment;

/**
 * The older screens' name for the recycler-list fragment base: the same as XRecyclerFragment.
 */
public class BaseRecyclerFragment extends XRecyclerFragment {
}
