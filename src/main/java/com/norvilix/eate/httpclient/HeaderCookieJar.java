package com.norvilix.eate.httpclient;

import androidx.fragment.app.n_2;

import f0.l_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import o2.k_2;
import o2.o_2;
import o2.q_2;

public final class HeaderCookieJar implements k_2 {

    public ArrayList headers;

    public HeaderCookieJar(int n) {
        switch (n) {
            case 2:
                this.headers = new ArrayList();
                break;
            case 3:
                this.headers = new ArrayList();
                break;
            case 4:
                this.headers = new ArrayList();
                break;
            case 5:
                this.headers = new ArrayList();
                break;
            default:
                this.headers = new ArrayList(20);
                break;
        }
    }

    @Override
    public void a(q_2 url, List cookies) {
        // Only responses to paths ending in /login store cookies, and they replace the previous
        // list rather than merge with it.
        if (url.b().endsWith("/login")) {
            this.headers = new ArrayList(cookies);
        }
    }

    @Override
    public List c(q_2 url) {
        // Stored cookies go out only on requests to paths ending in /getmyaccount; every other
        // request gets none.
        return url.b().endsWith("/getmyaccount") && this.headers != null ? this.headers : Collections.emptyList();
    }

    public void addHeader(String name, String value) {
        e2.c_2.e(name, "name");
        e2.c_2.e(value, "value");
        n_2.d(name);
        n_2.g(value, name);
        appendHeader(name, value);
    }

    /**
     * The list holds flat pairs: name at even index, value at the following odd index.
     */
    public void appendHeader(String name, String value) {
        e2.c_2.e(name, "name");
        e2.c_2.e(value, "value");
        this.headers.add(name);
        this.headers.add(k2.d_2.O(value).toString());
    }

    public void addHeaderChecked(String name, String value) {
        e2.c_2.e(name, "name");
        e2.c_2.e(value, "value");
        if (name.length() <= 0) {
            throw new IllegalArgumentException("name is empty");
        } else {
            int length = name.length();
            for (int index = 0; index < length; ++index) {
                char ch = name.charAt(index);
                // Header names may only contain visible ASCII characters
                if ('!' > ch || ch >= '\u007f') {
                    String message = p2.b.h("Unexpected char %#04x at %d in header name: %s", (int) ch, index, name);
                    throw new IllegalArgumentException(message.toString());
                }
            }

            this.appendHeader(name, value);
        }
    }

    public void removeHeader(String name) {
        int index = 0;

        while (index < this.headers.size()) {
            if (name.equalsIgnoreCase((String) this.headers.get(index))) {
                this.headers.remove(index);
                this.headers.remove(index);
                // Two removals shift the next pair into this slot, so -2 then +2 re-checks the
                // same index.
                index -= 2;
            }

            index += 2;
        }
    }

    public o_2 build() {
        return new o_2((String[]) (headers.toArray(new String[0])));
    }

    /**
     * Returns the first entry in insertion order whose type matches, or null when none does.
     */
    public l_2 getAdapter(Class cl) {
        synchronized (this) {
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                v0.d_2 conv = (v0.d_2) headers.get(i);
                if (conv.a.isAssignableFrom(cl)) {
                    return conv.b;
                }
            }
            return null;
        }
    }

    public synchronized ArrayList findConverters(Class from, Class to) {
        ArrayList list = new ArrayList();
        // A direct assignment wins outright; otherwise each distinct target is listed once, in
        // first-seen order.
        if (to.isAssignableFrom(from)) {
            list.add(to);
            return list;
        }
        for (t0.b conv : (ArrayList<t0.b>) headers) {
            boolean match = conv.a.isAssignableFrom(from) && to.isAssignableFrom(conv.b);
            if (match && !list.contains(conv.b)) {
                list.add(conv.b);
            }
        }
        return list;
    }

    public HeaderCookieJar() {}

}
