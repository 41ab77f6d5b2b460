/*
 * Stand-in for com.fatihturker.materialdialogs.MaterialDialog, a renamed copy of the
 * material-dialogs library that no registry serves. Only the members the app calls, under the
 * names it calls them: builder `a`, button callback `b`, list callback `c`. It hands everything
 * on to the platform AlertDialog: title, items (plain or single-choice), custom view, positive
 * button, and the colours and typefaces where the platform lets them be set.
 */
package com.fatihturker.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

public class MaterialDialog extends AlertDialog {

    private MaterialDialog(Context context) {
        super(context);
    }

    /** Button callback: a(dialog) runs when the positive button is pressed. */
    public abstract static class b {
        public void a(MaterialDialog dialog) {
        }
    }

    /** List callback: a(...) runs when an item is tapped. */
    public interface c {
        void a(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    /** Builder. */
    public static class a {
        private final Context context;
        private Integer backgroundColor, titleColor, itemsColor, widgetColor, positiveColor;
        private CharSequence title, positiveText;
        private CharSequence[] items;
        private int selectedIndex = -1;
        private boolean singleChoice, autoDismiss = true;
        private Typeface mediumTypeface, regularTypeface;
        private View customView;
        private b buttonCallback;
        private c listCallback;

        public a(Context context) {
            this.context = context;
        }

        /** Background colour. */
        public a k(int color) {
            backgroundColor = color;
            return this;
        }

        /** Title. */
        public a a(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        /** Title colour. */
        public a b(int color) {
            titleColor = color;
            return this;
        }

        /** Content text colour; no caller sets content text, so there is nothing to colour. */
        public a e(int color) {
            return this;
        }

        /** Items from an array resource. */
        public a f(int arrayRes) {
            items = context.getResources().getTextArray(arrayRes);
            return this;
        }

        /** Items. */
        public a a(String[] items) {
            this.items = items;
            return this;
        }

        /** Items colour. */
        public a l(int color) {
            itemsColor = color;
            return this;
        }

        /** Colour of the single-choice radio marks. */
        public a c(int color) {
            widgetColor = color;
            return this;
        }

        /** Positive button text colour. */
        public a i(int color) {
            positiveColor = color;
            return this;
        }

        /** Positive button text. */
        public a g(int textRes) {
            positiveText = context.getText(textRes);
            return this;
        }

        /** Whether a tap on an item closes the dialog (default true). */
        public a a(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /** Typefaces: medium for the title, regular for items and button. */
        public a a(Typeface medium, Typeface regular) {
            mediumTypeface = medium;
            regularTypeface = regular;
            return this;
        }

        /** Custom view; it is shown as given, never wrapped in a scroll view. */
        public a a(View view, boolean wrapInScrollView) {
            customView = view;
            return this;
        }

        public a a(b callback) {
            buttonCallback = callback;
            return this;
        }

        public a a(c callback) {
            listCallback = callback;
            return this;
        }

        /** Single-choice items with the given index checked. */
        public a a(int selectedIndex, c callback) {
            this.selectedIndex = selectedIndex;
            singleChoice = true;
            listCallback = callback;
            return this;
        }

        /** Builds the dialog. */
        public MaterialDialog a() {
            final MaterialDialog dialog = new MaterialDialog(context);
            if (title != null) {
                TextView titleView = new TextView(context);
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                        context.getResources().getDisplayMetrics());
                titleView.setPadding(padding, padding, padding, 0);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                titleView.setText(title);
                titleView.setTypeface(mediumTypeface);
                if (titleColor != null) {
                    titleView.setTextColor(titleColor);
                }
                dialog.setCustomTitle(titleView);
            }
            if (items != null) {
                dialog.setView(buildList(dialog));
            } else if (customView != null) {
                dialog.setView(customView);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (buttonCallback != null) {
                            buttonCallback.a(dialog);
                        }
                    }
                });
            }
            if (backgroundColor != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
            }
            dialog.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    Button button = dialog.getButton(BUTTON_POSITIVE);
                    if (button != null) {
                        button.setTypeface(regularTypeface);
                        if (positiveColor != null) {
                            button.setTextColor(positiveColor);
                        }
                    }
                }
            });
            return dialog;
        }

        private ListView buildList(final MaterialDialog dialog) {
            int layout = singleChoice ? android.R.layout.simple_list_item_single_choice
                    : android.R.layout.simple_list_item_1;
            ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<CharSequence>(context, layout, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    view.setTypeface(regularTypeface);
                    if (itemsColor != null) {
                        view.setTextColor(itemsColor);
                    }
                    if (widgetColor != null && view instanceof CheckedTextView && Build.VERSION.SDK_INT >= 21) {
                        ((CheckedTextView) view).setCheckMarkTintList(ColorStateList.valueOf(widgetColor));
                    }
                    return view;
                }
            });
            if (singleChoice) {
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (selectedIndex >= 0 && selectedIndex < items.length) {
                    list.setItemChecked(selectedIndex, true);
                }
            }
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listCallback != null) {
                        listCallback.a(dialog, view, position, items[position]);
                    }
                    if (autoDismiss) {
                        dialog.dismiss();
                    }
                }
            });
            return list;
        }
    }
}
