/*
 * Wires the referrer module by turning a MetrixInternalComponent into providers and chaining them
 * into factories. The constructor runs initialize, and the three accessors only read the providers
 * it built. ReferrerStore, ReferrerLifecycle, ReferrerCapture and Referrer are wrapped in
 * DoubleCheck, so each is made on first request and reused, and ReferrerCapture and Referrer share
 * one store. Storage, global lifecycle, time and context are not cached here and come from the
 * internal component on each get().
 */
package ir.dorravo.referrer.component;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import ir.dorravo.internal.MetrixGlobalLifecycle;
import ir.dorravo.internal.MetrixStorage;
import ir.dorravo.internal.TimeProvider;
import ir.dorravo.internal.dagger.MetrixInternalComponent;
import ir.dorravo.referrer.Referrer;
import ir.dorravo.referrer.ReferrerCapture;
import ir.dorravo.referrer.ReferrerCaptureFactory;
import ir.dorravo.referrer.ReferrerFactory;
import ir.dorravo.referrer.ReferrerStore;
import ir.dorravo.referrer.ReferrerStoreFactory;
import ir.dorravo.referrer.dagger.ReferrerComponent;
import ir.dorravo.referrer.internal.ReferrerLifecycle;
import ir.dorravo.referrer.lifecycle.ReferrerLifecycleFactory;

import javax.inject.Provider;

public final class ReferrerComponentImpl implements ReferrerComponent {
    public Provider<MetrixStorage> storageProvider;
    public Provider<ReferrerStore> storeProvider;
    public Provider<MetrixGlobalLifecycle> globalLifecycleProvider;
    public Provider<ReferrerLifecycle> referrerLifecycleProvider;
    public Provider<TimeProvider> timeProvider;
    public Provider<Context> contextProvider;
    public Provider<ReferrerCapture> referrerCaptureProvider;
    public Provider<Referrer> referrerProvider;

    public ReferrerComponentImpl(MetrixInternalComponent metrixInternalComponent) {
        // Must finish before any accessor is used, since every provider field is null until
        // initialize assigns it.
        initialize(metrixInternalComponent);
    }

    @Override
    public ReferrerCapture referrerCapture() {
        // The first call also builds the cached store and lifecycle if they do not exist yet;
        // later calls return the same capture.
        return referrerCaptureProvider.get();
    }

    @Override
    public Referrer referrer() {
        return referrerProvider.get();
    }

    @Override
    public ReferrerLifecycle referrerLifecycle() {
        // Returns the same lifecycle instance that ReferrerCapture received, because both read
        // this one DoubleCheck provider.
        return referrerLifecycleProvider.get();
    }

    /**
     * Assignment order matters: each factory copies the provider references it is given at
     * construction, so a dependency assigned after its factory would be captured as null.
     * storageProvider comes before storeProvider, and storeProvider plus the other capture inputs
     * come before the factories that take them.
     */
    public final void initialize(MetrixInternalComponent metrixInternalComponent) {
        storageProvider = new StorageProvider(metrixInternalComponent);
        // Storage is read from the internal component only once, when the cached store is first
        // built.
        storeProvider = DoubleCheck.provider(new ReferrerStoreFactory(storageProvider));
        globalLifecycleProvider = new GlobalLifecycleProvider(metrixInternalComponent);
        // Reuses the one stateless factory, while DoubleCheck makes the lifecycle itself a single
        // instance for this component.
        referrerLifecycleProvider = DoubleCheck.provider(ReferrerLifecycleFactory.InstanceHolder.INSTANCE);
        timeProvider = new TimeProviderProvider(metrixInternalComponent);
        contextProvider = new ContextProvider(metrixInternalComponent);
        referrerCaptureProvider = DoubleCheck.provider(new ReferrerCaptureFactory(storeProvider, globalLifecycleProvider, referrerLifecycleProvider, timeProvider, contextProvider));
        // Takes the same storeProvider as the capture factory, so both objects work on one
        // ReferrerStore.
        referrerProvider = DoubleCheck.provider(new ReferrerFactory(storeProvider));
    }

    /**
     * Each nested provider follows this pattern: it calls the matching internal component method
     * on every get() and throws NullPointerException with this message if that method returns
     * null.
     */
    public static class ContextProvider implements Provider<Context> {
        public final MetrixInternalComponent metrixInternalComponent;

        public ContextProvider(MetrixInternalComponent metrixInternalComponent) {
            this.metrixInternalComponent = metrixInternalComponent;
        }

        @Override
        public Context get() {
            return Preconditions.checkNotNull(metrixInternalComponent.context(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }

    public static class TimeProviderProvider implements Provider<TimeProvider> {
        public final MetrixInternalComponent metrixInternalComponent;

        public TimeProviderProvider(MetrixInternalComponent metrixInternalComponent) {
            this.metrixInternalComponent = metrixInternalComponent;
        }

        @Override
        public TimeProvider get() {
            return Preconditions.checkNotNull(metrixInternalComponent.timeProvider(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }

    public static class GlobalLifecycleProvider implements Provider<MetrixGlobalLifecycle> {
        public final MetrixInternalComponent metrixInternalComponent;

        public GlobalLifecycleProvider(MetrixInternalComponent metrixInternalComponent) {
            this.metrixInternalComponent = metrixInternalComponent;
        }

        @Override
        public MetrixGlobalLifecycle get() {
            return Preconditions.checkNotNull(metrixInternalComponent.globalLifecycle(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }

    public static class StorageProvider implements Provider<MetrixStorage> {
        public final MetrixInternalComponent metrixInternalComponent;

        public StorageProvider(MetrixInternalComponent metrixInternalComponent) {
            this.metrixInternalComponent = metrixInternalComponent;
        }

        @Override
        public MetrixStorage get() {
            return Preconditions.checkNotNull(metrixInternalComponent.metrixStorage(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }
}
