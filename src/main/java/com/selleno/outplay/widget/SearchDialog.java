/*
 * A dialog on the given context that adds no behavior of its own.
 */
package com.selleno.outplay.widget;

import android.app.Dialog;
import android.content.Context;

public class SearchDialog extends Dialog {

	public SearchDialog(Context context) {
		super(context);
	}


}
