/*
 * Builds an AppCompat popup menu from a list of InputData entries, each giving a title, an
 * optional icon, a value to highlight and a key handed back on selection. Companion.show adds one
 * item per entry. When the menu is a MenuBuilder, it matches each visible item back to its entry
 * by title to set its icon and to colour and bold the preselected one. The click listener matches
 * by title again and passes the entry's key to the caller's listener. Titles are the only link
 * between items and entries, so entries with equal values all resolve to the first of them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import cz.lannelor.dashcamtravel.R;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Objects;

public final class InputDataPopupMenu {

    public static final String TAG = InputDataPopupMenu.class.getSimpleName();

    /**
     * One menu row: value is the shown title, key is what the listener receives, and the row is
     * highlighted when value equals preselectedValue. equals and hashCode dereference key and
     * value, so both must be non-null there; the other two fields may be null.
     */
    public static final class InputData {
        public final Object key;
        public final String value;
        public final String preselectedValue;
        public final Drawable icon;

        public InputData(Object key, String value, String preselectedValue, Drawable icon) {
            this.key = key;
            this.value = value;
            this.preselectedValue = preselectedValue;
            this.icon = icon;
        }

        public Drawable getIcon() {
            return icon;
        }

        public Object getKey() {
            return key;
        }

        public String getPreselectedValue() {
            return preselectedValue;
        }

        public String getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof InputData)) return false;

            InputData inputData = (InputData) o;

            if (!key.equals(inputData.key)) return false;
            if (!value.equals(inputData.value)) return false;
            if (!Objects.equals(preselectedValue, inputData.preselectedValue))
                return false;
            return Objects.equals(icon, inputData.icon);
        }

        @Override
        public int hashCode() {
            int result = key.hashCode();
            result = 31 * result + value.hashCode();
            result = 31 * result + (preselectedValue != null ? preselectedValue.hashCode() : 0);
            result = 31 * result + (icon != null ? icon.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "InputData(" +
                    "key=" + key +
                    ", value=" + value +
                    ", preselectedValue=" + preselectedValue +
                    ", icon=" + icon +
                    ")";
        }
    }

    public static final class Companion {

        private Companion() {
        }

        public interface OnItemSelectedListener{
            void onItemSelected(Object key);
        }

        /**
         * Returns the configured menu without displaying it, so the caller must call show on it.
         * The themed wrapper styles the popup, while ctx is still used to resolve the highlight
         * colour.
         */
        public PopupMenu show(Context ctx, View view, ArrayList<InputData> inputDataList, OnItemSelectedListener callback){
            ContextThemeWrapper wrapper = new ContextThemeWrapper(ctx, R.style.activityRecordPopupTheme);
            PopupMenu popupMenu = new PopupMenu(wrapper, view);
            Menu menu = popupMenu.getMenu();

            for(InputData inputData : inputDataList){
                menu.add(inputData.getValue());
            }

            // Optional icons and the visible item list are only reached through MenuBuilder; with
            // any other Menu the items keep plain titles and get no icons.
            if(menu instanceof MenuBuilder){
                ((MenuBuilder)menu).setOptionalIconsVisible(true);

                // Each visible item is matched to the first entry with the same value. Every item
                // was added from the list, so the NoSuchElementException fires only if titles stop
                // lining up with the entries.
                for(MenuItemImpl menuItem : ((MenuBuilder)menu).getVisibleItems()){
                    InputData inputData = inputDataList.stream()
                            .filter(i ->
                                    Objects.equals(i.getValue(), menuItem.getTitle())
                            )
                            .findFirst()
                            .orElseThrow(() -> new NoSuchElementException("Collection contains no element matching the predicate."));

                    menuItem.setIcon(inputData.getIcon());

                    if(Objects.equals(menuItem.getTitle(), inputData.preselectedValue)){
                        SpannableString spanString = new SpannableString(menuItem.getTitle());
                        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.dashcamBlue)), 0, spanString.length(), 0);
                        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        menuItem.setTitle(spanString);
                    }
                }
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // By now the title may be a SpannableString, and a String never equals one, so
                    // it is turned back into a String first; otherwise the highlighted item would
                    // never match. Despite its name, the variable holds the matched InputData. A
                    // click with no match reports nothing but still returns true, marking the
                    // click handled.
                    Object selectedMenuItemKey = inputDataList.stream()
                            .filter(i -> Objects.equals(i.getValue(), Objects.toString(item.getTitle(), null)))
                            .findFirst()
                            .orElse(null);

                    if(selectedMenuItemKey != null)
                        callback.onItemSelected(((InputData) selectedMenuItemKey).getKey());

                    return true;
                }
            });

            return popupMenu;
        }
    }

    /**
     * Shared instance through which show is called, as InputDataPopupMenu.Companion.show(...).
     */
    public static final Companion Companion = new Companion();
}
