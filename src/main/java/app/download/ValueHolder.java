/*
 * Generic request envelope that pairs a method code with a payload object; only setters are
 * defined.
 */
package app.download;

/**
 * 发给服务器的请求：method 100 请求列表，200 请求单条
 */
public final class ValueHolder<T> {

	private int method;
	private T object;

	public final void setMethod(int method) {
		this.method = method;
	}

	public final void setObject(T object) {
		this.object = object;
	}
}
