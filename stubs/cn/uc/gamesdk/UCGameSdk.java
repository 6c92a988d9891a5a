package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UC game SDK (sign-in, exit, pay), which no registry serves. Each call answers
 * on the main thread with the event the SDK sends, to the receivers' methods marked
 * {@code @Subscribe(event = N)}: init 1, login 4 (empty sid: offline), exit 15, pay 8 (failed),
 * or pay 7 only once a test has set {@link #paid}.
 */
public class UCGameSdk {
    private static final UCGameSdk SDK = new UCGameSdk();

    /** Set only by a test: pay then answers paid. */
    public static boolean paid;

    private final List<SDKEventReceiver> receivers = new ArrayList<>();

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        send(1);
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        send(4, "");
    }

    public void exit(Activity activity, SDKParams params) {
        send(15, "");
    }

    public void pay(Activity activity, SDKParams params) {
        if (paid) {
            Bundle result = new Bundle();
            result.putString("response", params.toString());
            send(7, result);
        } else {
            send(8, "unpaid");
        }
    }

    private void send(final int event, final Object... args) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SDKEventReceiver receiver : new ArrayList<>(receivers)) {
                    for (Method m : receiver.getClass().getDeclaredMethods()) {
                        Subscribe s = m.getAnnotation(Subscribe.class);
                        if (s != null && s.event() == event) {
                            try {
                                m.setAccessible(true);
                                m.invoke(receiver, args);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }
            }
        });
    }
}
