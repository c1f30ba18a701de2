/*
 * Callback that puts the string it receives into its TextView's hint; `applyHint` uses it when the
 * query is not yet known.
 */
package com.cyroria.sou.util;

import android.widget.TextView;

import com.cyroria.sou.StringCallback;

final class TextViewHintSetter implements StringCallback
{
    private TextView hintView;

    TextViewHintSetter(TextView textView)
    {
        hintView = textView;
    }

    @Override
    public final void onResult(String string)
    {
        hintView.setHint(string);
    }
}
