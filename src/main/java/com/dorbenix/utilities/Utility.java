/*
 * Two UI helpers: a long toast, and a recursive walk that applies the default typeface in a given
 * style to every text view under a view group.
 */
package com.dorbenix.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class Utility {

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Walks depth-first. TextViews, including subclasses such as Button and EditText, are restyled
     * and not descended into. Nested groups are recursed, and any other view is left alone.
     */
    public static void setFont(ViewGroup group, Context context, int style) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(Typeface.DEFAULT, style);
            } else if (child instanceof ViewGroup) {
                setFont((ViewGroup) child, context, style);
            }
        }
    }
}
