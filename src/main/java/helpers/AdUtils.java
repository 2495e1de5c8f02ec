/*
 * Static helpers that build script strings for a tx object, poll a request with a timeout, map
 * split APK file names to split names, block until an o_2 task completes, and classify UTF-8
 * bytes. fetchAdResponse and await both block the calling thread, until a result or timeout and
 * until a latch release respectively.
 */
package helpers;

import android.content.Context;

import d3.aq1;
import d3.cq;
import d3.cr1;
import d3.r70;
import d3.tx;
import d3.vp1;

import f2.p_2;

import i3.ka;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import m3.u1_2;

import org.json.JSONObject;

import p4.l_2;
import p4.u_2;

import y3.m;
import y3.o_2;

public final class AdUtils implements u1_2 {
    public static final AdUtils instance = new AdUtils();

    public static void evaluateJs(tx webView, String function, String argument) {
        // The argument is inserted as is, so it must already be a valid expression. For example,
        // foo and 1 give foo(1);.
        webView.s(function + "(" + argument + ");");
    }

    public static cr1 fetchAdResponse(
            Context context, int requestType, String firstArg, String secondArg, vp1 reporter) {
        aq1 request = new aq1(context, requestType, firstArg, secondArg, reporter);
        cr1 adResponse;
        try {
            // Waits at most 50 seconds and reports an interrupt through request.b. A timeout or
            // interrupt still returns an empty cr1, never null.
            adResponse = (cr1) request.d.poll(50000L, TimeUnit.MILLISECONDS);

        } catch (InterruptedException e) {
            request.b(2009, request.g, e);
            adResponse = null;
        }
        request.b(3004, request.g, null);
        if (adResponse != null) {
            if (adResponse.r == 7) {
                vp1.e = 3;

            } else {
                vp1.e = 2;
            }
        }

        if (adResponse == null) {
            adResponse = new cr1();
        }
        return adResponse;
    }

    public static String getSplitName(File apkFile) {
        if (!apkFile.getName().endsWith(".apk")) {
            throw new IllegalArgumentException("Non-apk found in splits directory.");
        }
        // The regex strips .apk and an optional _digits suffix. For example, base-master.apk gives
        // an empty name, base-xxhdpi.apk gives config.xxhdpi, and feature-master_2.apk becomes
        // feature.config.master and then feature.
        String name = apkFile.getName().replaceFirst("(_\\d+)?\\.apk", "");
        return (name.equals("base-main") || name.equals("base-master")) ? "" :
                (name.startsWith("base-") ? name.replace("base-", "config.") :
                        name.replace("-", ".config.").replace(".config.master", "").replace(".config.main", ""));
    }

    public static Object await(o_2 task) throws InterruptedException, ExecutionException {
        Objects.requireNonNull(task, "Task must not be null");
        boolean complete;
        synchronized (task.a) {
            // The flag is read under task.a, so an already finished task returns without
            // registering any callbacks.
            complete = task.c;
        }
        if (complete) {
            return getResult(task);
        }
        // Otherwise, two callbacks built around waiter are registered, with task.f running after
        // each. The thread then blocks on waiter.q until that latch is released.
        cq waiter = new cq();
        m executor = y3.e_2.b;
        task.b.a(new y3.h_2(executor, waiter));
        task.f();
        task.b.a(new y3.g_2(executor, waiter));
        task.f();
        ((CountDownLatch) waiter.q).await();
        return getResult(task);
    }

    public static Object getResult(o_2 task) throws ExecutionException {
        if (!task.c()) {
            Exception exc;
            synchronized (task.a) {
                exc = task.e;
            }
            // When task.c() is false, the stored exception is read under the same lock and wrapped
            // in an ExecutionException.
            throw new ExecutionException(exc);
        }

        return task.b();
    }

    public static void writeTo(l_2 value, w4.b_2 output) throws IOException {
        ((u_2) s4.o_2.X).b(output, (Object) value);
    }

    public static void dispatchMessage(tx wbView, String eventType, JSONObject message) {
        // The fallback empty function makes the call a no-op when the page defines no
        // AFMA_ReceiveMessage. The JSON is inlined as an object literal.
        StringBuilder script = p_2.a("(window.AFMA_ReceiveMessage || function() {})('", eventType, "',",
                message.toString(), ");");
        r70.b("Dispatching AFMA event: ".concat(script.toString()));
        wbView.s(script.toString());
    }

    // false only for UTF-8 continuation bytes (0x80..0xBF)
    public static boolean isNotTrailingByte(byte b) {
        // As a signed byte, 0xBF is -65 and fails the test, while 0xC0 is -64 and passes.
        return b > -65;
    }

    @Override
    public Object zza_2() {
        return ka.q.zza().m();
    }
}
