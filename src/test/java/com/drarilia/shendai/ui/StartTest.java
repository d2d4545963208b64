package com.drarilia.shendai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarilia.shendai.AppTest;
import com.drarilia.shendai.db.SharedPreferencesDB;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void laterLaunchGoesStraightToMain() {
        SharedPreferencesDB.getInstance(app()).setFirst(false);
        SplashActivity splash = start(SplashActivity.class);
        waitForStarted(MainActivity.class);
        assertTrue(splash.isFinishing());
        MainActivity main = start(MainActivity.class);
        assertEquals(5, ((android.view.ViewGroup) main.findViewById(com.drarilia.shendai.R.id.bottom_box)).getChildCount());
    }
}
