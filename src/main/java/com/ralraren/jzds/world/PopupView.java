/*
 * A bare View subclass with only the context constructor; it draws nothing of its own.
 */
package com.ralraren.jzds.world;

import android.content.Context;
import android.view.View;

/**
 * 探索中的动画视图 (WorldProcessPage只声明了这个类型的字段)
 */
public class PopupView extends View {

	public PopupView(Context context) {
		super(context);
	}
}
