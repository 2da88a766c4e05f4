package com.lz.localgamefylxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.lz.localgamefylxl.bean.UserAccountBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import okhttp3.Request;
import unnamed.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private static UserAccountBean call(String url) throws Exception {
        final String[] answer = new String[1];
        ApiClient.getInstance().sendRequest(RuntimeEnvironment.getApplication(), url, null, "", new ApiClient.RequestCallback() {
            @Override
            public void requestSuccess(String data) {
                answer[0] = data;
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                answer[0] = "failure: " + e;
            }
        });
        assertTrue(Idle.until(() -> answer[0] != null, 10000));
        return new Gson().fromJson(answer[0], UserAccountBean.class);
    }

    @Test
    public void registersAtTheStandInAndLogsTheSameUserInAgain() throws Exception {
        StandInServer.start();
        UserAccountBean registered = call("https://app.example//webservice/base/UserReg.ashx");
        assertEquals(0, registered.getStatus());
        assertNotNull(registered.getUserid());
        UserAccountBean loggedIn = call("https://app.example//webservice/base/AutoLogin.ashx");
        assertEquals(0, loggedIn.getStatus());
        assertEquals(registered.getUserid(), loggedIn.getUserid());
    }
}
