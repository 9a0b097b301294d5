package f.a;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * A scoped provider which keeps a single, lazily created instance.
 */
public final class DoubleCheck implements Provider {

    // Marks that the instance has not been created yet.
    public static final Object UNINITIALIZED = new Object();

    /**
     * Wraps an existing provider in another provider that memoizes the value returned from the
     * wrapped provider the first time it is called.
     * @param provider provider to scope
     * @param <P> type of provider
     * @param <T> type of object provided by the provider
     * @return a provider which memoizes the provider it wraps
     */
    public static <P extends Provider<T>, T> Provider<T> provider(P provider) {
        Preconditions.checkNotNull(provider);
        // Wrapping a DoubleCheck again would add a second lock and memo around the same value, so
        // an already scoped provider is returned as it is.
        if (provider instanceof DoubleCheck) {
            return provider;
        }
        return new DoubleCheck(provider);
    }

    public volatile Object instance = UNINITIALIZED;
    public volatile Provider provider;

    public DoubleCheck(Provider provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        // Only one volatile read on the fast path; once the value is published, callers never take
        // the lock.
        Object localInstance = instance;
        if (localInstance == UNINITIALIZED) {
            synchronized (this) {
                // Read again under the lock, so two threads that both saw UNINITIALIZED don't both
                // call provider.get().
                localInstance = instance;
                if (localInstance == UNINITIALIZED) {
                    localInstance = provider.get();
                    // If provider.get() called get() on this same object (the lock is reentrant),
                    // instance may already be set. A different result then throws; the same result
                    // is accepted.
                    reentrantCheck(instance, localInstance);
                    instance = localInstance;
                    // We no longer need to hold this reference.
                    provider = null;
                }
            }
        }
        return localInstance;
    }

    public static Object reentrantCheck(Object oldInstance, Object newInstance) {
        if (oldInstance != UNINITIALIZED && oldInstance != newInstance) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning "
                    + "different results: " + oldInstance + " & " + newInstance + ". This is likely "
                    + "due to a circular dependency.");
        }
        return newInstance;
    }
}
