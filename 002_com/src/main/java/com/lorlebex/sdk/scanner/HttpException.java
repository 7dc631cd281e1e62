/*
 * Checked exception that carries an HTTP status code in its public field.
 */
package com.lorlebex.sdk.scanner;

final class HttpException extends Exception {

  public int code;

  public HttpException(int code) {
    this.code = code;
  }
}
