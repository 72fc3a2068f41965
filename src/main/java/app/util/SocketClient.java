/*
 * Each start() call opens one Apache MINA TCP connection, sends the request string as a UTF-8 text
 * line and leaves every received line to the supplied IoHandler. The connector is disposed either
 * when the connect fails or when the session later closes, which releases its I/O threads.
 */
package app.util;

import android.util.Log;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * 连接广告服务器，发送一行请求，回复的每一行交给 handler
 */
public final class SocketClient {

	private static final String TAG = "SocketClient";

	private final String hostPort, data;
	private final IoHandler handler;

	public SocketClient(String hostPort, String data, IoHandler handler) {
		this.hostPort = hostPort;
		this.data = data;
		this.handler = handler;
	}

	public final void start() {
		final NioSocketConnector connector = new NioSocketConnector();
		TextLineCodecFactory codec = new TextLineCodecFactory(Charset.forName("UTF-8"));
		// Incoming lines may be up to 1,048,576 characters long.
		codec.setDecoderMaxLineLength(1024 * 1024);
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
		// The handler is set before connect so that it sees the session from its creation.
		connector.setHandler(handler);
		// hostPort must have the form "host:port". Without a colon, parts[1] throws
		// ArrayIndexOutOfBoundsException, and a port that is not a number throws
		// NumberFormatException.
		String[] parts = hostPort.split(":");
		connector.connect(new InetSocketAddress(parts[0], Integer.parseInt(parts[1])))
				.addListener(new IoFutureListener<ConnectFuture>() {
			@Override
			public void operationComplete(ConnectFuture future) {
				if (!future.isConnected()) {
					Log.w(TAG, "connect to " + hostPort + " failed: " + future.getException());
					connector.dispose();
					return;
				}
				// The text-line codec encodes the string and appends the line delimiter.
				future.getSession().write(data);
				// 连接关闭后释放 connector 的线程
				future.getSession().getCloseFuture().addListener(new IoFutureListener<CloseFuture>() {
					@Override
					public void operationComplete(CloseFuture closed) {
						connector.dispose();
					}
				});
			}
		});
	}
}
