/*
 * Creates a Referrer around the ReferrerStore obtained from its single provider, resolving that
 * store only when get() runs.
 */
package ir.dorravo.referrer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReferrerFactory implements Factory<Referrer> {
    public final Provider<ReferrerStore> storeProvider;

    public ReferrerFactory(Provider<ReferrerStore> storeProvider) {
        this.storeProvider = storeProvider;
    }

    @Override
    public Referrer get() {
        return new Referrer(storeProvider.get());
    }
}
