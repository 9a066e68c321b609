package callback;

/** Callback interface implemented by {@code web.NoOpCallback}. */
public interface Callback {
}
