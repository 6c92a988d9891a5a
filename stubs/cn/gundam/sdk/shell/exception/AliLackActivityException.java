package cn.gundam.sdk.shell.exception;

/**
 * Stand-in for the UC game SDK's exception of that name.
 */
public class AliLackActivityException extends Exception {
}
