/*
 * Fieldless event whose subscribers react to its type alone.
 */
package com.kg.v1.eventbus;

public class UserAccountChangedEvent {
}
