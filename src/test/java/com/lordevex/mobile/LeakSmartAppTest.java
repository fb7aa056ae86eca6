package com.lordevex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LeakSmartAppTest {

    private final List<Thread> deliveredOn = new ArrayList<>();

    @Subscribe
    public void onEvent(String event) {
        deliveredOn.add(Thread.currentThread());
    }

    @Test
    public void busDeliversWorkerThreadPostsOnTheMainThread() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), LeakSmartApp.getInstance());
        LeakSmartApp.getBus().register(this);
        Thread worker = new Thread(() -> LeakSmartApp.bus().post("polled"));
        worker.start();
        worker.join();
        ShadowLooper.idleMainLooper();
        LeakSmartApp.getBus().unregister(this);
        assertEquals(1, deliveredOn.size());
        assertSame(Looper.getMainLooper().getThread(), deliveredOn.get(0));
    }
}
