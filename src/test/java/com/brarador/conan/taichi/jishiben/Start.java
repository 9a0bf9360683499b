package com.brarador.conan.taichi.jishiben;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The app's start on its host (not a test): mvn -q test -Dtest=Start
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Activity main = Host.follow(Host.next(Host.launch("860000000000001", true))).get();
        System.out.println(main.getClass().getSimpleName() + " shows " + Host.rows(main).size() + " notes");
        for (String row : Host.rows(main)) {
            System.out.println(row);
        }
    }
}
