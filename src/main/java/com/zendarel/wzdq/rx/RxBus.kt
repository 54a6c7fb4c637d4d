/*
 * Process-wide event bus: postEvent pushes any object into a serialized PublishProcessor, and
 * subscribers receive only events posted after they subscribe, optionally filtered by class.
 */
package com.zendarel.wzdq.rx

import io.reactivex.Flowable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor

object RxBus {

    private val mBus: FlowableProcessor<Any> = PublishProcessor.create<Any>().toSerialized()

    fun postEvent(obj: Any) {
        mBus.onNext(obj)
    }

    fun <T> toFlowable(tClass: Class<T>): Flowable<T>
            = mBus.ofType(tClass)


    fun toFlowable(): Flowable<Any> = mBus

    fun hasSubscribers(): Boolean = mBus.hasSubscribers()

}
