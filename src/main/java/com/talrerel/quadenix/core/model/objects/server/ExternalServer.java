/*
 * Holds a server's address and credentials as an immutable value; equals and hashCode use all
 * three fields, and compareTo orders by url, then login, then password.
 */
package com.talrerel.quadenix.core.model.objects.server;

import java.io.Serializable;
import java.util.Objects;

import app.util.DateUtils;

/** The user's own server that quotes are sent to, and the credentials to send them with. */
public final class ExternalServer implements Serializable, Comparable<ExternalServer> {
    public final String url;
    public final String login;
    public final String password;

    public ExternalServer(final String url, final String login, final String password) {
        this.url = url;
        this.login = login;
        this.password = password;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof ExternalServer)) {
            return false;
        }
        final ExternalServer other = (ExternalServer) o;
        return Objects.equals(url, other.url) && Objects.equals(login, other.login)
                && Objects.equals(password, other.password);
    }

    @Override
    public int hashCode() { return Objects.hash(url, login, password); }

    @Override
    public int compareTo(final ExternalServer other) {
        // Each field is compared through DateUtils.compareNullable, and a later field is used only
        // when the earlier ones tie: for equal urls the logins decide, and for equal logins too,
        // the passwords.
        int compare = DateUtils.compareNullable(url, other.url);
        if (compare == 0) {
            compare = DateUtils.compareNullable(login, other.login);
        }
        return compare != 0 ? compare : DateUtils.compareNullable(password, other.password);
    }
}
