/*
 * Plain data object filled field by field from JSON. A field that is missing from the JSON leaves
 * its getter returning null, or 0 in the case of type.
 */
package app.download;

import java.util.List;

/**
 * 一条广告（由 Gson 从服务器的 JSON 读入）
 * type: 0 不弹窗, 1 下载, 2 打开网页
 */
public final class ContentItem {

	private int type;
	private String title, desc, icon, url;
	private List<String> imgs;

	public final int getType() {
		return type;
	}

	public final String getTitle() {
		return title;
	}

	public final String getDesc() {
		return desc;
	}

	public final String getIcon() {
		return icon;
	}

	public final String getUrl() {
		return url;
	}

	public final List<String> getImgs() {
		return imgs;
	}
}
