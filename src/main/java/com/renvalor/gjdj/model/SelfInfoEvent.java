/*
 * Empty class with no state; only its type carries any meaning.
 */
package com.renvalor.gjdj.model;

public class SelfInfoEvent {
}
