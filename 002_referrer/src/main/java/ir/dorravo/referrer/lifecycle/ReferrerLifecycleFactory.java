/*
 * Supplies ReferrerLifecycle objects through one shared, stateless factory; each get() builds a
 * new lifecycle, so a single instance needs a caller-side wrapper such as DoubleCheck.
 */
package ir.dorravo.referrer.lifecycle;

import dagger.internal.Factory;

import ir.dorravo.referrer.internal.ReferrerLifecycle;

public final class ReferrerLifecycleFactory implements Factory<ReferrerLifecycle> {

    /**
     * Holds the shared factory, which Java creates when the holder class is first accessed.
     */
    public static final class InstanceHolder {
        public static final ReferrerLifecycleFactory INSTANCE = new ReferrerLifecycleFactory();
    }

    @Override
    public ReferrerLifecycle get() {
        return new ReferrerLifecycle();
    }
}
