package cn.gundam.sdk.shell.even;

/**
 * Stand-in for the UC game SDK's event receiver: its subclasses mark the methods that take an
 * event with {@link Subscribe}.
 */
public abstract class SDKEventReceiver {
}
