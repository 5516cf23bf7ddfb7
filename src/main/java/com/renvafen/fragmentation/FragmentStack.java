/*
 * Keeps an ordered list of BaseFragments for each FragmentManager, matching what the committed
 * transactions will leave in the container once they run. loadRoot and loadMultipleRoot seed a
 * list. start pushes onto it and either hides or removes the caller. pop and popTo take entries
 * off the end and show the fragment to return to. Each method changes the list in the same call
 * that commits its transaction, so the list is current even before the commit executes. The lists
 * live in one static map shared by every caller, so all calls are expected on one thread.
 */
package com.renvafen.fragmentation;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.renvafen.fragmentation.anim.FragmentAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * The stacks of BaseFragments, one per FragmentManager, in the order they were started. The
 * transactions are committed asynchronously; the stack order is kept here so that a start and
 * a pop right after one another see each other.
 */
final class FragmentStack {
    /**
     * Keyed weakly by manager, so an entry can be dropped once its manager is no longer referenced
     * elsewhere.
     */
    private static final WeakHashMap<FragmentManager, List<BaseFragment>> STACKS = new WeakHashMap<>();

    private FragmentStack() {
    }

    /**
     * Creates and registers an empty list on first lookup, so callers can add to the returned list
     * directly and every later call for that manager sees the same list.
     */
    static List<BaseFragment> stack(FragmentManager manager) {
        List<BaseFragment> stack = STACKS.get(manager);
        if (stack == null) {
            stack = new ArrayList<>();
            STACKS.put(manager, stack);
        }
        return stack;
    }

    static BaseFragment top(FragmentManager manager) {
        List<BaseFragment> stack = stack(manager);
        // Null for an empty stack, otherwise the entry added last, even if that fragment is
        // hidden.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * A pop uses popEnter/popExit and a start uses enter/exit; with a null animator the
     * transaction keeps no custom animations.
     */
    private static FragmentTransaction begin(FragmentManager manager, FragmentAnimator animator, boolean pop) {
        FragmentTransaction transaction = manager.beginTransaction();
        if (animator != null) {
            if (pop) {
                transaction.setCustomAnimations(animator.getPopEnter(), animator.getPopExit());
            } else {
                transaction.setCustomAnimations(animator.getEnter(), animator.getExit());
            }
        }
        return transaction;
    }

    static void loadRoot(FragmentManager manager, int containerId, BaseFragment fragment, FragmentAnimator animator) {
        // Stored on the root because start copies from.animator to each fragment it starts, so the
        // whole stack inherits it.
        fragment.animator = animator;
        manager.beginTransaction().add(containerId, fragment, fragment.getClass().getName())
                .commitAllowingStateLoss();
        stack(manager).add(fragment);
    }

    static void loadMultipleRoot(FragmentManager manager, int containerId, int showPosition,
                                 FragmentAnimator animator, BaseFragment... fragments) {
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            BaseFragment fragment = fragments[i];
            fragment.animator = animator;
            transaction.add(containerId, fragment, fragment.getClass().getName());
            // Only the fragment at showPosition stays visible; a showPosition outside 0..length-1
            // hides them all. Entries are pushed in array order, so with fragments a, b, c and
            // showPosition 1 the stack is [a, b, c], and c is the top although hidden.
            if (i != showPosition) transaction.hide(fragment);
            stack(manager).add(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /** Adds {@code to} over {@code from} in from's container and hides from. */
    static void start(BaseFragment from, BaseFragment to, int launchMode, boolean popFrom) {
        FragmentManager manager = from.getFragmentManager();
        // With no manager nothing is committed and to is never recorded.
        if (manager == null) return;
        List<BaseFragment> stack = stack(manager);
        // SINGLETASK reuses the nearest instance of the same class from the top: it pops back to
        // it and discards to. If that instance is already the top, popTo returns without change.
        if (launchMode == BaseFragment.SINGLETASK) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).getClass() == to.getClass()) {
                    popTo(manager, stack.get(i));
                    return;
                }
            }
        }
        to.animator = from.animator;
        // preFragment is where pop returns; when from is being removed, to inherits from's own
        // predecessor so the pop skips over the removed fragment.
        to.preFragment = popFrom ? from.preFragment : from;
        FragmentTransaction transaction = begin(manager, from.animator, false)
                .add(from.getId(), to, to.getClass().getName());
        if (popFrom) {
            transaction.remove(from);
            stack.remove(from);
        } else {
            transaction.hide(from);
        }
        transaction.commitAllowingStateLoss();
        // Pushed right after the commit call; the asynchronous commit has not run yet, but a
        // following pop already finds to on top.
        stack.add(to);
    }

    /** Removes the top fragment and shows the one it was started from. */
    static void pop(FragmentManager manager) {
        List<BaseFragment> stack = stack(manager);
        // With fewer than two entries the root is never popped.
        if (stack.size() < 2) return;
        BaseFragment top = stack.remove(stack.size() - 1);
        // Returns to preFragment if it is still stacked, else to the new last entry. With [A, B,
        // C] and C.preFragment = A, this removes C and shows A, while B stays hidden in the list.
        BaseFragment below = stack.contains(top.preFragment) ? top.preFragment : stack.get(stack.size() - 1);
        begin(manager, top.animator, true).remove(top).show(below).commitAllowingStateLoss();
        top.deliverResult();
    }

    /** Removes every fragment above {@code target} and shows it. */
    static void popTo(FragmentManager manager, BaseFragment target) {
        List<BaseFragment> stack = stack(manager);
        int index = stack.indexOf(target);
        // A target not in the stack, or already on top, leaves everything as is.
        if (index < 0 || index == stack.size() - 1) return;
        FragmentTransaction transaction = begin(manager, target.animator, true);
        // Copied because removing from the stack while iterating a subList view of it would fail.
        // With [A, B, C, D] and target B, index is 1 and C and D are removed.
        List<BaseFragment> removed = new ArrayList<>(stack.subList(index + 1, stack.size()));
        for (BaseFragment fragment : removed) {
            transaction.remove(fragment);
            stack.remove(fragment);
        }
        transaction.show(target).commitAllowingStateLoss();
    }

    static void showHide(FragmentManager manager, BaseFragment show, BaseFragment hide) {
        // With a null hide, every other stacked fragment is hidden, leaving show as the only
        // visible one.
        FragmentTransaction transaction = manager.beginTransaction().show(show);
        if (hide != null) {
            transaction.hide(hide);
        } else {
            for (BaseFragment fragment : stack(manager)) {
                if (fragment != show) transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }
}
