package com.tencent.ibg.library.event;

/**
 * 全局事件<br>
 * 
 */
public interface IGlobalEvent extends IEvent {
}
