package com.priratec.hundredmetres.party;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.priratec.hundredmetres.R;

import java.util.ArrayList;
import java.util.List;

/** Reaches the pages of the deal screens' pagers and the goods their lists show. */
final class Pages {

    private Pages() {
    }

    /** The view of page index of the pager pagerId under root. */
    static View page(View root, int pagerId, int index) {
        ViewPager pager = root.findViewById(pagerId);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** The goods names the list shows, top to bottom. */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_goods_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }
}
