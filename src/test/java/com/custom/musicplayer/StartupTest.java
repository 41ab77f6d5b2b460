package com.custom.musicplayer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Jobs 1 and 2: start-up and the first-run help. */
public class StartupTest extends AppTest {
    @Test
    public void firstRunReachesMainWithTheLibraryLoaded() throws Exception {
        SmartMainActivity main = openMain();
        assertEquals(Device.SONGS.length, main.appManager.getAllTracks().size());
    }
}
