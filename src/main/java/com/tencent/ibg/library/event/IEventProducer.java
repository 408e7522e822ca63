/*
 * Contract for adding and removing event handlers, either typed as the event interface or as any
 * Object.
 */
package com.tencent.ibg.library.event;

/**
 * 事件生产者。分发回调事件。<br>
 * 
 */
public interface IEventProducer<IConcreteEvent extends IEvent> {
    public void addEventHandler(IConcreteEvent eventHandler);

    public void addEventHandler(Object object);

    public void removeEventHandler(IConcreteEvent eventHandler);

    public void removeEventHandler(Object object);

    /**
     * 清除所有的事件处理器
     */
    public void removeAllEventHandler();
}
