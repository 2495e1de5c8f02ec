/*
 * Gathers small factories and helpers behind several shared Factories instances: a set factory
 * chosen by size, a null check, a KeyFactory lookup, a run-once entry handler, and new
 * ArrayDeques. It also holds static arrays and other shared objects.
 */
package helpers;

import d3.aq0;
import d3.c72;
import d3.hn1;
import d3.ie0;
import d3.ir0;
import d3.ke0;
import d3.s0;

import i3.ub;
import i3.wb;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import m3.u1_2;

import r4.i_2;

public final class Factories implements s0, i_2,
        aq0, c72, u1_2, p3.a_2 {
    public static final Factories primary = new Factories();

    public static Set createSet(int expectedSize) {
        // Up to 256 expected elements use o.c_2. Larger sets use a HashSet with load factor 1.0,
        // so the requested size fits before any resize.
        return expectedSize <= 256 ? new o.c_2(expectedSize) : new HashSet(expectedSize, 1.0f);
    }

    public static void checkNotNull(Object obj, String message) {
        if (obj == null) {
            // Throws IllegalArgumentException rather than NullPointerException.
            throw new IllegalArgumentException(message);
        }
    }

    @Override
    public Object a() {
        return new ArrayDeque();
    }

    @Override
    public Object b(String str, Provider provider) throws NoSuchAlgorithmException {
        // A null provider falls back to the default provider search.
        return provider == null ? KeyFactory.getInstance(str) : KeyFactory.getInstance(str, provider);
    }

    @Override
    public Object c(p3.h_2 task) {
        return task.k();
    }

    @Override
    public void d(Object obj) {
        ir0 entry = (ir0) obj;
        // entry.c marks the entry as done, so repeated calls invoke entry.b.b only once. The flag
        // is set after that call, so if the call throws, a later call will try again.
        if (entry.c) {
            return;
        }
        entry.b.b(entry.a);
        entry.c = true;
    }

    public static final int[] sampleRates = new int[]{48000, 44100, 32000};
    public static final int[] channelCounts = new int[]{2, 1, 2, 3, 3, 4, 4, 5};

    @Override
    public Object zza_2() {
        return ((wb) ub.q.p.zza()).zza();
    }

    public static final ke0 zeroSource = new ke0(0);



    public static final Factories secondary = new Factories();

    public static final ie0 bufferPool = new ie0(2);



    public static final Factories tertiary = new Factories();

    public static final Factories quaternary = new Factories();
    public static final hn1 pool = new hn1();
}
