/*
 * One-method callback interface through which the implementer receives an int on a view change.
 */
package com.qualeno.cn;

public interface OnViewChangeListener {
	void onViewChange(int mCurSel);
}
