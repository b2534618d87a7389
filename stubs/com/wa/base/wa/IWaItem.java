/*
 * Stand-in for the WA statistics SDK: an item whose fields go with an event.
 */
package com.wa.base.wa;

public interface IWaItem {
}
