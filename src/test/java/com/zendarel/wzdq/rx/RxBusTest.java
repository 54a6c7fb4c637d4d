package com.zendarel.wzdq.rx;

import com.zendarel.wzdq.rx.event.NotifyEvent;
import com.zendarel.wzdq.rx.event.OpenInBackgroundEvent;
import io.reactivex.subscribers.TestSubscriber;
import org.junit.Test;

public class RxBusTest {
    @Test
    public void postedEventsReachTheSubscribersOfTheirType() {
        TestSubscriber<OpenInBackgroundEvent> subscriber = RxBus.INSTANCE.toFlowable(OpenInBackgroundEvent.class).test();
        OpenInBackgroundEvent event = new OpenInBackgroundEvent("http://site.example/");
        RxBus.INSTANCE.postEvent(new NotifyEvent());
        RxBus.INSTANCE.postEvent(event);
        subscriber.assertValues(event);
    }
}
