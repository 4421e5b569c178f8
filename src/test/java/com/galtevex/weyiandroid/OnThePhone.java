package com.galtevex.weyiandroid;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;
import standin.StandInService;

/** A job test: the stand-in service runs, and the app is on a phone pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class OnThePhone {
    protected StandInService service;
    protected Phone phone;

    @Before
    public void startServiceAndPhone() throws Exception {
        service = StandInService.start();
        phone = new Phone(service);
    }

    @After
    public void stopService() {
        service.stop();
    }
}
