/*
 * Single-method interface through which a caller receives its result packed in a Bundle.
 */
package cn.lanrevik.filelist;

import android.os.Bundle;

// 执行回调的接口
public interface CallbackBundle {
	public void callback(Bundle bundle);
}
