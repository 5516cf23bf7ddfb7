package com.priratec.hundredmetres.workers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

final class Dump {
    static void dump(View v, String indent) {
        String s = indent + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight();
        try { s += " id=" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { }
        if (v instanceof TextView) s += " '" + ((TextView) v).getText() + "'";
        System.out.println(s);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
