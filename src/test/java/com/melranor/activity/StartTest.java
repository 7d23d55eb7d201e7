package com.melranor.activity;

import static org.junit.Assert.assertTrue;

import com.melranor.AppTest;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void appStartsOnTheMainScreen() {
        MainActivity main = startApp();
        assertTrue(server.methods().toString(), server.methods().contains("AppStart"));
        System.out.println(screenText(main));
    }
}
