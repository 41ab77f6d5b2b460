package com.custom.musicplayer;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): starts the launcher activity from the manifest's launcher intent on
 * the device that Device sets up, follows start-up through each screen it opens, writes a
 * screenshot of each under target/screens/, and prints the screen reached.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        Activity screen = launch();
        for (int step = 0; ; step++) {
            final Activity current = screen;
            final Activity[] next = new Activity[1];
            Device.waitFor(() -> (next[0] = Device.next(current)) != null);
            String name = current.getClass().getSimpleName();
            System.out.println("Screen: " + name + ", screenshot " + Device.screenshot(current, step + "-" + name));
            if (next[0] == null) {
                System.out.println("Screen reached: " + name);
                return;
            }
            screen = next[0];
        }
    }
}
