package com.renvalor.gjdj.event;

/**
 * 消息列表加载完成
 */
public class MessageLoadedEvent {
}
