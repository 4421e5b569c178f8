package com.twilio.common.internal;

/**
 * Base class for the Java classes that wrap native objects
 * For the lifecycle of these objects it is important to call
 * the <code>dispose()</code> method which handles the disposal
 * of the native counterparts
 *
 * @exclude Internal implementation class.
 */
public abstract class NativeObject {

    private static final Logger logger = Logger.getLogger(NativeObject.class);

    /**
     * Once true, checkDisposed() throws on every call and finalize() no longer logs the leak
     * warning.
     */
    protected boolean isDisposed = false;
    protected long nativePointer = 0;

    /**
     * Checks if the given object is already disposed or not
     *
     * @throws RuntimeException when accessing disposed object
     */
    protected void checkDisposed() {
        if (isDisposed) {
            throw new RuntimeException(this.getClass().getCanonicalName() + " instance"
                    + " has been disposed!");
        }
    }

    /**
     * Disposes the native wrapper to avoid the leakage
     */
    public abstract void dispose();

    /**
     * Finalization only logs a warning. It never frees the native counterpart, so dispose() must
     * still be called explicitly.
     */
    @SuppressWarnings("FinalizeDeclaration")
    @Override
    protected synchronized void finalize() throws Throwable {
        try {
            if(!isDisposed) {
                logger.e(this.getClass().getCanonicalName() + " instance garbage collected " +
                        "without calling dispose(). This could cause memory leaks");
            }
        } catch(Exception e) {
            logger.e("Error occurred while finalizing " +
                    this.getClass().getCanonicalName() + " instance");
        }
        // This runs after the try/catch, so an Exception thrown while logging still reaches the
        // base finalizer.
        super.finalize();
    }

}
