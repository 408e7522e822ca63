package com.tencent.ibg.library.listener;

/**
 * 事件监听器接口标志<br>
 * 子类接口中可以增加一些事件监听器通知的方法和结构体，但只能是事件通知的行为，
 * 不能是由IEventProducer生产者所需要处理的行为响应方法。
 * 
 */
public interface EventListener {

}
