package com.renvafen.fragmentation.anim;

import com.renvafen.library.R;

/** A started fragment slides in from the right; a popped one slides back out to the right. */
public class DefaultHorizontalAnimator extends FragmentAnimator {
    public DefaultHorizontalAnimator() {
        super(R.anim.h_fragment_enter, R.anim.h_fragment_exit,
                R.anim.h_fragment_pop_enter, R.anim.h_fragment_pop_exit);
    }
}
