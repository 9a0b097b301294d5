package f.a;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A provider which represents a preexisting object.
 */
public final class c_2 implements Factory {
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
    public static <T> Factory<T> a(T instance) {
        Preconditions.checkNotNull(instance, "instance cannot be null");
        return new c_2(instance);
    }

    @Override
    public Object get() {
        return a;
    }
}
