/*
 * Keeps one list that serves both as a cookie store and as a flat header list of alternating names
 * and values. OkHttp saves cookies from responses to paths ending in "/login" into it and sends
 * them only to paths ending in "/getmyaccount". The header methods append and remove name/value
 * pairs, and build turns them into Headers.
 */
package com.norvilix.eate.httpclient;

import java.util.Locale;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;

public final class HeaderCookieJar implements CookieJar {

    public ArrayList headers;

    /**
     * Each case gives an empty list; only the default case presizes it, to 20 slots.
     */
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
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Cookies from any other path are dropped, and a login response replaces the whole list,
        // including any header pairs.
        if (url.encodedPath().endsWith("/login")) {
            this.headers = new ArrayList(cookies);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // The null check covers the no-argument constructor, which leaves the list unset.
        return url.encodedPath().endsWith("/getmyaccount") && this.headers != null ? this.headers : Collections.emptyList();
    }

    public void addHeader(String name, String value) {
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(value, "value");
        // Headers.Builder.add checks the name and the value
        new Headers.Builder().add(name, value);
        appendHeader(name, value);
    }

    public void appendHeader(String name, String value) {
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(value, "value");
        this.headers.add(name);
        // Appending the name and then the value keeps names at even indices and values at odd
        // ones.
        this.headers.add(value.strip());
    }

    public void addHeaderChecked(String name, String value) {
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(value, "value");
        if (name.length() <= 0) {
            throw new IllegalArgumentException("name is empty");
        } else {
            int length = name.length();
            for (int index = 0; index < length; ++index) {
                char ch = name.charAt(index);
                // Header names may only contain visible ASCII characters
                if ('!' > ch || ch >= '\u007f') {
                    String message = String.format(Locale.US, "Unexpected char %#04x at %d in header name: %s", (int) ch, index, name);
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
                // Stepping back two undoes the step below, so the pair that shifted into this slot
                // is checked too; for [a,1,b,2], removing "a" leaves [b,2] and rechecks index 0.
                index -= 2;
            }

            index += 2;
        }
    }

    public Headers build() {
        // Headers.of reads the array as alternating names and values.
        return Headers.of((String[]) headers.toArray(new String[0]));
    }

    public HeaderCookieJar() {}

}
