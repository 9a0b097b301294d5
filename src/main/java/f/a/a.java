package f.a;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * A scoped provider which keeps a single, lazily created instance.
 */
public final class a implements Provider {

    // Marks that the instance has not been created yet.
    public static final Object c = new Object();

    /**
     * Wraps an existing provider in another provider that memoizes the value returned from the
     * wrapped provider the first time it is called.
     * @param provider provider to scope
     * @param <P> type of provider
     * @param <T> type of object provided by the provider
     * @return a provider which memoizes the provider it wraps
     */
    public static <P extends Provider<T>, T> Provider<T> a(P provider) {
        Preconditions.checkNotNull(provider);
        if (provider instanceof a) {
            return provider;
        }
        return new a(provider);
    }

    public volatile Object b = c;
    public volatile Provider a;

    public a(Provider provider) {
        a = provider;
    }

    @Override
    public Object get() {
        Object localInstance = b;
        if (localInstance == c) {
            synchronized (this) {
                localInstance = b;
                if (localInstance == c) {
                    localInstance = a.get();
                    b(b, localInstance);
                    b = localInstance;
                    // We no longer need to hold this reference.
                    a = null;
                }
            }
        }
        return localInstance;
    }

    public static Object b(Object oldInstance, Object newInstance) {
        if (oldInstance != c && oldInstance != newInstance) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning "
                    + "different results: " + oldInstance + " & " + newInstance + ". This is likely "
                    + "due to a circular dependency.");
        }
        return newInstance;
    }
}
