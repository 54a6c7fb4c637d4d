package kotlin.coroutines.experimental

@SinceKotlin("1.1")
public interface ContinuationInterceptor : CoroutineContext.Element {
    public fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>

    /**
     * The companion is the key, so context[ContinuationInterceptor] finds the interceptor.
     */
    public companion object Key : CoroutineContext.Key<ContinuationInterceptor>
}
