package web;

import callback.Callback;

/** Empty {@link Callback} implementation. */
public final class NoOpCallback implements Callback {
}
