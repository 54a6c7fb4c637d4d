package kotlin.coroutines.experimental

/**
 * Base for context elements; the key is fixed at construction.
 */
@SinceKotlin("1.1")
public abstract class AbstractCoroutineContextElement(public override val key: CoroutineContext.Key<*>) : CoroutineContext.Element {
}
