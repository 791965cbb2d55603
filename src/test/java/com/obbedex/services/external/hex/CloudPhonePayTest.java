package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;

import com.baidu.cloud.service.a;
import com.baidu.cloud.service.b;
import com.obbedex.services.cloudphone.CloudPhoneChannel;
import com.obbedex.services.cloudphone.protocol.CloudPhoneMsg;
import com.obbedex.services.core.Const;
import com.obbedex.services.external.MuMuPayCallback;
import com.yh.gzcq.Await;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Cloud-phone pay (CloudPhonePayFragment, CloudPhonePayManager) through Baidu's CloudGaming service. */
@RunWith(RobolectricTestRunner.class)
public class CloudPhonePayTest {

    /** the cloud phone's CloudGaming service, as the phone binds it: keeps what the app sends, pushes back */
    static final class CloudGaming extends Binder implements a {
        final List<byte[]> sent = new CopyOnWriteArrayList<>();
        b listener;

        CloudGaming() {
            attachInterface(this, "com.baidu.cloud.service.a");
        }

        @Override
        public int a(byte[] data) {
            sent.add(data);
            return data.length;
        }

        @Override
        public void a(b listener) {
            this.listener = listener;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    @After
    public void unbind() {
        CloudPhoneChannel.getInstance().destroy();
    }

    @Test
    public void notOfferedWithoutTheCloudPhoneService() throws Exception {
        new PaySetup();
        assertFalse(CloudPhoneChannel.getInstance().isBound());
    }

    @Test
    public void payMessageGoesOutAndThePushedResultIsHandled() throws Exception {
        CloudGaming baidu = new CloudGaming();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.baidu.cloud.service", "com.baidu.cloud.service.CloudGaming"), baidu);
        PaySetup pay = new PaySetup().login(0, "").pay();
        Await.until("the cloud-phone service bound", () -> CloudPhoneChannel.getInstance().isBound());
        pay.open(CloudPhonePayFragment.newInstance(pay.login, Const.PayChannel.ALIPAY, 1, 600));

        Await.until("the pay message", () -> !baidu.sent.isEmpty());
        CloudPhoneMsg sent = CloudPhoneMsg.parse(baidu.sent.get(0));
        assertEquals("/cloud_phone/pay", sent.uri);
        String orderId = pay.api.getPayOrder().getOrder().orderId;
        assertEquals(orderId, sent.data.getString("app_orderid"));
        assertEquals("alipay", sent.data.getString("pay_method"));
        assertEquals("app", sent.data.getString("pay_mode"));

        CloudPhoneMsg paid = new CloudPhoneMsg();
        paid.uri = "/cloud_phone/pay/result";
        paid.message = "支付成功";
        paid.data = new JSONObject().put("app_orderid", orderId).put("pay_code", 1);
        baidu.listener.onCloudAppRecvData(paid.toJsonBytes());
        Await.until("the pay result", () -> !pay.payResults.isEmpty());
        assertEquals(MuMuPayCallback.CODE_SUCCESS, (int) pay.payResults.get(0));
    }
}
