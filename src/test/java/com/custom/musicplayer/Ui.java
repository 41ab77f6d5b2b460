package com.custom.musicplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.woxthebox.draglistview.DragListView;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Reads the screen as a user sees it (only views on screen) and acts on it as a finger does. */
final class Ui {
    private Ui() {
    }

    /** The button of the floating menu with this id that shows this label (null: the menu's own button), if any. */
    static FloatingActionButton fab(Activity activity, int menu, String label) {
        ViewGroup buttons = (ViewGroup) activity.findViewById(menu);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);
            if (child instanceof FloatingActionButton && Objects.equals(label, ((FloatingActionButton) child).getLabelText())) {
                return (FloatingActionButton) child;
            }
        }
        return null;
    }

    /** The texts of the on-screen views with this id, top to bottom. */
    static List<String> texts(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : shown(activity.getWindow().getDecorView(), new ArrayList<View>())) {
            if (view.getId() == id && view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** Waits until the on-screen views with this id show these texts, top to bottom, and checks it. */
    static void assertTexts(Activity activity, int id, String... expected) {
        Device.waitFor(() -> texts(activity, id).equals(Arrays.asList(expected)));
        assertEquals(Arrays.asList(expected), texts(activity, id));
    }

    /** The on-screen view with this id that shows the text (itself or in a child); waits for it. */
    static View find(Activity activity, int id, String text) {
        Device.waitFor(() -> findNow(activity, id, text) != null);
        View view = findNow(activity, id, text);
        if (view == null) {
            throw new AssertionError("nothing on screen shows " + text);
        }
        return view;
    }

    private static View findNow(Activity activity, int id, String text) {
        for (View view : shown(activity.getWindow().getDecorView(), new ArrayList<View>())) {
            if (view.getId() == id && shown(view, new ArrayList<View>()).stream().anyMatch(v ->
                    v instanceof TextView && text.equals(((TextView) v).getText().toString()))) {
                return view;
            }
        }
        return null;
    }

    /** Taps the view with id target in the on-screen row (id row) showing the text. */
    static void tap(Activity activity, int row, String text, int target) {
        AppTest.click(find(activity, row, text).findViewById(target));
    }

    /** Taps the tab at this position in the on-screen tab bar. */
    static void tab(Activity activity, int position) {
        for (View view : shown(activity.getWindow().getDecorView(), new ArrayList<View>())) {
            if (view.getId() == R.id.tab_layout) {
                AppTest.click(((ViewGroup) ((ViewGroup) view).getChildAt(0)).getChildAt(position));
                // The pager scrolls to the page as frames are drawn, so a second of frames is drawn.
                View screen = activity.getWindow().getDecorView();
                Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                        Bitmap.Config.ARGB_8888));
                for (int i = 0; i < 60; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                    screen.draw(canvas);
                }
                return;
            }
        }
        throw new AssertionError("no tabs on screen");
    }

    /** Drags the on-screen row showing one text by its handle onto the row showing the other, as a finger does. */
    static void drag(Activity activity, String from, String to) {
        View handle = find(activity, R.id.layout_root, from).findViewById(R.id.layout_drag_drop);
        View target = find(activity, R.id.layout_root, to);
        View list = handle;
        while (!(list instanceof DragListView)) {
            list = (View) list.getParent();
        }
        int[] origin = new int[2], start = new int[2], end = new int[2];
        list.getLocationInWindow(origin);
        handle.getLocationInWindow(start);
        target.getLocationInWindow(end);
        float x = start[0] - origin[0] + handle.getWidth() / 2f, y = start[1] - origin[1] + handle.getHeight() / 2f;
        float endY = end[1] - origin[1] + target.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, y + (endY - y) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, endY, 0));
        Device.waitFor(() -> true);
    }

    /** Taps the row showing this text in the list of the window (dialog or popup menu) shown last. */
    static void choose(String item) {
        Device.waitFor(() -> true);
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int w = windows.size() - 1; w >= 0; w--) {
            for (View view : shown(windows.get(w), new ArrayList<View>())) {
                if (view instanceof TextView && item.equals(((TextView) view).getText().toString())) {
                    View row = view;
                    while (row.getParent() instanceof View && !(row.getParent() instanceof ListView)
                            && !(row.getParent() instanceof RecyclerView)) {
                        row = (View) row.getParent();
                    }
                    if (row.getParent() instanceof RecyclerView) {
                        // a material dialog's list: its rows take the tap themselves
                        AppTest.click(row);
                        return;
                    }
                    if (row.getParent() instanceof ListView) {
                        ListView list = (ListView) row.getParent();
                        int position = list.getPositionForView(row);
                        list.performItemClick(row, position, list.getItemIdAtPosition(position));
                        Device.waitFor(() -> true);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no list on screen shows " + item);
    }

    private static List<View> shown(View view, List<View> into) {
        if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            into.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    shown(((ViewGroup) view).getChildAt(i), into);
                }
            }
        }
        return into;
    }
}
