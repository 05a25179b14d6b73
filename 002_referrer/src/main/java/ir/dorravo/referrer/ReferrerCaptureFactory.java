/*
 * Builds a ReferrerCapture from five injected providers, holding only the providers and resolving
 * nothing until get() is called.
 */
package ir.dorravo.referrer;

import android.content.Context;

import dagger.internal.Factory;

import ir.dorravo.internal.MetrixGlobalLifecycle;
import ir.dorravo.internal.TimeProvider;
import ir.dorravo.referrer.internal.ReferrerLifecycle;

import javax.inject.Provider;

public final class ReferrerCaptureFactory implements Factory<ReferrerCapture> {
    public final Provider<ReferrerStore> storeProvider;
    public final Provider<MetrixGlobalLifecycle> globalLifecycleProvider;
    public final Provider<ReferrerLifecycle> referrerLifecycleProvider;
    public final Provider<TimeProvider> timeProviderSource;
    public final Provider<Context> contextProvider;

    /**
     * Only stores the provider references, so a provider that is still unset or null at this point
     * stays that way inside the factory.
     */
    public ReferrerCaptureFactory(Provider<ReferrerStore> storeProvider,
                                  Provider<MetrixGlobalLifecycle> globalLifecycleProvider,
                                  Provider<ReferrerLifecycle> referrerLifecycleProvider,
                                  Provider<TimeProvider> timeProviderSource,
                                  Provider<Context> contextProvider) {
        this.storeProvider = storeProvider;
        this.globalLifecycleProvider = globalLifecycleProvider;
        this.referrerLifecycleProvider = referrerLifecycleProvider;
        this.timeProviderSource = timeProviderSource;
        this.contextProvider = contextProvider;
    }

    @Override
    public ReferrerCapture get() {
        // Every call pulls one value from each provider in this fixed argument order and
        // constructs a new ReferrerCapture; any sharing comes from the providers themselves, such
        // as the DoubleCheck wrappers ReferrerComponentImpl passes in.
        return new ReferrerCapture(storeProvider.get(), globalLifecycleProvider.get(), referrerLifecycleProvider.get(), timeProviderSource.get(), contextProvider.get());
    }
}
