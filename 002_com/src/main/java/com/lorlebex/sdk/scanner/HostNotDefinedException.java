/*
 * Checked exception with no message or fields; only its type carries meaning.
 */
package com.lorlebex.sdk.scanner;

final class HostNotDefinedException extends Exception {
}
