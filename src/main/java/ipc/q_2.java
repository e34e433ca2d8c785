package ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

/**
 * The connection to Play services' messenger service: binds on the first request, sends each request through a
 * Messenger, hands each answer to its request by id, and fails the requests when the binding fails, the service
 * goes away or no answer comes in time. Once closed it takes no more requests: the client then opens a new one.
 */
final class q_2 implements ServiceConnection {
    private static final int NEW = 0, BINDING = 1, CONNECTED = 2, CLOSED = 3;
    private static final long TIMEOUT_SECONDS = 30;

    private final MessengerIpcClient client;
    private final Messenger replies = new Messenger(new Handler(Looper.getMainLooper(), this::answer));
    private final Queue<t_2> queued = new ArrayDeque<>();
    private final SparseArray<t_2> sent = new SparseArray<>();
    private int state = NEW;
    private boolean bound;
    private Messenger service;

    q_2(MessengerIpcClient client, Object unused) {
        this.client = client;
    }

    synchronized boolean g(t_2 request) {
        switch (state) {
            case NEW:
                queued.add(request);
                state = BINDING;
                Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gms");
                bound = MessengerIpcClient.a(client).bindService(intent, this, Context.BIND_AUTO_CREATE);
                if (bound) {
                    MessengerIpcClient.e(client).schedule(this::bindTimedOut, TIMEOUT_SECONDS, TimeUnit.SECONDS);
                } else {
                    fail(0, "Unable to bind to service", null);
                }
                return true;
            case BINDING:
                queued.add(request);
                return true;
            case CONNECTED:
                queued.add(request);
                sendQueued();
                return true;
            default:
                return false;
        }
    }

    private void sendQueued() {
        Context context = MessengerIpcClient.a(client);
        while (state == CONNECTED && !queued.isEmpty()) {
            t_2 request = queued.remove();
            sent.put(request.a, request);
            MessengerIpcClient.e(client).schedule(() -> timedOut(request.a), TIMEOUT_SECONDS, TimeUnit.SECONDS);
            Message message = Message.obtain();
            message.what = request.c;
            message.arg1 = request.a;
            message.replyTo = replies;
            Bundle data = new Bundle();
            data.putBoolean("oneWay", request.b());
            data.putString("pkg", context.getPackageName());
            data.putBundle("data", request.d);
            message.setData(data);
            try {
                service.send(message);
            } catch (RemoteException e) {
                fail(2, e.getMessage(), e);
            }
        }
    }

    private boolean answer(Message message) {
        t_2 request;
        synchronized (this) {
            request = sent.get(message.arg1);
            if (request == null) {
                return true;
            }
            sent.remove(message.arg1);
            closeIfIdle();
        }
        Bundle data = message.getData();
        if (data.getBoolean("unsupported", false)) {
            request.c(new u_2(4, "Not supported by GmsCore", null));
        } else {
            request.a(data);
        }
        return true;
    }

    private synchronized void timedOut(int id) {
        t_2 request = sent.get(id);
        if (request != null) {
            sent.remove(id);
            request.c(new u_2(3, "Timed out waiting for response", null));
            closeIfIdle();
        }
    }

    private synchronized void bindTimedOut() {
        if (state == BINDING) {
            fail(2, "Timed out while binding", null);
        }
    }

    private void closeIfIdle() {
        if (state == CONNECTED && queued.isEmpty() && sent.size() == 0) {
            state = CLOSED;
            MessengerIpcClient.a(client).unbindService(this);
        }
    }

    private synchronized void fail(int code, String message, Throwable cause) {
        if (state == CLOSED) {
            return;
        }
        state = CLOSED;
        if (bound) {
            MessengerIpcClient.a(client).unbindService(this);
        }
        u_2 failure = new u_2(code, message, cause);
        for (t_2 request : queued) {
            request.c(failure);
        }
        queued.clear();
        for (int i = 0; i < sent.size(); i++) {
            sent.valueAt(i).c(failure);
        }
        sent.clear();
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        if (state != BINDING) {
            return;
        }
        if (binder == null) {
            fail(0, "Null service connection", null);
            return;
        }
        service = new Messenger(binder);
        state = CONNECTED;
        sendQueued();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        fail(2, "Service disconnected", null);
    }
}
