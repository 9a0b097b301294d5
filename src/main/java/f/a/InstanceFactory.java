package f.a;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A provider which represents a preexisting object.
 */
public final class InstanceFactory implements Factory {
    public final Object instance;

    public InstanceFactory(Object instance) {
        this.instance = instance;
    }

    /**
     * Creates an instance provider.
     * @param instance instance wrapped by the provider
     * @param <T> type provided by the provider
     * @return instance provider
     */
    public static <T> Factory<T> create(T instance) {
        // Null is rejected only here; the public constructor takes null without a check.
        Preconditions.checkNotNull(instance, "instance cannot be null");
        return new InstanceFactory(instance);
    }

    @Override
    public Object get() {
        return instance;
    }
}
