/*
 * Carries the ContentItem type for Gson in ItemResponseHandler; the handler field is only stored.
 */
package ads.popup;

import com.google.gson.reflect.TypeToken;

import app.download.ContentItem;

final class ItemTypeToken extends TypeToken<ContentItem> {

	final ItemResponseHandler handler;

	ItemTypeToken(ItemResponseHandler handler) {
		super();
		this.handler = handler;
	}
}
