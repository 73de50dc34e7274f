/*
 * Dialog owned by the top-level Activity of the given context, with optional blocking of key
 * presses and a content view supplied before it is shown.
 */
package com.tencent.tmsecure.dksdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.tencent.tmsecure.dksdk.R;

public class CustomDialog extends Dialog {
	private View view = null;
    boolean isCanClose;  //是否能按返回按钮关闭 
    
	public CustomDialog(Context context, boolean isCanClose) {
		super(getParent(context));
		this.isCanClose = isCanClose;
		getWindow().setBackgroundDrawableResource(R.color.dk_blank);
	}

	// 获取能够启动Activity的Context对象
	private static Context getParent(Context context) {
		Context parent = context;
		// The context must be an Activity, since any other Context makes this cast throw
		// ClassCastException; for a child activity the call recurses up to its top-level parent.
		Activity activity = (Activity) parent;
		// 如果不是父窗口，则需要使用getParent来获得
		if (activity.isChild()) {
			parent = getParent(activity.getParent());
		}
		return parent;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When closing is not allowed, every key returns false without reaching Dialog's own
		// handling, so the back key does not cancel the dialog.
		if (isCanClose)
			return super.onKeyDown(keyCode, event);
		return false;
	}

	public void setView(View view) {
		this.view = view;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView because Android requires window features before content
		// is set; setView must run before the dialog is first shown for its view to be used.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (this.view != null)
			setContentView(this.view);
	}

}
