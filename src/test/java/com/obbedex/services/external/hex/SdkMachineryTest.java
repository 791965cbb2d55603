package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ApiResponseCallback;
import com.yh.gzcq.Await;
import com.yh.gzcq.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The machinery the MuMu screens rest on: answer routing, the encrypted login store, QR codes. */
@RunWith(RobolectricTestRunner.class)
public class SdkMachineryTest {

    @Test
    public void answersAreRoutedByTheirCode() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Await.until("MuMu init", () -> MuMuApiImpl.getApplication() != null);
        List<String> seen = new ArrayList<>();
        class Recorder extends ApiResponseCallback<BaseResponse> {
            Recorder() {
                super(activity);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                seen.add("success " + response.getMsg());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                seen.add("error " + errorCode + " " + errorMsg);
            }

            @Override
            public void onNeedInit() {
                seen.add("re-init");
            }

            @Override
            public boolean onUserLogout(String msg) {
                seen.add("re-login " + msg);
                return true;
            }

            @Override
            protected String handleVerify(BaseResponse response) {
                seen.add("verify");
                return "{\"code\":0,\"msg\":\"verified\"}";
            }
        }
        for (String answer : new String[]{"{\"code\":0,\"msg\":\"ok\"}", "{\"code\":1006,\"msg\":\"ci\"}",
                "{\"code\":4001,\"msg\":\"登录失效\"}", "{\"code\":3001,\"msg\":\"need verify\"}",
                "{\"code\":1301,\"msg\":\"二维码过期\"}"}) {
            new Recorder().onFinish(JsonUtils2.fromJson(answer, BaseResponse.class));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("success ok", "re-init", "re-login 登录失效", "verify", "success verified",
                "error 1301 二维码过期"), seen);
    }

    @Test
    public void loginStoreKeepsALoginEncrypted() throws Exception {
        LoginInfo login = new LoginInfo();
        login.setUid(20000001);
        login.setToken("tok-secret-1");
        login.setMobile("13800000000");
        login.setLogin(true);
        new LoginInfoDao(RuntimeEnvironment.getApplication()).save(login);

        List<LoginInfo> kept = new LoginInfoDao(RuntimeEnvironment.getApplication()).loadAll();
        assertEquals(1, kept.size());
        assertEquals(20000001, kept.get(0).getUid());
        assertEquals("tok-secret-1", kept.get(0).getToken());
        for (File db : RuntimeEnvironment.getApplication().getDatabasePath("x").getParentFile().listFiles()) {
            String bytes = new String(Files.readAllBytes(db.toPath()), StandardCharsets.ISO_8859_1);
            assertFalse(db.getName(), bytes.contains("tok-secret-1"));
        }
    }

    @Test
    public void qrCodeReadsBackAsItsText() throws Exception {
        String text = "https://qr.example/pay?order=HO1";
        Bitmap qr = QrCodeGenerator.createQrCodeBitmap(text, 240, 240);
        assertNotNull(qr);
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(text, new QRCodeReader().decode(image).getText());
    }
}
