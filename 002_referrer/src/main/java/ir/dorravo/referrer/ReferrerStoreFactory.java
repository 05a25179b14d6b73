/*
 * Creates a ReferrerStore over the MetrixStorage taken from its provider; each get() yields a new
 * store unless the caller caches it, as ReferrerComponentImpl does with DoubleCheck.
 */
package ir.dorravo.referrer;

import dagger.internal.Factory;

import ir.dorravo.internal.MetrixStorage;

import javax.inject.Provider;

public final class ReferrerStoreFactory implements Factory<ReferrerStore> {
    public final Provider<MetrixStorage> storageProvider;

    public ReferrerStoreFactory(Provider<MetrixStorage> storageProvider) {
        this.storageProvider = storageProvider;
    }

    @Override
    public ReferrerStore get() {
        return new ReferrerStore(storageProvider.get());
    }
}
