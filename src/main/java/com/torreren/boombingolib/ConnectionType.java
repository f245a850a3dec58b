/*
 * A two-value, package-private enum of connection kinds: v0_9 and v1_x.
 */
package com.torreren.boombingolib;

enum ConnectionType {

    v0_9, v1_x;

}
