package f.a;

/**
 * A provider which represents a preexisting object.
 */
public final class c_2 implements b {
    public final Object a;

    public c_2(Object instance) {
        this.a = instance;
    }

    /**
     * Creates an instance provider.
     * @param instance instance wrapped by the provider
     * @param <T> type provided by the provider
     * @return instance provider
     */
    public static <T> b<T> a(T instance) {
        d_2.c(instance, "instance cannot be null");
        return new c_2(instance);
    }

    @Override
    public Object get() {
        return a;
    }
}
