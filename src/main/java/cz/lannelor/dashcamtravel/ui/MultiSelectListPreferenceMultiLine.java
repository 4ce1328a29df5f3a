/*
 * A multi-select list preference whose title can wrap onto several lines instead of being cut to a
 * single line.
 */
package cz.lannelor.dashcamtravel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.MultiSelectListPreference;

import androidx.preference.PreferenceViewHolder;

public class MultiSelectListPreferenceMultiLine extends MultiSelectListPreference {
    public MultiSelectListPreferenceMultiLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MultiSelectListPreferenceMultiLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultiSelectListPreferenceMultiLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSelectListPreferenceMultiLine(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        // super binds the standard views first, and the title is then switched to multi-line. This
        // assumes the bound layout has a TextView with android.R.id.title; without one the lookup
        // yields null and setSingleLine throws.
        super.onBindViewHolder(holder);
        final TextView title = (TextView) holder.findViewById(android.R.id.title);
        title.setSingleLine(false);
    }
}
