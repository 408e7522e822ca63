package com.tencent.ibg.library.event;

/**
 * 事件抽象，所有事件的基类<br>
 * 
 */
public interface IEvent {

}
