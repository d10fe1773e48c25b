// Stand-in for the MaterialDesign library's LayoutRipple, which no registry here serves:
// a RelativeLayout that holds a row and takes its clicks, without the ripple drawing.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LayoutRipple extends RelativeLayout {

	public LayoutRipple(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
