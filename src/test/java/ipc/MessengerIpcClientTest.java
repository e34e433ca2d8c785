package ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import com.google.android.gms.tasks.Task;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessengerIpcClientTest {
    private static final String ACTION = "com.google.android.c2dm.intent.REGISTER";

    /** Plays Play services' side: answers each request with its "sender" turned into a token. */
    private final Messenger playServices = new Messenger(new Handler(Looper.getMainLooper(), message -> {
        Bundle answer = new Bundle();
        answer.putString("token", "token-for-" + message.getData().getBundle("data").getString("sender"));
        Bundle data = new Bundle();
        data.putBundle("data", answer);
        Message reply = Message.obtain();
        reply.arg1 = message.arg1;
        reply.setData(data);
        try {
            message.replyTo.send(reply);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }));

    @Test
    public void requestIsAnsweredByTheServiceAndFailsWhenNoServiceBinds() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.google.android.gms", "Register"), playServices.getBinder());
        Bundle request = new Bundle();
        request.putString("sender", "1234");
        MessengerIpcClient client = MessengerIpcClient.b(app);

        Task answered = client.d(1, request).continueWith(z_2.a);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("token-for-1234", ((Bundle) answered.getResult()).getString("token"));

        shadowOf(app).declareActionUnbindable(ACTION);
        Task failed = client.d(1, request).continueWith(z_2.a);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failed.getException() instanceof IOException);
        assertEquals("SERVICE_NOT_AVAILABLE", failed.getException().getMessage());
        assertEquals("Unable to bind to service", failed.getException().getCause().getMessage());
    }
}
