package com.lz.localgamefylxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.Gson;
import com.lz.localgamefylxl.bean.UserAccountBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;



@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private static UserAccountBean call(String url) throws Exception {
        return new Gson().fromJson(StandInServer.call(url), UserAccountBean.class);
    }

    @Test
    public void registersAtTheStandInAndLogsTheSameUserInAgain() throws Exception {
        UserAccountBean registered = call("https://app.example//webservice/base/UserReg.ashx");
        assertEquals(0, registered.getStatus());
        assertNotNull(registered.getUserid());
        UserAccountBean loggedIn = call("https://app.example//webservice/base/AutoLogin.ashx");
        assertEquals(0, loggedIn.getStatus());
        assertEquals(registered.getUserid(), loggedIn.getUserid());
    }
}
