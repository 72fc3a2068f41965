/*
 * Holds a channel number and two strings, each set through its own setter; the class defines no
 * getters.
 */
package app.download;

/**
 * 请求广告时发给服务器的应用信息
 */
public final class ChannelConfig {

	private int channel;
	private String pack, xid;

	public final void setChannel(int channel) {
		this.channel = channel;
	}

	public final void setPack(String pack) {
		this.pack = pack;
	}

	public final void setXid(String xid) {
		this.xid = xid;
	}
}
