/*
 * Carries the full List<ContentItem> type for Gson, so list elements parse as ContentItem; the
 * handler is only stored.
 */
package ads.popup;

import com.google.gson.reflect.TypeToken;

import app.download.ContentItem;

import java.util.List;

final class ListTypeToken extends TypeToken<List<ContentItem>> {

	final ListResponseHandler handler;

	ListTypeToken(ListResponseHandler handler) {
		super();
		this.handler = handler;
	}
}
