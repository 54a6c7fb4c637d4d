/*
 * Stateless marker class; a subscriber can tell it apart only by its class.
 */
package com.zendarel.wzdq.rx.event

class NotifyEvent
