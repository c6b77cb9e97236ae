/*
 * A TextView subclass whose three constructors each pass their arguments to the matching TextView
 * constructor and then call init. Font setup therefore runs whether the view is inflated from XML,
 * with or without a style, or created in code.
 */
package com.valtevex.custom.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomFontTextView extends TextView {

	Typeface tf;

	public CustomFontTextView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomFontTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomFontTextView(final Context context) {
		super(context);
		init();
	}

	public void init() {
		if (!"".equalsIgnoreCase("")) {
			// load the font from assets and set it
			setTypeface(Typeface.createFromAsset(getContext().getAssets(), ""), Typeface.BOLD);
		}

	}
}
